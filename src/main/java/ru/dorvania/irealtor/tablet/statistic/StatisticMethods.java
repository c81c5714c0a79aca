/*
 * Reports user actions in the tablet real-estate app to two analytics libraries together,
 * FlurryAgent and MobileAppTracker. Each public track method fixes an event name and one of the
 * category constants. It builds a label from a classified (getClassifiedAttributes), from search
 * parameters (getXMLAttributes) or from a passed string, plus a value string, and hands all of
 * them to trackEvent. trackEvent logs a Flurry event with Category, Label and Value keys and sends
 * a MATEventItem whose label and value are first cut by prepareMatAttribute. The string "-1" fills
 * any label or value an event has no data for, and no state is kept between calls. The timed
 * methods use Flurry only and each start needs a matching end call with the same event name.
 */
package ru.dorvania.irealtor.tablet.statistic;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.HashMap;
import java.util.Map;

import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.BaseUser;
import ru.dorvania.irealtor.tablet.entity.MagazineItem;
import ru.dorvania.irealtor.tablet.map.xmloutput.BaseOutputXML;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.map.xmloutput.PublishOutputXML;

/**
 * Holds only static members apart from the constructor, so callers use it without creating an
 * instance and pass in the MobileAppTracker each event method needs.
 */
public class StatisticMethods {

	/**
	 * Instances carry no state; every field and method of the class is static.
	 */
	public StatisticMethods() {

	}

	// =====Category names of Mobile App Tracking========
	/**
	 * Group 1 Category name
	 */
	public final static String CATEGORY_VIEW_CLASSIFIEDS = "AndroidTabletApp.iRealtor.ViewClassifieds";
	/**
	 * Group 2 Category name
	 */
	public final static String CATEGORY_CLASSIFIEDS_ACTIONS = "AndroidTabletApp.iRealtor.ClassifiedsActions";
	/**
	 * Group 3 Category name
	 */
	public final static String CATEGORY_SEARCH = "AndroidTabletApp.iRealtor.Search";
	/**
	 * Group 4 Category name
	 */
	public final static String CATEGORY_JOURNAL = "AndroidTabletApp.iRealtor.Journal";
	/**
	 * Group 5 Category name
	 */
	public final static String CATEGORY_ADVICES = "AndroidTabletApp.iRealtor.Advices";
	/**
	 * Group 6 Category name
	 */
	public final static String CATEGORY_HISTORY_AND_FAVOURITES = "AndroidTabletApp.iRealtor.HistoryAndFavorites";
	/**
	 * Group 7 Category name
	 */
	public final static String CATEGORY_ADD_CLASSIFIEDS = "AndroidTabletApp.iRealtor.AddClassifieds";
	/**
	 * Group 8 Category name
	 */
	public final static String CATEGORY_PROFILE = "AndroidTabletApp.iRealtor.Profile";
	/**
	 * Group 9 Category name
	 */
	public final static String CATEGORY_COMMENTS = "AndroidTabletApp.iRealtor.Comments";

	// =====Events of Mobile App Tracking======
	// ========Group 1 =========
	public static void trackViewClassified(
			final MobileAppTracker mobileAppTracker) {
		// With no parameter to describe, the label repeats the event name, so both the Flurry map
		// and the MATEventItem get a non-null label.
		final String eventNameLabel = "ViewClassified";
		final String categoryName = CATEGORY_VIEW_CLASSIFIEDS;
		final String eventAttributesLabel = eventNameLabel;
		// No count belongs to this event, so the value is "-1".
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	/**
	 * Same category as trackViewClassified, but the label describes the classified instead of
	 * repeating the event name.
	 */
	public static void trackViewClassifiedWithPSB(Context context,
			Announcement classified, final MobileAppTracker mobileAppTracker) {
		final String eventNameLabel = "ViewClassifiedWithPSB";
		final String categoryName = CATEGORY_VIEW_CLASSIFIEDS;
		// The label has the form "location, deal type, realty type", built by
		// getClassifiedAttributes; a null classified gives "-1".
		final String eventAttributesLabel = getClassifiedAttributes(context,
				classified);
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackViewMyClassifieds(
			final MobileAppTracker mobileAppTracker, int myClassifiedCount) {
		final String eventNameLabel = "ViewMyClassifieds";
		final String categoryName = CATEGORY_VIEW_CLASSIFIEDS;
		final String eventAttributesLabel = eventNameLabel;
		// The count is sent as its decimal text in the value slot, for example 3 becomes "3".
		final String revenueValue = String.valueOf(myClassifiedCount);
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackChangeListSort(
			final MobileAppTracker mobileAppTracker, OutputXML outputXML,
			int currentSortPosition) {
		final String eventNameLabel = "ChangeListSort";
		final String categoryName = CATEGORY_VIEW_CLASSIFIEDS;
		// Passing true makes getXMLAttributes write the realty type's name rather than its id.
		final String eventAttributesLabel = getXMLAttributes(outputXML, true);
		final String revenueValue = String.valueOf(currentSortPosition);
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackViewMap(final MobileAppTracker mobileAppTracker,
			OutputXML outputXML, int foundedClassifietsCount) {
		final String eventNameLabel = "ViewMap";
		final String categoryName = CATEGORY_VIEW_CLASSIFIEDS;
		final String eventAttributesLabel = getXMLAttributes(outputXML, true);
		// The number of found classifieds goes into the value slot; the label describes the search
		// that produced them.
		final String revenueValue = String.valueOf(foundedClassifietsCount);
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackViewListToEnd(
			final MobileAppTracker mobileAppTracker, OutputXML outputXML,
			int watchedItemsCount) {
		final String eventNameLabel = "ViewListToEnd";
		final String categoryName = CATEGORY_VIEW_CLASSIFIEDS;
		final String eventAttributesLabel = getXMLAttributes(outputXML, true);
		// The value is how many list items were watched, as decimal text.
		final String revenueValue = String.valueOf(watchedItemsCount);
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackUseFindMeOnMap(final MobileAppTracker mobileAppTracker, OutputXML outputXML) {
		final String eventNameLabel = "UseFindMeOnMap";
		final String categoryName = CATEGORY_VIEW_CLASSIFIEDS;
		final String eventAttributesLabel = getXMLAttributes(outputXML, true);
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	// ========Group 2 =========
	public static void trackCallToOnwer(Context context,
			final MobileAppTracker mobileAppTracker, Announcement classified) {
		final String eventNameLabel = "CallToOnwer";
		final String categoryName = CATEGORY_CLASSIFIEDS_ACTIONS;
		// Every event in this group labels the classified the same way, so all actions on one
		// classified share one label string.
		final String eventAttributesLabel = getClassifiedAttributes(context,
				classified);
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackMessageToOnwer(Context context,
			final MobileAppTracker mobileAppTracker, Announcement classified) {
		// Builds the attribute string here and delegates, so both overloads send the same event.
		// Callers that already hold the attribute text can call the String overload directly.
		trackMessageToOnwer(context, mobileAppTracker,
				getClassifiedAttributes(context, classified));
	}

	public static void trackMessageToOnwer(Context context,
			final MobileAppTracker mobileAppTracker,
			final String classifiedAttributes) {
		final String eventNameLabel = "MessageToOnwer";
		final String categoryName = CATEGORY_CLASSIFIEDS_ACTIONS;
		final String eventAttributesLabel = classifiedAttributes;
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackSendComplaint(Context context,
			final MobileAppTracker mobileAppTracker, Announcement classified,
			boolean... complainReasons) {
		// The varargs array passes through unchanged, so the String overload sees the same reason
		// flags.
		trackSendComplaint(context, mobileAppTracker,
				getClassifiedAttributes(context, classified), complainReasons);
	}

	public static void trackSendComplaint(final Context context,
			final MobileAppTracker mobileAppTracker,
			final String classifiedAttributes, boolean... complainReasons) {

		final String eventNameLabel = "SendComplaint";
		final String categoryName = CATEGORY_CLASSIFIEDS_ACTIONS;
		final String eventAttributesLabel = classifiedAttributes;

		// Stays null when no flags arrive, which later selects "-1" as the value; this differs
		// from the case where flags arrive but none is set.
		StringBuilder complainPositionsSB = null;
		if (complainReasons != null && complainReasons.length > 0) {
			complainPositionsSB = new StringBuilder();
			// Records the index of each set flag, not its value. For example, flags {false, true,
			// true} give "1, 2".
			for (int i = 0; i < complainReasons.length; i++) {
				boolean checkedStatus = complainReasons[i];
				if (checkedStatus) {
					// A separator goes in only once the builder holds an index, so the text never
					// starts with a comma.
					if (complainPositionsSB.length() > 0) {
						complainPositionsSB.append(", ");
					}
					complainPositionsSB.append(i);
				}
			}
		}

		// Null or zero-length flags give "-1". Flags that are all false give an empty string,
		// because the builder exists but stays empty.
		final String revenueValue = complainPositionsSB != null ? complainPositionsSB
				.toString() : "-1";

		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackShareViaSMS(Context context,
			final MobileAppTracker mobileAppTracker, Announcement classified) {
		final String eventNameLabel = "ShareViaSMS";
		final String categoryName = CATEGORY_CLASSIFIEDS_ACTIONS;
		final String eventAttributesLabel = getClassifiedAttributes(context,
				classified);
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackShareViaEmail(Context context,
			final MobileAppTracker mobileAppTracker, Announcement classified) {
		final String eventNameLabel = "ShareViaEmail";
		final String categoryName = CATEGORY_CLASSIFIEDS_ACTIONS;
		final String eventAttributesLabel = getClassifiedAttributes(context,
				classified);
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackGoToClassifiedOnWeb(Context context,
			final MobileAppTracker mobileAppTracker, Announcement classified) {
		final String eventNameLabel = "GoToClassifiedOnWeb";
		final String categoryName = CATEGORY_CLASSIFIEDS_ACTIONS;
		final String eventAttributesLabel = getClassifiedAttributes(context,
				classified);
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackEditedClassified(Context context,
			final MobileAppTracker mobileAppTracker, Announcement classified) {
		final String eventNameLabel = "EditedClassified";
		final String categoryName = CATEGORY_CLASSIFIEDS_ACTIONS;
		final String eventAttributesLabel = getClassifiedAttributes(context,
				classified);
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackSetClassifiedStatus(final Context context,
			final MobileAppTracker mobileAppTracker, Announcement classified) {
		final String eventNameLabel = "SetClassifiedStatus";
		final String categoryName = CATEGORY_CLASSIFIEDS_ACTIONS;
		final String eventAttributesLabel = getClassifiedAttributes(context,
				classified);
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackDeletedClassified(Context context,
			final MobileAppTracker mobileAppTracker, Announcement classified) {
		// Same delegation pattern as trackMessageToOnwer: the Announcement overload only turns the
		// classified into its attribute string.
		trackDeletedClassified(context, mobileAppTracker,
				getClassifiedAttributes(context, classified));
	}

	public static void trackDeletedClassified(Context context,
			final MobileAppTracker mobileAppTracker,
			final String classifiedAttributes) {
		final String eventNameLabel = "DeletedClassified";
		final String categoryName = CATEGORY_CLASSIFIEDS_ACTIONS;
		final String eventAttributesLabel = classifiedAttributes;
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackViewRealtor(Context context,
			final MobileAppTracker mobileAppTracker, Announcement classified) {
		final String eventNameLabel = "ViewRealtor";
		final String categoryName = CATEGORY_CLASSIFIEDS_ACTIONS;
		final String eventAttributesLabel = getClassifiedAttributes(context,
				classified);
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackViewCompany(Context context,
			final MobileAppTracker mobileAppTracker, Announcement classified) {
		final String eventNameLabel = "ViewCompany";
		final String categoryName = CATEGORY_CLASSIFIEDS_ACTIONS;
		final String eventAttributesLabel = getClassifiedAttributes(context,
				classified);
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackOpenPSBSite(Context context,
			final MobileAppTracker mobileAppTracker, Announcement classified) {
		final String eventNameLabel = "OpenPSBSite";
		final String categoryName = CATEGORY_CLASSIFIEDS_ACTIONS;
		final String eventAttributesLabel = getClassifiedAttributes(context,
				classified);
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	// ========Group 3 =========

	public static void trackPlaceSearch(
			final MobileAppTracker mobileAppTracker,
			final String searchingPlace) {
		final String eventNameLabel = "PlaceSearch";
		final String categoryName = CATEGORY_SEARCH;
		// A null place becomes "-1", so the label is never null when it reaches trackEvent.
		final String eventAttributesLabel = searchingPlace == null ? "-1"
				: searchingPlace;
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	/**
	 * Flurry получает полное описание поиска, MAT - краткие атрибуты.
	 */
	public static void trackExtendedSearch(final Context context,
			final MobileAppTracker mobileAppTracker,
			final OutputXML searchOutputXML, int founded) {

		final String labelName = "ExtendedSearch";
		final String categoryName = CATEGORY_SEARCH;
		// getAsString needs the Context, and its text reaches Flurry only.
		final String eventAttributesLabel = searchOutputXML
				.getAsString(context);
		final String revenueValue = String.valueOf(founded);

		// The Flurry map is built here by hand instead of through trackEvent, because Flurry and
		// the tracker receive different labels for this event.
		Map<String, String> attr = new HashMap<String, String>(3);
		attr.put("Category", categoryName);
		attr.put("Label", eventAttributesLabel);
		attr.put("Value", revenueValue);
		FlurryAgent.logEvent(labelName, attr);
		// The tracker gets the short region, deal type and realty type text, with label and value
		// both cut by prepareMatAttribute. The value is the found count as text.
		MATEventItem eventItem = new MATEventItem(categoryName,
				prepareMatAttribute(getXMLAttributes(searchOutputXML, true)),
				prepareMatAttribute(revenueValue), null, null, null);
		mobileAppTracker.trackAction(labelName, eventItem);
	}

	// ========Group 4 =========
	public static void trackGoToRealtorProfile(
			final MobileAppTracker mobileAppTracker, String realtorData) {
		final String eventNameLabel = "GoToRealtorProfile";
		final String categoryName = CATEGORY_JOURNAL;
		final String eventAttributesLabel = realtorData;
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackGoToArticle(
			final MobileAppTracker mobileAppTracker, MagazineItem magazineItem) {
		final String eventNameLabel = "GoToArticle";
		final String categoryName = CATEGORY_JOURNAL;
		final String revenueValue = "-1";

		// Stays null when there is no magazine item, which later gives "-1". An item with no
		// title, type or author gives an empty string instead.
		StringBuilder eventAttributesLabel = null;
		if (magazineItem != null) {
			eventAttributesLabel = new StringBuilder();
			// Title, type and author name are joined in that order with ", ", and any null part is
			// skipped. For example, a title T and an author named A with no type give "T, A".
			if (magazineItem.getTitle() != null) {
				eventAttributesLabel.append(magazineItem.getTitle());
			}
			if (magazineItem.getType() != null) {
				if (eventAttributesLabel.length() > 0) {
					eventAttributesLabel.append(", ");
				}
				// The type is appended through StringBuilder.append(Object), so its string form is
				// what ends up in the label.
				eventAttributesLabel.append(magazineItem.getType());
			}
			if (magazineItem.getAuthor() != null) {
				if (eventAttributesLabel.length() > 0) {
					eventAttributesLabel.append(", ");
				}
				eventAttributesLabel.append(magazineItem.getAuthor().getName());
			}
		}
		final String eventAttributes = eventAttributesLabel != null ? eventAttributesLabel
				.toString() : "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributes, revenueValue);
	}

	// ========Group 5 =========

	public static void trackSendQuestion(
			final MobileAppTracker mobileAppTracker, String questionName) {
		final String eventNameLabel = "SendQuestion";
		final String categoryName = CATEGORY_ADVICES;
		final String eventAttributesLabel = questionName;
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	/**
	 * В MAT вместо вопроса передаётся имя события.
	 * 
	 * @param mobileAppTracker
	 * @param questionName
	 */
	public static void trackAnwserQuestion(
			final MobileAppTracker mobileAppTracker, String questionName) {
		final String eventNameLabel = "AnwserQuestion";
		final String categoryName = CATEGORY_ADVICES;
		final String eventAttributesLabel = questionName;
		final String revenueValue = "-1";

		// Flurry still receives the question text as the label, under the same three keys
		// trackEvent uses.
		Map<String, String> attr = new HashMap<String, String>(3);
		attr.put("Category", categoryName);
		attr.put("Label", eventAttributesLabel);
		attr.put("Value", revenueValue);

		FlurryAgent.logEvent(eventNameLabel, attr);
		// The label and value go to the tracker without prepareMatAttribute. Both are short fixed
		// strings here, so no cut is needed.
		MATEventItem eventItem = new MATEventItem(categoryName,
				eventNameLabel, revenueValue, null, null, null);
		mobileAppTracker.trackAction(eventNameLabel, eventItem);
	}

	public static void trackSendAnswerComplaint(
			final MobileAppTracker mobileAppTracker, String answerAuthorName) {
		final String eventNameLabel = "SendAnswerComplaint";
		final String categoryName = CATEGORY_ADVICES;
		// A null author name becomes "-1" rather than a null label.
		final String eventAttributesLabel = answerAuthorName == null ? "-1"
				: answerAuthorName;
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackVoteAnswer(
			final MobileAppTracker mobileAppTracker, BaseUser whoAuthor,
			int vote) {
		final String eventNameLabel = "VoteAnswer";
		final String categoryName = CATEGORY_ADVICES;
		// whoAuthor is dereferenced directly, so callers must pass a non-null user.
		final String eventAttributesLabel = whoAuthor.getName();
		// The vote goes into the value slot as a number; VOTE_NEGATIVE and VOTE_POSITIVE below are
		// 0 and 1.
		final String revenueValue = String.valueOf(vote);
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackGoToAnswerAuthorProfile(
			final MobileAppTracker mobileAppTracker, BaseUser whoAuthor) {
		final String eventNameLabel = "GoToAnswerAuthorProfile";
		final String categoryName = CATEGORY_ADVICES;
		// As in trackVoteAnswer, the author must be non-null because its name is read straight
		// away.
		final String eventAttributesLabel = whoAuthor.getName();
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackGoToAdvice(
			final MobileAppTracker mobileAppTracker, String message) {
		final String eventNameLabel = "GoToAdvice";
		final String categoryName = CATEGORY_ADVICES;
		final String eventAttributesLabel = message;
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	/**
	 * Ничего не отправляет
	 * 
	 * @param mobileAppTracker
	 * @param realtor
	 */
	public static void trackGoToCommentAuthorProfile(
			final MobileAppTracker mobileAppTracker, final String realtor) {

	}

	// ========Group 6 =========

	/**
	 * @param context
	 * @param mobileAppTracker
	 * @param classified
	 * @param allFavouriteClassifieds
	 *            Общее число обьявлений в избранном
	 */
	public static void trackAddClassifiedToFavorites(Context context,
			final MobileAppTracker mobileAppTracker, Announcement classified,
			int allFavouriteClassifieds) {
		final String eventNameLabel = "AddClassifiedToFavorites";
		final String categoryName = CATEGORY_HISTORY_AND_FAVOURITES;
		final String eventAttributesLabel = getClassifiedAttributes(context,
				classified);
		// The value is the total number of favourite classifieds, not the number just added.
		final String revenueValue = String.valueOf(allFavouriteClassifieds);
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackAddSearchToFavorites(
			final MobileAppTracker mobileAppTracker,
			final OutputXML searchOutputXML, int allFavouriteSavedSearches) {
		final String eventNameLabel = "AddSearchToFavorites";
		final String categoryName = CATEGORY_HISTORY_AND_FAVOURITES;
		// The saved search is described by region, deal type and realty type name only; the full
		// getAsString text is not sent here.
		final String eventAttributesLabel = getXMLAttributes(searchOutputXML,
				true);
		final String revenueValue = String.valueOf(allFavouriteSavedSearches);
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackViewClassifiedsFavorites(Context context,
			final MobileAppTracker mobileAppTracker, Announcement classified,
			int allFavouriteClassifieds) {
		final String eventNameLabel = "ViewClassifiedsFavorites";
		final String categoryName = CATEGORY_HISTORY_AND_FAVOURITES;
		final String eventAttributesLabel = getClassifiedAttributes(context,
				classified);
		// As in trackAddClassifiedToFavorites, the value is the overall favourites count as
		// decimal text.
		final String revenueValue = String.valueOf(allFavouriteClassifieds);
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackUseSavedSearch(final Context context,
			final MobileAppTracker mobileAppTracker,
			final OutputXML searchOutputXML) {
		final String labelName = "UseSavedSearch";
		final String categoryName = CATEGORY_HISTORY_AND_FAVOURITES;
		// As in trackExtendedSearch, Flurry receives the full search description while the tracker
		// receives the short attributes.
		final String eventAttributesLabel = searchOutputXML
				.getAsString(context);
		final String revenueValue = "-1";
		Map<String, String> attr = new HashMap<String, String>(3);
		attr.put("Category", categoryName);
		attr.put("Label", eventAttributesLabel);
		attr.put("Value", revenueValue);
		FlurryAgent.logEvent(labelName, attr);
		// The category constant is used directly here; it has the same value as categoryName.
		MATEventItem eventItem = new MATEventItem(
				CATEGORY_HISTORY_AND_FAVOURITES,
				prepareMatAttribute(getXMLAttributes(searchOutputXML, true)),
				prepareMatAttribute(revenueValue), null, null, null);
		mobileAppTracker.trackAction(labelName, eventItem);
	}

	public static void trackViewClassifiedsInHistory(
			final MobileAppTracker mobileAppTracker,
			int allWatchedClassifieds) {
		final String eventNameLabel = "ViewClassifiedsInHistory";
		final String categoryName = CATEGORY_HISTORY_AND_FAVOURITES;
		// No parameter to describe, so the label repeats the event name; the value is the number
		// of watched classifieds.
		final String eventAttributesLabel = eventNameLabel;
		final String revenueValue = String.valueOf(allWatchedClassifieds);
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackUseSearchHistory(final Context context,
			final MobileAppTracker mobileAppTracker,
			final OutputXML searchOutputXML) {
		final String labelName = "UseSearchHistory";
		final String categoryName = CATEGORY_HISTORY_AND_FAVOURITES;
		// Same split between Flurry and the tracker as trackUseSavedSearch, but under the event
		// name "UseSearchHistory".
		final String eventAttributesLabel = searchOutputXML
				.getAsString(context);
		final String revenueValue = "-1";
		Map<String, String> attr = new HashMap<String, String>(3);
		attr.put("Category", categoryName);
		attr.put("Label", eventAttributesLabel);
		attr.put("Value", revenueValue);
		FlurryAgent.logEvent(labelName, attr);
		MATEventItem eventItem = new MATEventItem(
				CATEGORY_HISTORY_AND_FAVOURITES,
				prepareMatAttribute(getXMLAttributes(searchOutputXML, true)),
				prepareMatAttribute(revenueValue), null, null, null);
		mobileAppTracker.trackAction(labelName, eventItem);
	}

	// ========Group 7 =========
	public static void trackAddClassified(
			final MobileAppTracker mobileAppTracker, PublishOutputXML outputXML) {
		final String eventNameLabel = "AddClassified";
		final String categoryName = CATEGORY_ADD_CLASSIFIEDS;
		// PublishOutputXML is accepted where getXMLAttributes takes a BaseOutputXML, so the label
		// comes from the same region, deal type and realty type fields.
		final String eventAttributesLabel = getXMLAttributes(outputXML, true);
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	// ========Group 8 =========

	public static void trackLogin(final MobileAppTracker mobileAppTracker) {
		final String eventNameLabel = "Login";
		final String categoryName = CATEGORY_PROFILE;
		// The profile events below carry no object to describe, so each one repeats its own event
		// name as the label.
		final String eventAttributesLabel = eventNameLabel;
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackLoginAndCreateProfile(
			final MobileAppTracker mobileAppTracker) {
		final String eventNameLabel = "LoginAndCreateProfile";
		final String categoryName = CATEGORY_PROFILE;
		final String eventAttributesLabel = eventNameLabel;
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackLogout(final MobileAppTracker mobileAppTracker) {
		final String eventNameLabel = "Logout";
		final String categoryName = CATEGORY_PROFILE;
		final String eventAttributesLabel = eventNameLabel;
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackSendMessageSuccess(
			final MobileAppTracker mobileAppTracker) {
		final String eventNameLabel = "SendMessageSuccess";
		final String categoryName = CATEGORY_PROFILE;
		final String eventAttributesLabel = eventNameLabel;
		final String revenueValue = "-1";
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	public static void trackSendMessageFail(
			final MobileAppTracker mobileAppTracker, int messageTags) {
		final String eventNameLabel = "SendMessageFail";
		final String categoryName = CATEGORY_PROFILE;
		final String eventAttributesLabel = eventNameLabel;
		// The message tags integer is reported in the value slot as decimal text.
		final String revenueValue = String.valueOf(messageTags);
		trackEvent(mobileAppTracker, eventNameLabel, categoryName,
				eventAttributesLabel, revenueValue);
	}

	// =======FlurryAnalitics Timed Events=======

	public static void trackViewMapTimed(final OutputXML outputXML) {
		final String eventNameLabel = "ViewMapTimed";
		final String categoryName = CATEGORY_VIEW_CLASSIFIEDS;
		// The label is built from the search parameters, as in trackViewMap, but only Flurry
		// receives it.
		final String eventAttributesLabel = getXMLAttributes(outputXML, true);
		final String revenueValue = "-1";

		Map<String, String> attr = new HashMap<String, String>(3);
		attr.put("Category", categoryName);
		attr.put("Label", eventAttributesLabel);
		attr.put("Value", revenueValue);

		// The third argument true starts a Flurry timed event. It stays open until endViewMapTimed
		// ends it by the same name, and nothing is sent to the tracker.
		FlurryAgent.logEvent(eventNameLabel, attr, true);
	}

	public static void endViewMapTimed() {
		// The name must match the string in trackViewMapTimed exactly; if only one of them is
		// changed, the timed event is never ended.
		FlurryAgent.endTimedEvent("ViewMapTimed");
	}

	public static void trackViewJournalTimed(String magazineTypeName) {
		final String eventNameLabel = "ViewJournalTimed";
		final String categoryName = CATEGORY_JOURNAL;
		// The magazine type name is the label for the timed event, and a null name is passed to
		// Flurry as it is.
		final String eventAttributesLabel = magazineTypeName;
		final String revenueValue = "-1";

		Map<String, String> attr = new HashMap<String, String>(3);
		attr.put("Category", categoryName);
		attr.put("Label", eventAttributesLabel);
		attr.put("Value", revenueValue);

		// Starts the timed Flurry event; endViewJournalTimed closes it by matching name.
		FlurryAgent.logEvent(eventNameLabel, attr, true);
	}

	public static void endViewJournalTimed() {
		// Must use the same literal as trackViewJournalTimed for Flurry to close the right timed
		// event.
		FlurryAgent.endTimedEvent("ViewJournalTimed");
	}

	public static void trackViewAdviceTimed() {
		final String eventNameLabel = "ViewAdviceTimed";
		final String categoryName = CATEGORY_ADVICES;
		// This timed event has no parameter, so a fixed label is used.
		final String eventAttributesLabel = "Advice";
		final String revenueValue = "-1";

		Map<String, String> attr = new HashMap<String, String>(3);
		attr.put("Category", categoryName);
		attr.put("Label", eventAttributesLabel);
		attr.put("Value", revenueValue);

		FlurryAgent.logEvent(eventNameLabel, attr, true);
	}

	public static void endViewAdviceTimed() {
		// Ends the event started by trackViewAdviceTimed; the two name literals must stay
		// identical.
		FlurryAgent.endTimedEvent("ViewAdviceTimed");
	}

	// ======Main MobileAppTracking methods===========
	public static final String MOBILE_APP_TRACKING_ADV_ID = "YOUR_MAT_ADVERTISER_ID";
	/**
	 * This constant and the advertiser id are the two account values passed to the
	 * MobileAppTracker constructor in getMobileAppTracker.
	 */
	public static final String MOBILE_APP_TRACKING_CONVERSION_KEY = "YOUR_MAT_CONVERSION_KEY";

	/**
	 * Shared sink for most events. It logs the Flurry event first and then sends the tracker
	 * action under the same event name. Label and value arrive unchanged and are cut only on the
	 * tracker side.
	 */
	private static void trackEvent(final MobileAppTracker mobileAppTracker,
			String eventNameLabel, String categoryName,
			String eventAttributesLabel, String revenueValue) {

		// The capacity of 3 matches the three keys put below; the same key names are used in every
		// hand-built map in this class.
		Map<String, String> attr = new HashMap<String, String>(3);
		attr.put("Category", categoryName);
		attr.put("Label", eventAttributesLabel);
		attr.put("Value", revenueValue);

		FlurryAgent.logEvent(eventNameLabel, attr);
		// Category goes in unchanged; the label and value are limited by prepareMatAttribute. The
		// remaining three constructor arguments are null.
		MATEventItem eventItem = new MATEventItem(categoryName,
				prepareMatAttribute(eventAttributesLabel),
				prepareMatAttribute(revenueValue), null, null, null);
		// The event name passed here is the same one given to Flurry, so both libraries record the
		// action under one name.
		mobileAppTracker.trackAction(eventNameLabel, eventItem);
	}

	/**
	 * Precondition: source must be non-null, since length() is called on it before any check.
	 */
	private static String prepareMatAttribute(String source) {
		// Strings of 255 characters or fewer come back unchanged. A longer one is cut to its first
		// 254 characters, so a 300-character label becomes 254 characters long.
		if (source.length() > 255) {
			source = source.substring(0, 254);
		}
		return source;
	}

	// static public methods
	public static String getXMLAttributes(BaseOutputXML outputXML,
			boolean fullRealtyType) {
		// Joins region name, deal type name and realty type with ", ", skipping null parts. For
		// example, region R, deal type D and realty type T give "R, D, T".
		StringBuilder realtyDataSB = new StringBuilder();
		if (outputXML != null) {
			if (outputXML.getRegion() != null) {
				realtyDataSB.append(outputXML.getRegion().getName());
			}

			if (outputXML.getRealtyDealType() != null) {
				if (realtyDataSB.length() > 0)
					realtyDataSB.append(", ");
				realtyDataSB.append(outputXML.getRealtyDealType().getName());
			}

			if (outputXML.getRealtyType() != null) {
				if (realtyDataSB.length() > 0)
					realtyDataSB.append(", ");
				// Every call in this class passes true, so the realty type's name is written. With
				// false, its id is appended instead.
				if (fullRealtyType)
					realtyDataSB.append(outputXML.getRealtyType().getName());
				else
					realtyDataSB.append(outputXML.getRealtyType().getId());
			}
		} else {
			// A null search object gives "-1". A non-null one with all three parts null gives an
			// empty string.
			realtyDataSB.append("-1");
		}

		return realtyDataSB.toString();
	}

	public static String getClassifiedAttributes(final Context context,
			Announcement classified) {
		// Location is optional, but deal type and realty type are always appended for a non-null
		// classified. The result looks like "L, D, T", or "D, T" without a location.
		StringBuilder realtyDataSB = new StringBuilder();
		if (classified != null) {
			if (classified.getLocation() != null) {
				realtyDataSB.append(classified.getLocation().getName());
			}

			if (realtyDataSB.length() > 0)
				realtyDataSB.append(", ");
			// getFullDealType needs the Context, and its result is dereferenced at once, so it
			// must return a non-null deal type.
			realtyDataSB.append(classified.getFullDealType(context).getName());

			if (realtyDataSB.length() > 0)
				realtyDataSB.append(", ");
			// getRealtyType is appended through StringBuilder's overloads, so its string form goes
			// into the label.
			realtyDataSB.append(classified.getRealtyType());
		} else {
			realtyDataSB.append("-1");
		}
		return realtyDataSB.toString();
	}

	/**
	 * Creates a new MobileAppTracker for the app's advertiser account.
	 */
	public static MobileAppTracker getMobileAppTracker(final Context context) {
		// Each call constructs a new tracker from the two account constants above, so callers that
		// want one tracker must hold on to the returned instance.
		return new MobileAppTracker(context, MOBILE_APP_TRACKING_ADV_ID,
				MOBILE_APP_TRACKING_CONVERSION_KEY);
	}

	// Vote types: 0 - minus, 1 - plus
	public static final int VOTE_NEGATIVE = 0;
	/**
	 * These two values are what trackVoteAnswer reports in its value slot when callers pass them
	 * as the vote.
	 */
	public static final int VOTE_POSITIVE = 1;

	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

}
