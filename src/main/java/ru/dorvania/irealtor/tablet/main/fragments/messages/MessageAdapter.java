/*
 * Supplies message rows to a list. setData swaps in a message set and its folder name, then
 * refreshes. Each row is given its message, the message before it and whether an answer button
 * shows, which holds only for the folders "incoming" and "unread". A row's mark button stays
 * disabled while that message has a mark in progress.
 */
package ru.dorvania.irealtor.tablet.main.fragments.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ru.dorvania.irealtor.tablet.entity.IrealtorMessage;
import ru.dorvania.irealtor.tablet.entity.IrealtorMessages;
import ru.dorvania.irealtor.tablet.views.MessageRowView;

public class MessageAdapter extends BaseAdapter {

	private final Context context;
	private IrealtorMessages messages;
	private MessageRowView.OnMessagePartClickListener callback;
	private String folderName;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    @Override
	public int getCount() {
		// With no data set, the list shows zero rows.
		return messages != null ? messages.getItemsCount() : 0;
	}

	@Override
	public IrealtorMessage getItem(int position) {
		return messages != null ? messages.getItem(position) : null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageRowView rowView;
		// The click callback is attached only when a row is first created. setCallback must
		// therefore run before rows exist, or those rows never get it.
		if (convertView == null) {
			rowView = new MessageRowView(context);
			rowView.setOnMessagePartClickListener(callback);
		} else {
			rowView = (MessageRowView) convertView;
		}
		IrealtorMessage previousMessage = null;
		IrealtorMessage nextMessage = getItem(position);
		// The row also receives the message above it; for example, position 3 gets item 2, and
		// position 0 gets null.
		if (position > 0) previousMessage = getItem(position - 1);

		rowView.setMessage(nextMessage, previousMessage, isNeedToShownAnswerButton());
		rowView.setIsMarkButtonEnabled(!nextMessage.isMarkInProcess());
		return rowView;
	}

	public void setCallback(MessageRowView.OnMessagePartClickListener callback) {
		this.callback = callback;
	}

	public void setData(IrealtorMessages messages, String folderName) {
		this.messages = messages;
		this.folderName = folderName;
		notifyDataSetChanged();
	}

	public void clearData() {
		messages = null;
	}

	/**
	 * The comparison is exact and case-sensitive against the name given to setData.
	 */
	private boolean isNeedToShownAnswerButton() {
		return folderName.equals("incoming")
				|| folderName.equals("unread");
	}
}
