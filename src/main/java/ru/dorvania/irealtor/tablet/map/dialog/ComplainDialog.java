/*
 * Shows a form for complaining about one classified, with a checkbox per reason, a comment, a name
 * and an email, and sends it through ComplainLoader. getInstance stores the classified's object ID
 * and statistic label in the arguments, and initViews reads them back, prefills name and email for
 * a logged-in user and builds the checkboxes at runtime. The OK button and the keyboard's Send
 * action both lead to startLoadingProcess, which validates the input before it restarts the
 * loader. On a good response, onGoodResult shows a toast, reports which reasons were checked to
 * statistics and dismisses the dialog.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.BooleanEntity;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.loaders.ComplainLoader;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

/**
 * This class is used for complaing on any Classified.
 * It just shows dialog with complain reasons and Name, surname and email field
 */
public class ComplainDialog extends LoadingDialog<BooleanEntity> {
    public static final String TAG = "complainDialog";
    /**
     * Argument keys shared by getInstance, which writes them, and initViews, which reads them, so
     * the two must stay in sync.
     */
    private static final String ANNOUNCEMENT_ID_ARG = "announcement_id_arg";
    private static final String ANNOUNCEMENT_STATISTIC_LABEL_ARG = "announcement_statistic_label_arg";
    /**
     * ObjectID of current Classified
     */
    private String announcementID;
    /**
     * Checkboxes, contains all possible reason of complain
     */
    private CheckBox[] reasonBoxes;
    /**
     * Free-text comment of the complaint
     */
    private EditText comment;
    /**
     * Name, surname. Autofilled by user data if logged in
     */
    private EditText name;
    /**
     * Email. Autofilled by user data if logged in
     */
    private EditText email;
    /**
     * This string value used for sending statistic.
     *
     * @see ru.dorvania.irealtor.tablet.statistic.StatisticMethods#trackSendComplaint
     */
    private String mClassifiedStaticLabel;

    /**
     * Listener for "Send" button on keyboard
     */
    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Send action is consumed, so the Send key on the email field submits exactly
            // like the OK button; returning false for other actions lets the keyboard handle them
            // as usual.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                startLoadingProcess();
                return true;
            }
            return false;
        }
    };

    /**
     * This method is preffered to be used for getting instance of this class
     *
     * @param classified    current Classified, need for getting {@link ru.dorvania.irealtor.tablet.entity.Announcement#getObjectId()} field.
     * @param context       the context, needs for getting statistic attributes of the classified
     * @return              new instance of ComplainDialog
     */
    public static ComplainDialog getInstance(Context context, Announcement classified) {
        // Only the ID and a precomputed statistic label go into the arguments, never the
        // Announcement itself, so the dialog can be recreated from its Bundle alone.
        ComplainDialog dialog = new ComplainDialog();
        Bundle args = new Bundle();
        args.putString(ANNOUNCEMENT_ID_ARG, classified.getObjectId());
        args.putString(ANNOUNCEMENT_STATISTIC_LABEL_ARG, StatisticMethods.getClassifiedAttributes(context, classified));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window size is set in onResume, after the dialog window exists, so the fixed
        // dimensions replace the default size each time the dialog comes back to the front.
        int width = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
        int height = getResources().getDimensionPixelSize(R.dimen.dialog_complain_height);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initViews(View root) {
        comment = (EditText) root.findViewById(R.id.comment);
        name = (EditText) root.findViewById(R.id.name);
        email = (EditText) root.findViewById(R.id.email);
        email.setOnEditorActionListener(editorListener);
        // append rather than setText puts the cursor at the end of the prefilled text; a user who
        // is not logged in gets empty fields.
        UserData user = UserData.getInstance(getActivity().getApplicationContext());
        if (UserData.isLogged()) {
            name.append(user.getName());
            email.append(user.getEmail());
        }
        // The checkboxes must exist before startLoadingProcess iterates reasonBoxes.
        initReasonBoxes(root);
        if (getArguments() != null) {
            announcementID = getArguments().getString(ANNOUNCEMENT_ID_ARG);
            mClassifiedStaticLabel = getArguments().getString(ANNOUNCEMENT_STATISTIC_LABEL_ARG);
        }
        // Outside touches are ignored so that a half-filled complaint is not lost by a stray tap.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setTitle(R.string.dialog_complainTitle);
    }

    /**
     * Adds a checkbox for every complain reason right after the {@link ru.dorvania.irealtor.R.id#topText} child
     * of {@link ru.dorvania.irealtor.R.id#scrollViewContent}. Titles come from dialog_complainReasons,
     * view IDs from complainIds.
     *
     * @param root      view
     */
    private void initReasonBoxes(View root){
        // The reason checkboxes are not in the layout XML; they are inserted into this container
        // directly below the child with id topText.
        ViewGroup content = (ViewGroup) root.findViewById(R.id.scrollViewContent);
        Loop:
        for (int i = 0; i < content.getChildCount(); i++) {
            int id = content.getChildAt(i).getId();
            if (id == R.id.topText) {
                TypedArray ids = getResources().obtainTypedArray(R.array.complainIds);
                String[] reasonTitles = getResources().getStringArray(R.array.dialog_complainReasons);
                // The array length follows complainIds, so dialog_complainReasons needs at least
                // as many entries, or reasonTitles[k] throws.
                reasonBoxes = new CheckBox[ids.length()];
                for (int k = 0; k < ids.length(); k++) {
                    CheckBox reasonBox = new CheckBox(getActivity());
                    LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    checkBoxParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.complain_dialog_reason_bottom_margin);
                    reasonBox.setLayoutParams(checkBoxParams);
                    reasonBox.setText(reasonTitles[k]);
                    // Each checkbox takes its view ID from complainIds; a missing entry yields 0,
                    // which means no ID.
                    int resID = ids.getResourceId(k, 0);
                    reasonBox.setId(resID);
                    // The pre-increment both places each box below the one before it and moves i
                    // past the inserted views. Example: topText at index 0 and three reasons give
                    // boxes at indices 1, 2 and 3.
                    content.addView(reasonBox, ++i);
                    reasonBoxes[k] = reasonBox;
                }
                // The TypedArray must be recycled once all IDs have been read; the labeled break
                // then stops the scan because the anchor has been handled.
                ids.recycle();
                break Loop;
            }
        }
    }

    /**
     * Here we make all validation before starting loading data
     */
    @Override
    protected void startLoadingProcess() {
        // The checks run in a fixed order, and the first one that fails shows its error and stops.
        // For example, with no reason checked and an empty comment, only the no-reason error
        // appears, even if name and email are empty too.
        super.startLoadingProcess();
        List<String> reasons = new ArrayList<String>();
        boolean isChecked = false;
        for (CheckBox box : reasonBoxes) {
            if (box.isChecked()) {
                isChecked = true;
                // The reasons are sent as the checkboxes' visible titles, not their IDs.
                reasons.add(box.getText().toString());
            }
        }
        // A complaint needs at least one checked reason or a non-empty comment; either one alone
        // is enough.
        if (!isChecked && comment.getText().length() == 0) {
            showErrorDialog(getResources().getString(R.string.dialog_complainErrorTitle),
                    getResources().getString(R.string.dialog_complainErrorNoReason));
        } else if (name.getText().length() == 0) {
            showErrorDialog(getResources().getString(R.string.dialog_complainErrorTitle),
                    getResources().getString(R.string.dialog_login_errorNoData, getResources().getString(R.string.name)));
        } else if (email.getText().length() == 0) {
            showErrorDialog(getResources().getString(R.string.dialog_complainErrorTitle),
                    getResources().getString(R.string.dialog_login_errorNoData, getResources().getString(R.string.email)));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            showErrorDialog(getResources().getString(R.string.dialog_complainErrorTitle),
                    getResources().getString(R.string.dialog_login_errorWrongEmail));
        } else {
            // The loading state is switched on only after every check has passed, so a rejected
            // form leaves the dialog usable.
            changeState(true);
            ComplainLoader.ComplainData data = new ComplainLoader.ComplainData(announcementID,
                    reasons.toArray(new String[reasons.size()]), comment.getText().toString(), name.getText().toString(), email.getText().toString());
            // restartLoader drops any earlier loader with the same ID, so each Send starts a new
            // request, and the returned loader is kept in the inherited field.
            loader = getLoaderManager().restartLoader(ComplainLoader.ID, ComplainLoader.getArgs(data), this);
        }
    }

    @Override
    public Loader<BaseResponse<BooleanEntity>> onCreateLoader(int id, Bundle args) {
        return new ComplainLoader(getActivity().getApplicationContext(), args);
    }

    @Override
    public void onLoaderReset(Loader<BaseResponse<BooleanEntity>> loader) {

    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.dialog_complain;
    }

    @Override
    protected int getOkButtonTextID() {
        return R.string.send;
    }

    @Override
    protected void onGoodResult(BooleanEntity result) {
        // A response that is not good does nothing here, so the dialog stays open with the user's
        // input.
        if (result.isGoodResponse()) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.dialog_complainSuccess, Toast.LENGTH_SHORT).show();
            boolean[] data = null;
            if (reasonBoxes != null) {
                // Builds a flag per reason, in the same order as reasonBoxes, for the statistic
                // event; it stays null if the boxes were never built.
                data = new boolean[reasonBoxes.length];
                for (int i = 0; i < data.length; i++) {
                    CheckBox box = reasonBoxes[i];
                    if (box != null && box.isChecked()) {
                        data[i] = true;
                    } else {
                        data[i] = false;
                    }
                }
            }
            MobileAppTracker mat = StatisticMethods.getMobileAppTracker(getActivity().getApplicationContext());
            StatisticMethods.trackSendComplaint(getActivity().getApplicationContext(), mat, mClassifiedStaticLabel, data);
            // The loader is cancelled before dismissing so that it does not deliver this result
            // again. dismissAllowingStateLoss avoids the exception that dismiss throws when the
            // result arrives after the activity has saved its state.
            cancelLoading();
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onBadResult(IrealtorException ex) {

    }

    @Override
    protected int getErrorDialogTitle() {
        return R.string.dialog_complainErrorTitle;
    }
}
