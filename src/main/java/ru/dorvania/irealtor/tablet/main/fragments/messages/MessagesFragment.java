/*
 * Runs the messages screen. It loads the folder list with MessageFoldersLoader and gives it to the
 * folders pane and, on large portrait screens, to the action bar spinner. It opens the chosen
 * folder in the messages pane. folders and currentOpenedFolder are the shared state: they are
 * saved across recreation, and the folders pane reads them back through the MessageFolderCallback
 * methods. The messages pane reports loaded totals, mark changes and reads, and these adjust the
 * local folder counts. Answers and new unread messages start a separate update load that only
 * refreshes the counts.
 */
package ru.dorvania.irealtor.tablet.main.fragments.messages;

import android.accounts.Account;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.List;
import java.util.Map;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.IrealtorMessages;
import ru.dorvania.irealtor.tablet.entity.MessageFolder;
import ru.dorvania.irealtor.tablet.entity.MessageFolders;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.loaders.MessageFoldersLoader;
import ru.dorvania.irealtor.tablet.main.fragments.BaseContentFragment;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.utils.DeviceUtils;
import ru.dorvania.irealtor.tablet.utils.Utils;

/**
 * The messages screen (FragmentStateChanger.STATE_MESSAGES): loads the folders and holds the
 * folders pane and the messages of the open folder as child fragments. On a narrow portrait screen
 * the folders are chosen in the action bar spinner instead of the folders pane.
 */
public class MessagesFragment extends BaseContentFragment implements
		MessagesFoldersFragment.MessageFolderCallback, MessagesListFragment.MessageListFragmentCallback {

	private static final String STATE_FOLDERS = "FOLDERS";
	private static final String STATE_CURRENT_FOLDER = "CURRENT_FOLDER";

	/**
	 * Null until the first load succeeds, and set back to null when that load fails.
	 */
	private MessageFolders folders;
	// папка "входящие" открывается первой
	private int currentOpenedFolder = 0;

	private MessagesFoldersFragment foldersFragment;
	private MessagesListFragment listFragment;
	private MessageFolderSpinnerAdapter spinnerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			folders = savedInstanceState.getParcelable(STATE_FOLDERS);
			// Defaults to the first folder when no index was saved.
			currentOpenedFolder = savedInstanceState.getInt(STATE_CURRENT_FOLDER, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_messages, container, false);

		// After a restore the child manager already holds both panes; the callbacks are set again
		// before their views are created.
		foldersFragment = (MessagesFoldersFragment) getChildFragmentManager().findFragmentByTag(MessagesFoldersFragment.TAG);
		listFragment = (MessagesListFragment) getChildFragmentManager().findFragmentByTag(MessagesListFragment.TAG);
		FragmentTransaction childTr = getChildFragmentManager().beginTransaction();
		// A pane is added only when none was restored, so a recreated screen does not get a second
		// copy of it.
		if (foldersFragment == null) {
			foldersFragment = new MessagesFoldersFragment();
			childTr.add(R.id.foldersPlace, foldersFragment, MessagesFoldersFragment.TAG);
		}
		if (listFragment == null) {
			listFragment = new MessagesListFragment();
			childTr.add(R.id.messagesPlace, listFragment, MessagesListFragment.TAG);
		}
		// commit only schedules the transaction; the callbacks below are set on the fragment
		// objects, which works whether or not it has run yet.
		childTr.commit();
		foldersFragment.setCallback(this);
		listFragment.setCallback(this);

		if (DeviceUtils.isLargePortrait(getActivity().getApplicationContext())) {
			// Only the place is hidden: the folders pane still exists and still receives the
			// folders, while the spinner takes over choosing.
			root.findViewById(R.id.foldersPlace).setVisibility(View.GONE);
		}
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setCustomActionBarOnlyTitle(R.string.map_menu_cabinet_messages);
		if (DeviceUtils.isLargePortrait(getActivity().getApplicationContext())) {
			spinnerAdapter = new MessageFolderSpinnerAdapter(getActivity().getApplicationContext());
			// folders may still be null here; once they load, setFolders passes them to this
			// adapter.
			spinnerAdapter.setData(folders);
			Spinner spinner = getActionBarSpinner();
			spinner.setAdapter(spinnerAdapter);
			// Shows the restored folder index as the first selection before the listener is
			// attached.
			spinner.setSelection(currentOpenedFolder);
			spinner.setOnItemSelectedListener(onSpinnerFolderSelected);
			setSpinnerVisibility(View.VISIBLE);
		}

		// A load still running is reattached; without folders the first load starts.
		if (getLoaderManager().getLoader(MessageFoldersLoader.ID) != null) {
			// initLoader on an existing loader only rebinds the callback and keeps its args and
			// any pending result.
			getLoaderManager().initLoader(MessageFoldersLoader.ID, null, foldersLoaderCallback);
		} else if (folders == null) {
			// Folders restored from saved state make this first load unnecessary.
			getLoaderManager().restartLoader(MessageFoldersLoader.ID, MessageFoldersLoader.getArgs(false), foldersLoaderCallback);
		}
		// The update load is only reattached here; startUpdatingFolders is what starts it.
		if (getLoaderManager().getLoader(MessageFoldersLoader.ID_UPDATE_DATA) != null) {
			getLoaderManager().initLoader(MessageFoldersLoader.ID_UPDATE_DATA, null, foldersLoaderCallback);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_FOLDERS, folders);
		outState.putInt(STATE_CURRENT_FOLDER, currentOpenedFolder);
	}

	private void openFolder(int position) {
		currentOpenedFolder = position;
		foldersFragment.checkFolder(position);
		// Precondition: folders is loaded and position is below its list size.
		listFragment.openFolder(folders.getList().get(position), false);
	}

	private void setFolders(MessageFolders newFolders) {
		folders = newFolders;
		foldersFragment.setFolders(folders);
		// The check is applied again because the pane has just been given a new list.
		foldersFragment.checkFolder(currentOpenedFolder);
		if (spinnerAdapter != null) {
			spinnerAdapter.setData(folders);
		}
	}

	/**
	 * Redraws the folder counts after a local change.
	 */
	private void refreshFolders() {
		foldersFragment.refreshList();
		if (spinnerAdapter != null) {
			spinnerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets a new message count of the loaded folder with this name and redraws the counts.
	 */
	private void setFolderCount(String folderName, int count) {
		MessageFolder folder = folders != null ? folders.findFolderByName(folderName) : null;
		// A negative count is ignored. Example: with unread at 0, reading a message asks for -1,
		// and the count stays 0.
		if (folder != null && count >= 0) {
			folder.setCount(count);
			refreshFolders();
		}
	}

	private int getFolderCount(String folderName) {
		MessageFolder folder = folders != null ? folders.findFolderByName(folderName) : null;
		// A missing list or an unknown folder name counts as 0.
		return folder != null ? folder.getCount() : 0;
	}

	private void startUpdatingFolders() {
		getLoaderManager().restartLoader(MessageFoldersLoader.ID_UPDATE_DATA, MessageFoldersLoader.getArgs(false), foldersLoaderCallback);
	}

	private LoaderManager.LoaderCallbacks<BaseResponse<MessageFolders>> foldersLoaderCallback = new LoaderManager.LoaderCallbacks<BaseResponse<MessageFolders>>() {

		@Override
		public Loader<BaseResponse<MessageFolders>> onCreateLoader(int id, Bundle args) {
			return new MessageFoldersLoader(getActivity().getApplicationContext(), args);
		}

		@Override
		public void onLoadFinished(Loader<BaseResponse<MessageFolders>> loader, BaseResponse<MessageFolders> result) {
			// A failed update load changes nothing and shows no error; only a failed first load is
			// handled below.
			if (result.getException() == null) {
				setFolders(result.getData());
				// Only the first load opens a folder; an update just refreshes the counts.
				if (loader.getId() == MessageFoldersLoader.ID && folders.getListSize() > currentOpenedFolder) {
					// The index check skips opening when a saved index lies past the end of a
					// shorter new list.
					openFolder(currentOpenedFolder);
				}
			} else if (loader.getId() == MessageFoldersLoader.ID) {
				// Without folders no messages can be loaded. The activity's manager takes no
				// transaction inside onLoadFinished, so the error is shown in this screen's own.
				setFolders(null);
				// The messages pane is told it has nothing to show.
				listFragment.setEmptyState();
				Utils.handleErrors(result.getException(), getChildFragmentManager(),
						getResources().getString(R.string.error), getActivity().getApplicationContext());
			}
			// Destroying the loader after every result keeps the getLoader checks in
			// onActivityCreated true only while a load is still running.
			getLoaderManager().destroyLoader(loader.getId());
		}

		@Override
		public void onLoaderReset(Loader<BaseResponse<MessageFolders>> loader) {
		}
	};

	private AdapterView.OnItemSelectedListener onSpinnerFolderSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The spinner also reports its first selection, which opens nothing new.
			if (position != currentOpenedFolder) {
				openFolder(position);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	// MessageFolderCallback

	@Override
	public void onFolderClick(int position) {
		openFolder(position);
	}

	@Override
	public MessageFolders getFolders() {
		return folders;
	}

	@Override
	public int getCurrentOpenedFolder() {
		return currentOpenedFolder;
	}

	// MessageListFragmentCallback

	@Override
	public void onMessagesLoaded(IrealtorMessages data, MessageFolder folder) {
		// The server's total for the folder replaces the local count.
		setFolderCount(folder.getName(), data.getTotalItems());
	}

	@Override
	public void onMessageMarkChanged(boolean isMarked) {
		// Example: marking a message when 3 are marked sets the count to 4, and unmarking sets it
		// to 2.
		setFolderCount(MessageFolder.TYPE_MARKED, getFolderCount(MessageFolder.TYPE_MARKED) + (isMarked ? 1 : -1));
	}

	@Override
	public void onMessageMarkAsReaded() {
		setFolderCount(MessageFolder.TYPE_UNREAD, getFolderCount(MessageFolder.TYPE_UNREAD) - 1);
	}

	@Override
	public void onAnswerSuccess() {
		// After an answer, the counts are fetched from the server rather than adjusted here.
		startUpdatingFolders();
	}

	/**
	 * New unread messages since the last look change the folder counts, so they are loaded again.
	 */
	@Override
	public void checkUnreadMessages(List<String> newMessagesIds, long lastIncomingTime) {
		// A null or empty id list starts nothing.
		if (newMessagesIds != null && newMessagesIds.size() > 0) {
			startUpdatingFolders();
		}
	}

	// BaseContentFragment

	/**
	 * The messages belong to the removed account, so the main page is shown.
	 */
	@Override
	public void onUserAccountRemove(Account account) {
		openMainFragment();
	}

	/**
	 * Searches, login, history and favourites do not concern this screen, so these callbacks do
	 * nothing.
	 */
	@Override
	public void onStartLoadFromServer(int searchId, OutputXML request) {
	}

	@Override
	public void onLoadedFromServer(BaseResponse<Announcements> response, int searchId) {
	}

	@Override
	public void onLoginFinished(UserData data, IrealtorException error, int loginReason, Bundle loginSate) {
	}

	@Override
	public void onLastSearchesStartLoading() {
	}

	@Override
	public void onLastSearchesLoaded(Map<Long, String> values) {
	}

	@Override
	public void onSavedQueriesStartLoading() {
	}

	@Override
	public void onSavedQueriesLoaded(Map<Long, String> values) {
	}

	@Override
	public void onHistoryLoaded(Announcements announcements) {
	}

	@Override
	public void onFavouriteLoaded(Announcements announcements) {
	}

	@Override
	public void onHistoryStartLoading() {
	}

	@Override
	public void onFavouriteStartLoading() {
	}

	@Override
	public void onFavouriteChange(Announcement announcement) {
	}
}
