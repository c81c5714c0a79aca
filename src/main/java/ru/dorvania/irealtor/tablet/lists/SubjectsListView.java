/*
 * Shows question subjects on the shared base layout, with a subjects-not-loaded message as the
 * empty text. The caller supplies the SubjectAdapter with setAdapter. setData only switches the
 * display state and does not pass the data to the adapter, so the adapter's contents must be
 * managed separately.
 */
package ru.dorvania.irealtor.tablet.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.QuestionSubjects;
import ru.dorvania.irealtor.tablet.map.dialog.askquestion.SubjectAdapter;

public class SubjectsListView extends BaseListView<QuestionSubjects>{

	private SubjectAdapter adapter;
	
	public SubjectsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SubjectsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectsListView(Context context) {
        super(context);
    }
    
    @Override
    protected void init(Context context) {
    	super.init(context);
		emptyTextView.setText(R.string.dialog_ask_question_subjects_not_loaded);
    }
    
    @Override
	protected int getLayoutID() {
		return R.layout.base_list_view;
	}

	@Override
	protected int getListID() {
		return R.id.list;
	}

	@Override
	protected int getProgressID() {
		return R.id.loading;
	}

	@Override
	protected int getEmptyTextID() {
		return R.id.empty;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}
	
	public void setAdapter(SubjectAdapter adapter){
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}


	@Override
	public void setData(QuestionSubjects data) {
		if(data != null && data.getTotalItems() > 0){
			setState(STATE_LOADED);
		} else {
			setState(STATE_EMPTY);
		}
	}

}
