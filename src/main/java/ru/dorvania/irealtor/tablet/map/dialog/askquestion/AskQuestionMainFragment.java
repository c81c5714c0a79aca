/*
 * Runs the main page of the ask-question dialog. The user enters a title, question text, name and
 * email here, and the page shows the subject and region picked on the other pages, which are
 * stored on the parent dialog. onAttach keeps the parent, and onCreateView prefills the user's
 * saved contact data. onResume reapplies the parent's current selections. The send button
 * validates the form and starts loader 2. Its callback either reports success, notifies the
 * parent's listener and dismisses the dialog, or restores the form and shows a failure dialog.
 */
package ru.dorvania.irealtor.tablet.map.dialog.askquestion;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobileapptracker.MobileAppTracker;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.QuestionSubject;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.loaders.DataResponseLoader;
import ru.dorvania.irealtor.tablet.map.dialog.ErrorDialog;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

public class AskQuestionMainFragment extends Fragment {

    public static final String TAG = "ASK_QUESTION_MAIN";

    private AskQuestionDialog parent;

    private EditText questionTitle;
    private EditText questionText;
    private EditText userName;
    private EditText userEmail;

    private TextView setTheme;
    private TextView setRegion;

    private View negatibeButton;
    private View positiveButton;

    private View topLatout, bottomButtonsLayout;
    private ProgressBar loading;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the enclosing fragment is not an AskQuestionDialog, so this page only
        // works as a child of that dialog. Every click handler and onResume depend on this
        // reference.
        parent = (AskQuestionDialog) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_ask_question_main, null);
        initViews(root);
        setUserData();

        // Loader id 2 is the same id startSendMessageProcess uses. If a send is still running when
        // the view is recreated, the form switches straight to the loading state and initLoader
        // reattaches the callback to the existing loader without sending again. When no loader
        // exists, the form stays editable.
        Loader loader = getLoaderManager().getLoader(2);
        if (loader != null) {
            setLoadingState();
            getLoaderManager().initLoader(2, null, askQuestionCallback);
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subject and region are chosen on other pages and stored on the parent. Reading them
        // on every resume refreshes the labels when the user comes back; until something is
        // selected, the labels keep their layout text.
        if (parent.getSelectedSubject() != null) {
            setSubject(parent.getSelectedSubject());
        }
        if (parent.getSelectedRegion() != null) {
            setRegion(parent.getSelectedRegion());
        }
    }

    public void setSubject(QuestionSubject subject) {
        setTheme.setText(getRegionText(R.string.dialog_ask_question_subject, subject.toString()));
    }

    public void setRegion(Region region) {
        setRegion.setText(getRegionText(R.string.dialog_ask_question_region, region.toString()));
    }

    /**
     * Return formatted text with differenced region name
     */
    private CharSequence getRegionText(int prefix, String text) {
        SpannableString sp = new SpannableString(getResources().getString(prefix, text));
        Typeface robotoRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        sp.setSpan(robotoRegular, 0, sp.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The bold range is the formatted string minus the trailing argument, so only the prefix
        // is bold. This assumes the resource puts the argument last. Example: "Subject: Rent" (13
        // chars) with text "Rent" (4) makes chars 0 to 9 bold, i.e. "Subject: ".
        sp.setSpan(new StyleSpan(Typeface.BOLD), 0, sp.length() - text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return sp;
    }

    /**
     * Init views
     */
    private void initViews(View root) {
        topLatout = root.findViewById(R.id.scrollView);
        bottomButtonsLayout = root.findViewById(R.id.bottomButtons);
        loading = (ProgressBar) root.findViewById(R.id.loading);

        questionTitle = (EditText)root.findViewById(R.id.questionTitle);
        questionText = (EditText)root.findViewById(R.id.questionText);

        setTheme = (TextView)root.findViewById(R.id.questionTheme);
        setTheme.setOnClickListener(onButtonsClickListener);
        setRegion = (TextView)root.findViewById(R.id.questionRegion);
        setRegion.setOnClickListener(onButtonsClickListener);

        userName = (EditText)root.findViewById(R.id.userName);
        userEmail = (EditText)root.findViewById(R.id.userEmail);
        negatibeButton = root.findViewById(R.id.negativeButton);
        negatibeButton.setOnClickListener(onButtonsClickListener);
        positiveButton = root.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(onButtonsClickListener);
    }

    /**
     * Set user data to EditText's
     */
    private void setUserData() {
        UserData userData = UserData.getInstance(getActivity().getApplicationContext());
        // When no user data is available, both contact fields stay empty and the user must fill
        // them in.
        if (userData != null) {
            userName.setText(userData.getName());
            userEmail.setText(userData.getEmail());
        }
    }

    /**
     * Button on click Listener
     */
    private View.OnClickListener onButtonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.questionTheme : {
                    // The parent dialog interprets the page index; the subject page returns here
                    // with openFragment(0).
                    parent.openFragment(1);
                    break;
                }
                case R.id.questionRegion : {
                    parent.openFragment(2);
                    break;
                }
                case R.id.negativeButton : {
                    parent.dismiss();
                    break;
                }
                case R.id.positiveButton : {
                    sendMessage();
                    break;
                }
            }
        }
    };

    private void sendMessage() {
        // The checks run in a fixed order: title, text, subject, name, email present, email
        // format. The first failure shows a single error dialog and stops. The region is not
        // checked because it is optional.
        if (questionTitle.length() == 0) {
            // The hint text is reused as the field's name inside the generic empty-field message.
            showErrorDialog(getResources().getString(R.string.dialog_ask_question_title_hint));
            return;
        }
        if (questionText.length() == 0) {
            showErrorDialog(getResources().getString(R.string.dialog_ask_question_text_hint));
            return;
        }
        if (parent.getSelectedSubject() == null) {
            ErrorDialog.getInstance(getResources().getString(R.string.dialog_answer_question_error_title),
                    getResources().getString(R.string.dialog_ask_question_no_subject))
                    .show(getFragmentManager(), "ERROR_DIALOG_TAG");
            return;
        }
        if (userName.length() == 0) {
            showErrorDialog(getResources().getString(R.string.name));
            return;
        }
        if (userEmail.length() == 0) {
            showErrorDialog(getResources().getString(R.string.email));
            return;
        }
        // The format check uses the platform's EMAIL_ADDRESS pattern on the whole trimmed-free
        // text, so surrounding spaces make it fail.
        if (!Patterns.EMAIL_ADDRESS.matcher(userEmail.getText().toString()).matches()) {
            ErrorDialog.getInstance(getResources().getString(R.string.dialog_answer_question_error_title),
                    getResources().getString(R.string.dialog_login_errorWrongEmail))
                    .show(getFragmentManager(), "ERROR_DIALOG_TAG");
            return;
        }
        startSendMessageProcess();
    }

    /**
     * Inserts the given field name into the shared empty-field template; every error dialog here
     * uses the same fragment tag.
     */
    private void showErrorDialog(String emptyTextViewName) {
        ErrorDialog.getInstance(getResources().getString(R.string.dialog_answer_question_error_title),
                getResources().getString(R.string.dialog_ask_question_error_empty_textview, emptyTextViewName))
                .show(getFragmentManager(), "ERROR_DIALOG_TAG");
    }

    /**
     * Start loading to send message
     */
    private void startSendMessageProcess() {
        // The form is hidden before the request starts. restartLoader drops any earlier loader
        // with id 2 and builds a new one from this bundle via onCreateLoader. With no region
        // selected, region id 0 is sent.
        setLoadingState();
        getLoaderManager().restartLoader(2, DataResponseLoader.getDataForAskQuestion(
                questionTitle.getText().toString(), questionText.getText().toString(),
                parent.getSelectedSubject().getId(), userName.getText().toString(), userEmail.getText().toString(),
                parent.getSelectedRegion() != null ? parent.getSelectedRegion().getId() : 0),
                askQuestionCallback);
    }

    /**
     * Set current visibility to loading state
     */
    private void setLoadingState() {
        changePartsVisibility(View.GONE, View.VISIBLE);
    }

    /**
     * Set current visibility to loaded state
     */
    private void setLoadedState() {
        changePartsVisibility(View.VISIBLE, View.GONE);
    }

    /**
     * Change visibility of layout parts
     */
    private void changePartsVisibility(int contentVisibility, int progressBarVisibility) {
        // Only the progress bar and the form parts change; "loading" shows the bar alone, "loaded"
        // shows the scroll area and buttons.
        loading.setVisibility(progressBarVisibility);
        topLatout.setVisibility(contentVisibility);
        bottomButtonsLayout.setVisibility(contentVisibility);
    }

    /**
     * Loader callback
     */
    private LoaderManager.LoaderCallbacks<BaseResponse<DataResponse>> askQuestionCallback = new LoaderManager.LoaderCallbacks<BaseResponse<DataResponse>>() {

        @Override
        public Loader<BaseResponse<DataResponse>> onCreateLoader(int id, Bundle args) {
            // onCreateLoader runs only for restartLoader; when onCreateView reattaches with
            // initLoader and null args, the existing loader is reused and this is not called.
            return new DataResponseLoader(args, getActivity().getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<BaseResponse<DataResponse>> loader, BaseResponse<DataResponse> data) {
            // A response counts as success when it carries no exception; its data is not
            // inspected.
            if (data.getException() == null) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.dialog_ask_question_success, Toast.LENGTH_SHORT).show();
                // Tracking errors are caught and printed so they cannot block the success toast,
                // the listener or the dismissal.
                try {
                    MobileAppTracker mat = StatisticMethods.getMobileAppTracker(getActivity().getApplicationContext());
                    StatisticMethods.trackSendQuestion(mat, questionTitle.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (parent.getAskQuestionListener() != null) {
                    parent.getAskQuestionListener().onAskQuestionSuccess();
                }
                // Dismissal is posted to the view's queue so it runs after onLoadFinished returns,
                // because fragment transactions are not allowed inside a loader callback.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        parent.dismiss();
                    }
                });
            } else {
                // On failure the form comes back with the user's input intact, so sending can be
                // retried.
                setLoadedState();
                ErrorDialog.getInstance(getResources().getString(R.string.dialog_ask_question_fail_title),
                        getResources().getString(R.string.dialog_ask_question_fail_text))
                        .show(getFragmentManager(), "ERROR_DIALOG_TAG");
            }
            // Destroying the finished loader keeps onCreateView from finding loader 2 later and
            // putting the form back into the loading state.
            getLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<BaseResponse<DataResponse>> loader) {

        }
    };

}
