/*
 * Lets the user type a reply to an IrealtorMessage and sends it through SendMessageLoader. The
 * message arrives through the getInstance arguments. onCreate restores it from saved state or from
 * those arguments, and onSaveInstanceState writes it back so it survives recreation. When the send
 * action reaches startLoadingProcess, empty text raises an error dialog. Otherwise
 * startMessageSending builds a SendMessageData from the message's sender id, the typed text and
 * the logged-in user's name and email, then restarts the loader. The result lands in onGoodResult,
 * which shows a toast and reports success to StatisticMethods, or in onBadResult, which reports a
 * failure code.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.IrealtorMessage;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.loaders.SendMessageLoader;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

/**
 * диалоговое окно ответа на сообщение
 */
public class AnswerMessageDialog extends LoadingDialog<DataResponse> {

    public static final String TAG = "SEND_ANSWER_MY_MESSAGE_DIALOG";

    private static final String ARGS_MESSAGE_TO_ANSWER = "MESSAGE_TO_ANSWER";

    private IrealtorMessage messageToAnswer;

    private EditText myAnswerText;

    private TextView senderName;


    /**
     * The message is passed as a Parcelable argument rather than through a constructor, so the
     * framework can rebuild the fragment with the same message.
     */
    public static AnswerMessageDialog getInstance(IrealtorMessage messageToAnswer) {
        AnswerMessageDialog dialog = new AnswerMessageDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_MESSAGE_TO_ANSWER, messageToAnswer);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments, so after recreation the value written by
        // onSaveInstanceState is used. On first creation, getArguments() must hold the message set
        // by getInstance.
        if (savedInstanceState != null)
            messageToAnswer = savedInstanceState.getParcelable(ARGS_MESSAGE_TO_ANSWER);
        else
            messageToAnswer = getArguments().getParcelable(ARGS_MESSAGE_TO_ANSWER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.dialog_answer_message_title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle instance) {
        super.onSaveInstanceState(instance);
        instance.putParcelable(ARGS_MESSAGE_TO_ANSWER, messageToAnswer);
    }

    @Override
    public Loader<BaseResponse<DataResponse>> onCreateLoader(int id, Bundle args) {
        // args is the bundle built in startMessageSending, and the key here must match the one
        // used there; a missing key makes getParcelable return null, and the loader gets no data.
        return new SendMessageLoader(getActivity().getApplicationContext(),
                (SendMessageLoader.SendMessageData) args.getParcelable("send_message_data_arg"));
    }

    @Override
    public void onLoaderReset(Loader<BaseResponse<DataResponse>> loader) {

    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.dialog_answer_my_message;
    }

    @Override
    protected void initViews(View root) {
        myAnswerText = (EditText) root.findViewById(R.id.text);
        senderName = (TextView) root.findViewById(R.id.senderName);
        // messageToAnswer must already be set by onCreate, since its sender name fills the header
        // view.
        senderName.setText(messageToAnswer.getSenderName());
    }

    @Override
    protected int getOkButtonTextID() {
        return R.string.send;
    }

    @Override
    protected void onGoodResult(DataResponse result) {
        Toast.makeText(getActivity().getApplicationContext(), R.string.dialog_answer_message_success, Toast.LENGTH_SHORT).show();
        //трек отправку сообщения в статистику
        StatisticMethods.trackSendMessageSuccess(
                StatisticMethods.getMobileAppTracker(getActivity().getApplicationContext()));
    }

    @Override
    protected void onBadResult(IrealtorException ex) {
        if (ex != null) {
            //трекаем отказ отправки сообщения в статистику
            int errorId = 0;
            // Error codes 0 and 2 are reported as errorId 1, and every other code as 0; for
            // example, code 5 gives 0. A null exception reports nothing.
            if ((ex.getErrorCode() == 0) || (ex.getErrorCode() == 2))
                errorId = 1;
            else
                errorId = 0;//error
            StatisticMethods.trackSendMessageFail(
                    StatisticMethods.getMobileAppTracker(getActivity().getApplicationContext()), errorId);
        }
    }

    @Override
    protected int getErrorDialogTitle() {
        return R.string.dialog_answer_message_error_title;
    }

    @Override
    protected void startLoadingProcess() {
        super.startLoadingProcess();
        // The text is checked after super.startLoadingProcess(). Empty input shows an error dialog
        // titled by getErrorDialogTitle, and nothing is sent.
        if (TextUtils.isEmpty(myAnswerText.getText().toString())) {
            showErrorDialog(getResources().getString(getErrorDialogTitle()), getResources().getString(R.string.dialog_answer_message_error_empty_text));
        } else {
            startMessageSending();
        }
    }

    private void startMessageSending() {
        UserData user = UserData.getInstance(getActivity().getApplicationContext());
        // When UserData.isLogged() is false, the method returns without building data, starting a
        // loader or calling changeState.
        if (UserData.isLogged()) {
            // The recipient is the original sender's id, and the second and last fields are passed
            // as empty strings.
            SendMessageLoader.SendMessageData data = new SendMessageLoader.SendMessageData(
                    messageToAnswer.getSenderId(),
                    "",
                    myAnswerText.getText().toString(),
                    user.getName(),
                    user.getEmail(),
                    ""
            );
            Bundle args = new Bundle();
            args.putParcelable("send_message_data_arg", data);
            // restartLoader starts a fresh load with the new bundle instead of handing back a load
            // already finished under SendMessageLoader.ID. The returned loader is kept in the
            // inherited loader field.
            loader = getLoaderManager().restartLoader(SendMessageLoader.ID,
                    args, this);
            changeState(true);
        }

    }
}
