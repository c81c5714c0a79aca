/*
 * Gathers the endpoints, type codes, sort keys and formats used to talk to the estate web services
 * and the Google geocoder. URL templates carry a %1$s slot filled by String.format in the static
 * helpers. Several public templates are built at class load by formatting a path into
 * IREALTOR_URL. Because format does not rescan inserted text, the %1$s inside that path survives
 * for a second format call.
 */
package ru.dorvania.irealtor.tablet.apimethods;

/**
 * Some constants to work with Realty api
 */
public class ApiConstants {

	/**
	 * locationName is inserted verbatim, without URL encoding.
	 */
	private final static String GEOCODER_URL = "http://maps.googleapis.com/maps/api/geocode/json?address=%1$s"
			+ "&language=ru&sensor=true";

	private final static String GEOCODER_URL_ADMIN_AREA = "http://maps.googleapis.com/maps/api/geocode/json?language=ru&sensor=true&components=administrative_area:%1$s";

	private final static String DMIR_API_URL = "http://api.estate-portal.example/webservices/%1$s";

	public final static String IREALTOR_URL = "http://estate-portal.example/%1$s";

	/**
	 * API link for search mode
	 */
	public final static int MODE_SEARCH = 0x01;
	/**
	 * API link for published and edit apartment
	 */
	public final static int MODE_PUBLISH = 0x02;

	public final static int REALTY_CITY_SALE_TYPE = 110;
	/**
	 * Each rent code equals the matching sale code plus 1000, for example 110 and 1110.
	 */
	public final static int REALTY_CITY_RENT_TYPE = 1110;
	public final static int REALTY_COUNTRY_SALE_TYPE = 120;
	public final static int REALTY_COUNTRY_RENT_TYPE = 1120;
	public final static int REALTY_COMMERCE_SALE_TYPE = 130;
	public final static int REALTY_COMMERCE_RENT_TYPE = 1130;
	public final static int REALTY_LAND_SALE_TYPE = 140;
	public final static int REALTY_LAND_RENT_TYPE = 1140;

	/**
	 * Number of items requested per page in classified listings.
	 */
	public final static int CLASSFIELD_PAGE_SIZE = 25;

	public final static String SORT_PRICE_ASC = "sortPriceAsc";
	public final static String SORT_PRICE_DESC = "sortPriceDesc";
	public final static String SORT_SQUARE_ASC = "sortSquareAsc";
	public final static String SORT_SQUARE_DESC = "sortSquareDesc";
	public final static String SORT_PUBLISHED_DATE_ASC = "sortPublishedDateAsc";
	public final static String SORT_PUBLISHED_DATE_DESC = "sortPublishedDateDesc";
	public final static String SORT_DISTANCE_ASC = "sortDistanceAsc";
	public final static String SORT_BEST = "sortBest";
	public final static String SORT_NEW = "sortNew";

	public final static int REALTY_SEARCH_TYPE_SALE = 1;
	public final static int REALTY_SEARCH_TYPE_RENT = 2;

	/**
	 * SimpleDateFormat pattern; the quoted T is a literal separator and there is no time zone
	 * field.
	 */
	public final static String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * List of all type that allows editing and publishing
	 */
	public final static int[] EDITABLE_TYPES = new int[] { 111, 112, 113, 121, 122, 123, 131, 132, 133, 134, 135, 136,
			141, 142, 1111, 1112, 1121, 1122, 1123, 1131, 1133, 1135, 1136, 1142 };

	public static final int[] REALTY_TYPES_FOR_PSB = new int[] { 111, 112, 121, 122, 123 };

	/**
	 * Ends with a slash, so a method name can be appended directly by
	 * ConnectionData.getFullApiURL.
	 */
	public static final String API_URL = String.format(IREALTOR_URL, "webservices/mobile.asmx/");
	public static final String FEEDBACK_PHOTO_UPLOAD_URL = String.format(IREALTOR_URL, "handlers/MobileHandler.ashx");

	public static final String REALTOR_PHOTO_URL = String.format(IREALTOR_URL,
			"handlers/AgentImg.axd?agentid=%1$s&type=photo");

	public static final String COMPANY_PHOTO_URL = String.format(IREALTOR_URL, "CompanyImg.axd?id=%1$s");

	public static final String REALTY_PHOTO_UPLOAD_URL = String.format(IREALTOR_URL,
			"handlers/ObjectUpload.ashx?objectid=%1$s&watermark=irealtor");

	public static final String REGISTRATION_URL = String.format(IREALTOR_URL, "register.aspx");

	public static String getGeoCoderURL(String locationName) {
		return String.format(GEOCODER_URL, locationName);
	}

	public static String getGeoCoderForRegionURL(String regionName) {
		return String.format(GEOCODER_URL_ADMIN_AREA, regionName);
	}

	public static String getDmirAnnouncementsAPI() {
		// Like the locations variant, ends with a slash so a method name can follow.
		return String.format(DMIR_API_URL, "Announcements.asmx/");
	}

	public static String getDmirSubwayLocatorAPI() {
		return String.format(DMIR_API_URL, "locations.asmx/");
	}

	/**
	 * Got url for uploading photos for mobile realty (tablet applications usually)
	 */
	public static String getRealtyPhotoLoaderURL(String objectID) {
		return String.format(REALTY_PHOTO_UPLOAD_URL, objectID);
	}

	public static String getPhotoURL(String realtorID) {
		return String.format(ApiConstants.REALTOR_PHOTO_URL, realtorID);
	}

	public static String getCompanyPhotoURL(String companyID) {
		return String.format(ApiConstants.COMPANY_PHOTO_URL, companyID);
	}

}
