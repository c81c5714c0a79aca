/*
 * Sends requests to the realty web service and turns its replies into entity objects wrapped in
 * BaseResponse. Most public methods pack their arguments into name-value pairs inside a
 * ConnectionData and hand it to startNetworkProcess. That method creates an empty entity of the
 * requested class, and methodWithXMLresponse opens the connection through getConnection and lets a
 * SAX handler fill the entity from the XML reply. getConnection checks the network, attaches the
 * WebView cookie stored for API_URL, POSTs when there are queries and GETs otherwise, and rejects
 * any status but 200. The cookie store is shared state: login and autoRegister replace it, and
 * every later getConnection call sends it. Feedback and photo uploads use Apache HttpClient
 * multipart posts instead, and geocoding reads JSON.
 */
package ru.dorvania.irealtor.tablet.apimethods;

import android.content.Context;
import android.net.Uri;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import ru.dorvania.irealtor.tablet.entity.Advice;
import ru.dorvania.irealtor.tablet.entity.Advices;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.BaseEntity;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.BooleanEntity;
import ru.dorvania.irealtor.tablet.entity.Company;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.IrealtorMessages;
import ru.dorvania.irealtor.tablet.entity.MagazineItem;
import ru.dorvania.irealtor.tablet.entity.MagazineItems;
import ru.dorvania.irealtor.tablet.entity.MessageFolders;
import ru.dorvania.irealtor.tablet.entity.QuestionSubjects;
import ru.dorvania.irealtor.tablet.entity.Realtor;
import ru.dorvania.irealtor.tablet.entity.RealtyTypes;
import ru.dorvania.irealtor.tablet.entity.Regions;
import ru.dorvania.irealtor.tablet.entity.Subregions;
import ru.dorvania.irealtor.tablet.entity.Subscriptions;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.entity.WebMethodResult;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperties;
import ru.dorvania.irealtor.tablet.entity.xml.AnnouncementHandler;
import ru.dorvania.irealtor.tablet.entity.xml.IrealtorSaxHandler;
import ru.dorvania.irealtor.tablet.entity.xml.SimpleEntityHandler;
import ru.dorvania.irealtor.tablet.map.search.geocodeentity.GeocodeResponse;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.map.xmloutput.PublishOutputXML;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.utils.DeviceUtils;

/**
 * Each call blocks the calling thread until the reply is read. Each call also opens and releases
 * its own connection, so an instance carries nothing between calls except the Context.
 */
public class ApiMethods {
	public static final int ANDROID_PHONE_DEVICE_TYPE = 3;
	public static final int ANDROID_TABLET_DEVICE_TYPE = 4;
	public static final int ADVANCED_PARAMS_MODE_SEARCH = 1;
	public static final int ADVANCED_PARAMS_MODE_PUBLISH = 2;
	
	/**
	 * Used for the network check, for creating the cookie sync manager, and for the content
	 * resolver that opens stream-based photo paths.
	 */
	private final Context context;

	public ApiMethods(Context context) {
		this.context = context;
	}

	/**
	 * Flattens the search XML, sends it as paramsXml and parses the announcement list. Network,
	 * status and parse failures come back as the exception inside the response. resp stays null
	 * only when xml2string itself throws IOException.
	 */
	public BaseResponse<Announcements> searchClassifieds(OutputXML data) {
		String xml = data.getAsXml();
		BaseResponse<Announcements> resp = null;
		try {
			// xml2string removes line breaks and indentation, so the parameter carries the whole
			// document on one line.
			NameValuePair[] quiery = new NameValuePair[] { new BasicNameValuePair(
					"paramsXml", xml2string(xml)) };
			ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"SearchClassifieds", quiery);

			ClassfiedManager mng = ClassfiedManager.getInstance(context);
			// The handler is built around the announcements held by ClassfiedManager's last
			// classified data instead of an empty container, unlike getUserFavorites and
			// getSubscriptionNewClassifieds, which pass null.
			AnnouncementHandler handler = new AnnouncementHandler(mng.getLastClassfiedData().getAnnouncements());
			IrealtorException ex = methodWithXMLresponse(conData, handler, false);
			resp = new BaseResponse<Announcements>(handler.getData(), ex);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return resp;
	}
	
	/**
	 * This is one of two callers with saveCookie true. A successful reply wipes all stored cookies
	 * and stores the Set-Cookie headers under API_URL, and later calls send them.
	 */
	public BaseResponse<DataResponse> login(String email, String password) {
		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("EMail", email),
				new BasicNameValuePair("Password", password) };
		
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"Login", quiery);
		// The password travels as a plain form field in the POST body built by getConnection.
		return startNetworkProcess(conData, DataResponse.class, true);
	}
	
	public BaseResponse<UserData> getUserData() {
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,
				"GetUserData");
		return startNetworkProcess(conData, UserData.class, false);
	}

	/**
	 * Joins the complaint types with commas and no trailing separator, so {"2","5"} becomes "2,5"
	 * and an empty array gives "". The request goes to the announcements API base instead of
	 * API_URL.
	 */
	public BaseResponse<BooleanEntity> sendComplain(String announcmentID,
			String[] complainTypes, String comment, String userName,
			String userEmail) {
		StringBuilder complainTypeBuilder = new StringBuilder();

		for (int index = 0; index < complainTypes.length; index++) {
			complainTypeBuilder.append(complainTypes[index]);
			// Skipping the comma after the last element keeps the list free of a dangling
			// separator.
			if (index != complainTypes.length - 1) {
				complainTypeBuilder.append(',');
			}
		}

		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("announcmentID", announcmentID),
				new BasicNameValuePair("complainTypes", complainTypeBuilder.toString()),
				new BasicNameValuePair("comment", comment),
				new BasicNameValuePair("userName", userName),
				new BasicNameValuePair("userEmail", userEmail) };

		ConnectionData conData = new ConnectionData(ApiConstants.getDmirAnnouncementsAPI(),"SendComplain", quiery);
		return startNetworkProcess(conData, BooleanEntity.class, false);
	}
	
	/**
	 * The numeric id is sent as its decimal text, e.g. 42 becomes "42".
	 */
	public BaseResponse<Company> getCompanyByID(int companyID) {
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"GetCompanyByID", new BasicNameValuePair("companyId", String.valueOf(companyID)));
		return startNetworkProcess(conData, Company.class, false);
	}
	
	public BaseResponse<Realtor> getRealtorByID(int realtorID) {
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"GetRealtorByID", new BasicNameValuePair("realtorID", String.valueOf(realtorID)));
		return startNetworkProcess(conData, Realtor.class, false);
	}
	
	/**
	 * Shared body for the two wrappers below. All six fields are always sent, and the wrappers
	 * fill the unused target with a placeholder.
	 */
	public BaseResponse<DataResponse> sendMessage(String toUserId, String announcementId, String message,
			String senderName, String senderEmail, String senderPhone) {
		NameValuePair[] quiery = new NameValuePair[] { 
				new BasicNameValuePair("toUserId", toUserId),
				new BasicNameValuePair("announcementId", announcementId),
				new BasicNameValuePair("message", message),
				new BasicNameValuePair("senderName", senderName),
				new BasicNameValuePair("senderEmail", senderEmail),
				new BasicNameValuePair("senderPhone", senderPhone)
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"SendMessage", quiery);
		return startNetworkProcess(conData, DataResponse.class, false);
	}
	
	public BaseResponse<DataResponse> sendMessageClassfied(String announcementId, String message,
			String senderName, String senderEmail, String senderPhone) {
		// Uses "0" as toUserId, so only the announcement identifies the recipient.
		return sendMessage("0", announcementId, message, senderName, senderEmail, senderPhone);
	}
	
	public BaseResponse<DataResponse> sendMessageToUser(String toUserId, String message,
			String senderName, String senderEmail, String senderPhone) {
		// Uses an empty announcementId, so only the user id identifies the recipient.
		return sendMessage(toUserId, "", message, senderName, senderEmail, senderPhone);
	}
	
	/**
	 * The page size is fixed at 25 here, while getAdvices and getMessages let the caller choose
	 * it.
	 */
	public BaseResponse<MagazineItems> getMagazineItemsList(String itemTypeIDName, int pageNumber) {
		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("itemTypeIDName", itemTypeIDName),
				new BasicNameValuePair("pageNumber", String.valueOf(pageNumber)),
				new BasicNameValuePair("pageSize", String.valueOf(25))
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL, "GetMagazineItemsList", quiery);
		return startNetworkProcess(conData, MagazineItems.class, false);
	}

	public BaseResponse<MagazineItems> getAllMagazineItemsList(int pageNumber) {
		// An empty itemTypeIDName is sent to request items of every type.
		return getMagazineItemsList("", pageNumber);
	}
	
	public BaseResponse<MagazineItem> getMagazineItem(String itemTypeIDName, String id) {
		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("itemTypeIDName", itemTypeIDName),
				new BasicNameValuePair("id", id)
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL, "GetMagazineItem", quiery);
		return startNetworkProcess(conData, MagazineItem.class, false);
	}
	
	/**
	 * Both paging values are sent as decimal strings, and no range check is done on this side.
	 */
	public BaseResponse<Advices> getAdvices(int pageNumber, int pageSize) {
		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("pageNumber", String.valueOf(pageNumber)), 
				new BasicNameValuePair("pageSize", String.valueOf(pageSize)) };
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"GetAdvices", quiery);
		return startNetworkProcess(conData, Advices.class, false);
	}
	
	public BaseResponse<Advice> getAdvice(String adviceID) {
		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("adviceID", adviceID)
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"GetAdvice", quiery);
		return startNetworkProcess(conData, Advice.class, false);
	}
	
	/**
	 * voteType is forwarded as given, and its allowed values are decided by the server.
	 */
	public BaseResponse<DataResponse> voteAnswer(String answerID, String voteType) {
		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("answerID", answerID), 
				new BasicNameValuePair("voteType", voteType),
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"VoteAnswer", quiery);
		return startNetworkProcess(conData, DataResponse.class, false);
	}
	
	public BaseResponse<DataResponse> answerQuestion(String adviceID, String text) {
		NameValuePair[] quiery = new NameValuePair[] { 
				new BasicNameValuePair("adviceID", adviceID),
				new BasicNameValuePair("text", text), };
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"AnswerQuestion", quiery);
		return startNetworkProcess(conData, DataResponse.class, false);
	}
	
	public BaseResponse<DataResponse> askQuestion(String title, String text, int subject,
			String name, String email, int regionID) {
		NameValuePair[] quiery = new NameValuePair[] { 
				new BasicNameValuePair("title", title),
				new BasicNameValuePair("text", text), 
				new BasicNameValuePair("subject", String.valueOf(subject)),
				new BasicNameValuePair("name", name),
				new BasicNameValuePair("email", email),
				new BasicNameValuePair("regionID", String.valueOf(regionID)), };
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"AskQuestion", quiery);
		return startNetworkProcess(conData, DataResponse.class, false);
	}

	public BaseResponse<DataResponse> complainAnswerWithType(String answerID, String complainTypes) {
		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("answerID", answerID), 
				new BasicNameValuePair("complainTypes", complainTypes),
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"ComplainAnswerWithType", quiery);
		return startNetworkProcess(conData, DataResponse.class, false);
	}
	
	/**
	 * Uses the generic GetReferences method with the fixed key "postcat" to obtain the subject
	 * list parsed into QuestionSubjects.
	 */
	public BaseResponse<QuestionSubjects> getQuestionSubjects() {
		NameValuePair[] quiery = new NameValuePair[] {
			new BasicNameValuePair("key", "postcat"),
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"GetReferences", quiery);
		return startNetworkProcess(conData, QuestionSubjects.class, false);
	}
	
	public BaseResponse<Regions> getRegions() {
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"GetRegions");
		return startNetworkProcess(conData, Regions.class, false);
	}
	
	/**
	 * All four integers go out as decimal strings to the method GetDynamicParams11, and the reply
	 * is parsed into SearchProperties.
	 */
	public BaseResponse<SearchProperties> getAdvancedParams(int realtyDealType, int realtyType, int regionID,
			int mode) {

		NameValuePair[] quiery = new NameValuePair[] {
			new BasicNameValuePair("realtyDealType", String.valueOf(realtyDealType)),
			new BasicNameValuePair("realtyType", String.valueOf(realtyType)),
			new BasicNameValuePair("regionID", String.valueOf(regionID)),
			new BasicNameValuePair("mode", String.valueOf(mode)),
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"GetDynamicParams11", quiery);
		return startNetworkProcess(conData, SearchProperties.class, false);

	}

	public BaseResponse<RealtyTypes> getRealtyDealTypeParams() {
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"GetRealtyDealTypeParams");
		return startNetworkProcess(conData, RealtyTypes.class, false);
	}

	/**
	 * Asks for at most 25 suggestions through topCount, filtered by the text typed so far in
	 * requestString.
	 */
	public BaseResponse<Subregions> autoCompleteSubregions(int regionID, String subregionType, String requestString) {
		NameValuePair[] quiery = new NameValuePair[] {
			new BasicNameValuePair("parentRegionID", String.valueOf(regionID)),
			new BasicNameValuePair("subregion", subregionType),
			new BasicNameValuePair("requestString",requestString),
			new BasicNameValuePair("topCount", String.valueOf(25)),
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"AutoCompleteSubregions", quiery);
		return startNetworkProcess(conData, Subregions.class, false);
	}
	
	/**
	 * Reuses the Subregions entity for the reply, the same as autocomplete and subway lookup.
	 */
	public BaseResponse<Subregions> getRegionData(int realtyType, int regionID) {
		NameValuePair[] quiery = new NameValuePair[] {
				
			new BasicNameValuePair("realtyType", String.valueOf(realtyType)),
			new BasicNameValuePair("regionID", String.valueOf(regionID)),
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"GetRegionData", quiery);
		return startNetworkProcess(conData, Subregions.class, false);
	}

	/**
	 * Coordinates are sent as Double.toString text, e.g. 55.75 becomes "55.75", to the subway
	 * locator base URL instead of API_URL.
	 */
	public BaseResponse<Subregions> getNearestSubwayStations(double lat, double lang) {
		NameValuePair[] quiery = new NameValuePair[] {
			new BasicNameValuePair("lat", String.valueOf(lat)),
			new BasicNameValuePair("lang", String.valueOf(lang)),
		};
		ConnectionData conData = new ConnectionData(ApiConstants.getDmirSubwayLocatorAPI(),"GetNearestSubwayStations", quiery);
		return startNetworkProcess(conData, Subregions.class, false);
	}

	/**
	 * Unlike searchClassifieds, the publish XML is sent as produced, without being flattened by
	 * xml2string.
	 */
	public BaseResponse<DataResponse> addClassified(PublishOutputXML publishXML) {
		NameValuePair[] quiery = new NameValuePair[] {
			new BasicNameValuePair("paramsXml", publishXML.getAsXml()),
		};
		
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"AddClassified11" , quiery);
		return startNetworkProcess(conData, DataResponse.class, false);
	}
	
	/**
	 * Sends the same publish XML as addClassified, together with the id of the object being
	 * edited.
	 */
	public BaseResponse<DataResponse> editClassified(String objectId, PublishOutputXML publishXML) {
		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("objectId", objectId),
				new BasicNameValuePair("paramsXml", publishXML.getAsXml()),
		};
		
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"EditClassified" , quiery);
		return startNetworkProcess(conData, DataResponse.class, false);
	}
	
	/**
	 * The reply is parsed into WebMethodResult, not DataResponse, so callers read the outcome from
	 * that type.
	 */
	public BaseResponse<WebMethodResult> deleteObjectPhoto(String classifiedID, String photoID) {
		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("objectId", classifiedID),
				new BasicNameValuePair("photoId", photoID),
		};
		
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"DeleteObjectPhoto" , quiery);
		return startNetworkProcess(conData, WebMethodResult.class, false);
	}
	
	public BaseResponse<Announcement> getClassifiedByID(String classifiedID) {
		NameValuePair[] quiery = new NameValuePair[] {
			new BasicNameValuePair("classifiedID", classifiedID),
		};
		
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"GetClassifiedByID" , quiery);
		return startNetworkProcess(conData, Announcement.class, false);
	}
	
	/**
	 * This is one of two callers with saveCookie true. Registration replaces the stored session
	 * cookies just as login does.
	 */
	public BaseResponse<UserData> autoRegister(String email, String userName) {
		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("email", email),
				new BasicNameValuePair("name", userName),
		};
		
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"AutoRegister" , quiery);
		return startNetworkProcess(conData, UserData.class, true);
	}
	
	/**
	 * status is sent as a decimal string, and its meaning is left to the server.
	 */
	public BaseResponse<DataResponse> setObjectStatus(String objectID, int status) {
		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("id", objectID),
				new BasicNameValuePair("status", String.valueOf(status)),
		};
		
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"SetObjectStatus" , quiery);
		return startNetworkProcess(conData, DataResponse.class, false);
	}	
	
	/**
	 * Posts the feedback as a multipart form to the feedback upload URL through Apache HttpClient
	 * and parses the XML reply into a DataResponse. An IrealtorException is built with code 0 when
	 * there is no network, 1 for a non-200 status, 5 for a missing body stream, and 3 for any
	 * thrown exception, parse errors included. No cookie is attached to this request.
	 */
	public BaseResponse<DataResponse> sendFeedback(String feedback, String name, String email, String imagePath) {
		BaseResponse<DataResponse> resp = null;
		DataResponse data = null;
		if(DeviceUtils.isNetworkAvailable(context)) {
			HttpClient httpClient = null;
			HttpEntity httpEntity = null;
			HttpResponse httpResp = null;
			try {
				MultipartEntityBuilder reqBuilder = MultipartEntityBuilder.create();
			
				// The image part is added only when a non-empty path names an existing file.
				// Otherwise the feedback is still sent, just without an image.
				if(imagePath != null && !imagePath.isEmpty()) {
					File image = new File(imagePath);
					if(image != null &&	image.exists()) {
						reqBuilder.addPart("imageFile", new FileBody(image));
					}
				}
				
				// Text parts are marked text/plain with UTF-8 so non-ASCII names and messages
				// reach the server unchanged.
				ContentType type = ContentType.create("text/plain", "UTF-8");
				reqBuilder.addTextBody("action", "feedback", type)
						.addTextBody("name", name, type)
						.addTextBody("email", email, type)
						.addTextBody("message", feedback, type);
				httpEntity = reqBuilder.build();
				httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(ApiConstants.FEEDBACK_PHOTO_UPLOAD_URL);
				httpPost.setEntity(httpEntity);
				httpResp = httpClient.execute(httpPost);
				
				// Only an exact 200 is accepted, so any other status, including other 2xx codes,
				// becomes code 1 without reading the body.
				if(httpResp.getStatusLine().getStatusCode() == 200) {
					InputStream stream = httpResp.getEntity().getContent();
					if(stream != null) {
						data = new DataResponse();
						SAXParserFactory spf = SAXParserFactory.newInstance();
			            SAXParser sp = spf.newSAXParser();
		            	XMLReader xr = sp.getXMLReader();
		            	// The same SimpleEntityHandler used by startNetworkProcess fills the
		            	// DataResponse created just above.
		            	xr.setContentHandler(new SimpleEntityHandler<DataResponse>(data));
		            	xr.parse(new InputSource(stream));
		            	resp = new BaseResponse<DataResponse>(data);
			        	
					} else {
						IrealtorException ex = new IrealtorException(5);
		            	resp = new BaseResponse<DataResponse>(ex);
					}
				} else {
					IrealtorException ex = new IrealtorException(1);
	            	resp = new BaseResponse<DataResponse>(ex);
				}
			} catch (Exception e) { 
				e.printStackTrace();
				IrealtorException ex = new IrealtorException(3, e);
            	resp = new BaseResponse<DataResponse>(ex);
			} finally {
				// Releases both the request entity (including any opened image file) and the
				// response entity, whether the call succeeded or threw.
				try {
					if(httpEntity != null) {
						httpEntity.consumeContent();
					}
					if(httpResp != null && httpResp.getEntity() != null) {
						httpResp.getEntity().consumeContent();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		} else {
			IrealtorException ex = new IrealtorException(0);
			resp = new BaseResponse<DataResponse>(ex);
		}
		return resp;
	}
	
	public BaseResponse<MessageFolders> getMessagesFolders() {
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,	"GetMessagesFolders");
		return startNetworkProcess(conData, MessageFolders.class, false);
	}
	
	/**
	 * folderName is sent as the folder key. Folder names can be taken from getMessagesFolders.
	 */
	public BaseResponse<IrealtorMessages> getMessages(String folderName, int pageNumber, int pageSize) {
		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("folder", folderName),
				new BasicNameValuePair("pageNumber", String.valueOf(pageNumber)),
				new BasicNameValuePair("pageSize", String.valueOf(pageSize)),
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"GetMessages", quiery);
		return startNetworkProcess(conData, IrealtorMessages.class, false);
	}
	
	/**
	 * The flag goes out as String.valueOf(boolean), i.e. the text "true" or "false".
	 */
	public BaseResponse<DataResponse> markMessage(String messageId, boolean isMarked) {
		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("messageId", messageId),
				new BasicNameValuePair("marked", String.valueOf(isMarked)),
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"MarkMessage", quiery);
		return startNetworkProcess(conData, DataResponse.class, false);
	}

	public BaseResponse<DataResponse> markMessageAsRead(String messageId) {
		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("messageId", messageId),
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL,"MarkMessageAsRead", quiery);
		return startNetworkProcess(conData, DataResponse.class, false);
	}
	
	/**
	 * Full form of the call. The two overloads below fill the field they lack with zero.
	 */
	public BaseResponse<DataResponse> updateDeviceStatus(String deviceToken, int deviceType,
			int locationId, double lat, double lng) {
		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("deviceToken", deviceToken),
				new BasicNameValuePair("deviceType", String.valueOf(deviceType)),
				new BasicNameValuePair("locationId", String.valueOf(locationId)),
				new BasicNameValuePair("lat", String.valueOf(lat)),
				new BasicNameValuePair("lng", String.valueOf(lng)),
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL, "UpdateDeviceStatus", quiery);
		return startNetworkProcess(conData, DataResponse.class, false);
	}
	
	public BaseResponse<DataResponse> updateDeviceStatus(String deviceToken, int deviceType, double lat, double lng) {
		// No location id is known, so locationId is sent as "0".
		return updateDeviceStatus(deviceToken, deviceType, 0, lat, lng);
	}
	
	public BaseResponse<DataResponse> updateDeviceStatus(String deviceToken, int deviceType, int locationId) {
		// No coordinates are known, so lat and lng are sent as "0.0".
		return updateDeviceStatus(deviceToken, deviceType, locationId, 0, 0);
	}
	
	/**
	 * Uses a fresh AnnouncementHandler with no seed data, so the result does not involve
	 * ClassfiedManager's stored list.
	 */
	public BaseResponse<Announcements> getUserFavorites() {
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL, "GetUserFavorites");
		AnnouncementHandler handler = new AnnouncementHandler(null);
		IrealtorException ex = methodWithXMLresponse(conData, handler, false);
		BaseResponse<Announcements> resp = new BaseResponse<Announcements>(handler.getData(), ex);
		return resp;
	}
	

	/**
	 * Sends the favourite ids as one ", "-separated string, e.g. {"7","9"} becomes "7, 9". A null
	 * or empty array sends the literal "empty" instead of an empty value.
	 */
	public BaseResponse<DataResponse> setUserFavorites(String[] classifiedIds) {
		String ids = "empty";
		
		if(classifiedIds != null && classifiedIds.length > 0) {
			StringBuilder idsBuilder = new StringBuilder();
			for(String id : classifiedIds) {
				// The separator goes before every id except the first, so the text has no leading
				// or trailing comma.
				if(idsBuilder.length() > 0) {
					idsBuilder.append(", ");
				}
				idsBuilder.append(id);
			}
			ids = idsBuilder.toString();
		} 

		NameValuePair[] quiery = new NameValuePair[] {
			new BasicNameValuePair("ids", ids),
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL, "SetUserFavorites", quiery);
		return startNetworkProcess(conData, DataResponse.class, false);
	}

	public BaseResponse<Subscriptions> getSubscriptions(int pageNumber, int pageSize) {
		NameValuePair[] quiery = new NameValuePair[] {
			new BasicNameValuePair("pageNumber", String.valueOf(pageNumber)),
			new BasicNameValuePair("pageSize", String.valueOf(pageSize)),
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL, "GetSubscriptions", quiery);
		return startNetworkProcess(conData, Subscriptions.class, false);
	}
	
	/**
	 * Every field is sent as text. String.valueOf on a null name yields the four-letter string
	 * "null" rather than an empty value.
	 */
	public BaseResponse<DataResponse> updateSubscription(String subscriptionId, int subscriptionType, String xml,
			int period, String name) {
		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("subscriptionId", subscriptionId),
				new BasicNameValuePair("subscriptionType", String.valueOf(subscriptionType)),
				new BasicNameValuePair("xml", xml),				
				new BasicNameValuePair("period", String.valueOf(period)),				
				new BasicNameValuePair("name", String.valueOf(name)),				
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL, "UpdateSubscription", quiery);
		return startNetworkProcess(conData, DataResponse.class, false);
	}
	
	/**
	 * Parsed like getUserFavorites, with a fresh AnnouncementHandler and the exception paired with
	 * whatever the handler holds.
	 */
	public BaseResponse<Announcements> getSubscriptionNewClassifieds(String subscriptionId) {
		NameValuePair[] quiery = new NameValuePair[] {
				new BasicNameValuePair("subscriptionId", subscriptionId),				
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL, "GetSubscriptionNewClassifieds", quiery);
		AnnouncementHandler handler = new AnnouncementHandler(null);
		IrealtorException ex = methodWithXMLresponse(conData, handler, false);
		BaseResponse<Announcements> resp = new BaseResponse<Announcements>(handler.getData(), ex);
		return resp;
	}
	
	/**
	 * The xml text is sent under both the xml and subscriptionId keys, alongside the type, period
	 * and name.
	 */
	public BaseResponse<DataResponse> addSubscriptionWithName(int subscriptionType, String xml,
			int period, String name) {
		NameValuePair[] quiery = new NameValuePair[] {
			new BasicNameValuePair("subscriptionType", String.valueOf(subscriptionType)),
			new BasicNameValuePair("xml", xml),
			new BasicNameValuePair("subscriptionId", xml),
			new BasicNameValuePair("period", String.valueOf(period)),
			new BasicNameValuePair("name", name),
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL, "AddSubscriptionWithName", quiery);
		return startNetworkProcess(conData, DataResponse.class, false);
	}
	
	public BaseResponse<DataResponse> deleteSubscription(String subscriptionID) {
		NameValuePair[] quiery = new NameValuePair[] {
			new BasicNameValuePair("subscriptionID", subscriptionID),
		};
		ConnectionData conData = new ConnectionData(ApiConstants.API_URL, "DeleteSubscription", quiery);
		return startNetworkProcess(conData, DataResponse.class, false);
	}
	
	/**
	 * Uploads each photo in turn to the photo loader URL for objectID, sending the API session
	 * cookie. It returns null when photos is null. Null or unresolvable paths are skipped. The
	 * first thrown exception stops the loop and returns a response with code "Error" and no data.
	 * Otherwise the code is "Success" and the data is the body of the last upload, or "0" when
	 * nothing was sent. The HTTP status of the uploads is not checked.
	 */
	public DataResponse addClassifiedPhoto(String[] photos, String objectID) {
		DataResponse response = null;
		if(photos != null) {
			String url = ApiConstants.getRealtyPhotoLoaderURL(objectID);
		
			// The sync manager is created before CookieManager is used, as older Android versions
			// need. The cookie is read once and reused for every photo in the loop.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			String cookie = cookieManager.getCookie(ApiConstants.API_URL);

			String lastRespone = "0";
			
			for(String photoPath : photos) {
				if(photoPath != null) {
					HttpEntity httpEntity = null;
					HttpResponse httpResp = null;
					
					try {
						// A null builder means the path could not be turned into an upload, so no
						// request is made for it and lastRespone is left as it was.
						MultipartEntityBuilder builder = getMimeFromImagePath(photoPath);
						if(builder != null) {
							httpEntity = builder.build();
						}
						
						if(httpEntity != null) {
							HttpClient httpClient = new DefaultHttpClient();
							HttpPost httpPost = new HttpPost(url);
							if(cookie != null) {
								httpPost.addHeader("Cookie", cookie);
							}
							httpPost.setEntity(httpEntity);
							httpResp = httpClient.execute(httpPost);
							// Reading the whole body as a string consumes the response before the
							// finally block runs.
							String result = EntityUtils.toString(httpResp.getEntity());
							Log.i("PHOTO_UPLOADING", "Result: " + result);
							lastRespone = result;
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						response = new DataResponse();
						response.setCode("Error");
						return response;
					} finally {
						try {
							if(httpEntity != null) {
								httpEntity.consumeContent();
							}
							if(httpResp != null && httpResp.getEntity() != null) {
								httpResp.getEntity().consumeContent();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			response = new DataResponse();
			response.setData(lastRespone);
			response.setCode("Success");
			return response;
		}
		return null;
	}

	private MultipartEntityBuilder getMimeFromImagePath(String imagePath) {
		MultipartEntityBuilder ret = null;
		File image = new File(imagePath);
		if(image != null &&	image.exists()) {
			ret = MultipartEntityBuilder.create();
			ret.addPart("imageFile", new FileBody(image))
				.setMode(HttpMultipartMode.STRICT);
		} else {
			if(imagePath.contains("file:///storage/")) {
				try {
					InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(imagePath));
					// The builder is created only after openInputStream succeeds, so a
					// FileNotFoundException leaves ret null and the caller skips the photo.
					ret = MultipartEntityBuilder.create();
					ret.addPart("imageFile", new InputStreamBody(inputStream, "image.png"))
							.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Generic path behind most public calls. It creates an empty entity reflectively, which
	 * requires a public no-argument constructor, and lets the SAX handler fill it during the
	 * request. The entity is then wrapped with the exception, which is null on success. saveCookie
	 * is passed straight through to getConnection.
	 */
	private <T extends BaseEntity> BaseResponse<T> startNetworkProcess(ConnectionData data, 
			Class<? extends BaseEntity> entity, boolean saveCookie) {
		SimpleEntityHandler<T> handler = null;

		try {
			// The unchecked cast assumes the Class argument matches T; callers always pass the
			// class of the declared return type.
			handler = new SimpleEntityHandler<T>((T)(entity.newInstance()));
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		IrealtorException ex = methodWithXMLresponse(data, handler, saveCookie);
		BaseResponse<T> resp = new BaseResponse<T>(handler.getData(), ex);
		return resp;
	}
	
	/**
	 * Runs one API request and feeds the reply stream to the given SAX handler. It returns null on
	 * success and an IrealtorException otherwise. IrealtorExceptions thrown by getConnection (code
	 * 0 for no network, 1 for non-200) pass through unchanged. A plain IOException becomes code 2.
	 * Encoding, URL and any other errors, such as SAX parse failures, become code 3.
	 */
	private IrealtorException methodWithXMLresponse(ConnectionData data, IrealtorSaxHandler<?> handl, boolean saveCookie) {
		HttpURLConnection connection = null;
		InputStream in = null;
		IrealtorException ex = null;
		try {
			connection = getConnectionAPI(data, saveCookie);
			in = connection.getInputStream();
			if (in != null) {
				SAXParserFactory spf = SAXParserFactory.newInstance();
	            SAXParser sp = spf.newSAXParser();
            	XMLReader xr = sp.getXMLReader();
            	xr.setContentHandler(handl);
            	// The handler fills its entity as elements arrive. When parsing fails midway,
            	// callers still wrap whatever the handler holds together with the exception.
            	xr.parse(new InputSource(in));
			
			}

		}  catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			ex = new IrealtorException(3, e);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ex = new IrealtorException(3, e);
		} catch (IOException e) {
			e.printStackTrace();
			ex = new IrealtorException(2, e);
		} catch (IrealtorException e) {
			e.printStackTrace();
			ex = e;	
		} catch (Exception e) {
			e.printStackTrace();
			ex = new IrealtorException(3, e);
		}  finally {
			// The stream is closed and the connection disconnected only when a stream was
			// obtained.
			if(in != null) {
				try {
					in.close();
					connection.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ex;
	}
	
	/**
	 * Fetches a geocoder reply as JSON and builds a GeocodeResponse from its top-level object. If
	 * the reply does not start with an object, resp stays null. Unlike the XML path, every I/O
	 * failure maps to code 3, and IrealtorExceptions from getConnection are wrapped as they are.
	 */
	public GeocodeResponse getFromLocationName(String location, boolean isRegion) {
		HttpURLConnection connection = null;
		InputStream in = null;
		JsonReader reader = null;
		GeocodeResponse resp = null;
		
		try{
			connection = getConnectionGeoCode(location, isRegion);
			in = connection.getInputStream();
			if (in != null) {
				// The geocoder reply is decoded as UTF-8 explicitly, not with the platform default
				// charset.
				reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
				if(reader.peek().equals(JsonToken.BEGIN_OBJECT)) {
					reader.beginObject();
					// The GeocodeResponse constructor reads the members of the object opened just
					// above, so endObject expects the reader to be at that object's closing brace.
					resp = new GeocodeResponse(reader);
					reader.endObject();
				} 
			} 
		} catch (MalformedURLException e) {
			e.printStackTrace();
			resp = new GeocodeResponse(new IrealtorException(3, e));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			resp = new GeocodeResponse(new IrealtorException(3, e));
		} catch (IOException e) {
			e.printStackTrace();
			resp = new GeocodeResponse(new IrealtorException(3, e));
		} catch (IrealtorException e) {
			e.printStackTrace();
			resp = new GeocodeResponse(e);
		} catch (Exception e) {
			e.printStackTrace();
			resp = new GeocodeResponse(new IrealtorException(3, e));
		}  finally {
			if(in != null) {
				try {
					in.close();
					connection.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Closing the JsonReader also closes the InputStreamReader it wraps, after the stream
			// was already closed above. Any IOException here is only logged.
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resp;
	}
	
	/**
	 * Thin wrapper that keeps API requests and geocoder requests on the same getConnection path.
	 */
	private HttpURLConnection getConnectionAPI(ConnectionData data, boolean saveCookie) throws MalformedURLException,
	UnsupportedEncodingException, IOException, IrealtorException {
		return getConnection(data, saveCookie);
	}
	
	/**
	 * URL-encodes the place text before placing it in the URL, e.g. "New York" becomes "New+York".
	 * isRegion selects which geocoder URL builder is used. No cookies are saved for this request.
	 */
	private HttpURLConnection getConnectionGeoCode(String location, boolean isRegion) throws MalformedURLException,
			UnsupportedEncodingException, IOException, IrealtorException {
		location = URLEncoder.encode(location, "UTF-8");
		String url = isRegion ? ApiConstants.getGeoCoderForRegionURL(location) : ApiConstants.getGeoCoderURL(location);
		ConnectionData data = new ConnectionData(url);
		return getConnection(data, false);
	}

	/**
	 * Opens and sends the request and returns a connection with a 200 status whose body is ready
	 * to read. The caller must close the stream and disconnect. The network check runs first, so
	 * an offline device throws code 0 before any socket is opened.
	 */
	private HttpURLConnection getConnection(ConnectionData data, boolean saveCookie) 
			throws MalformedURLException, IOException, IrealtorException {
		if(!DeviceUtils.isNetworkAvailable(context)) {
			throw new IrealtorException(0);
		}
		
		HttpURLConnection connection = (HttpURLConnection) (new URL(data.getFullApiURL())).openConnection();
		// A 15-second connect timeout and a 30-second read timeout bound the call. Hitting either
		// raises an IOException, which methodWithXMLresponse maps to code 2.
		connection.setConnectTimeout(15000); 
		connection.setReadTimeout(30000);  
		connection.setDoInput(true);

		// cookie
		CookieSyncManager.createInstance(context).sync();
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(ApiConstants.API_URL);
		if(cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		
		
		// check the url queries
		if(data.getQueries() != null) {
			// Any non-null query list switches the request to POST with a body, and
			// getOutputStream must be obtained before connect is called.
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");  
			OutputStream os = connection.getOutputStream();  
			BufferedWriter writer = new BufferedWriter(
			        new OutputStreamWriter(os, "UTF-8"));  
			// The request body is the text ConnectionData builds from its queries, written as
			// UTF-8.
			writer.write(data.getQuery());
			writer.close();
			os.close();  // очень важно закрыть поток записи
			
		} else {
			connection.setDoOutput(false);
			connection.setRequestMethod("GET");
		}
		connection.connect();
		
		//check response code
		if(connection.getResponseCode() != 200) {
			throw new IrealtorException(1);
		}
		
		// get cookies if it necessary
		if(saveCookie) {
			// Every stored cookie is removed, not only those for API_URL, before the new
			// Set-Cookie values are written. A reply without Set-Cookie headers therefore leaves
			// no cookies at all.
			cookieManager.removeAllCookie();
			List<String> cookiesHeaders = connection.getHeaderFields().get("Set-Cookie"); 
			  if (cookiesHeaders != null) { 
			    for (String cookieTemp : cookiesHeaders) {
			      // Each Set-Cookie header is stored separately under API_URL, which is the
			      // address later requests read from in the lookup above.
			      cookieManager.setCookie(ApiConstants.API_URL, cookieTemp); 
			      
			    }
			  } 
		} 
		

		return connection;
	}
	
	/**
	 * Flattens XML text by trimming each line and joining the lines with nothing between them. For
	 * example, "<a>\n  <b>1</b>\n</a>" becomes "<a><b>1</b></a>". Text spread over several lines
	 * loses its line breaks and edge spaces, so "foo\n bar" becomes "foobar".
	 */
	private String xml2string(String xmlString) throws IOException {
		BufferedReader in = new BufferedReader(new StringReader(xmlString));
		StringBuilder result_buffer = new StringBuilder("");
		String line = "";
		// readLine returns null only at the end of the string, and it strips the line terminators,
		// so neither \n nor \r reaches the result.
		while ((line = in.readLine()) != null) {
			
			result_buffer.append(line.trim());
		}
		
		return result_buffer.toString();
	}
}
