/*
 * Hosts a small multi-screen flow for asking a question inside one dialog. A main screen and a
 * second screen for choosing a subject or a region are swapped in the fragmentsPlace container by
 * openFragment. The dialog holds the shared state (the subject list, the chosen subject and the
 * chosen region), which child screens use through its getters and setters, and it saves that state
 * across recreation. The region screen reports back through RegionCallback, after which the main
 * screen is shown again.
 */
package ru.dorvania.irealtor.tablet.map.dialog.askquestion;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.QuestionSubject;
import ru.dorvania.irealtor.tablet.entity.QuestionSubjects;
import ru.dorvania.irealtor.tablet.entity.Region;

public class AskQuestionDialog extends DialogFragment implements AskQuestionRegionFragment.RegionCallback {
    public static final String TAG = "ASK_QUESTION_DIALOG";
    public static final int FRAGMENT_MAIN = 0;
    public static final int FRAGMENT_SUBJECT = 1;
    public static final int FRAGMENT_REGION = 2;
    private static final String SECOND_FRAGMENT_TAG = "ASK_QUESTION_SECOND";
    private static final String BUNDLE_REGION = "REGION";
    private static final String BUNDLE_SUBJECT = "SUBJECT";
    private static final String BUNDLE_SUBJECTS = "SUBJECTS";

    private QuestionSubjects subjects;
    private Region selectedRegion;
    private QuestionSubject selectedSubject;

    private AskQuestionListener askQuestionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the selection saved in onSaveInstanceState; on first creation all three stay
        // null.
        if(savedInstanceState != null) {
            selectedRegion = savedInstanceState.getParcelable(BUNDLE_REGION);
            selectedSubject = savedInstanceState.getParcelable(BUNDLE_SUBJECT);
            subjects = savedInstanceState.getParcelable(BUNDLE_SUBJECTS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_ask_question_root, null);
        initFragment();
        getDialog().setTitle(R.string.dialog_ask_question_title);
        // ADJUST_PAN moves the window instead of resizing it when the keyboard opens, so the fixed
        // size set in onStart is kept.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The size is applied on every start, when the dialog window exists, using fixed dimension
        // resources.
        getDialog().getWindow().setLayout(
                getResources().getDimensionPixelSize(R.dimen.dialog_ask_question_width),
                getResources().getDimensionPixelSize(R.dimen.dialog_ask_question_height));
    }

    @Override
    public void onSaveInstanceState(Bundle instance) {
        super.onSaveInstanceState(instance);
        instance.putParcelable(BUNDLE_REGION, selectedRegion);
        instance.putParcelable(BUNDLE_SUBJECT, selectedSubject);
        instance.putParcelable(BUNDLE_SUBJECTS, subjects);
    }

    private void initFragment() {
        // The main screen is added only when getFragments() returns null; when child fragments
        // were restored with the dialog, the list is non-null and they are left in place.
        if(getChildFragmentManager().getFragments() == null) {
            openFragment(FRAGMENT_MAIN);
        }
    }

    public AskQuestionListener getAskQuestionListener() {
        return askQuestionListener;
    }

    public void setAskQuestionListener(AskQuestionListener askQuestionListener) {
        this.askQuestionListener = askQuestionListener;
    }

    /**
     * Subject and region screens share one tag, so at most one second screen is tracked at a time,
     * and returning to main removes it by that tag.
     */
    public void openFragment(int fragmentType) {
        String fragmentTag;
        if(fragmentType == FRAGMENT_MAIN) {
            fragmentTag = "ASK_QUESTION_MAIN";
        } else {
            fragmentTag = SECOND_FRAGMENT_TAG;
        }

        FragmentManager mng = getChildFragmentManager();
        FragmentTransaction tr = mng.beginTransaction();
        Fragment newFragment = mng.findFragmentByTag(fragmentTag);

        int dialogTitle = R.string.dialog_ask_question_title;

        switch (fragmentType) {
            case FRAGMENT_MAIN:
                if(newFragment == null) {
                    newFragment = new AskQuestionMainFragment();
                    tr.add(R.id.fragmentsPlace, newFragment, "ASK_QUESTION_MAIN");
                } else {
                    // Returning to main removes the second screen and reattaches the detached main
                    // fragment, which keeps its instance instead of being rebuilt.
                    tr
                            .remove(mng.findFragmentByTag(SECOND_FRAGMENT_TAG))
                            .attach(newFragment);
                }

                break;
            case FRAGMENT_SUBJECT:
                dialogTitle = R.string.dialog_ask_question_set_theme;
                if(newFragment == null) {
                    newFragment = new AskQuestionSubjectFragment();
                }
                // Main is detached rather than removed, so it stays findable by tag for the later
                // reattach.
                tr.detach(mng.findFragmentByTag("ASK_QUESTION_MAIN"))
                        .add(R.id.fragmentsPlace, newFragment, SECOND_FRAGMENT_TAG);
                break;
            case FRAGMENT_REGION:
                dialogTitle = R.string.dialog_ask_question_set_region;
                if(newFragment == null) {
                    newFragment = AskQuestionRegionFragment.getInstance(0);
                }
                AskQuestionRegionFragment regionFragment = (AskQuestionRegionFragment) newFragment;
                // The callback is set on every open, including for an existing fragment found by
                // tag.
                regionFragment.setCallback(this);

                tr.detach(mng.findFragmentByTag("ASK_QUESTION_MAIN"))
                        .add(R.id.fragmentsPlace, newFragment, SECOND_FRAGMENT_TAG);
                break;
        }

        // The title follows the screen, and main keeps the default question title.
        getDialog().setTitle(dialogTitle);

        tr.commit();
    }

    public Region getSelectedRegion() {
        return selectedRegion;
    }

    public void setSelectedRegion(Region selectedRegion) {
        this.selectedRegion = selectedRegion;
    }

    public QuestionSubject getSelectedSubject() {
        return selectedSubject;
    }

    public void setSelectedSubject(QuestionSubject selectedSubject) {
        this.selectedSubject = selectedSubject;
    }

    public QuestionSubjects getSubjects() {
        return subjects;
    }

    public void setSubjects(QuestionSubjects subjects) {
        this.subjects = subjects;
    }

    @Override
    public void onRegionClickListener(Region checkedRegion) {
        // A null region keeps the previous choice, but the flow still returns to the main screen.
        if(checkedRegion != null) {
            setSelectedRegion(checkedRegion);
        }
        openFragment(FRAGMENT_MAIN);
    }

    @Override
    public Region getCheckedRegion() {
        return selectedRegion;
    }

    public interface AskQuestionListener {
        void onAskQuestionSuccess();
    }
}
