/*
 * List row for a message folder that implements Checkable, so a list can mark the active folder.
 * setChecked stores the flag, shows or hides the triangle marker and refreshes the drawable state.
 * onCreateDrawableState then adds state_checked, which lets the selector background react to it.
 */
package ru.dorvania.irealtor.tablet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.MessageFolder;

public class MessageFolderRowView extends RelativeLayout implements Checkable {

    private TextView folderNameView;
    private TextView folderCountView;

    /**
     * Marker shown only on the checked row; it is hidden with INVISIBLE, which keeps its space in
     * the layout.
     */
    private View activeFolderTriangleView;

    private boolean isChecked = false;

    public MessageFolderRowView(Context context) {
        super(context);
        init(context);
    }

    public MessageFolderRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageFolderRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.row_message_folder, this, true);
        folderNameView = (TextView) findViewById(R.id.title);
        folderCountView = (TextView) findViewById(R.id.count);

        activeFolderTriangleView = findViewById(R.id.row);
        setBackgroundResource(R.drawable.message_folder_row_bcg_selector);
    }

    public void setMessageFolder(MessageFolder messageFolder) {
        folderNameView.setText(messageFolder.getLocalisedName(getContext()));

        // A count of zero hides the count view; the folder icon is drawn to the left of the name.
        if(messageFolder.getCount() == 0) {
            folderCountView.setVisibility(GONE);
        } else {
            folderCountView.setVisibility(VISIBLE);
            folderCountView.setText(String.valueOf(messageFolder.getCount()));
        }

        folderNameView.setCompoundDrawablesWithIntrinsicBounds(messageFolder.getIconRes(), 0, 0, 0);
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean b) {
        isChecked = b;
        activeFolderTriangleView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int i) {
        // One extra slot is requested so that mergeDrawableStates has room to add state_checked.
        final int[] drawableState = super.onCreateDrawableState(i + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, new int[] {android.R.attr.state_checked});
        }
        return drawableState;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked);
    }
}
