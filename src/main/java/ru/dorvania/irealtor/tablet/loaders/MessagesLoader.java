/*
 * Loads one page of 25 messages from a named folder, optionally retrying until a call succeeds.
 * For the incoming and unread folders it reconciles the page with ids the caller is currently
 * marking as read, and gathers the ids of new unread messages into a list the caller can read
 * after the load. All options arrive in a Bundle built by getArgs.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorMessage;
import ru.dorvania.irealtor.tablet.entity.IrealtorMessages;
import ru.dorvania.irealtor.tablet.main.RealtorConstants;

public class MessagesLoader extends SimpleLoader<IrealtorMessages> {
	private static final String ARGS_IS_INFINITIVE_LOADING = "IS_INFINITIVE_LOADING";
	private final boolean isInfinitiveLoading;
	private static final String ARGS_FOLDER_NAME = "FOLDER_NAME";
	private final String folderName;
	private static final String ARGS_PAGE_NUMBER = "PAGE_NUMBER";
	private static final String ARGS_READ_IN_PROCESS_IDS = "READ_IN_PROCESS_IDS";
	/**
	 * Ids the caller is marking as read; null when getArgs was given no set.
	 */
	private final String[] readInProcessIds;
	private final int pageNumber;
	public final static int ID = 8235678;
	public final static int ID_LOAD_NEW_PAGE = 8235679;
	/**
	 * Null until processIncomingMessages finds a qualifying message; filled on the background
	 * thread and read through getNotReadedMessages.
	 */
	private List<String> notReadedMessages;

	public MessagesLoader(Context context, Bundle args) {
		super(context);
		this.isInfinitiveLoading = args.getBoolean(ARGS_IS_INFINITIVE_LOADING, false);
		this.folderName = args.getString(ARGS_FOLDER_NAME);
		this.pageNumber = args.getInt(ARGS_PAGE_NUMBER);
		this.readInProcessIds = args.getStringArray(ARGS_READ_IN_PROCESS_IDS);
	}

	@Override
	public BaseResponse<IrealtorMessages> loadInBackground() {
		final ApiMethods api = new ApiMethods(getContext());
		BaseResponse<IrealtorMessages> result;
		if (!isInfinitiveLoading)
			result = api.getMessages(folderName, pageNumber, 25);
		else {
			// Retries with no delay or limit until a call returns without an exception, or until
			// the load is cancelled.
			do {
				result = api.getMessages(folderName, pageNumber, 25);
			} while (result.getException() != null && !isLoadInBackgroundCanceled());
		}
		// folderName must be present in the Bundle, since it is compared with equals here.
		if (folderName.equals("incoming") || folderName.equals("unread"))
			processIncomingMessages(result);
		return result;
	}

	private void processIncomingMessages(BaseResponse<IrealtorMessages> result) {
		// Messages dated at or before this stored time are not collected as new.
		final long lastTimeIncomingLoaded = RealtorConstants.getFirstIncomingMessagesTime(getContext());
		if (result != null && result.getData() != null && result.getData().getItemsCount() > 0) {
			for (ListIterator<IrealtorMessage> iterator = result.getData().getItems().listIterator(); iterator.hasNext();) {
				final IrealtorMessage item = iterator.next();
				// With no ids in the Bundle, messages are not reconciled and only the new-unread
				// check runs.
				if (readInProcessIds != null) {
					IDCheckLoop: for (String id : readInProcessIds) {
						if (item.getId().equals(id)) {
							// Example: with readInProcessIds {"7"} and totalItems 10, message 7 in
							// the incoming folder is only flagged, while in the unread folder it
							// is removed from the page and totalItems becomes 9.
							if (folderName.equals("incoming"))
								item.setMarkAsReadedInProcess(true);
							else if (folderName.equals("unread")) {
								iterator.remove();
								result.getData().setTotalItems(result.getData().getTotalItems() - 1);
							}
							// Stops at the first matching id, so each message is handled at most
							// once.
							break IDCheckLoop;
						}
					}
				}
				// A message is collected when it is unread, not flagged as being marked read, and
				// dated after the stored time.
				if (!item.isReaded() && !item.isMarkAsReadedInProcess() && item.getMessageDate().getTime() > lastTimeIncomingLoaded) {
					if (notReadedMessages == null)
						notReadedMessages = new ArrayList<String>();
					notReadedMessages.add(item.getId());
				}
			}
		}
	}

	public List<String> getNotReadedMessages() {
		return notReadedMessages;
	}

	/**
	 * The set is stored as a String array; a null set leaves the key out, which the constructor
	 * reads back as null.
	 */
	public static Bundle getArgs(String folderName, Set<String> readInProcessIds, int pageNumber, boolean isInfinitiveLoading) {
		final Bundle args = new Bundle();
		args.putBoolean(ARGS_IS_INFINITIVE_LOADING, isInfinitiveLoading);
		args.putString(ARGS_FOLDER_NAME, folderName);
		args.putInt(ARGS_PAGE_NUMBER, pageNumber);
		if (readInProcessIds != null)
			args.putStringArray(ARGS_READ_IN_PROCESS_IDS, readInProcessIds.toArray(new String[0]));
		return args;
	}
}
