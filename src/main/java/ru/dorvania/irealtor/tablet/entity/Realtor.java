/*
 * Holds one realtor profile built from a SAX-parsed response and moved between Android components
 * as a Parcel. The start-element callback creates the nested company, phones and object counters
 * as their elements open. The end-element callback then fills the text fields and the most
 * recently opened company or phone, so end handling relies on the matching start having run first.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order,
 * with int presence flags in front of the optional phone list and object map.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class Realtor extends BaseUser implements EntityWithContacts {

    public static final String COMPANY_OBJECTS = "companyObjects";
    public static final String REALTOR_OBJECTS = "realtorObjects";

    private int rating;
    private String userID;
    private Company company;
    private String experience;
    private String site;
    private String regions;
    private String countries;
    private String specialization;

    private List<Phone> phones;

    /**
     * Keyed by the element name exactly as it appeared in the XML, since equalsIgnoreCase accepts
     * any letter case; an element written realtorobjects is stored under that spelling, not under
     * REALTOR_OBJECTS.
     */
    private Map<String, UserObjects> objects;

    public Realtor() {
        super();
    }

    public Realtor(int id) {
        super(id);
    }

    public Realtor(Parcel in) {
        super(in);
        this.rating = in.readInt();
        this.userID = in.readString();
        this.name = in.readString();
        this.company = in.readParcelable(Company.class.getClassLoader());
        this.experience = in.readString();
        this.site = in.readString();
        this.regions = in.readString();
        this.countries = in.readString();
        this.specialization = in.readString();
        // Each optional block is preceded by an int flag written by writeToParcel: 1 means the
        // data follows, and any other value leaves the field null.
        if (in.readInt() == 1) {
            this.phones = new ArrayList<Phone>();
            in.readTypedList(this.phones, Phone.CREATOR);
        }
        if (in.readInt() == 1) {
            this.objects = new HashMap<String, UserObjects>();
            // The map arrives as two parallel arrays where key i pairs with value i, so both
            // arrays must keep the length and order they were written with.
            String[] keys = in.createStringArray();
            UserObjects[] values = in.createTypedArray(UserObjects.CREATOR);
            for (int i = 0; i < keys.length; i++) {
                this.objects.put(keys[i], values[i]);
            }
        }
    }

    public Realtor(Attributes attrs) {
        super();
        parseAttributes(attrs);
    }

    public void parseAttributes(Attributes attributes) {
        // The id attribute is required, because a missing or non-numeric value makes
        // Integer.parseInt throw; a missing rating keeps the current rating.
        setId(Integer.parseInt(attributes.getValue("id")));
        setRating(attributes.getValue("rating"));
        setUserID(attributes.getValue("userId"));
    }

    @Override
    public void setId(int id) {
        super.setId(id);
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getRating() {
        return rating;
    }

    /**
     * Null leaves the rating untouched; non-numeric text throws NumberFormatException.
     */
    protected void setRating(String rating) {
        if (rating != null) {
            this.rating = Integer.parseInt(rating);
        }
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getRegions() {
        return regions;
    }

    public void setRegions(String regions) {
        this.regions = regions;
    }

    public String getCountries() {
        return countries;
    }

    public void setCountries(String countries) {
        this.countries = countries;
    }

    public String getSpecialization() {
        return specialization;
    }

    public void setSpecialization(String specialization) {
        this.specialization = specialization;
    }

    public Map<String, UserObjects> getObjects() {
        return objects;
    }

    public void setObjects(Map<String, UserObjects> objects) {
        this.objects = objects;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    @Override
    public List<Phone> getPhones() {
        return phones;
    }

    @Override
    public void setPhones(List<Phone> phones) {
        this.phones = phones;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(rating);
        parcel.writeString(userID);
        parcel.writeString(name);
        parcel.writeParcelable(company, i);
        parcel.writeString(experience);
        parcel.writeString(site);
        parcel.writeString(regions);
        parcel.writeString(countries);
        parcel.writeString(specialization);
        parcel.writeInt(phones != null ? 1 : 0);
        if (phones != null) {
            parcel.writeTypedList(phones);
        }
        // Uses the same flag scheme as the phones; the map is flattened because only arrays are
        // written here, e.g. {realtorObjects → sale 3, rent 2} becomes keys [realtorObjects] and
        // values [UserObjects(3, 2)].
        parcel.writeInt(objects != null ? 1 : 0);
        if (objects != null) {
            Iterator<Map.Entry<String, UserObjects>> iterator = objects.entrySet().iterator();
            String[] keys = new String[objects.size()];
            UserObjects[] values = new UserObjects[objects.size()];
            int index = 0;
            Map.Entry<String, UserObjects> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                keys[index] = entry.getKey();
                values[index] = entry.getValue();
                index++;
            }
            parcel.writeStringArray(keys);
            parcel.writeTypedArray(values, i);
        }
    }

    public static final Parcelable.Creator<Realtor> CREATOR = new Parcelable.Creator<Realtor>() {

        @Override
        public Realtor createFromParcel(Parcel parcel) {
            // One string is read and dropped before the Parcel constructor runs, so the
            // constructor's own reads start just after it.
            parcel.readString();
            return new Realtor(parcel);
        }

        @Override
        public Realtor[] newArray(int i) {
            return new Realtor[i];
        }
    };

    @Override
    public void parseStartElement(String uri, String localName, String name,
                                  Attributes attributes, String tree, String path) {

        // The checks run in this order and the first match wins, so an element named company is
        // always treated as the company, whatever its path.
        if (name.equalsIgnoreCase(REALTOR_OBJECTS)
                || name.equalsIgnoreCase(COMPANY_OBJECTS)) {
            if (objects == null) {
                objects = new HashMap<String, UserObjects>();
            }
            objects.put(name, new UserObjects(attributes));
        } else if (name.equalsIgnoreCase("company")) {
            company = new Company(Integer.parseInt(attributes.getValue("id")));
        } else if (path.equalsIgnoreCase("/response/realtor/phones/phone")) {
            if (phones == null) {
                phones = new ArrayList<Phone>();
            }
            phones.add(new Phone(attributes));
        } else if (name.equalsIgnoreCase("realtor") && this.id == 0) {
            parseAttributes(attributes);
        } else if (path.equalsIgnoreCase("/response/realtor/images/image")) {
            // Each image element overwrites avatarURL, so the last image in the document wins.
            this.avatarURL = attributes.getValue("url");
        }
    }

    @Override
    public void parseEndElement(String uri, String localName, String name,
                                String tree, String path) {
        if (name.equalsIgnoreCase("name")) {
            this.name = tree;
        } else if (name.equalsIgnoreCase("company")) {
            // Relies on the start callback having created company for this same element; the
            // element's text content becomes its name.
            company.setName(tree);
        } else if (name.equalsIgnoreCase("experience")) {
            experience = tree;
        } else if (name.equalsIgnoreCase("site")) {
            // Only site is trimmed; the other text fields keep any surrounding whitespace as
            // delivered in tree.
            site = tree.trim();
        } else if (name.equalsIgnoreCase("regions")) {
            regions = tree;
        } else if (name.equalsIgnoreCase("countries")) {
            countries = tree;
        } else if (name.equalsIgnoreCase("specialization")) {
            specialization = tree;
        } else if (path.equalsIgnoreCase("/response/realtor/phones/phone")) {
            // Text inside a phone element goes to the phone added last by parseStartElement, which
            // then fills its own fields.
            phones.get(phones.size() - 1).parseEndElement(uri, localName, name, tree, path);
        }
    }

    /**
     * Sale and rent counts read from one companyObjects or realtorObjects element; both are final
     * and fixed at construction.
     */
    public static class UserObjects implements Parcelable {

        private final int sale;
        private final int rent;

        public UserObjects(Attributes attr) {
            // A missing attribute counts as 0, while a present but non-numeric one throws
            // NumberFormatException.
            String value = attr.getValue("sale");
            if (value != null) {
                this.sale = Integer.parseInt(value);
            } else {
                this.sale = 0;
            }
            value = attr.getValue("rent");
            if (value != null) {
                this.rent = Integer.parseInt(value);
            } else {
                this.rent = 0;
            }
        }

        private UserObjects(Parcel in) {
            sale = in.readInt();
            rent = in.readInt();
        }

        public int getSale() {
            return sale;
        }

        public int getRent() {
            return rent;
        }

        /**
         * Sum of both counts, e.g. sale 3 and rent 2 give 5; very large counts can overflow int.
         */
        public int getFullCount() {
            return sale + rent;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order, sale then rent, must match the private Parcel constructor.
            dest.writeInt(sale);
            dest.writeInt(rent);
        }

        public static final Parcelable.Creator<UserObjects> CREATOR = new Parcelable.Creator<UserObjects>() {

            @Override
            public UserObjects createFromParcel(Parcel parcel) {
                return new UserObjects(parcel);
            }

            @Override
            public UserObjects[] newArray(int size) {
                return new UserObjects[size];
            }
        };

    }

}
