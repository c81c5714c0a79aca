/*
 * Holds one real-estate announcement and builds it in three ways: from streamed XML start and end
 * events matched by element path, from an Android Parcel, or from JSON through Gson. During
 * parsing, every path is compared against parseStartString plus a fixed suffix, and subtrees for
 * price, contacts, property values, price changes and subregions are handed to child objects
 * created on first sight. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. The remaining methods derive display text, share text, areas and
 * status labels from the parsed fields.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

import ru.dorvania.irealtor.tablet.apimethods.ApiConstants;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.utils.Utils;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Класс объявления.
 */
public class Announcement extends BaseEntity {
	public static final String MESSAGE_PATH_START = "/response/messages/message";

	/**
	 * Android's Parcelable factory; createFromParcel delegates to the protected Parcel
	 * constructor, so that constructor and writeToParcel must stay in step field by field.
	 */
	public static final Parcelable.Creator<Announcement> CREATOR = new Parcelable.Creator<Announcement>() {
		@Override
		public Announcement createFromParcel(Parcel in) {
			return new Announcement(in);
		}

		@Override
		public Announcement[] newArray(int size) {
			return new Announcement[size];
		}
	};

	private String id;
	private String objectId;
	private String saveDate;
	/**
	 * Kept unless a realtyTypeId attribute is present, because setRealtyType(String) ignores null.
	 */
	private int realtyType = ApiConstants.REALTY_CITY_SALE_TYPE;
	private String endDate;
	/**
	 * Set true by the mere presence of a status or isMulti attribute, whatever its value; nothing
	 * during parsing sets these back to false.
	 */
	private boolean isPro = false;
	private boolean isMulti = false;

	private String name;
	private String text;
	private String shortText;
	private String siteURL;
	private Price price;
	
	private String dealType;

	private float latitude;
	private float longitude;

	private Region location;

	private Person person;
	private String userID;
	private Realtor realtor;
	private Company company;
	/**
	 * Images grouped by Image.getName(), each list in arrival order; the getters below read the
	 * "list" and "default" keys.
	 */
	private Map<String, List<Image>> images;

	private List<PropertyGroup> propertyGroup;

	public static final String DEFAULT_PATH_START = "/response";

	// статусы оббъявлений
	public static final int STATUS_PUBLISHED = 12;
	public static final int STATUS_DRAFT = 11;
	public static final int STATUS_HIDDEN = 14;
	public static final int STATUS_REJECTED = 15;
	public static final int STATUS_DELETE = 16;
	public static final int STATUS_SALE = 17;
	public static final int STATUS_NOT_ACTUAL = -1;
	/**
	 * Starts as STATUS_NOT_ACTUAL and falls back to it whenever the statusId attribute is absent
	 * or empty.
	 */
	private int statusId = STATUS_NOT_ACTUAL;
	
	// различные типы сделок
	public static final String DEAL_TYPE_RENT = "rent";
	public static final String DEAL_TYPE_SALE = "sale";

	private ClassifiedSubregions subregions;
	private String house;

	/**
	 * Prefix put in front of every path tested during parsing, for example "/response" gives
	 * "/response/announcement/body/name"; onParseFinished resets it to null.
	 */
	private String parseStartString = null;

	private List<PriceChange> priceChanges;
	/**
	 * Local list state that parsing never sets; copySystemData moves it between instances.
	 */
	private int arrayPosition;
	private boolean isInFavourites = false;

	public Announcement(Attributes attrs) {
		this(attrs, null);
	}

	/**
	 * Reads the announcement attributes at once, then fixes the prefix so later events for the
	 * body match; a null prefix means DEFAULT_PATH_START.
	 */
	public Announcement(Attributes attrs, String parseStart_) {
		parseAttributes(attrs);
		parseStartString = parseStart_ == null ? DEFAULT_PATH_START : parseStart_;
	}

	/**
	 * Прочитаем атрибуты из /response/announcement
	 */
	protected void parseAttributes(Attributes attrs) {
		// Absent attributes leave these fields null.
		id = attrs.getValue("id");
		objectId = attrs.getValue("objectId");
		saveDate = attrs.getValue("saveDate");
		String statusIdStr = attrs.getValue("statusId");
		// A non-numeric statusId makes Integer.parseInt throw NumberFormatException out of the
		// constructor or parser.
		if (statusIdStr != null && !statusIdStr.isEmpty())
			statusId = Integer.parseInt(statusIdStr);
		else
			statusId = STATUS_NOT_ACTUAL;
		endDate = attrs.getValue("endDate");
		setRealtyType(attrs.getValue("realtyTypeId"));
		if (attrs.getValue("status") != null)
			isPro = true;
		if (attrs.getValue("isMulti") != null)
			isMulti = true;
	}

	/**
	 * Call before feeding events when the announcement element sits under a path other than
	 * "/response".
	 */
	public void setParsePathStart(String start_) {
		parseStartString = start_;
	}

	/**
	 * After this, the next parseStartElement falls back to DEFAULT_PATH_START.
	 */
	public void onParseFinished() {
		parseStartString = null;
	}

	public Announcement() {
		super();
	}

	protected Announcement(Parcel in) {
		super(in);

		id = in.readString();
		objectId = in.readString();
		saveDate = in.readString();
		endDate = in.readString();
		realtyType = in.readInt();
		statusId = in.readInt();
		// Three flags in the fixed order isPro, isMulti, isInFavourites, matching the array built
		// in writeToParcel.
		boolean[] booleans = in.createBooleanArray();
		isPro = booleans[0];
		isMulti = booleans[1];
		isInFavourites = booleans[2];

		dealType = in.readString();
		name = in.readString();
		shortText = in.readString();
		siteURL = in.readString();
		text = in.readString();

		price = (Price) in.readParcelable(Price.class.getClassLoader());
		// Assigned fresh here, so after unparcelling priceChanges and propertyGroup are always
		// non-null lists.
		priceChanges = new ArrayList<PriceChange>();
		in.readTypedList(priceChanges, PriceChange.CREATOR);
		person = (Person) in.readParcelable(Person.class.getClassLoader());
		userID = in.readString();
		realtor = (Realtor) in.readParcelable(Realtor.class.getClassLoader());
		company = (Company) in.readParcelable(Company.class.getClassLoader());
		location = (Region) in.readParcelable(Region.class.getClassLoader());

		latitude = in.readFloat();
		longitude = in.readFloat();

		// Images arrive as a flag byte, then the key array, then one typed list per key in
		// key-array order; an empty key array leaves images null because no lists follow it.
		boolean isSendImageByName = in.readByte() == 1;
		if (isSendImageByName) {
			String[] keys = in.createStringArray();
			if (keys != null && keys.length > 0) {
				images = new HashMap<String, List<Image>>();
				for (String key : keys) {
					List<Image> list = new ArrayList<Image>();
					in.readTypedList(list, Image.CREATOR);
					images.put(key, list);
				}
			}
		}

		propertyGroup = new ArrayList<PropertyGroup>();
		in.readTypedList(propertyGroup, PropertyGroup.CREATOR);
		arrayPosition = in.readInt();
		house = in.readString();
		subregions = (ClassifiedSubregions)in.readParcelable(ClassifiedSubregions.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(objectId);
		dest.writeString(saveDate);
		dest.writeString(endDate);
		dest.writeInt(realtyType);
		dest.writeInt(statusId);
		// Packed into one array so the reader can unpack them by index.
		boolean booleans[] = { isPro, isMulti, isInFavourites };
		dest.writeBooleanArray(booleans);

		dest.writeString(dealType);
		dest.writeString(name);
		dest.writeString(shortText);
		dest.writeString(siteURL);
		dest.writeString(text);

		dest.writeParcelable(price, 0);
		dest.writeTypedList(priceChanges);
		dest.writeParcelable(person, 0);
		dest.writeString(userID);
		dest.writeParcelable(realtor, flags);
		dest.writeParcelable(company, flags);
		dest.writeParcelable(location, flags);

		dest.writeFloat(latitude);
		dest.writeFloat(longitude);

		// Flag 0 tells the reader to skip the image block entirely.
		dest.writeByte((byte) (images == null ? 0 : 1));
		if (images != null) {
			// The key array and the following iterator both walk the same unchanged keySet, so the
			// lists are written in the same order as their keys; for example ["list","default"] is
			// followed by the "list" images, then the "default" images.
			String[] array = images.keySet().toArray(new String[0]);
			dest.writeStringArray(array);

			Iterator<String> iter = images.keySet().iterator();
			while (iter.hasNext()) {
				String nextKey = iter.next();
				dest.writeTypedList(images.get(nextKey));
			}
		}

		dest.writeTypedList(propertyGroup);
		dest.writeInt(arrayPosition);
		dest.writeString(house);
		dest.writeParcelable(subregions, flags);
	}

	@Override
	public void parseStartElement(String uri, String localName,
			String qName, Attributes attrs, String data, String path) {
		// Falls back to the default prefix if parsing starts on an instance built without one.
		if (parseStartString == null)
			parseStartString = DEFAULT_PATH_START;

		// An exact match on the announcement element itself re-reads its attributes, so an
		// instance built with the no-argument constructor still gets its id and status.
		if (path.equals(parseStartString + "/announcement")) {
			parseAttributes(attrs);
		} else {
			// When a sup opens inside shortText, the text so far is stored here; the shortText end
			// handler then skips its own assignment because shortText is no longer null, and the
			// sup end handler appends to it.
			if (path.equalsIgnoreCase(parseStartString + "/announcement/body/shortText/sup")) {
				shortText = data.trim();
			} else if (path.equalsIgnoreCase(parseStartString
					+ "/announcement/body/user")) {
				userID = attrs.getValue("id");
			} else if (path.equalsIgnoreCase(parseStartString
					+ "/announcement/body/realtor")) {
				// Integer.parseInt throws NumberFormatException when the id attribute is missing
				// or not numeric.
				realtor = new Realtor(
						Integer.parseInt(attrs.getValue("id")));
			} else if (path.equalsIgnoreCase(parseStartString
					+ "/announcement/body/location")) {
				location = new Region(attrs);
			} else if (path.contains(parseStartString
					+ "/announcement/body/price") && !path.contains("priceUnit")) {
				if (price == null)
					price = new Price();
				price.parseStartElement(uri, localName, qName, attrs, data,
						path);
			} else if (path.equalsIgnoreCase(parseStartString
					+ "/announcement/body/files/images/image")) {
				if (images == null)
					images = new HashMap<String, List<Image>>();
				Image image = new Image(attrs);
				// Groups the image under its name, creating the map lazily on the first image.
				addImage(image);
			} else if (path.equalsIgnoreCase(parseStartString
					+ "/announcement/body/properties/group")) {
				if (propertyGroup == null)
					propertyGroup = new ArrayList<PropertyGroup>();
				PropertyGroup propGroup = new PropertyGroup(attrs);
				propertyGroup.add(propGroup);
			} else if (path.equalsIgnoreCase(parseStartString
					+ "/announcement/body/properties/group/property")) {
				// Appends to the most recently opened group, so a group element must precede its
				// properties.
				Property prop = new Property(attrs);
				propertyGroup.get(propertyGroup.size() - 1).addProperty(prop);
			} else if (path.equalsIgnoreCase(parseStartString
					+ "/announcement/body/properties/group/property/values/value")) {
				// Routes a value to the last property of the last group, relying on group and
				// property start events having come first.
				propertyGroup
						.get(propertyGroup.size() - 1)
						.getLastProperty()
						.parseStartElement(uri, localName, qName, attrs, data,
								path);
			} else if (path.contains(parseStartString
					+ "/announcement/body/contacts")) {
				if (person == null)
					person = new Person();
				person.parseStartElement(uri, localName, qName, attrs, data,
						path);
			} else if (path.equals(parseStartString
					+ "/announcement/body/company")) {
				company = new Company(attrs.getValue("id"));
			}  else if (path.equals(parseStartString
					+ "/announcement/priceChanges/priceChange")) {
				if (priceChanges == null)
					priceChanges = new ArrayList<PriceChange>();
				// Appends an empty entry; its fields are filled by end events, which always target
				// the last entry.
				priceChanges.add(new PriceChange());
			} else if (path.contains(parseStartString
					+ "/announcement/body/subregions")) {
				if (subregions == null)
					subregions = new ClassifiedSubregions();
				subregions.parseStartElement(uri, localName, qName, attrs, data,
						path);
			}
		}
	}

	/**
	 * Text content is handled here; this method relies on parseStartString having been set by the
	 * constructor, setParsePathStart or a preceding parseStartElement.
	 */
	@Override
	public void parseEndElement(String uri, String localName, String qName,
			String data, String path) {
		if (path.equalsIgnoreCase(parseStartString	+ "/announcement/dealType")) {
			dealType = data;
		} else if (path.equalsIgnoreCase(parseStartString	+ "/announcement/body/name")) {
			name = data;
		} else if (path.equalsIgnoreCase(parseStartString	+ "/announcement/body/shortText") && shortText==null) {
			shortText = data.trim();
		} else if (path.equalsIgnoreCase(parseStartString	+ "/announcement/body/shortText/sup") && shortText!=null) {
			// When the sup text is "2", appends char 178, which is Unicode superscript two, so "50
			// m" becomes "50 m²".
			if (data.equals("2"))
				shortText += Character.toString((char) 178);
		} else if (path.equalsIgnoreCase(parseStartString	+ "/announcement/body/url")) {
			siteURL = data.trim();
		} else if (path.equalsIgnoreCase(parseStartString +	"/announcement/body/text")) {
			text = data.trim();
		} else if (qName.equalsIgnoreCase("Lat")
				&& path.equalsIgnoreCase(parseStartString +	"/announcement/body/coord/Lat")) {
			// Any exception from parseCoord, including a NullPointerException for null data,
			// selects the fallback value below.
			try {
				latitude = parseCoord(data);
			} catch (Exception e) {
				// запасная широта, если координату не удалось разобрать
				latitude = (float) 55.489925;
			}
		} else if (qName.equalsIgnoreCase("Lng")
				&& path.equalsIgnoreCase(parseStartString + "/announcement/body/coord/Lng")) {
			try {
				longitude = parseCoord(data);
			} catch (Exception e) {
				// запасная долгота, если координату не удалось разобрать
				longitude = (float) 37.319330;
			}
		} else if (path.contains(parseStartString + "/announcement/body/price") && !path.contains("priceUnit")) {
			// Requires that a start event under price has already created price.
			price.parseEndElement(uri, localName, qName, data, path);
		} else if (path.equalsIgnoreCase(parseStartString + "/announcement/body/properties/group/property/values/value")) {
			propertyGroup.get(propertyGroup.size() - 1).getLastProperty().parseEndElement(uri, localName, qName, data, path);
		} else if (path.contains(parseStartString + "/announcement/body/contacts")) {
			person.parseEndElement(uri, localName, qName, data, path);
		} else if (path.contains(parseStartString + "/announcement/priceChanges/priceChange")) {
			// Fills the entry appended by the matching priceChange start event.
			priceChanges.get(priceChanges.size() - 1).parseEndElement(uri, localName, qName, data, path);
		} else if (path.contains(parseStartString + "/announcement/body/subregions")) {
			subregions.parseEndElement(uri, localName, qName, data, path);
		} else if (path.contains(parseStartString + "/announcement/body/house")) {
			// Uses contains, so any end event under house overwrites the value and the last one
			// wins.
			house = data;
		}
	}

	/**
	 * Precondition: images is non-null; two images both named "list" end up in one list of two
	 * under that key.
	 */
	private void addImage(Image image) {
		List<Image> imagesOfThisType = images.get(image.getName());
		if (imagesOfThisType == null) {
			imagesOfThisType = new ArrayList<Image>();
			images.put(image.getName(), imagesOfThisType);
		}
		imagesOfThisType.add(image);
	}

	/**
	 * Tries dot-decimal first, then retries with commas turned into dots, so "55,75" parses as
	 * 55.75; a second failure throws NumberFormatException to the caller.
	 */
	private float parseCoord(String data) throws NumberFormatException {
		try {
			return Float.parseFloat(data);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return Float.parseFloat(data.replaceAll(",", "."));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSaveDate() {
		return saveDate;
	}

	public void setSaveDate(String saveDate) {
		this.saveDate = saveDate;
	}

	public int getRealtyType() {
		return realtyType;
	}

	public void setRealtyType(int realtyType) {
		this.realtyType = realtyType;
	}

	/**
	 * Used by the parser, so a missing attribute keeps the current type.
	 */
	protected void setRealtyType(String realtyTypeStr) {
		if (realtyTypeStr != null)
			realtyType = Integer.parseInt(realtyTypeStr);
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public GeoPoint getGeoPoint() {
		return new GeoPoint(latitude, longitude);
	}

	/**
	 * Can only switch the flag on; a null status leaves it unchanged.
	 */
	public void setStatus(String status) {
		if (status != null)
			isPro = true;
	}

	public String getStatus() {
		// Reports "pro" when the flag is set, or null otherwise.
		return isPro ? "pro" : null;
	}
	
	public void setIsMulti(Integer multi) {
		isMulti = true;
	}
	
	public boolean isMulti() {
		return isMulti;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Price getPrice() {
		return price;
	}
	
	public String getPriceAsString(Resources res) {
		// Falls back to the price_null string resource when no price was parsed.
		return price != null ? price.getBeautifulFullPrice() : res.getString(R.string.price_null);
	}

	public void setPrice(Price price) {
		this.price = price;
	}

	public String getShortText() {
		return shortText;
	}

	public void setShortText(String shortText) {
		this.shortText = shortText;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	
	public int getStatusId() {
		return statusId;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public boolean isPro() {
		return isPro;
	}

	public void setPro(boolean isPro) {
		this.isPro = isPro;
	}

	public String getSiteURL() {
		return siteURL;
	}

	public void setSiteURL(String siteURL) {
		this.siteURL = siteURL;
	}

	public Region getLocation() {
		return location;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public ClassifiedSubregions getSubregions() {
		return subregions;
	}

	public void setSubregions(ClassifiedSubregions subregions) {
		this.subregions = subregions;
	}

	public void setLocation(Region location) {
		this.location = location;
	}

	/**
	 * Assumes a non-empty "list" entry whenever one is present.
	 */
	public Image getFirstListImage() {
		List<Image> list = images != null ? images.get("list") : null;
		return list != null ? list.get(0) : null;
	}
	
	public List<Image> getImages(String imageType) {
		return images != null ? images.get(imageType) : null;
	}

	public int getImagesCount() {
		// Counts only images under the "list" key, giving 0 when there is no map or no such key.
		List<Image> list = images != null ? images.get("list") : null;
		return list == null ? 0 : list.size();
	}
	
	/**
	 * Returns null when there is no map, no "default" key, or that list is empty.
	 */
	public Image getFirstDefaultImage() {
		if (images != null && !images.isEmpty()) {
			List<Image> list = images.get("default");
			if (list != null && !list.isEmpty())
				return list.get(0);
		}
		return null;
	}

	public String getDealType() {
		return dealType;
	}
	
	public RealtyDealType getFullDealType(Context context) {
		// Any deal type other than "sale", including "rent" and null, maps to the rent deal type.
		return isSaleType() ? RealtyDealType.getSaleDealType(context) : RealtyDealType.getRentDealType(context);
	}
	
	public boolean isSaleType() {
		return dealType != null && dealType.equals(DEAL_TYPE_SALE);
	}
	
	public boolean isRentType() {
		return dealType != null && dealType.equals(DEAL_TYPE_RENT);
	}

	public void setDealType(String dealType) {
		this.dealType = dealType;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public Realtor getRealtor() {
		return realtor;
	}

	public void setRealtor(Realtor realtor) {
		this.realtor = realtor;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public List<PropertyGroup> getPropertyGroup() {
		return propertyGroup;
	}

	public void setPropertyGroup(List<PropertyGroup> propertyGroup) {
		this.propertyGroup = propertyGroup;
	}

	public void setImages(Map<String, List<Image>> images) {
		this.images = images;
	}

	/**
	 * Builds "name - price", or just the name when there is no price.
	 */
	public String getShareTitle() {
		StringBuilder builder = new StringBuilder();
		builder.append(name);
		if (price != null)
			builder.append(" - ").append(price.getBeautifulFullPrice());
		return builder.toString();
	}

	public String getShareBody() {
		// Prefers the full text, falls back to the short text, then adds a blank line and the site
		// URL.
		StringBuilder builder = new StringBuilder();
		if (text != null)
			builder.append(text);
		else
			builder.append(shortText);
		builder.append('\n').append('\n').append(siteURL);
		return builder.toString();
	}

	public String getStartDate(Context context, boolean full) {
		String date = null;
		// Returns null when Utils.string2date yields no date; the full pattern spells the month in
		// the default locale and adds a literal "г." suffix.
		Date tmpDate = Utils.string2date(saveDate);
		if (tmpDate != null) {
			String dateFormat = "dd.MM.yyyy";
			if (full)
				dateFormat = "dd MMMM yyyy г.";
			SimpleDateFormat format = new SimpleDateFormat(dateFormat,
					Locale.getDefault());
			date = format.format(tmpDate);
		}

		return date;
	}

	/**
	 * Площади квартиры (общая, жилая, комнат, кухни) в порядке следования
	 * свойств, через '/'.
	 */
	public String getSquares(Context context) {
		// Returns null only when there are no groups; matching properties from every group are
		// joined, for example 60, 40 and 10 give "60/40/10", which is then formatted into the
		// squareMeters string.
		if (propertyGroup != null && !propertyGroup.isEmpty()) {
			StringBuilder builder = new StringBuilder();

			for (PropertyGroup group : propertyGroup) {
				if (group.getProperties() != null) {
					for (Property property : group.getProperties()) {
						String name = property.getIdName();
						if (name.equalsIgnoreCase("squareFull")
								|| name.equalsIgnoreCase("squareLive")
								|| name.equalsIgnoreCase("squareRoom")
								|| name.equalsIgnoreCase("squareKitchen")) {
							if (builder.length() != 0)
								builder.append('/');
							builder.append(property.getValue());
						}
					}
				}
			}

			return context.getResources().getString(
					R.string.squareMeters, builder.toString());
		}
		return null;
	}

	public String convertToJSON() {
		Gson gson = new Gson();
		// Gson serializes the fields by reflection, so fromJSON can rebuild the same structure.
		return gson.toJson(this);
	}

	/**
	 * Only the first group named "main" decides: its squareFull value is parsed, for example
	 * "54.5" gives 54.5f, and an absent or empty value gives 0; a non-numeric value makes
	 * Float.parseFloat throw.
	 */
	public float getFullSquare() {
		if (propertyGroup != null) {
			for (PropertyGroup group : getPropertyGroup()) {
				// учитывается только первая группа "main"
				if (group.getIdName().equalsIgnoreCase("main")) {
					if (group.getProperties() != null) {
						for (Property property : group.getProperties()) {
							if (property.getIdName().equalsIgnoreCase("squareFull")
									&& property.getValue() != null && !property.getValue().isEmpty()) {
								return Float.parseFloat(property.getValue());
							}
						}
					}
					return 0;
				}
			}
		}
		return 0;
	}

	public List<PriceChange> getPriceChanges() {
		return priceChanges;
	}

	public void setPriceChanges(List<PriceChange> priceChanges) {
		this.priceChanges = priceChanges;
	}
	
	public int getPriceChangeIcon() {
		// The icon comes from the first price change, or 0 when there are none.
		return priceChanges != null && !priceChanges.isEmpty() ? priceChanges.get(0).getRowIndicator() : 0;
	}

	public int getArrayPosition() {
		return arrayPosition;
	}

	public void setArrayPosition(int arrayPosition) {
		this.arrayPosition = arrayPosition;
	}

	public boolean isInFavourites() {
		return isInFavourites;
	}

	public void setInFavourites(boolean isInFavourites) {
		this.isInFavourites = isInFavourites;
	}

	public static Announcement fromJSON(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, Announcement.class);
	}

	/**
	 * Any code without a case, STATUS_NOT_ACTUAL included, gets the not-actual label.
	 */
	public static String getStatusAsString(Resources res, int status) {
		String statusString;
		switch (status) {
		case Announcement.STATUS_DELETE:
			statusString = res.getString(R.string.classified_status_deleted);
			break;
		case Announcement.STATUS_DRAFT:
			statusString = res.getString(R.string.classified_status_draft);
			break;
		case Announcement.STATUS_HIDDEN:
			statusString = res.getString(R.string.classified_status_hidden);
			break;
		case Announcement.STATUS_PUBLISHED:
			statusString = res.getString(R.string.classified_status_published);
			break;
		case Announcement.STATUS_REJECTED:
			statusString = res.getString(R.string.classified_status_rejected);
			break;
		case Announcement.STATUS_SALE:
			statusString = res.getString(R.string.classified_status_saled);
			break;
		default:
			statusString = res.getString(R.string.classified_status_not_actual);
			break;
		}
		return statusString;
	}
	
	/**
	 * STATUS_DRAFT, STATUS_DELETE and unknown codes return 0, meaning no drawable.
	 */
	public static int getStatusIndicatorResId(int status) {
		switch (status) {
		case Announcement.STATUS_NOT_ACTUAL:
			return R.drawable.classified_not_actual_indicator;
		case Announcement.STATUS_PUBLISHED:
			return R.drawable.classified_published_indicator;
		case Announcement.STATUS_SALE:			
			return R.drawable.classified_sold_indicator;
		case Announcement.STATUS_HIDDEN:
			return R.drawable.classified_hidden_indicator;
		case Announcement.STATUS_REJECTED:
			return R.drawable.classified_rejected_indicator;
		default:
			return 0;
		}
	}
	
	public static boolean isThisMyClassified(Context context, Announcement classified) {
		UserData user = UserData.getInstance(context);
		// Because && binds tighter than ?:, the comparison runs only when a user is logged in and
		// the announcement has a userID, with the user id turned into a string first.
		return UserData.isLogged() && classified.getUserID() != null ? classified.getUserID().equals(String.valueOf(user.getId())) : false;
	}
	
	public static boolean isCLassifiedActural(Announcement classified) {
		// Only published announcements count as current.
		return classified.getStatusId() == STATUS_PUBLISHED;
	}

	public boolean isNameContainsMetro() {
		// Compares the first two characters without regard to case; names shorter than two
		// characters give false.
		return name != null && name.length() >= 2 ? name.substring(0, 2).equalsIgnoreCase("\u043c.") : false; //м.
	}

	/**
	 * Copies six server-side fields; the Price object and the priceChanges list are assigned by
	 * reference, so both instances then share them.
	 */
	public void update(Announcement toUpdateFrom) {
		setDealType(toUpdateFrom.getDealType());
		setRealtyType(toUpdateFrom.getRealtyType());
		setStatusId(toUpdateFrom.getStatusId());
		setPrice(toUpdateFrom.getPrice());
		setText(toUpdateFrom.getText());
		setPriceChanges(toUpdateFrom.getPriceChanges());
	}

	/**
	 * Carries the list position and favourite flag, which parsing never sets, over from the
	 * instance being replaced.
	 */
	public void copySystemData(Announcement copyFrom) {
		setArrayPosition(copyFrom.getArrayPosition());
		setInFavourites(copyFrom.isInFavourites());
	}
}
