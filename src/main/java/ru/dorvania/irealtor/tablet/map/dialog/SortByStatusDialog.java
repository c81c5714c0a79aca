/*
 * Shows a single-choice list of statuses and reports the chosen status ID to a listener when OK is
 * pressed. The choice starts from the factory argument and is held in the adapter while the user
 * taps rows. It is saved into instance state, so a recreated dialog restores the pending choice
 * rather than the original argument.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.dorvania.irealtor.R;

public class SortByStatusDialog extends DialogFragment {
    public static final String TAG = "SORT_BY_STATUS_DIALOG";
    private static final String ARGS_CHECKED_STATUS_ID = "CHECKED_STATUS_ID";

    private ListView listView;
    private DialogBottomButtons bottomButtons;

    private FilterByStatusAdapter adapter;

    private SortByStatusDialog.OnCheckFilterStatusListener listener;

    private AdapterView.OnItemClickListener onFilterClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            // The row's id, not its position, is passed to checkStatus as the status ID.
            adapter.checkStatus((int) id);
        }
    };

    private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The left button closes without reporting; the right one reports the checked status
            // first and then closes.
            switch (view.getId()) {
                case R.id.left:
                    dismiss();
                    break;
                case R.id.right:
                    startFiltering();
                    dismiss();
                    break;
            }
        }
    };

    public static SortByStatusDialog getInstance(int currentCheckedStatusID) {
        SortByStatusDialog result = new SortByStatusDialog();

        Bundle args = new Bundle();
        args.putInt(ARGS_CHECKED_STATUS_ID, currentCheckedStatusID);
        result.setArguments(args);

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_filter_by_status, null);

        listView = (ListView) root.findViewById(R.id.listView);
        bottomButtons = (DialogBottomButtons) root.findViewById(R.id.buttons);

        // Saved state takes priority over the argument, so a pending choice survives recreation.
        if (savedInstanceState != null) {
            adapter = new FilterByStatusAdapter(getActivity().getApplicationContext(), savedInstanceState);
        } else {
            int checkedStatusID = getArguments().getInt(ARGS_CHECKED_STATUS_ID);
            adapter = new FilterByStatusAdapter(getActivity().getApplicationContext());
            adapter.checkStatus(checkedStatusID);
        }

        listView.setOnItemClickListener(onFilterClick);
        listView.setAdapter(adapter);
        bottomButtons.setButtonListener(onButtonClickListener);
        bottomButtons.setRightButtonText(android.R.string.ok);

        getDialog().setTitle(R.string.dialog_filter_by_class_status);

        setWindowSize();

        return root;
    }

    private void setWindowSize() {
        int dialogWidth = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
        int dialogHeight = getResources().getDimensionPixelSize(R.dimen.dialog_filter_by_status);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the adapter write its checked status into the bundle that onCreateView reads back.
        adapter.saveState(outState);
    }

    /**
     * The listener is a plain field that is not saved. After recreation it is null until set
     * again, and OK then reports nothing.
     */
    public void setListener(SortByStatusDialog.OnCheckFilterStatusListener listener) {
        this.listener = listener;
    }

    private void startFiltering() {
        if(listener != null) {
            listener.onCheckFilterStatus(adapter.getCheckedStatus());
        }
    }

    public interface OnCheckFilterStatusListener {
        void onCheckFilterStatus(int status);
    }
}
