/*
 * Lets the user write an answer to a question identified by an id, a title and a text. The three
 * values travel as string arguments from getInstance, are reloaded in onCreate from saved state or
 * arguments, and are saved again in onSaveInstanceState. startLoadingProcess checks that the
 * answer is not empty, then restarts a DataResponseLoader with a bundle built by
 * DataResponseLoader.getDataForAnswerQuestion. On success, onGoodResult reports the question text
 * to StatisticMethods; a failed result has no extra handling here.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mobileapptracker.MobileAppTracker;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.loaders.DataResponseLoader;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

/**
 * диалоговое окно для ответа на вопрос пользователя
 */
public class AnswerQuestionDialog extends LoadingDialog<DataResponse> {

    public static final String TAG = "ANSWER_QUESTION_DIALOG";

    private static final String ARGS_ADVICE_ID = "ADVICE_ID";

    private static final String ARGS_ADVICE_TITLE = "ADVICE_TITLE";

    private static final String ARGS_ADVICE_TEXT = "ADVICE_TEXT";

    private String adviceID;

    //заголовок вопроса на который отвечаем
    private String adviceTitle;

    //текст вопроса на который отвечаем
    private String adviceText;

    private TextView adviceTitleText;

    private EditText answerText;

    /**
     * This empty public constructor lets the framework recreate the fragment; all data reaches it
     * through the getInstance arguments.
     */
    public AnswerQuestionDialog() {
    }

    /**
     * получить экземпляр диалогоывого окна ответа на вопрос
     *
     * @param adviceID    - ID вопроса, на который отвечаем
     * @param adviceTitle - заголовок вопроса, на который отвечаем
     * @param adviceText  - текст вопроса на который отвечаем
     * @return - новый экземпляр диалогового окна ответа на вопрос
     */
    public static AnswerQuestionDialog getInstance(String adviceID, String adviceTitle, String adviceText) {
        AnswerQuestionDialog dialog = new AnswerQuestionDialog();
        Bundle args = new Bundle();
        args.putString(ARGS_ADVICE_ID, adviceID);
        args.putString(ARGS_ADVICE_TITLE, adviceTitle);
        args.putString(ARGS_ADVICE_TEXT, adviceText);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If both the saved state and the arguments are null, the three fields stay null and the
        // title view shows empty text.
        Bundle instance = null;
        if (savedInstanceState != null)
            instance = savedInstanceState;
        else if (getArguments() != null) {
            instance = getArguments();
        }
        if (instance != null) {
            adviceID = instance.getString(ARGS_ADVICE_ID);
            adviceTitle = instance.getString(ARGS_ADVICE_TITLE);
            adviceText = instance.getString(ARGS_ADVICE_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.dialog_answer_question_title);
        // SOFT_INPUT_ADJUST_PAN pans the dialog window so the focused answer field stays visible
        // above the keyboard, instead of resizing the window.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle instance) {
        super.onSaveInstanceState(instance);
        instance.putString(ARGS_ADVICE_ID, adviceID);
        instance.putString(ARGS_ADVICE_TITLE, adviceTitle);
        instance.putString(ARGS_ADVICE_TEXT, adviceText);
    }

    @Override
    public Loader<BaseResponse<DataResponse>> onCreateLoader(int id, Bundle args) {
        // args is the bundle from getDataForAnswerQuestion in startLoadingProcess, passed to the
        // loader unchanged.
        return new DataResponseLoader(args, getActivity().getApplicationContext());
    }

    @Override
    public void onLoaderReset(Loader<BaseResponse<DataResponse>> loader) {

    }

    @Override
    protected void startLoadingProcess() {
        super.startLoadingProcess();
        // Only non-empty text is sent. The length check counts whitespace, so a single space
        // passes. Empty text shows an error dialog with the question-specific title and message.
        if (answerText.getText().length() > 0) {
            // changeState(true) is called before the loader restarts. restartLoader replaces any
            // earlier load under id 1 with the new answer data.
            changeState(true);
            getLoaderManager().restartLoader(1,
                    DataResponseLoader.getDataForAnswerQuestion(adviceID, answerText.getText().toString()), this);
        } else
            showErrorDialog(getResources()
                            .getString(R.string.dialog_answer_question_error_title),
                    getResources().getString(R.string.dialog_answer_question_error_empty_text));
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.dialog_answer_question;
    }

    @Override
    protected void initViews(View root) {
        answerText = (EditText) root.findViewById(R.id.answerText);
        adviceTitleText = (TextView) root.findViewById(R.id.adviceTitle);
        // The title view shows the question title restored in onCreate, so onCreate must run
        // first.
        adviceTitleText.setText(adviceTitle);
    }

    @Override
    protected int getOkButtonTextID() {
        return R.string.send;
    }

    @Override
    protected void onGoodResult(DataResponse result) {
        // Any exception from the tracker lookup or the tracking call is caught and printed, so
        // statistics cannot break the success path.
        try {
            MobileAppTracker mat = StatisticMethods.getMobileAppTracker(getActivity().getApplicationContext());
            StatisticMethods.trackAnwserQuestion(mat, adviceText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBadResult(IrealtorException ex) {

    }

    @Override
    protected int getErrorDialogTitle() {
        return R.string.dialog_answer_question_cant_answer;
    }

    @Override
    protected int getDialogHeight() {
        // The dialog height comes from a dimension resource, converted to whole pixels.
        return getResources().getDimensionPixelSize(R.dimen.dialog_answer_queston_height);
    }
}
