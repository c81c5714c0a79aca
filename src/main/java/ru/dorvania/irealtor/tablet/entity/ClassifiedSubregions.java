/*
 * Builds a list of subregion groups during SAX parsing. Each start tag at the subregion path adds
 * a group built from that tag's attributes. A value start tag nested inside fills the map of the
 * group added most recently, so value elements must come after their subregion. The parcel holds a
 * 1/0 presence flag followed by the typed list.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Subregion (block in region)
 *
 */
public class ClassifiedSubregions extends BaseEntity {

    /**
     * Null until the first subregion tag arrives, or when the parcel carried a 0 flag.
     */
    private List<ClassifiedSubregionGroup> subregionGroups;

    public ClassifiedSubregions() {
        super();
    }

    public ClassifiedSubregions(Parcel in) {
        super(in);

        if (in.readInt() == 1) {
            subregionGroups = new ArrayList<ClassifiedSubregionGroup>();
            in.readTypedList(subregionGroups, ClassifiedSubregionGroup.CREATOR);
        }
    }

    public List<ClassifiedSubregionGroup> getSubregionGroups() {
        return subregionGroups;
    }

    public void setSubregionGroups(List<ClassifiedSubregionGroup> subregionGroups) {
        this.subregionGroups = subregionGroups;
    }

    /**
     *
     * @param idName <p>ClassifiedSubregionGroup.idName</p>
     * @return the found object ClassifiedSubregionGroup in subregionGroups or null if it is not found
     */
    public ClassifiedSubregionGroup findSubregionByIdName(String idName) {
        if (subregionGroups != null) {
            for (ClassifiedSubregionGroup group : subregionGroups) {
                // Returns the first group whose idName equals the argument.
                if (group.getIdName().equals(idName)) return group;
            }
        }

        return null;
    }

    @Override
    public void parseStartElement(String uri, String localName, String qName, Attributes attrs, String value, String path) {
        // The match is against the exact absolute path of the tag.
        String xpath = "/response/announcement/body/subregions/subregion";

        if (path.equals(xpath)) {
            if (subregionGroups == null) {
                subregionGroups = new ArrayList<ClassifiedSubregionGroup>();
            }

            subregionGroups.add(new ClassifiedSubregionGroup(attrs));
        }
        else if (path.equals("/response/announcement/body/subregions/subregion/values/value")) {
            // The value element sits inside the current subregion, so it belongs to the last group
            // added. Each further value element replaces that group's map.
            ClassifiedSubregionGroup subregion = subregionGroups.get(subregionGroups.size() - 1);

            if (subregion != null) {
                subregion.setValue(attrs);
            }
        }
    }

    @Override
    public void parseEndElement(String uri, String localName, String qName, String currentElementValue, String currentElement) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag lets the reader restore null rather than an empty list.
        dest.writeInt(subregionGroups != null ? 1 : 0);

        if (subregionGroups != null) {
            dest.writeTypedList(subregionGroups);
        }
    }

    public static final Parcelable.Creator<ClassifiedSubregions> CREATOR = new Parcelable.Creator<ClassifiedSubregions>() {

        @Override
        public ClassifiedSubregions createFromParcel(Parcel in) {
            return new ClassifiedSubregions(in);
        }

        @Override
        public ClassifiedSubregions[] newArray(int size) {
            return new ClassifiedSubregions[size];
        }
    };
}
