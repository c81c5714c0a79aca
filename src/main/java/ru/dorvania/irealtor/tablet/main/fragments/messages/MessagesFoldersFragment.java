/*
 * Shows the message folders and marks the opened one. Both the folders and the opened folder come
 * from a MessageFolderCallback. The callback must be set before onCreateView for the first fill;
 * otherwise the list starts empty. Clicks pass only the position back to that callback.
 */
package ru.dorvania.irealtor.tablet.main.fragments.messages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.MessageFolders;
import ru.dorvania.irealtor.tablet.lists.MessageFolderList;

public class MessagesFoldersFragment extends Fragment {

	public static final String TAG = "MESSAGE_FOLDER_FRAGMENT";
	private MessageFolderList list;
	private MessageFolderAdapter adapter;
	private MessageFolderCallback callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_message_folder, container, false);

		list = (MessageFolderList) rootView.findViewById(R.id.folderList);
		// The adapter inflates rows with the application context.
		adapter = new MessageFolderAdapter(getActivity().getApplicationContext());

		if (callback != null) {
			MessageFolders folders = callback.getFolders();
			if (folders != null) setFolders(folders);
			// The index from getCurrentOpenedFolder becomes the checked row.
			adapter.checkFolder(callback.getCurrentOpenedFolder());
		}

		list.getListView().setAdapter(adapter);
		list.getListView().setOnItemClickListener(onFolderClick);
		return rootView;
	}

	public void setCallback(MessageFolderCallback callback) {
		this.callback = callback;
	}

    /**
     * The adapter exists only after onCreateView, so setFolders and checkFolder may be called only
     * once the view is built. refreshList, by contrast, checks for null.
     */
    public void setFolders(MessageFolders folders) {
		adapter.setFolders(folders);
		// state 0 shows the list, state 2 the empty view
		if (folders != null && folders.getListSize() > 0)
			list.setState(0);
		else list.setState(2);
	}

	public void refreshList() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

	public void checkFolder(int index) {
		adapter.checkFolder(index);
	}

	private AdapterView.OnItemClickListener onFolderClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// A click that arrives while no callback is set is ignored.
			if (callback != null) callback.onFolderClick(position);
		}
	};

	public static interface MessageFolderCallback {
		public void onFolderClick(int position);
		public MessageFolders getFolders();
		public int getCurrentOpenedFolder();
	}

}
