/*
 * Describes one listing-search query and turns it into an XML request body, a readable summary
 * string, or a saved copy. The base class holds the deal type, realty type, region and search
 * parameters; this class adds the page, the sort, a status filter and a user whose listings are
 * wanted. getAsXml builds a DOM tree under response/params and serializes it with a Transformer,
 * while getAsString builds localized text from the same fields. save writes JSON plus the concrete
 * class name to the default SharedPreferences, and loadFromSharedPreferences reads both back
 * through Gson. Parcel support writes and reads these fields in one fixed order, after the base
 * class's own data.
 */
package ru.dorvania.irealtor.tablet.map.xmloutput;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseUser;
import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.entity.CustomRealtyType;
import ru.dorvania.irealtor.tablet.entity.FilterByStatus;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.BaseSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.SubregionSearchValue;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class OutputXML extends BaseOutputXML{	
	/**
	 * Sentinel meaning "no status filter". It is also the default id, so getStatusId, setStatusId,
	 * save and the XML builder all test against it.
	 */
	public static final int ANY_STATUS = -100;
	
	private int pageNum = 0;
	/**
	 * Fixed page size with no setter here; it still travels through the parcel and is sent as
	 * pageSize.
	 */
	private int pageSize = 25;
	private ClassfiedSort sort = null;
    /**
     * Null means no status filter, and getStatusId then reports ANY_STATUS.
     */
    private FilterByStatus statusId;
	/**
	 * User types 0, 1 and 2 select companyID, realtorID or userID in the XML; null means the query
	 * is not tied to a user.
	 */
	private BaseUser userToSearch;
    /**
     * Equality rests on this id alone, so two queries that still hold the default id compare
     * equal.
     */
    private long id = ANY_STATUS;
	
	/**
	 * Every other constructor delegates here; statusId stays null and id stays ANY_STATUS.
	 */
	public OutputXML(RealtyDealType rdt, RealtyType rt, int pageNum, BaseUser userToSearch, ClassfiedSort sort, Region region, List<BaseSearchValue> searchParameters){
		super(rdt, rt, region, searchParameters);
		this.pageNum = pageNum;
		this.sort = sort;
		this.userToSearch = userToSearch;
	}

	public OutputXML(RealtyDealType rdt, RealtyType rt, int pageNum, ClassfiedSort sort){
		this(rdt, rt, pageNum, null, sort, null, null);
	}
	
	/**
	 * The Context-based constructors start at page 0 with the sort from ClassfiedSort.getSortBest.
	 */
	public OutputXML(RealtyDealType realtyDealType, RealtyType realtyType, Context context) {
		this(realtyDealType, realtyType, 0, null, ClassfiedSort.getSortBest(context), Region.getDefaultRegion(), null);
	}

	public OutputXML(RealtyDealType realtyDealType, RealtyType realtyType, Region region, Context context) {
		this(realtyDealType, realtyType, 0, null, ClassfiedSort.getSortBest(context), region, null);
	}

	public OutputXML(RealtyDealType realtyDealType, BaseUser userToSearch, Context context) {
		this(realtyDealType, null,  0, userToSearch, ClassfiedSort.getSortBest(context), null, null);
	}

	public OutputXML(BaseUser userToSearch, ClassfiedSort sortBest) {
        this(null, null, 0, userToSearch, sortBest, null, null);
	}
	
	public OutputXML(RealtyDealType dealType, RealtyType type, BaseUser userToSearch, ClassfiedSort sort, Region region, List<BaseSearchValue> searchParameters) {
		this(dealType, type, 0, userToSearch, sort, region, searchParameters);
	}
	
	/**
	 * Switching types also resets the sort to the best one, but keeps the page, region and filters
	 * as they are.
	 */
	public void changeTypes(RealtyDealType dealType, RealtyType type, Context context){
    	this.realtyDealType = dealType;
    	this.realtyType = type;
        this.sort = ClassfiedSort.getSortBest(context);
	}
	
	public int getPageNum() {
		return pageNum;
	}
	
	public void setPageNum(int currentPage) {
		this.pageNum = currentPage;
	}

	public ClassfiedSort getSort() {
		return sort;
	}

	public void setSort(ClassfiedSort sort) {
		this.sort = sort;
	}
	
	public int getStatusId(){
		return statusId != null ? statusId.getCode() : ANY_STATUS;
	}
	
	public void setStatusId(Resources res, int statusId){
		// Any code other than ANY_STATUS is looked up as a FilterByStatus through the resources;
		// ANY_STATUS clears the filter.
		if(statusId != ANY_STATUS){
			this.statusId = FilterByStatus.getStatusFilterByCode(res, statusId);
		}else{
			this.statusId = null;
		}
	}
	
	public int getPageSize() {
		return pageSize;
	}
	
	public BaseUser getUserToSearch() {
		return userToSearch;
	}

	public void setUserToSearch(BaseUser baseUser) {
		userToSearch = baseUser;
	}

	/**
	 * Loading the next page means bumping this before the next getAsXml, which sends the new value
	 * as pageNum.
	 */
	public void increasePageNum() {
		pageNum++;
	}
	
	//при выводе поисковой строки, тут формируем поисковую строку
	public String getAsString(Context context) {
		StringBuilder outputStringBuilder = new StringBuilder();
		// If a search value with property ID -19 exists, the summary is only the subscription
		// balloon text plus the sort name, and every other field is left out.
		BaseSearchValue subscriptionValue = getSearchValueForProperty(-19, context.getResources());
		
		if(subscriptionValue != null) {
			outputStringBuilder
				.append(context.getResources().getString(R.string.map_subscription_baloon_text, subscriptionValue.toString()))
				.append(", ").append(sort.getName());
		}else{
			// With no user, the summary lists the deal type, the region (skipped when its id is
			// -1), the plural realty type, rooms if any, price, square and sort, then the extra
			// parameters.
			if(userToSearch == null){
				outputStringBuilder
					.append(realtyDealType.getName());
				
	        	if (region != null && region.getId() != -1){
	        		outputStringBuilder
	    				.append(", ").append(region.getName());
	        	}
				outputStringBuilder
					.append(", ").append(realtyType.getNameMany());
				String roomsString = getRoomsAsString(context);
				if(roomsString != null)
					outputStringBuilder.append(", ").append(getRoomsAsString(context));
				outputStringBuilder
					.append(", ").append(getPriceAsString(context))
					.append(", ").append(getSquareAsString(context))
					.append(", ").append(sort.getName());
				
				if(searchParameters != null){
					outputStringBuilder.append(getSearchParametersAsString(new int[]{1, 2, 4}));
				}
			}else if(userToSearch.getType() != 2){
				String currentRealtorOrCompanyClassfieds = getCurrentRealtorOrCompanyClassfieds(context);
				
				outputStringBuilder
					.append(currentRealtorOrCompanyClassfieds)
					.append(", ").append(realtyDealType.getName())
					.append(", ").append(sort.getName());
			}else{
				outputStringBuilder
					.append(context.getResources().getString(R.string.map_menu_cabinet_classifieds))
					.append(", ").append(sort.getName());
			}
		}
		
		return outputStringBuilder.toString();
	}
	
	public String getCurrentRealtorOrCompanyClassfieds(Context context) {
		Resources res = context.getResources();
		// Type 1 maps to the realtor label and type 0 to the company label; any other type, or a
		// null user, yields null.
		if(userToSearch != null){
			if(userToSearch.getType() == 1){
				return res.getString(R.string.realtor_classfield);
			} else	if(userToSearch.getType() == 0){
				return res.getString(R.string.realtor_companyClassfield);
			}
		}
		return null;
	}
	
	@Override
	public void save(Context context) {
        // Id and page are reset before serializing so the stored query always comes back on page 0
        // with the default id; this changes the live object as well.
        id = ANY_STATUS;
        pageNum = 0;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The class name is stored beside the JSON so loading can rebuild the same concrete
        // subclass; commit writes synchronously.
        String json = toJSON(context);
        preferences
            .edit()
            .putString("OutputXML", json)
            .putString("OutputXML_class_name", getClass().getName())
            .commit();
        Log.d("OutputXML", "OutputXML is saved to SharedPreferences " + json);
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAddress(Context context) {
		String regionAddress = null;
		// Only a set region whose id is not -1 produces an address; getAsXml sends id -1 as
		// coordinates instead. Otherwise the result is null.
		if(region != null && region.getId() != -1){
			StringBuilder regionAddressBuilder = new StringBuilder();
			regionAddressBuilder.append(region.getName());
			// The value for property -2 is cast to SubregionSearchValue, and its full text follows
			// the region name after a space.
			SubregionSearchValue subregion = (SubregionSearchValue) getSearchValueForProperty(-2, context.getResources());
			if(subregion != null)
				regionAddressBuilder.append(' ').append(subregion.toFullString());
			regionAddress = regionAddressBuilder.toString();
		}
		return regionAddress;
	}
	
	public static OutputXML loadFromSharedPreferences(Context context){
		OutputXML outputXML = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String json = preferences.getString("OutputXML", null);
        String className = preferences.getString("OutputXML_class_name", null);
        // Returns null when either key is missing or when parsing or the class lookup throws;
        // those errors are only printed.
        if(json != null && className != null){
        	Gson gson = new Gson();
			try {
				return (OutputXML) gson.fromJson(json, Class.forName(className));
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
        }
		return outputXML;
	}

    public OutputXML prepareToReload() {
        // Resets only the page and returns this, so calls can chain.
        pageNum = 0;
        return this;
    }

    public boolean isNotUsedAnyFilters() {
        // Realty type, deal type, region and sort do not count as filters here; only search
        // parameters, a target user or a status code do.
        return (searchParameters == null || searchParameters.isEmpty()) && userToSearch == null && getStatusId() == ANY_STATUS;
    }

    @Override
    public OutputXML copy() {
        // The copy goes through the six-argument constructor, so its page is 0, its id is
        // ANY_STATUS and its status filter is null; it receives whatever list getSearchParameters
        // returns.
        OutputXML outputXML = new OutputXML(getRealtyDealType(), getRealtyType(), getUserToSearch(), getSort(), getRegion(), getSearchParameters());
        return outputXML;
    }

	//Генерация XML для послыки на сервер
	@Override
	public String getAsXml() {
		// Returns null when no DocumentBuilder can be made or the transform fails; every failure
		// is only printed.
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = null;
		try {
		    dBuilder = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		if(dBuilder != null){
			//constract document
			Document doc = dBuilder.newDocument();
			// Output shape is response > params, with each set field added as a child element of
			// params.
			Element rootElement = doc.createElement("response");
			doc.appendChild(rootElement);
			
			Element params = doc.createElement("params");
			rootElement.appendChild(params);
			
			// append parameters for documents
			if (realtyType != null) {
				Element rType = doc.createElement("realtyType");
				params.appendChild(rType);
				
				int value = 0;
				// Types with a second ID send their plain id when the deal type id is 1 and
				// getRentID otherwise; for example, deal type 2 sends the rent ID. This branch
				// casts the type to CustomRealtyType.
				if (realtyType.isHasSecondID()){
					if(realtyDealType.getId() == 1)
						value = realtyType.getId();
					else
						value = ((CustomRealtyType) realtyType).getRentID();
				}else{
					value = realtyType.getId();
				}
				rType.appendChild(doc.createTextNode(String.valueOf(value)));
			}
			if (realtyDealType != null) {
				Element rDealType = doc.createElement("realtyDealType");
				params.appendChild(rDealType);
				rDealType
						.appendChild(doc.createTextNode(String.valueOf(realtyDealType.getId())));
			}
			if (sort != null) {
				Element sort = doc.createElement("sort");
				params.appendChild(sort);
				sort.appendChild(doc.createTextNode(this.sort.getIdName()));
			}
			// A null filter or one whose code is ANY_STATUS adds no statusID element.
			if (statusId != null && statusId.getCode() != ANY_STATUS) {
				Element statusIdElement = doc.createElement("statusID");
				params.appendChild(statusIdElement);
				statusIdElement.appendChild(doc.createTextNode(String.valueOf(statusId.getCode())));
			}
			if (userToSearch != null) {
                Element userElement = getUserElement(doc);
                params.appendChild(userElement);
			}
			if (region != null) {
				// Region ids -1 and -2 are sent as a map window: center lat/lng from the region
				// and span lat/lng from getSpan. Any other id goes as a plain regionID.
				if (region.getId() == -1 || region.getId() == -2) {
					Element coord = doc.createElement("coord");
					params.appendChild(coord);
					// type = geoPoint
					Element center = doc.createElement("center");
					coord.appendChild(center);
					Element lat = doc.createElement("lat");
					center.appendChild(lat);
					lat.appendChild(doc.createTextNode(String.valueOf(region
							.getLat())));
					Element lng = doc.createElement("lng");
					center.appendChild(lng);
					lng.appendChild(doc.createTextNode(String.valueOf(region
							.getLon())));

					GeoPoint span = region.getSpan();
					Element spanElement = doc.createElement("span");
					coord.appendChild(spanElement);
					Element lat2 = doc.createElement("lat");
					spanElement.appendChild(lat2);
					lat2.appendChild(doc.createTextNode(String.valueOf(span
							.getLat())));
					Element lon2 = doc.createElement("lng");
					spanElement.appendChild(lon2);
					lon2.appendChild(doc.createTextNode(String.valueOf(span
							.getLon())));
				} else {
					Element regionID = doc.createElement("regionID");
					params.appendChild(regionID);
					regionID.appendChild(doc.createTextNode(String
							.valueOf(region.getId())));
				}
			}
			// pageNum and pageSize are always sent, even when no other params are set.
			Element pageNum = doc.createElement("pageNum");
			params.appendChild(pageNum);
			pageNum.appendChild(doc.createTextNode(String.valueOf(this.pageNum)));
			Element pageSize = doc.createElement("pageSize");
			params.appendChild(pageSize);
			pageSize.appendChild(doc.createTextNode(String.valueOf(this.pageSize)));
				
			// A properties element is added whenever the list is non-empty, even if every entry is
			// then skipped.
			if(searchParameters != null && !searchParameters.isEmpty()){
				Element properties = doc.createElement("properties");
				params.appendChild(properties);
				for (BaseSearchValue baseSearchValue : searchParameters) {
					// Unimportant values and the -19 value, which only feeds the summary text, are
					// never sent.
					if(baseSearchValue.isNotImportant() || baseSearchValue.getPropertyID() == -19)
						continue;
					// IDs 0 and up become one child each inside properties. IDs -1 and -2 expand
					// into elements placed directly under params, and IDs below -2 are dropped.
					// For example, the elements of a -2 value sit beside pageNum, not inside
					// properties.
					if(baseSearchValue.getPropertyID() >= 0){
						properties.appendChild(baseSearchValue.toXMLElement(doc));
					} else if(baseSearchValue.getPropertyID() >= -2) {
						Element[] xmlElements = baseSearchValue.toXMLElements(doc);
						if(xmlElements != null){
							for (Element element : xmlElements) {
								params.appendChild(element);
							}
						}
					}
				}
			}
						
			// serialize document to string
			try {
				Transformer t = TransformerFactory.newInstance().newTransformer();
				StringWriter writer = new StringWriter();
				StreamResult result = new StreamResult(writer);
				t.transform(new DOMSource(doc), result);
		
				return writer.toString();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerFactoryConfigurationError e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

    /**
     * Maps user types 0, 1 and 2 to companyID, realtorID and userID, with the user's id as text;
     * any other type, or a null user, gives null.
     */
    private Element getUserElement(Document doc) {
        if(userToSearch != null){
            String name = null;
            switch (userToSearch.getType()) {
            case 0:
                name = "companyID";
                break;
            case 1:
                name = "realtorID";
                break;
            case 2:
                name = "userID";
                break;
            default:
                break;
            }
            if(name != null){
                Element userElement = doc.createElement(name);
                userElement.appendChild(doc.createTextNode(String
                        .valueOf(userToSearch.getId())));
                return userElement;
            }
        }
        return null;
    }
	
	//Получение объекта
    public static final Parcelable.Creator<OutputXML> CREATOR
		    = new Parcelable.Creator<OutputXML>() {
		public OutputXML createFromParcel(Parcel in) {
		    return new OutputXML(in);
		}
		
		public OutputXML[] newArray(int size) {
		    return new OutputXML[size];
		}
    };
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
    	// Field order here must match the Parcel constructor exactly: base data, id, the [pageNum,
    	// pageSize] array, sort, user, status.
    	super.writeToParcel(out, flags);
    	out.writeLong(id);
		out.writeIntArray(new int[]{pageNum, pageSize});
		out.writeParcelable(sort, flags);
		out.writeParcelable(userToSearch, flags);
		out.writeParcelable(statusId, flags);
    }

    protected OutputXML(Parcel in) {
        super(in);
        id = in.readLong();
        // pageNum and pageSize arrive as one two-element int array, in that order.
        int[] result = in.createIntArray();
        pageNum = result[0];
        pageSize = result[1];
        // Each Parcelable is read with its own class's loader, matching the order in which
        // writeToParcel wrote them.
        sort = in.readParcelable(ClassfiedSort.class.getClassLoader());
        userToSearch = in.readParcelable(BaseUser.class.getClassLoader());
        statusId = in.readParcelable(FilterByStatus.class.getClassLoader());
    }

    @Override
    public boolean equals(Object o) {
        // Two OutputXML objects are equal when their ids match; for any other object the base
        // equals decides.
        if(o instanceof OutputXML){
            OutputXML outputXML = (OutputXML) o;
            return getId() == outputXML.getId();
        }
        return super.equals(o);
    }

    /**
     * Gson adapter that wraps each BaseSearchValue as {"type": concrete class name, "data": its
     * fields}, so a list of mixed subclasses can be read back as the right types.
     */
    public static class BaseSearchValueAdapter implements JsonSerializer<BaseSearchValue>, JsonDeserializer<BaseSearchValue> {
        @Override
        public BaseSearchValue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            String type = jsonObject.get("type").getAsString();
            JsonElement element = jsonObject.get("data");

            try {
                // Class.forName on the stored name selects the concrete subclass; an unknown name
                // raises a JsonParseException that carries the declared type.
                return context.deserialize(element, Class.forName(type));
            } catch (ClassNotFoundException cnfe) {
                throw new JsonParseException("Unknown element type: " + typeOfT, cnfe);
            }
        }

        @Override
        public JsonElement serialize(BaseSearchValue src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject result = new JsonObject();
            result.add("type", new JsonPrimitive(src.getClass().getName()));
            // Serializing with src.getClass() rather than the declared type keeps the fields of
            // the concrete subclass.
            result.add("data", context.serialize(src, src.getClass()));
            return result;
        }
    }
}
