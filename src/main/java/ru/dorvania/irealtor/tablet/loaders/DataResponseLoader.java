/*
 * Runs one of several one-shot server actions in the background and returns its
 * BaseResponse<DataResponse>. A caller builds an argument Bundle with the matching static getData
 * helper, creates the loader with that Bundle, and gives the matching ID_ constant as the loader
 * id. loadInBackground then switches on getId() to choose the ApiMethods call and reads the values
 * back under the same ARGS_ keys. The id and the helper must agree: each branch reads only its own
 * keys, and a missing key reads as null, 0 or false from the Bundle rather than raising an error.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.map.xmloutput.PublishOutputXML;

public class DataResponseLoader extends SimpleLoader<DataResponse> {

	/**
	 * These ids are the case labels of the switch in loadInBackground, so every value must stay
	 * distinct; Java rejects a duplicate case label at compile time.
	 */
	public static final int ID_ANSWER_COMPLAIN = 0;
	public static final int ID_ADVICE_ANSWER = 1;
	public static final int ID_ADVICE_ASK_QUESTION = 2;
	public static final int ID_ADVICE_ANSWER_VOTE = 3;
	public static final int ID_PUBLISH_CLASSFIED = 4;
	public static final int ID_MARK_MESSAGE = 65384;
	public static final int ID_ADD_SUBSCRIPTION = 65385;
	public static final int ID_EDIT_SUBSCRIPTION = 65386;
	public static final int ID_DELETE_SUBSCRIPTION = 65387;
	public static final int ID_CLASSIFIED_CHANGE_STATUS = 7324652;

	public static final int ID_SEND_FEEDBACK = 65382;

	/**
	 * Each group of keys is written by one static helper below and read by one branch of
	 * loadInBackground, so a key renamed here changes both sides together.
	 */
	public static final String ARGS_ANSWER_COMPLAIN_ID = "ANSWER_COMPLEIN_ID";
	public static final String ARGS_ANSWER_COMPLAIN_TYPE = "ANSWER_COMPLEIN_TYPE";

	public static final String ARGS_ANSWER_ADVICE_ID = "ANSWER_ADVICE_ID";
	public static final String ARGS_ANSWER_ADVICE_TEXT = "ANSWER_ADVICE_TEXT";

	public static final String ARGS_ASK_TITLE = "ASK_TITLE";
	public static final String ARGS_ASK_TEXT = "ASK_TEXT";
	public static final String ARGS_ASK_SUBJECT = "ASK_SUBJECT";
	public static final String ARGS_ASK_USER_NAME = "ASK_USER_NAME";
	public static final String ARGS_ASK_USER_EMAIL = "ASK_USER_EMAIL";
	public static final String ARGS_ASK_REGION_ID = "ASK_REGION_ID";

	public static final String ARGS_ANSWER_VOTE_ID = "ASK_ANSWER_VOTE_ID";
	public static final String ARGS_ANSWER_VOTE_TYPE = "ASK_ANSWER_VOTE_TYPE";

	public static final String ARGS_PUBLISH_CLASSFIED_XML = "PUBLISH_CLASSFIED_XML";

	public static final String ARGS_CLASSIFIED_CHANGE_STATUS_OBJECT_ID = "CLASSIFIED_CHANGE_STATUS_OBJECT_ID";
	public static final String ARGS_CLASSIFIED_CHANGE_STATUS_OBJECT_STATUS = "CLASSIFIED_CHANGE_STATUS_OBJECT_STATUS";

	public static final String ARGS_SEND_FEEDBACK_MESSAGE = "SEND_FEEDBACK_MESSAGE";
	public static final String ARGS_SEND_FEEDBACK_PHOTO_PATH = "SEND_FEEDBACK_PHOTO_PATH";
	public static final String ARGS_SEND_FEEDBACK_NAME = "SEND_FEEDBACK_NAME";
	public static final String ARGS_SEND_FEEDBACK_EMAIL = "SEND_FEEDBACK_EMAIL";

	public static final String ARGS_MARK_MESSAGE_ID = "MARK_MESSAGE_ID";
	public static final String ARGS_MARK_MESSAGE_IS_MARKED = "MARK_MESSAGE_IS_MARKED";

	/**
	 * The four ADD_SUBSCRIPTION keys are shared by the add and edit flows: the edit Bundle holds
	 * them plus ARGS_EDIT_SUBSCRIPTION_ID, and the delete Bundle holds only that id key.
	 */
	public static final String ARGS_ADD_SUBSCRIPTION_TYPE = "ADD_SUBSCRIPTION_TYPE";
	public static final String ARGS_ADD_SUBSCRIPTION_XML = "ADD_SUBSCRIPTION_XML";
	public static final String ARGS_ADD_SUBSCRIPTION_PERIOD = "ADD_SUBSCRIPTION_PERIOD";
	public static final String ARGS_ADD_SUBSCRIPTION_NAME = "ADD_SUBSCRIPTION_NAME";
	
	public static final String ARGS_EDIT_SUBSCRIPTION_ID = "EDIT_SUBSCRIPTION_ID";

	/**
	 * Kept as the same instance the caller passed in, and read on the background thread; it must
	 * be non-null whenever the loader id matches a case.
	 */
	private final Bundle args;

	public DataResponseLoader(Bundle args, Context context) {
		super(context);
		this.args = args;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.content.AsyncTaskLoader#loadInBackground()
	 */
	@Override
	public BaseResponse<DataResponse> loadInBackground() {
		// A new ApiMethods is built from the loader's context on every load.
		final ApiMethods api = new ApiMethods(getContext());
		// Stays null when getId() matches no case, so an unknown id delivers null instead of a
		// response.
		BaseResponse<DataResponse> result = null;
		switch (getId()) {
		case ID_ANSWER_COMPLAIN:
			result = api.complainAnswerWithType(args.getString(ARGS_ANSWER_COMPLAIN_ID), args.getString(ARGS_ANSWER_COMPLAIN_TYPE));
			break;
		case ID_ADVICE_ANSWER:
			result = api.answerQuestion(args.getString(ARGS_ANSWER_ADVICE_ID), args.getString(ARGS_ANSWER_ADVICE_TEXT));
			break;
		case ID_ADVICE_ASK_QUESTION:
			// Subject and region are read as ints, so a Bundle built without them sends 0 for
			// both.
			result = api.askQuestion(args.getString(ARGS_ASK_TITLE), args.getString(ARGS_ASK_TEXT), args.getInt(ARGS_ASK_SUBJECT), args.getString(ARGS_ASK_USER_NAME),
					args.getString(ARGS_ASK_USER_EMAIL), args.getInt(ARGS_ASK_REGION_ID));
			break;
		case ID_ADVICE_ANSWER_VOTE:
			result = api.voteAnswer(args.getString(ARGS_ANSWER_VOTE_ID), args.getString(ARGS_ANSWER_VOTE_TYPE));
			break;
		case ID_PUBLISH_CLASSFIED:
			// The cast expects the PublishOutputXML stored by getDataPublishClassfied; another
			// Parcelable type under this key would throw ClassCastException.
			result = api.addClassified((PublishOutputXML) args.getParcelable(ARGS_PUBLISH_CLASSFIED_XML));
			break;
		case ID_CLASSIFIED_CHANGE_STATUS:
			result = api.setObjectStatus(args.getString(ARGS_CLASSIFIED_CHANGE_STATUS_OBJECT_ID), args.getInt(ARGS_CLASSIFIED_CHANGE_STATUS_OBJECT_STATUS));
			break;
		case ID_SEND_FEEDBACK:
			// The API takes name and email before the photo path, while the helper takes the photo
			// path second; the keys keep the two orders apart.
			result = api.sendFeedback(args.getString(ARGS_SEND_FEEDBACK_MESSAGE), args.getString(ARGS_SEND_FEEDBACK_NAME), args.getString(ARGS_SEND_FEEDBACK_EMAIL),
					args.getString(ARGS_SEND_FEEDBACK_PHOTO_PATH));
			break;
		case ID_MARK_MESSAGE:
			// The stored flag is negated before the call: a Bundle built with isMarked true sends
			// false, and one built with false sends true, so the flag carries the message's
			// current state and the request asks for the opposite one.
			result = api.markMessage(args.getString(ARGS_MARK_MESSAGE_ID), !args.getBoolean(ARGS_MARK_MESSAGE_IS_MARKED));
			break;
		case ID_ADD_SUBSCRIPTION:
			result = api.addSubscriptionWithName(args.getInt(ARGS_ADD_SUBSCRIPTION_TYPE), args.getString(ARGS_ADD_SUBSCRIPTION_XML), args.getInt(ARGS_ADD_SUBSCRIPTION_PERIOD),
					args.getString(ARGS_ADD_SUBSCRIPTION_NAME));
			break;
		case ID_EDIT_SUBSCRIPTION:
			// Editing reads the same type, XML, period and name keys as adding, plus the
			// subscription id stored by getDataForEditSubscription.
			result = api.updateSubscription(args.getString(ARGS_EDIT_SUBSCRIPTION_ID), args.getInt(ARGS_ADD_SUBSCRIPTION_TYPE), args.getString(ARGS_ADD_SUBSCRIPTION_XML),
					args.getInt(ARGS_ADD_SUBSCRIPTION_PERIOD), args.getString(ARGS_ADD_SUBSCRIPTION_NAME));
			break;
		case ID_DELETE_SUBSCRIPTION:
			// Delete reads its id from the edit key, which is the key getDataForDeleteSubscription
			// writes.
			result = api.deleteSubscription(args.getString(ARGS_EDIT_SUBSCRIPTION_ID));
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Every helper returns a fresh Bundle holding exactly the keys its case in loadInBackground
	 * reads, so no value carries over from an earlier action.
	 */
	public static Bundle getDataForAnswerComplain(String answerID, String complainType) {
		final Bundle args = new Bundle();
		args.putString(ARGS_ANSWER_COMPLAIN_ID, answerID);
		args.putString(ARGS_ANSWER_COMPLAIN_TYPE, complainType);
		return args;
	}

	public static Bundle getDataForAnswerQuestion(String adviceID, String text) {
		final Bundle args = new Bundle();
		args.putString(ARGS_ANSWER_ADVICE_ID, adviceID);
		args.putString(ARGS_ANSWER_ADVICE_TEXT, text);
		return args;
	}

	/**
	 * subject and regionID go in as ints and must be read back with getInt, as the ask-question
	 * case does.
	 */
	public static Bundle getDataForAskQuestion(String title, String text, int subject, String name, String email, int regionID) {
		final Bundle args = new Bundle();
		args.putString(ARGS_ASK_TITLE, title);
		args.putString(ARGS_ASK_TEXT, text);
		args.putInt(ARGS_ASK_SUBJECT, subject);
		args.putString(ARGS_ASK_USER_NAME, name);
		args.putString(ARGS_ASK_USER_EMAIL, email);
		args.putInt(ARGS_ASK_REGION_ID, regionID);
		return args;
	}

	public static Bundle getDataForAnswerVote(String answerID, String voteType) {
		final Bundle args = new Bundle();
		args.putString(ARGS_ANSWER_VOTE_ID, answerID);
		args.putString(ARGS_ANSWER_VOTE_TYPE, voteType);
		return args;
	}

	/**
	 * Stored as a Parcelable and cast back to PublishOutputXML by the publish case.
	 */
	public static Bundle getDataPublishClassfied(PublishOutputXML xml) {
		final Bundle args = new Bundle();
		args.putParcelable(ARGS_PUBLISH_CLASSFIED_XML, xml);
		return args;
	}

	public static Bundle getDataForClassifiedChangeStatus(String objectID, int status) {
		final Bundle args = new Bundle();
		args.putString(ARGS_CLASSIFIED_CHANGE_STATUS_OBJECT_ID, objectID);
		args.putInt(ARGS_CLASSIFIED_CHANGE_STATUS_OBJECT_STATUS, status);
		return args;
	}

	public static Bundle getDataForSendFeedback(String message, String photoPath, String name, String email) {
		final Bundle args = new Bundle();
		args.putString(ARGS_SEND_FEEDBACK_MESSAGE, message);
		args.putString(ARGS_SEND_FEEDBACK_PHOTO_PATH, photoPath);
		args.putString(ARGS_SEND_FEEDBACK_EMAIL, email);
		args.putString(ARGS_SEND_FEEDBACK_NAME, name);
		return args;
	}

	/**
	 * Pass the message's current marked state; loadInBackground inverts it before sending.
	 */
	public static Bundle getDataForMarkMessage(String messageId, boolean isMarked) {
		final Bundle args = new Bundle();
		args.putString(ARGS_MARK_MESSAGE_ID, messageId);
		args.putBoolean(ARGS_MARK_MESSAGE_IS_MARKED, isMarked);
		return args;
	}
	
	public static Bundle getDataForAddSubscription(int subscriptionType, String xml, int period, String name){
		final Bundle args = new Bundle();
		args.putInt(ARGS_ADD_SUBSCRIPTION_TYPE, subscriptionType);
		args.putString(ARGS_ADD_SUBSCRIPTION_XML, xml);
		args.putInt(ARGS_ADD_SUBSCRIPTION_PERIOD, period);
		args.putString(ARGS_ADD_SUBSCRIPTION_NAME, name);
		return args;
	}
	
	/**
	 * Writes the add-subscription keys plus the id, so add and edit share one layout.
	 */
	public static Bundle getDataForEditSubscription(String subscriptionId, int subscriptionType, String xml, int period, String name){
		final Bundle args = new Bundle();
		args.putString(ARGS_EDIT_SUBSCRIPTION_ID, subscriptionId);
		args.putInt(ARGS_ADD_SUBSCRIPTION_TYPE, subscriptionType);
		args.putString(ARGS_ADD_SUBSCRIPTION_XML, xml);
		args.putInt(ARGS_ADD_SUBSCRIPTION_PERIOD, period);
		args.putString(ARGS_ADD_SUBSCRIPTION_NAME, name);
		return args;
	}
	
	public static Bundle getDataForDeleteSubscription(String subscriptionId) {
		final Bundle args = new Bundle();
		args.putString(ARGS_EDIT_SUBSCRIPTION_ID, subscriptionId);
		return args;
	}

	/**
	 * Returns the Bundle given to the constructor itself, so changes a caller makes to it are seen
	 * by any later load.
	 */
	public Bundle getArgs() {
		return args;
	}

}
