/*
 * Shows the list of question subjects inside the ask-question dialog. The subject list is cached
 * on the parent dialog, so it is loaded through QuestionSubjectsLoader only while the parent has
 * none. Picking a subject passes it to the parent with setSelectedSubject and opens page 0. The
 * main page reads the parent's selected subject when it resumes.
 */
package ru.dorvania.irealtor.tablet.map.dialog.askquestion;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.QuestionSubject;
import ru.dorvania.irealtor.tablet.entity.QuestionSubjects;
import ru.dorvania.irealtor.tablet.lists.SubjectsListView;
import ru.dorvania.irealtor.tablet.loaders.QuestionSubjectsLoader;

public class AskQuestionSubjectFragment extends Fragment {

    private SubjectsListView subjectsListView;

    private AskQuestionDialog parentFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws unless this page is a child of AskQuestionDialog, which holds the cached
        // subjects and the selection.
        parentFragment = (AskQuestionDialog) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reattaches to a load that was still running when the fragment was recreated.
        Loader<Object> loader = getLoaderManager().getLoader(QuestionSubjectsLoader.ID);
        if (loader != null) {
            getLoaderManager().initLoader(QuestionSubjectsLoader.ID, null, subjectLoaderCallbacks);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_ask_question_subject, null);
        subjectsListView = (SubjectsListView) root.findViewById(R.id.listView);
        subjectsListView.getListView().setOnItemClickListener(onSubjectClickListener);
        root.findViewById(R.id.backButton).setOnClickListener(onBackClickListener);
        // Reopening the page reuses the parent's cached list instead of loading again.
        if (parentFragment.getSubjects() == null) {
            startLoadingSubjects();
        } else {
            setAdapter(parentFragment.getSubjects());
        }
        return root;
    }

    /**
     * Start to loading subjects
     */
    private void startLoadingSubjects() {
        getLoaderManager().restartLoader(QuestionSubjectsLoader.ID, null, subjectLoaderCallbacks);
    }

    /**
     * if query subjects went is successful, attach this list to adapter, unless show error view
     */
    private void setAdapter(QuestionSubjects subjects) {
        if (subjects != null) {
            subjectsListView.setAdapter(new SubjectAdapter(getActivity().getApplicationContext(), subjects.getSubjects()));
        }
        subjectsListView.setData(subjects);
    }

    /**
     * subject loader callbacks
     */
    private LoaderManager.LoaderCallbacks<BaseResponse<QuestionSubjects>> subjectLoaderCallbacks = new LoaderManager.LoaderCallbacks<BaseResponse<QuestionSubjects>>() {

        @Override
        public Loader<BaseResponse<QuestionSubjects>> onCreateLoader(int id, Bundle args) {
            return new QuestionSubjectsLoader(getActivity().getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<BaseResponse<QuestionSubjects>> loader, BaseResponse<QuestionSubjects> data) {
            if (data.getException() == null) {
                // The result is cached on the parent before the adapter is built, so later
                // openings skip the request.
                parentFragment.setSubjects(data.getData());
                setAdapter(parentFragment.getSubjects());
            } else {
                // A failure caches nothing, so the next opening of this page tries the load again.
                setAdapter(null);
            }
            // The finished loader is destroyed so onCreate does not reattach to it later.
            getLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<BaseResponse<QuestionSubjects>> loader) {
        }
    };

    /**
     * Back button returns to the main page of the dialog
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            parentFragment.openFragment(0);
        }
    };

    /**
     * Click on one of the items
     */
    private AdapterView.OnItemClickListener onSubjectClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is cast to QuestionSubject, so the adapter's items must be of that type.
            parentFragment.setSelectedSubject(((QuestionSubject)subjectsListView.getAdapter().getItem(position)));
            parentFragment.openFragment(0);
        }
    };
}
