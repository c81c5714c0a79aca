/*
 * Builds the rows of a folder spinner. The closed view and the dropdown share one builder, so both
 * look alike. Each new row gets a fixed height from a dimension resource, and a RowHandler in its
 * tag keeps the title and count views for reuse. A folder count of zero hides the count label.
 */
package ru.dorvania.irealtor.tablet.main.fragments.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.MessageFolder;
import ru.dorvania.irealtor.tablet.entity.MessageFolders;

public class MessageFolderSpinnerAdapter extends BaseAdapter {

	private final Context context;

	private MessageFolders folders;

    public MessageFolderSpinnerAdapter(Context context) {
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
		return getRowView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRowView(position, convertView, parent);
	}

	private View getRowView(int position, View convertView, ViewGroup parent) {
		RowHandler rowHandler;
		if (convertView == null) {
			rowHandler = new RowHandler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_message_folder_spinner, parent, false);
			// AbsListView.LayoutParams are used because the row lives in an adapter view. The
			// height from fragment_message_folders_row_height replaces whatever height the layout
			// declares.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, context.getResources().
					getDimensionPixelSize(R.dimen.fragment_message_folders_row_height));
			convertView.setLayoutParams(layoutParams);

			rowHandler.folderName = ((TextView) convertView.findViewById(R.id.title));
			rowHandler.folderCount = ((TextView) convertView.findViewById(R.id.count));
			// Recycled rows read the stored views back from the tag in the else branch, so
			// findViewById runs once per row.
			convertView.setTag(rowHandler);
		} else {
			rowHandler = (RowHandler) convertView.getTag();
		}

		MessageFolder folder = getItem(position);
        rowHandler.folderName.setText(folder.getLocalisedName(context));
        int folderCount = folder.getCount();
        // GONE removes the label's space, not just its text.
        if (folderCount == 0) rowHandler.folderCount.setVisibility(View.GONE);
        else {
            // For a count of 5 the label shows "5".
            rowHandler.folderCount.setText(String.valueOf(folder.getCount()));
            // Visibility is set back because a recycled row may have been hidden for an earlier
            // zero-count folder.
            rowHandler.folderCount.setVisibility(View.VISIBLE);
        }
		return convertView;
	}

	public void setData(MessageFolders folders) {
		this.folders = folders;
		// Invalidation, rather than a change notice, tells the spinner that the old data no longer
		// holds, so its rows are rebuilt.
		notifyDataSetInvalidated();
	}

	private static class RowHandler {
		TextView folderName;
		TextView folderCount;
	}
}
