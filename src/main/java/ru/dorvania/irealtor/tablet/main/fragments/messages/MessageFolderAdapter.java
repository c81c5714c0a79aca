/*
 * Feeds message folders into a list in which exactly one row, chosen by position, is shown
 * checked. setFolders replaces the data, and checkFolder moves the check. Both redraw the list.
 */
package ru.dorvania.irealtor.tablet.main.fragments.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.MessageFolder;
import ru.dorvania.irealtor.tablet.entity.MessageFolders;
import ru.dorvania.irealtor.tablet.views.MessageFolderRowView;

public class MessageFolderAdapter extends BaseAdapter {

	private final Context context;

	/**
	 * Until checkFolder is called, the first folder is the checked one.
	 */
	private int checkedRowPosition = 0;

	private MessageFolders folders;

    public MessageFolderAdapter(Context context) {
        this.context = context;
    }

    @Override
	public int getCount() {
		return folders == null ? 0 : folders.getListSize();
	}

	@Override
	public MessageFolder getItem(int position) {
		return folders.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of row_message_folder_real must be a MessageFolderRowView for the cast
			// below.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_message_folder_real, parent, false);
		}
		MessageFolderRowView rowView = (MessageFolderRowView) convertView;
		MessageFolder messageFolderToShow = getItem(position);
		rowView.setMessageFolder(messageFolderToShow);
		// If checkedRowPosition is outside the folder count, no row is checked.
		rowView.setChecked(position == checkedRowPosition);
		return rowView;
	}

	public void setFolders(MessageFolders folders) {
		this.folders = folders;
		notifyDataSetChanged();
	}

	public void checkFolder(int position) {
		checkedRowPosition = position;
		// Redrawing unchecks the old row, since every visible row compares its position again.
		notifyDataSetChanged();
	}

}
