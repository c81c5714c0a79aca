/*
 * Holds one saved search filter: its id and name, deal type, realty type, a region or a map center
 * and span, the search properties with their user values, and the chosen subregion groups. It is
 * filled in one of three ways: by SAX callbacks that match each element's path, from a Parcel, or
 * from an OutputXML plus a property list. The parse callbacks build objects step by step. Each
 * child element adds to the last subregion group or property created before it, so parents must
 * arrive first. generateXML turns the stored state back into an OutputXML search request.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.xml.sax.Attributes;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.RollSearchServerValue;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperty;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.BaseSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.PublishTextBoxValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.RangeRollSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.RollSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.SliderSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.SubregionSearchValue;
import ru.dorvania.irealtor.tablet.map.xmloutput.BaseOutputXML;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class Subscription extends BaseEntity {

    private String id;

    private String name;

    private Region location;

    // Integer.MIN_VALUE означает, что координата не задана
    private double centerLat = Integer.MIN_VALUE;
    private double centerLng = Integer.MIN_VALUE;

    /**
     * Map viewport size read from coord/span. It uses the same unset marker as the center and is
     * passed unchanged to CustomRegion when no region is set.
     */
    private double spanLat = Integer.MIN_VALUE;
    private double spanLng = Integer.MIN_VALUE;

    private int dealType;

    private RealtyType realtyType;

    /**
     * Properties in document order. The parser fills the last entry as its value elements arrive,
     * and generateXML can remove entries from this same list.
     */
    private List<BaseSearchProperty> properties;

    /**
     * Subregion groups, each holding its chosen subregions. Null means none were given; the parcel
     * code and generateXML both test for null rather than for empty.
     */
    private List<Subregions.SubregionData> subregions;

    private boolean isSliderValuesEdited = false;

    public Subscription() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Each int flag says whether
     * a list follows, so a null list comes back null rather than empty.
     */
    public Subscription(Parcel in) {
        super(in);
        id = in.readString();
        name = in.readString();
        dealType = in.readInt();
        realtyType = in.readParcelable(RealtyType.class.getClassLoader());
        location = in.readParcelable(Region.class.getClassLoader());
        centerLat = in.readDouble();
        centerLng = in.readDouble();
        spanLat = in.readDouble();
        spanLng = in.readDouble();

        boolean isPropertiesExist = (in.readInt() == 1);
        if(isPropertiesExist) {
            properties = new ArrayList<BaseSearchProperty>();
            in.readList(properties, BaseSearchProperty.class.getClassLoader());
        }

        boolean isSubregionsExist = (in.readInt() == 1);
        if(isSubregionsExist) {
            subregions = new ArrayList<Subregions.SubregionData>();
            in.readList(subregions, Subregions.SubregionData.class.getClassLoader());
        }

        isSliderValuesEdited = in.readInt() == 1;
    }

    /**
     * Used for the /response/filter element itself. Only the id and name come from its attributes;
     * the rest arrives later through the parse callbacks.
     */
    public Subscription(Attributes attributes) {
        super();
        setId(attributes.getValue("subscriptionId"));
        setName(attributes.getValue("subscriptionName"));
    }

    /**
     * Builds a subscription from a search just run. The given property list is shared, not copied.
     * Subregions are taken from the property with id -2 that has a user value; that value is cast
     * to SubregionSearchValue, and if several match, the last one wins.
     */
    public Subscription(OutputXML outputXML, List<BaseSearchProperty> properties, String subscriptionID, String subscriptionName) {
        id = subscriptionID;
        name = subscriptionName;
        dealType = outputXML.getRealtyDealType().getId();
        realtyType = outputXML.getRealtyType();
        location = outputXML.getRegion();
        this.properties = properties;
        if(properties != null && !properties.isEmpty()) {
            for (BaseSearchProperty property : properties) {
                if(property.getUserSearchValue() != null && property.getId() == -2) {
                    SubregionSearchValue value = (SubregionSearchValue) property.getUserSearchValue();
                    subregions = value.getSubregions();
                }
            }
        }
    }

    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    public Region getLocation() {
        return location;
    }

    public void setLocation(Region location) {
        this.location = location;
    }

    public GeoPoint getCenter() {
        // Returns null if either coordinate still holds the unset marker, e.g. after parsing a
        // filter with no coord/center element.
        if(centerLat == Integer.MIN_VALUE || centerLng == Integer.MIN_VALUE) {
            return null;
        }
        return new GeoPoint(centerLat, centerLng);
    }

    /**
     * center must not be null. Only its two doubles are kept, so each getCenter call builds a new
     * GeoPoint.
     */
    public void setCenter(GeoPoint center) {
        centerLat = center.getLat();
        centerLng = center.getLon();
    }

    public GeoPoint getSpan() {
        if(spanLat == Integer.MIN_VALUE || spanLng == Integer.MIN_VALUE) {
            return null;
        }
        return new GeoPoint(spanLat, spanLng);
    }

    public void setSpan(GeoPoint span) {
        spanLat = span.getLat();
        spanLng = span.getLon();
    }

    public int getDealType() {
        return dealType;
    }

    public void setDealType(int dealType) {
        this.dealType = dealType;
    }

    /**
     * Used by the parser. An empty or null text keeps the previous deal type, and non-numeric text
     * throws NumberFormatException.
     */
    private void setDealType(String dealType) {
        if(!TextUtils.isEmpty(dealType)) {
            this.dealType = Integer.parseInt(dealType);
        }
    }

    public RealtyType getRealtyType() {
        return realtyType;
    }

    public void setRealtyType(RealtyType realtyType) {
        this.realtyType = realtyType;
    }

	public int getPropertiesCount() {
		return properties != null ? properties.size() : 0;
	}
	
	public List<BaseSearchProperty> getProperties() {
		return properties;
	}

    public int getSubregionsCount() {
        return subregions != null ? subregions.size() : 0;
    }

    public List<Subregions.SubregionData> getSubregions() {
        return subregions;
    }

    public boolean isSliderValuesEdited() {
        return isSliderValuesEdited;
    }

    public void setSliderValuesEdited(boolean isSliderValuesEdited) {
        this.isSliderValuesEdited = isSliderValuesEdited;
    }

    /**
     * Returns the first property whose idName equals the argument. It returns null if there is
     * none or the list is null, and properties with a null idName are skipped.
     */
    public BaseSearchProperty findPropertyByIdName(String idName) {
        BaseSearchProperty ret = null;
        if(properties != null) {
            for (BaseSearchProperty property : properties) {
                if(property.getIdName() != null && property.getIdName().equals(idName)) {
                    ret = property;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Linear search returning the first property with this id, or null if none matches or the list
     * is null.
     */
    public BaseSearchProperty findPropertyById(int id) {
        BaseSearchProperty ret = null;
        if(properties != null) {
            for (BaseSearchProperty property : properties) {
                if(property.getId() == id) {
                    ret = property;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Builds the search request. It resolves the deal type, chooses a region, sets a sort, and
     * adds each property's user value, the subscription name and the merged subregions. It then
     * returns a copy of the request rebuilt from JSON.
     */
    public OutputXML generateXML(Context context, ClassfiedSort sort) {
        OutputXML ret;

        RealtyDealType realtyDealType = RealtyDealType.getRealtyTypeByID(dealType, context);

        // With no region, a CustomRegion is built from the viewport. If the center was never set,
        // getCenter passes null here.
        Region region = location != null ? location : new CustomRegion(getCenter(), spanLat, spanLng, context);
        ret = new OutputXML(realtyDealType, realtyType, region, context);
        // A null sort falls back to the publish-date sort, so the request always carries one.
        if(sort == null) {
            sort = ClassfiedSort.getSortPublishDate(context, false, true);
        }
        ret.setSort(sort);

        if(properties != null) {
            // An explicit iterator is used so slider entries can be removed from properties while
            // looping.
            ListIterator<BaseSearchProperty> iter = properties.listIterator();
            while(iter.hasNext()) {
                BaseSearchProperty searchProperty = iter.next();
                if(searchProperty.getUserSearchValue() != null) {
                    BaseSearchValue searchValue = searchProperty.getUserSearchValue();

                    if (searchProperty.getSearchControlType().equals("rangeroll")) {
                        RangeRollSearchValue rollSearchValue = (RangeRollSearchValue) searchValue;
                        rollSearchValue.init(context);
                    } else if (searchProperty.getSearchControlType().equals("slider")) {
                        SliderSearchValue sliderSearchValue = (SliderSearchValue) searchValue;
                        // A slider whose only value is the "any" value is removed from the
                        // subscription's own list and sends no parameter. A slider with two
                        // values, or with one specific value, is kept.
                        if (sliderSearchValue.getCount() == 1 && sliderSearchValue.getValues().get(0) != null && sliderSearchValue.getValues().get(0).isAnyValue()) {
                            iter.remove();
                            continue;
                        }
                        ((SliderSearchValue) searchValue).init(context);
                    }
                    // Roll values and other control types are added as they are, without init.
                    ret.addSearchParameter(searchValue);
                }
            }
        }

        // Добавляем имя подписки
        PublishTextBoxValue subscrName = new PublishTextBoxValue(-19, context.getResources().getString(R.string.activity_subscription_name_param), name);
        ret.addSearchParameter(subscrName);
        
        // Добавляем районы
        if(subregions != null) {
        	SubregionSearchValue subregionSearchValue = null;
        	// Merges every group into one SubregionSearchValue: the first group creates it, and
        	// later groups are added to it.
        	for (Subregions.SubregionData subregions : subregions) {
        		if(subregionSearchValue == null) {
        			subregionSearchValue = new SubregionSearchValue(subregions, context.getResources());
        		} else {
        			subregionSearchValue.add(subregions);
        		}
			}
        	// Stays null when subregions is an empty list, so no empty parameter is sent.
        	if(subregionSearchValue != null) {
        		ret.addSearchParameter(subregionSearchValue);
        	}
        }

        // Пересобираем объект через JSON-сериализацию
        String xmlStr = ret.toJSON(context);
        // The returned object is the one deserialized from the JSON text, not the instance the
        // parameters were added to.
        ret = BaseOutputXML.getGson(context).fromJson(xmlStr, OutputXML.class);

        return ret;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field. Any change here needs
        // the same change there.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(dealType);
        dest.writeParcelable(realtyType, flags);
        dest.writeParcelable(location, flags);
        dest.writeDouble(centerLat);
        dest.writeDouble(centerLng);
        dest.writeDouble(spanLat);
        dest.writeDouble(spanLng);
        // A presence flag comes before each list, so the reader knows whether to expect it.
        dest.writeInt(properties != null ? 1 : 0);
        if(properties != null) {
            dest.writeList(properties);
        }

        dest.writeInt(subregions != null ? 1 : 0);
        if(subregions != null) {
            dest.writeList(subregions);
        }
        dest.writeInt(isSliderValuesEdited ? 1 : 0);
    }

    public static final Parcelable.Creator<Subscription> CREATOR = new Parcelable.Creator<Subscription>() {
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };

	/**
	 * Dispatches on the full element path. Parent elements create objects and child elements add
	 * to the most recently created one. Text content is handled later in parseEndElement.
	 */
	@Override
	public void parseStartElement(String uri, String localName, String qName, Attributes attributes,
			String value, String xPath) {
        if(xPath.equals("/response/filter/realtyType")) {
            // Only the display name is known at the start tag. The realty type's id is its element
            // text, which is set in parseEndElement.
            realtyType = new RealtyType(attributes.getValue("displayName"));
            realtyType.setNameMany(realtyType.getName());
        } else if(xPath.equals("/response/filter/region")) {
            location = new Region(attributes);

        } else if(xPath.equals("/response/filter/subregions")) {
            // Each subregions element opens a new group. The subregion elements inside it go into
            // this group because it is the last one in the list.
            if(subregions == null) {
                subregions = new ArrayList<Subregions.SubregionData>();
            }
            Subregions.SubregionGroup group = new Subregions.SubregionGroup(attributes.getValue("displayName"), attributes.getValue("idName"));
            subregions.add(new Subregions.SubregionData(group));

        } else if(xPath.equals("/response/filter/subregions/subregion")) {
            // Relies on an enclosing subregions element having created a group already. The id
            // attribute must be an integer.
            Subregions.SubregionData subregionData = subregions.get(subregions.size() - 1);
            subregionData.addSubregion(new Subregion(Integer.parseInt(attributes.getValue("id")), attributes.getValue("displayName")));

        } else if(xPath.equals("/response/filter/properties/property")) {
            if(properties == null) {
                properties = new ArrayList<BaseSearchProperty>();
            }
            SearchProperty searchProperty = new SearchProperty(attributes);
            properties.add(searchProperty);
            String controlType = searchProperty.getSearchControlType();
            // A rangeroll gets its bounds from the min and max attributes. The unit name "м2" is
            // replaced by the superscript form "м²" for display.
            if(controlType.equals("rangeroll")) {
                RangeRollSearchValue userSearchValue = new RangeRollSearchValue(searchProperty);
                userSearchValue.setFromValue(attributes.getValue("min"));
                userSearchValue.setToValue(attributes.getValue("max"));
                String currency = attributes.getValue("unitName");
                if(currency != null && currency.equals("м2")) {
                    currency = "м²";
                }
                userSearchValue.setCurrency(currency);
                searchProperty.setUserSearchValue(userSearchValue);
            } else if(controlType.equals("slider")) {
                SliderSearchValue userSearchValue = new SliderSearchValue(searchProperty);
                searchProperty.setUserSearchValue(userSearchValue);
            } else {
                RollSearchValue userSearchValue = new RollSearchValue(searchProperty);
                searchProperty.setUserSearchValue(userSearchValue);
            }
        } else if(xPath.equals("/response/filter/properties/property/values/value")) {
            // A value element belongs to the last property added. Its attributes are stored here
            // and its text is filled in at the end tag.
            SearchProperty searchProperty = (SearchProperty) properties.get(properties.size() - 1);
            RollSearchServerValue searchServerValue = new RollSearchServerValue(attributes);
            if(searchProperty.getSearchControlType().equals("slider")) {
                SliderSearchValue sliderValue = (SliderSearchValue) searchProperty.getUserSearchValue();
                // Passing the current count as the index appends the value at the end, so values
                // keep document order.
                sliderValue.add(searchServerValue, sliderValue.getCount());
            } else {
                RollSearchValue rollValue = (RollSearchValue) searchProperty.getUserSearchValue();
                rollValue.setValue(searchServerValue);
            }
        }
	}

	@Override
	public void parseEndElement(String uri, String localName, String qName,
			String value, String xPath) {
        // value is the element's accumulated text. Coordinates go through parseCoord, so a missing
        // or malformed number leaves the unset marker.
        if(xPath.equals("/response/filter/realtyDealType")) {
            setDealType(value);
        } else if(xPath.equals("/response/filter/realtyType")) {
            realtyType.setId(value);
        } else if(xPath.equals("/response/filter/region")) {
            location.setId(value);
        } else if(xPath.equals("/response/filter/coord/center/lat")) {
            centerLat = parseCoord(value, false);
        } else if(xPath.equals("/response/filter/coord/center/lng")) {
            centerLng = parseCoord(value, false);
        } else if(xPath.equals("/response/filter/coord/span/lat")) {
            spanLat = parseCoord(value, false);
        } else if(xPath.equals("/response/filter/coord/span/lng")) {
            spanLng = parseCoord(value, false);
        } else if(xPath.equals("/response/filter/properties/property/values/value")) {
            SearchProperty property = (SearchProperty) properties.get(properties.size() - 1);
            if(property.getSearchControlType().equals("slider")) {
                SliderSearchValue sliderValue = (SliderSearchValue) property.getUserSearchValue();
                // Sets the text on the slider value appended by the matching start tag, which is
                // the last one.
                sliderValue.getValues().get(sliderValue.getCount() - 1).setValue(value);
            } else {
                RollSearchValue searchValue = (RollSearchValue) property.getUserSearchValue();
                searchValue.getValue().setValue(value);
            }
        }
	}

    /**
     * Returns Integer.MIN_VALUE for null or empty text. For example, "55,75" fails the first
     * parse, is retried as "55.75" and gives 55.75. "abc" fails both tries and gives
     * Integer.MIN_VALUE.
     */
    private double parseCoord(String coord, boolean isReParsing) {
        double ret = Integer.MIN_VALUE;
        if(!TextUtils.isEmpty(coord)) {
            try {
                ret = Double.parseDouble(coord);
            } catch(NumberFormatException ex) {
                ex.printStackTrace();
                // isReParsing limits the comma-to-dot retry to one recursive call, so the
                // recursion cannot loop.
                if(!isReParsing) {
                    coord = coord.replace(",", ".");
                    ret = parseCoord(coord, true);
                }
            }
        }
        return ret;
    }
}
