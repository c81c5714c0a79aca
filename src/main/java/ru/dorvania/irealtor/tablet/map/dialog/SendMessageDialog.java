/*
 * Collects a message plus the sender's name, email and phone, checks them, and sends them through
 * SendMessageLoader, either about a specific announcement or directly to a user. A factory method
 * stores the recipient, and optionally the announcement, as arguments, and onCreate reads them
 * back. initViews builds the greeting and prefills the sender's details, and startLoadingProcess
 * validates the fields and then restarts the loader. Results arrive in onGoodResult or
 * onBadResult, and each shows a toast. Whether an announcement is present decides both the
 * greeting template and which ID is sent.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.BaseUser;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.loaders.SendMessageLoader;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

public class SendMessageDialog extends LoadingDialog<DataResponse> {
    public static final String TAG = "SEND_MESSAGE_DIALOG";

    private static final String USER_ARG = "user_arg";
    private static final String ANNOUNCEMENT_ARG = "announcement_arg";

    private EditText message;
    private EditText userName;
    private EditText userEmail;
    private EditText userPhone;

    private BaseUser userToSendMessage;
    private Announcement classfiedToSendMessage;

    /**
     * Pressing the keyboard's send action on the phone field runs the same validation and send
     * path as startLoadingProcess. Returning true marks the action as handled, and any other
     * action id is left to default handling.
     */
    private TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            boolean result = false;
            if(id == EditorInfo.IME_ACTION_SEND) {
                startLoadingProcess();
                result = true;
            }

            return result;
        }
    };

    /**
     * Builds the announcement variant, with both parcelables stored as arguments so they survive
     * the fragment being recreated.
     */
    public static SendMessageDialog getDialogForClassfiedMessage(BaseUser user, Announcement classfied) {
        SendMessageDialog sendMessageDialog = new SendMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_ARG, user);
        bundle.putParcelable(ANNOUNCEMENT_ARG, classfied);
        sendMessageDialog.setArguments(bundle);

        return sendMessageDialog;
    }

    /**
     * Builds the direct-message variant. With no announcement argument, getParcelable later yields
     * null, so the dialog sends the user's ID instead of an object ID.
     */
    public static SendMessageDialog getDialogForUserMessage(BaseUser user) {
        SendMessageDialog sendMessageDialog = new SendMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_ARG, user);
        sendMessageDialog.setArguments(bundle);

        return sendMessageDialog;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if(getArguments() != null) {
            userToSendMessage = getArguments().getParcelable(USER_ARG);
            classfiedToSendMessage = getArguments().getParcelable(ANNOUNCEMENT_ARG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turning off outside-touch cancel leaves only explicit actions able to close the dialog,
        // so a stray tap does not throw away typed text.
        getDialog().setCanceledOnTouchOutside(false);

        int dialogWidth = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
        int dialogHeight = getResources().getDimensionPixelSize(R.dimen.dialog_send_message_height);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    protected void initViews(View view) {
        message = (EditText) view.findViewById(R.id.message);

        // A null name becomes an empty string; otherwise it is passed as a comma-prefixed part, so
        // for a user named Ann the greeting argument is ", Ann".
        String userNameString = userToSendMessage.getName();

        // The announcement template also takes the announcement's name as a second argument, while
        // the user template takes only the greeting name.
        if(classfiedToSendMessage != null) {

            message.append(getResources().getString(R.string.dialog_sendMessage_message,
                    userNameString == null ? "" : ", " + userNameString,
                    classfiedToSendMessage.getName()));

        } else {

            message.append(getResources().getString(R.string.dialog_sendMessage_message_to_user,
                    userNameString == null ? "" : ", " + userNameString));
        }

        userName = (EditText) view.findViewById(R.id.name);
        userEmail = (EditText) view.findViewById(R.id.email);
        userPhone = (EditText) view.findViewById(R.id.phone);
        // Only the phone field gets the editor listener, so the send key works from that field.
        userPhone.setOnEditorActionListener(listener);

        getDialog().setTitle(R.string.dialog_sendMessageTitle);

        // Prefills the sender's details from the stored user profile; when there is none, the
        // fields stay empty for manual entry.
        setUserData(UserData.getInstance(getActivity().getApplicationContext()));
    }

    private void setUserData(UserData data) {
        if(data != null) {
            userName.setText(data.getName());
            userEmail.setText(data.getEmail());
            userPhone.setText(data.getBeautifulPhone());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void startLoadingProcess() {
        // The superclass hook runs before validation, even when a check below fails and nothing is
        // sent.
        super.startLoadingProcess();
        String errorTitle = getResources().getString(R.string.dialog_sendMessageErrorTitle);
        // Checks run in a fixed order and stop at the first failure: message, name, email
        // presence, email format, then phone. Only one error is shown, so an empty name together
        // with a bad email reports only the name.
        if(message.getText().length() == 0) {
            String fieldName = getResources().getString(R.string.dialog_sendMessage_messageField);
            showErrorDialog(errorTitle, getResources().getString(R.string.dialog_login_errorNoData, fieldName));

        } else if(userName.getText().length() == 0) {
            String fieldName = getResources().getString(R.string.dialog_sendMessage_nameField);
            showErrorDialog(errorTitle, getResources().getString(R.string.dialog_login_errorNoData, fieldName));

        } else if (userEmail.getText().length() == 0) {
            String fieldName = getResources().getString(R.string.email);
            showErrorDialog(errorTitle, getResources().getString(R.string.dialog_login_errorNoData, fieldName));

        } else if (!Patterns.EMAIL_ADDRESS.matcher(userEmail.getText().toString()).matches()) {
            showErrorDialog(errorTitle, getResources().getString(R.string.dialog_login_errorWrongEmail));

        } else if (userPhone.getText().length() == 0) {
            String fieldName = getResources().getString(R.string.phone);
            showErrorDialog(errorTitle, getResources().getString(R.string.dialog_login_errorNoData, fieldName));

        } else {
            changeState(true);

            // Exactly one target ID is set: the user's ID when there is no announcement, otherwise
            // the announcement's object ID, with the other passed as null.
            SendMessageLoader.SendMessageData data = new SendMessageLoader.SendMessageData(
                    classfiedToSendMessage == null ? String.valueOf(userToSendMessage.getId()) : null,
                    classfiedToSendMessage != null ? classfiedToSendMessage.getObjectId() : null,
                    message.getText().toString(),
                    userName.getText().toString(),
                    userEmail.getText().toString(),
                    userPhone.getText().toString()
                    );
            Bundle dataBundle = new Bundle();
            dataBundle.putParcelable("send_message_data_arg", data);

            // restartLoader with ID 0 drops any earlier send loader, so a repeated send uses the
            // current field contents instead of returning the previous result.
            loader = getLoaderManager().restartLoader(0, dataBundle, this);
        }
    }

    @Override
    public Loader<BaseResponse<DataResponse>> onCreateLoader(int id, Bundle bundle) {
        // The key must match the one used in startLoadingProcess, since this bundle is the one
        // passed to restartLoader.
        SendMessageLoader.SendMessageData data =
                (SendMessageLoader.SendMessageData) bundle.getParcelable("send_message_data_arg");

        return new SendMessageLoader(getActivity().getApplicationContext(),
                data);
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.dialog_sendmessage;
    }

    @Override
    protected int getOkButtonTextID() {
        return R.string.send;
    }

    @Override
    public void onLoaderReset(Loader<BaseResponse<DataResponse>> loader) {

    }

    @Override
    protected void onGoodResult(DataResponse result) {
        // For direct user messages, the announcement passed to tracking is null.
        StatisticMethods.trackMessageToOnwer(getActivity().getApplicationContext(),
                StatisticMethods.getMobileAppTracker(getActivity().getApplicationContext()), classfiedToSendMessage);
        Toast.makeText(getActivity().getApplicationContext(), R.string.dialog_sendMessageSuccess, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onBadResult(IrealtorException ex) {
        Toast.makeText(getActivity().getApplicationContext(), R.string.dialog_sendMessageFailed, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getErrorDialogTitle() {
        return R.string.dialog_sendMessageErrorTitle;
    }
}
