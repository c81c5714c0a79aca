/*
 * Shows the messages of one folder as a paged list: pages come from MessagesLoader through the
 * LoaderManager, go into messages and a MessageAdapter, and scrolling to the end loads the next
 * page. Clicks on rows start one of two background queues, favourite toggles (type 1) or read
 * marks (type 0), and both report back through markListener, which updates the matching message
 * and redraws the list. Ids sent to be marked read are kept in readInProcessIds, which is stored
 * through RealtorConstants, passed with each loader restart and replayed once after the first
 * load. On save and destroy the queues are cancelled, and their JSON stacks are restarted in
 * onResume or onCreateView. Events go to the host through the optional
 * MessageListFragmentCallback.
 */
package ru.dorvania.irealtor.tablet.main.fragments.messages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.activity.SingleAnnouncementActivity;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.BaseEntity;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.IrealtorMessage;
import ru.dorvania.irealtor.tablet.entity.IrealtorMessages;
import ru.dorvania.irealtor.tablet.entity.MessageFolder;
import ru.dorvania.irealtor.tablet.lists.MessagesList;
import ru.dorvania.irealtor.tablet.loaders.MessagesLoader;
import ru.dorvania.irealtor.tablet.main.RealtorConstants;
import ru.dorvania.irealtor.tablet.map.dialog.AnswerMessageDialog;
import ru.dorvania.irealtor.tablet.map.dialog.ErrorDialog;
import ru.dorvania.irealtor.tablet.map.dialog.LoadingDialog;
import ru.dorvania.irealtor.tablet.views.MessageMarkView;
import ru.dorvania.irealtor.tablet.views.MessageRowView;

public class MessagesListFragment extends Fragment {

	public static final String  TAG = "MESSAGES_LIST_FRAGMENT";

	/**
	 * Bundle keys for onSaveInstanceState; the two mark keys hold JSON array strings taken from
	 * the process stacks.
	 */
	private final String STATE_MESSAGES = "STATE_MESSAGES";
	private final String STATE_CURRENT_OPENED_FOLDER = "STATE_CURRENT_OPENED_FOLDER";
	private final String STATE_MESSAGES_TO_MARK = "STATE_MESSAGES_TO_MARK";
	private final String STATE_MESSAGES_TO_MARK_AS_READED = "STATE_MESSAGES_TO_MARK_AS_READED";
	private final String STATE_TRY_TO_READ_MESSAGES = "STATE_TRY_TO_READ_MESSAGES";



	/**
	 * The root view of the layout, cast in onCreateView; it switches between the loading, loaded
	 * and empty states.
	 */
	private MessagesList list;
	private View footerProgress;
	private View footerText;

	/**
	 * Ids of messages sent to be marked read and not yet answered. An id is added in
	 * markMessageAsRead and removed when a type 0 result arrives. The set is saved in
	 * onDestroyView and read back in onCreate, so unconfirmed ids survive a recreated view and are
	 * replayed after the next load.
	 */
	private Set<String> readInProcessIds;

	/**
	 * Pages loaded so far for currentOpenedFolder. It is null before the first load and after
	 * clearData, and it is restored from the Bundle so the list can be shown without reloading.
	 */
	private IrealtorMessages messages;

	private MessageListFragmentCallback callback;
	
	
	/**
	 * Folder whose messages are shown; setData and the loader callbacks read its name, so it must
	 * be set before any data arrives.
	 */
	private MessageFolder currentOpenedFolder = null;
	
	
	private MessageAdapter adapter;	
	
	
	
	/**
	 * Процесс отметки сообщения как избранного
	 */
	private MarkAsFavouriteProcess markProcess;
	
	/**
	 * Процесс отметки сообщения как прочитанного
	 */
	private MarkAsReadProcess readProcess;
	/**
	 * Флаг, отвечающий за то, нужно ли помечать сообщение как прочитанное, если до сообщения еще не дошла очередь
	 */
	private boolean tryToReadMessages = true;

	
//================================================
// Колбеки
//================================================	
	
	private MarkProcess.OnMarkResultListener markListener = new MarkProcess.OnMarkResultListener() {
		
		// obj describes the finished message: messageID is required, and if it is missing the
		// result is dropped without any change; isFavourite defaults to false. A type 0 result
		// removes the id from readInProcessIds even if the message is no longer in the list, so a
		// later load does not replay it. The adapter is redrawn only when the message is found.
		@Override
		public void onMarkResult(int type, int result, JSONObject obj) {
			String messageId;
			boolean isMessageWasMarked;
			try {
				messageId = obj.getString("messageID");
				isMessageWasMarked = obj.optBoolean("isFavourite", false);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}			
			if (type == 0) {
				readInProcessIds.remove(messageId);
			}
			if (messages != null && messages.getItemsCount() > 0) {
				IrealtorMessage changedMessage = messages.findMessageById(messageId);
				if (changedMessage != null) {
					if (type == 1) {
						catchMarkResult(changedMessage, result, isMessageWasMarked);
					} else if (type == 0) {
						catchMarkAsReadResult(changedMessage, result);
					}
					
					adapter.notifyDataSetChanged();
				}				
			}
		}

		// isWasMarked is the favourite state at the time of the request, so success stores its
		// inverse: a message that was a favourite (true) becomes false. On failure the flag is
		// kept and an error dialog is shown, unless one with the same tag is already open, so
		// repeated failures do not stack dialogs.
		private void catchMarkResult(
				IrealtorMessage changedMessage,
				int result, boolean isWasMarked) {
			if (messages != null) {
				IrealtorMessage message = messages.findMessageById(changedMessage.getId());
				if (message != null) {
					changedMessage.setMarkInProcess(false);
					if (result == 1) {
						changedMessage.setIsMarked(!isWasMarked ? true : false);
						if (callback != null) {
							callback.onMessageMarkChanged(changedMessage.isMarked());
						}
					} else { // при отрицательном ответе мы не меняем отметку избранного сообщения
						if (MessagesListFragment.this.getChildFragmentManager().findFragmentByTag("ERROR_DIALOG_TAG") == null) {
							ErrorDialog errorDialog = ErrorDialog.getInstance(getResources().getString(R.string.error), getResources().getString(R.string.fragment_messages_mark_error));
							errorDialog.show(MessagesListFragment.this.getChildFragmentManager(), "ERROR_DIALOG_TAG");				
						}
					}
				}				
			}				
		}
		
		// The in-process flag is cleared on any result, but only result 1 sets the message as
		// read, so after a failure a click on the row tries again.
		private void catchMarkAsReadResult(
				IrealtorMessage changedMessage,
				int result) {
			if (messages != null) {
				IrealtorMessage message = messages.findMessageById(changedMessage.getId());
				if (message != null) {
					message.setMarkAsReadedInProcess(false);
					if (result == 1) {
						message.setIsReaded(true);
					} else {
						// при отрицательном ответе ничего не делаем
					}
				}
			}				
		}
		
	};
	
	/**
	 * Handles clicks on the separate parts of a message row; delete has no action here.
	 */
	private MessageRowView.OnMessagePartClickListener rowCallback = new MessageRowView.OnMessagePartClickListener() {
		
		@Override
		public boolean onShowMoreOptionsClick(MessageRowView v, View moreButton,
				IrealtorMessage message) {
			return false;
		}
		
		@Override
		public void onMarkClick(MessageRowView v, MessageMarkView markView,
				IrealtorMessage message) {
			// The flag is set and the list redrawn before the request starts, so the row shows its
			// busy state at once.
			message.setMarkInProcess(true);
			adapter.notifyDataSetChanged();
			startMarkMessage(message);
		}
		
		@Override
		public void onClassifiedClick(MessageRowView v, IrealtorMessage message) {
			Announcement classifiedToOpen = message.getClassified();
			if (classifiedToOpen != null) {
				SingleAnnouncementActivity.openSingleAnnouncement(getActivity(), classifiedToOpen);				
			}
		}
		
		@Override
		public void onAnswerClick(MessageRowView v, IrealtorMessage message) {
			// Answering counts as reading, so an unread message is queued for marking before the
			// answer dialog opens.
			if (!message.isReaded()) {
				markMessageAsRead(message);
			}
			showSendMessageDialog(message);				
		}

		@Override
		public void onDeleteClick(MessageRowView v, final IrealtorMessage message) {
		}
	};
	
	/**
	 * Only a successful answer is passed on to the host; a bad response gets no handling here.
	 */
	private LoadingDialog.OnDialogResponseListener answerDialogListener = new LoadingDialog.OnDialogResponseListener() {
		
		@Override
		public void onBadResponse(IrealtorException exception) {
		}
		
		@Override
		public void OnGoodResponse(LoadingDialog<BaseEntity> dialog) {
			if (callback != null) {
				callback.onAnswerSuccess();
			}
		}
	};
	
	
	/**
	 * Loads the next page when the user scrolls to the end of the list.
	 */
	private AbsListView.OnScrollListener onMessageScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// nothing to do here
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The footer also works as a busy flag: while its progress view is visible a page load
			// is running, so further scroll events do not restart the loader.
			if (!isFooterVisible()) {
				if (messages != null && messages.getPageCount() > 1 && messages.getItemsCount() < messages.getTotalItems()) {

					// totalItemCount includes the footer row. For example, first 10 and visible 5
					// give lastItem 15, and with a total of 15 the next page is requested.
					int lastItem = firstVisibleItem + visibleItemCount;
											
					if (lastItem >= totalItemCount && messages.getCurrentPage() < messages.getPageCount()) {
						startLoadingMessages(LOAD_MORE_OLD_MESSAGES, messages.getCurrentPage() + 1);
						changeFooterVisibility(View.VISIBLE);
					}
				}
			}
			
		}
	};
	
	private AdapterView.OnItemClickListener onMessageClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Marks an unread row as read when clicked, unless a read request for it is already
			// running.
			IrealtorMessage clickedMessage = (IrealtorMessage) parent.getItemAtPosition(position);
			if (!clickedMessage.isReaded() && !clickedMessage.isMarkAsReadedInProcess()) {
				markMessageAsRead(clickedMessage);
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Ids left from a previous view are loaded before the state is restored, so they are
		// included in the next load.
		readInProcessIds = RealtorConstants.getReadInProcessMessageIds(getActivity().getApplicationContext());
		if (savedInstanceState != null) {
			messages = savedInstanceState.getParcelable(STATE_MESSAGES);
			currentOpenedFolder = savedInstanceState.getParcelable(STATE_CURRENT_OPENED_FOLDER);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_messages_main, container, false);
		
		// The inflated root is the MessagesList itself.
		list = (MessagesList) root;
		
		// The footer is added before the adapter is set, because older ListView versions accept
		// footers only before setAdapter; the adapter must also exist before setData.
		setFooter();
		adapter = new MessageAdapter(getActivity());
		adapter.setCallback(rowCallback);
		
		// Data restored in onCreate is shown again; currentOpenedFolder was restored with it, and
		// setData needs it.
		if (messages != null) {
			setData(messages);			
		}
		list.getListView().setAdapter(adapter);
		list.getListView().setOnScrollListener(onMessageScrollListener);
		list.getListView().setOnItemClickListener(onMessageClickListener);
		
		//  если у загрузчика сообщений есть данные, то надо их как можно быстрее обработать (например, отразить на экране) 
		if (getLoaderManager().getLoader(MessagesLoader.ID) != null) {
			// initLoader reconnects to a loader that is still running or already finished, reusing
			// its original arguments, so its result is delivered to this view.
			setLoadingState();
			getLoaderManager().initLoader(MessagesLoader.ID, null, messagesCallback);
		}
		// A page load that was running when the view was destroyed is reconnected the same way,
		// and the footer shows it as busy.
		if (getLoaderManager().getLoader(LOAD_MORE_OLD_MESSAGES) != null) {
			changeFooterVisibility(View.VISIBLE);
			getLoaderManager().initLoader(LOAD_MORE_OLD_MESSAGES, null, messagesCallback);
		}
		
		// Queued marks are restored only after the adapter and listeners exist, because results
		// come back into them.
		if (savedInstanceState != null) {
			tryToReadMessages = savedInstanceState.getBoolean(STATE_TRY_TO_READ_MESSAGES);
			restoreMarkProcess(savedInstanceState, 1);
			restoreMarkProcess(savedInstanceState, 0);
		}
		return root;
	}
	
	/**
	 * The saved string is a JSON array of objects with messageID and isFavourite. An entry without
	 * either key throws, and because the catch is outside the loop every entry after it is
	 * skipped. Entries that are not objects are passed over.
	 */
	private void restoreMarkProcess(Bundle savedInstanceState, int type) {
		String json = savedInstanceState.getString(type == 1 ? STATE_MESSAGES_TO_MARK : STATE_MESSAGES_TO_MARK_AS_READED);
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONArray jsonArray = new JSONArray(json);
				JSONObject o;
				for (int index = 0; index < jsonArray.length(); index++) {
					o = jsonArray.optJSONObject(index);
					if (o != null) {
						startAnyMarkProcess(o.getString("messageID"), type, o.getBoolean("isFavourite"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Cancelling here makes onResume find cancelled processes and restart their stacks if the same
	 * instance comes back; if the fragment is recreated, the saved JSON is used instead.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_MESSAGES, messages);
		outState.putParcelable(STATE_CURRENT_OPENED_FOLDER, currentOpenedFolder);
		outState.putBoolean(STATE_TRY_TO_READ_MESSAGES, tryToReadMessages);
		if (markProcess != null) {
			markProcess.cancelProcess();
			JSONArray messagesToMark = markProcess.getStack();
			if (messagesToMark != null) outState.putString(STATE_MESSAGES_TO_MARK, messagesToMark.toString());
		}
		
		if (readProcess != null) {
			readProcess.cancelProcess();
			JSONArray messagesToMarkAsReaded = readProcess.getStack();
			if (messagesToMarkAsReaded != null) outState.putString(STATE_MESSAGES_TO_MARK_AS_READED, messagesToMarkAsReaded.toString());			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The fields are set to null before restarting, so startAnyMarkProcess creates new
		// processes instead of adding ids to the cancelled ones, which may not have reached
		// FINISHED.
		MarkProcess pausedMark = markProcess;
		MarkProcess pausedRead = readProcess;
		if (pausedMark != null && pausedMark.isCancelled()) {
			markProcess = null;
			restartCancelledProcess(pausedMark.getStack(), 1);
		}
		if (pausedRead != null && pausedRead.isCancelled()) {
			readProcess = null;
			restartCancelledProcess(pausedRead.getStack(), 0);
		}
	}
	
	/**
	 * Reads with opt getters, so a missing id becomes an empty string and a missing flag becomes
	 * false. The first entry creates a new process and later entries are added to its queue.
	 */
	private void restartCancelledProcess(JSONArray stack, int type) {
		if (stack == null) return;
		for (int index = 0; index < stack.length(); index++) {
			JSONObject o = stack.optJSONObject(index);
			if (o == null) continue;
			if (type == 1) startMarkMessage(o.optString("messageID"), o.optBoolean("isFavourite"));
			else startMarkAsReadProcess(o.optString("messageID"));
		}
	}
	
	/**
	 * The cancelled processes are left in the fields for onResume, and the read ids are saved so
	 * the next onCreate can replay them.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (markProcess != null)  markProcess.cancelProcess();
		if (readProcess != null)  readProcess.cancelProcess();
		
		RealtorConstants.setReadInProcessMessageIds(getActivity().getApplicationContext(), readInProcessIds);
	}
	
	
	/**
	 * The footer has a progress view and a text view, which are always shown or hidden together.
	 */
	private void setFooter() {
		View footer = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.list_footer, null);
		footerProgress = footer.findViewById(R.id.loadProgress);
		footerText = footer.findViewById(R.id.loadText);
		
		list.getListView().addFooterView(footer);
	}
	
	private void changeFooterVisibility(int newState) {
		footerProgress.setVisibility(newState);
		footerText.setVisibility(newState);
	}
	/**
	 * Only the progress view is checked, because changeFooterVisibility sets both views the same
	 * way.
	 */
	private boolean isFooterVisible() {
		return footerProgress.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Does nothing when no folder is open. restartLoader drops any earlier load with the same id
	 * and sends the folder name, the pending read ids and the page number.
	 */
	private void startLoadingMessages(int loaderType, int pageNumber) {
		if (currentOpenedFolder != null) {
			getLoaderManager().restartLoader(loaderType, MessagesLoader.getArgs(currentOpenedFolder.getName(), readInProcessIds, pageNumber, true), messagesCallback);
			if (loaderType == MessagesLoader.ID) setLoadingState();
			else if (loaderType == LOAD_MORE_OLD_MESSAGES) changeFooterVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The current favourite state is passed so that the result handler can store its inverse.
	 */
	private void startMarkMessage(IrealtorMessage message) {
		markProcess = (MarkAsFavouriteProcess) startAnyMarkProcess(message.getId(), 1, message.isMarked());
	}
	
	private void startMarkMessage(String messageID, boolean isMessageMarked) {
		markProcess = (MarkAsFavouriteProcess) startAnyMarkProcess(messageID, 1, isMessageMarked);
	}

	private void startMarkAsReadProcess(IrealtorMessage message) {
		readProcess = (MarkAsReadProcess) startAnyMarkProcess(message.getId(), 0, message.isMarked());
	}
	
	private void startMarkAsReadProcess(String messageID) {
		readProcess = (MarkAsReadProcess) startAnyMarkProcess(messageID, 0, false);
	}
	
	/**
	 * Метод, отвечающий за запуск процесса, помечающего сообщение
	 * @param type - тип процесса: 1 - отметка избранного, 0 - отметка прочитанного
	 * @param isMessageMarked - помечено ли сообщение на момент начала выполнения процесса
	 */
	private MarkProcess startAnyMarkProcess(String messageId, int type, boolean isMessageMarked) {
		// A process that has not reached FINISHED takes the id into its queue. Otherwise a new
		// process is created and executed, because an AsyncTask can run only once. For example,
		// tapping favourite on A and then on B while A's request runs adds B to the same process.
		// The caller stores the returned process in its field.
		MarkProcess markProcessToStart = null;
		if (type == 1) markProcessToStart = markProcess;
		else if (type == 0) markProcessToStart = readProcess;
		
		if (markProcessToStart != null &&  !markProcessToStart.getStatus().equals(AsyncTask.Status.FINISHED)){
			markProcessToStart.add(messageId, isMessageMarked);
		} else {
			if (type == 1) markProcessToStart = MarkProcess.getMarkProcess(getActivity().getApplicationContext(), messageId, isMessageMarked, markListener);
			else if (type == 0) markProcessToStart = MarkProcess.getReadProcess(getActivity().getApplicationContext(), messageId, isMessageMarked,  markListener);
			markProcessToStart.execute();
		}
		return markProcessToStart;
	}
	
	
	private void showSendMessageDialog(IrealtorMessage messageToAnswer) {
		AnswerMessageDialog answerDialog = AnswerMessageDialog.getInstance(messageToAnswer);
		answerDialog.setDialogResponseListener(answerDialogListener);
		// The dialog goes to the parent fragment's child manager, so this fragment must be nested
		// inside another fragment.
		answerDialog.show(getParentFragment().getChildFragmentManager(),	"SEND_ANSWER_MY_MESSAGE_DIALOG");
	}
	
	
	/**
	 * Метод, открывающий папку
	 * @param folder - открываемая папка
	 * @param forceLoading - игнорировать ли текущую открытую папку, то есть загрузить данные даже в том случае, 
	 * если текущей папкой является открываемая папка
	 */
	public void openFolder(MessageFolder folder, boolean forceLoading) {
		// Opening the same folder without forceLoading does nothing. Otherwise any pending
		// next-page load is destroyed, so a late older page is not added to the new folder, and
		// page 0 is loaded into a cleared list.
		if (forceLoading || currentOpenedFolder == null || !currentOpenedFolder.equals(folder)) {
			currentOpenedFolder = folder;
			getLoaderManager().destroyLoader(LOAD_MORE_OLD_MESSAGES);
			changeFooterVisibility(View.GONE);
			clearData();
			startLoadingMessages(MessagesLoader.ID, 0);
		}
	}
	
	public MessageFolder getCurrentOpenedFolder() {
		return currentOpenedFolder;
	}
	
	
	public void setLoadingState() {
		list.setLoadingState();
	}
	
	public void setLoadedState() {
		list.setLoadedState();
	}
	
	public void setEmptyState() {
		list.setEmptyState();
	}
	
	public void setData(IrealtorMessages messages) {
		this.messages = messages;
		// The adapter needs the folder name, so currentOpenedFolder must be set. With null
		// messages the list state is left unchanged; with zero total items the empty text names
		// the localised folder.
		adapter.setData(messages, currentOpenedFolder.getName());
		
		if (messages != null) {
			if (messages.getTotalItems() > 0) setLoadedState();
			else {
				list.setErrorText(getResources().getString(R.string.fragment_messages_folder_empty, currentOpenedFolder.getLocalisedName(getActivity().getApplicationContext())));
				setEmptyState();
			}
			
		}

	}
	
	/**
	 * Setting the same adapter again makes the ListView reset to the top of the cleared list.
	 */
	public void clearData() {
		messages = null;
		adapter.clearData();
		list.getListView().setAdapter(adapter);
	}

	public void setCallback(MessageListFragmentCallback callback) {
		this.callback = callback;
	}
	
	
	/**
	 * The order matters: the row is redrawn in its busy state first, then the id is recorded, so
	 * it is persisted and replayed even if the view is destroyed before the request finishes.
	 * After that the host is told and the request is queued.
	 */
	private void markMessageAsRead(IrealtorMessage message) {
		message.setMarkAsReadedInProcess(true);
		adapter.notifyDataSetChanged();
		
		if (readInProcessIds == null) readInProcessIds = new HashSet<String>();
		readInProcessIds.add(message.getId());
		
		if (callback != null) {
			callback.onMessageMarkAsReaded();			
		}
		
		startMarkAsReadProcess(message);
	}
	
	
	/**
	 * Loader id for next-page loads, kept apart from MessagesLoader.ID so a first-page load and a
	 * next-page load can exist at the same time.
	 */
	private static final int LOAD_MORE_OLD_MESSAGES = 8235679;
	
	/**
	 * Handles results from both loader ids; each finished loader is destroyed after its result is
	 * handled.
	 */
	private LoaderManager.LoaderCallbacks<BaseResponse<IrealtorMessages>> messagesCallback = new LoaderManager.LoaderCallbacks<BaseResponse<IrealtorMessages>>() {
		@Override
		public void onLoaderReset(Loader<BaseResponse<IrealtorMessages>> arg0) {	}
		
		@Override
		public void onLoadFinished(Loader<BaseResponse<IrealtorMessages>> loader, BaseResponse<IrealtorMessages> result) {

			// A failed result skips the data handling, but the footer is still hidden, the loader
			// destroyed and pending reads replayed below.
			if (result.getException() == null) {
				MessagesLoader messagesLoader = (MessagesLoader) loader;
				
				boolean isIncomingFolder = currentOpenedFolder.getName().equals("incoming");
				// -1 is taken to mean no time has been stored yet. The value is read before
				// saveFirstMessageTime, so the host gets the earlier time.
				long lastIncomingTime = RealtorConstants.getFirstIncomingMessagesTime(getActivity().getApplicationContext());
				
				if (loader.getId() == MessagesLoader.ID) {					
					// Reads as incoming OR (unread AND not empty): the incoming folder always goes
					// in, the unread folder only if it has items.
					if ((isIncomingFolder) ||
							currentOpenedFolder.getName().equals("unread") && result.getData().getItemsCount() > 0) {
						IrealtorMessage firstMessage = result.getData().getItem(0);
						if (firstMessage != null) {
							// For incoming the newest time is always written; for unread only a
							// later time is. With 1000 stored, an unread first message at 900
							// keeps 1000, while incoming writes 900.
							saveFirstMessageTime(firstMessage, lastIncomingTime, !isIncomingFolder);
						}
						if (lastIncomingTime != -1 && callback != null) {
							callback.checkUnreadMessages(messagesLoader.getNotReadedMessages(), lastIncomingTime);
						}
					}
					// устанавливаем полученные данные в адаптер
					setData(result.getData());
					// The host receives the data and folder after the adapter has been updated.
					if (callback != null) callback.onMessagesLoaded(result.getData(), currentOpenedFolder);
				} else if (loader.getId() == LOAD_MORE_OLD_MESSAGES) {
					if (isIncomingFolder && lastIncomingTime != -1 && callback != null) {
						callback.checkUnreadMessages(messagesLoader.getNotReadedMessages(), lastIncomingTime);
					}
					
					IrealtorMessages newPageMessages = result.getData();
					// The page number comes from the current page instead of the response, so the
					// next scroll asks for the page after this one.
					newPageMessages.setCurrentPage(messages.getCurrentPage() + 1);
					// An empty page leaves the list and its page count unchanged.
					if (newPageMessages.getItemsCount() > 0) {
						messages.update(newPageMessages);
						adapter.notifyDataSetChanged();
					}
				}
			}
			
			// в любом случае скрываем футер загрузки
			changeFooterVisibility(View.GONE);
			// Destroying each finished loader lets onCreateView reconnect only to loads still
			// running, so a handled result is not delivered again.
			getLoaderManager().destroyLoader(loader.getId());		
			
			// Runs only once per fragment instance and saved state, after the first result of
			// either kind, even a failed one.
			if (tryToReadMessages) {
				// если readInProcessIds не пуст, значит, есть непрочитанные сообщения, их надо пометить прочитанными
				if (readInProcessIds != null && readInProcessIds.size() > 0) {
					// Each id starts a read request; the first creates the process and the rest
					// join its queue.
					for (String s: readInProcessIds) {
						startMarkAsReadProcess(s);
					}
				}
				
				tryToReadMessages = false;
			}

		}
		
		// checkNewTime false always overwrites the stored time; true overwrites it only with a
		// later time.
		private void saveFirstMessageTime(IrealtorMessage mesage, long lastTime, boolean checkNewTime) {
			long newTime = mesage.getDate().getTime();
			if (!checkNewTime || checkNewTime && (newTime > lastTime)) RealtorConstants.setFirstIncomingMessagesTime(getActivity().getApplicationContext(), newTime);
		}
		
		@Override
		public Loader<BaseResponse<IrealtorMessages>> onCreateLoader(int id, Bundle arg1) {
			// Both loader ids use MessagesLoader; its arguments come from startLoadingMessages,
			// and initLoader with null args only reconnects to an existing loader.
			return new MessagesLoader(MessagesListFragment.this.getActivity().getApplicationContext(), arg1);
		}
	};
	
	
	
	/**
	 * Implemented by the host; each method is called only when a callback has been set through
	 * setCallback.
	 */
	public interface MessageListFragmentCallback {
		/**
		 * Вызывается, когда данные сообщения загружены
		 */
		void onMessagesLoaded(IrealtorMessages data, MessageFolder folder);
		/**
		 * Вызывается, когда на сообщении поменялся флаг "Избранное"
		 * @param isMarked новое значение флага
		 */
		void onMessageMarkChanged(boolean isMarked);
		/**
		 * Вызывается, когда сообщение отправлено на отметку как прочитанное
		 */
		void onMessageMarkAsReaded();
		/**
		 * Посылает уведомление о том, что операция ответа на сообщение прошла успешно
		 */
		void onAnswerSuccess();
		/**
		 * Вызывается, чтобы проверить новые непрочитанные сообщения
		 */
		void checkUnreadMessages(List<String> newMessagesIds, long lastIncomingTime);


	}
}
