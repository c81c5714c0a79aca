/*
 * FrameLayout that inflates a layout chosen by the subclass into itself. For states 0 to 2 it
 * shows exactly one of its list, progress bar and empty text. Subclasses supply the layout and
 * view ids, an adapter getter and setData, which picks the state. The state is saved and restored
 * with the view unless restoreState returns false.
 */
package ru.dorvania.irealtor.tablet.lists;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class BaseListView<D> extends FrameLayout implements ListChangeState {
	
	protected TextView emptyTextView;
    protected ListView listView;
    protected ProgressBar progressBar;
    
    // 0 - данные загружены, 1 - загрузка, 2 - пустой список
    protected int currentState = 1;
    
    public BaseListView(Context context) {
		super(context);
		init(context);
	}

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

    /**
     * Called from every constructor, before subclass field initializers run, so overrides may use
     * only the inflated views and the context. initViews must find the views before setState
     * touches them.
     */
    protected void init(Context context) {
    	View.inflate(context, getLayoutID(), this);
    	initViews();
    	// currentState starts at 1, so a new view shows the progress bar.
    	setState(currentState);
    }
    
    protected void initViews() {
    	// Здесь инициализация необходимых View
    	listView = (ListView) findViewById(getListID());
        progressBar = (ProgressBar) findViewById(getProgressID());
        emptyTextView = (TextView) findViewById(getEmptyTextID());
    }
    
    protected abstract int getLayoutID();
    protected abstract int getListID();
    protected abstract int getProgressID();
    protected abstract int getEmptyTextID();

    public abstract ListAdapter getAdapter();
    public abstract void setData(D data);
    
    @Override
    public void setState(int state) {
    	currentState = state;
    	// A value other than 0, 1 or 2 is stored but leaves visibility unchanged.
    	switch(state) {
    		case 0: {
    			setPartsVisibility(VISIBLE, GONE, GONE);
    			break;
    		}
    		case 1: {
    			setPartsVisibility(GONE, VISIBLE, GONE);
    			break;
    		}
    		case 2: {
    			setPartsVisibility(GONE, GONE, VISIBLE);
    			break;
    		}
    	}
    }
    
	public void setLoadingState() {
		setState(1);
	}

	public void setLoadedState() {
		setState(0);
	}

	public void setEmptyState() {
		setState(2);
	}

	public void setListOnClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}
    
    private void setPartsVisibility(int listViewVisibility, int progressBarVisibility, int emptyTextViewVisibility) {
    	listView.setVisibility(listViewVisibility);
    	progressBar.setVisibility(progressBarVisibility);
    	emptyTextView.setVisibility(emptyTextViewVisibility);
    }
    
    public int getCurrentState() {
		return currentState;
	}

	public ListView getListView() {
		return listView;
	}
	
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	
	public TextView getEmptyTextView() {
		return emptyTextView;
	}
	
	/**
	 * Writes into the empty-state text, which is visible only in state 2.
	 */
	public void setErrorText(int errorTextRes) {
	    emptyTextView.setText(errorTextRes);
	}
	
	public void setErrorText(String errorText) {
	    emptyTextView.setText(errorText);
	}
	
    protected boolean restoreState() {
    	return true;
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
    	Bundle state = new Bundle();
    	state.putParcelable("state", super.onSaveInstanceState());
    	// The superclass state is nested under "state" so onRestoreInstanceState can unwrap it
    	// before restoring listState.
    	state.putInt("listState", currentState);
    	return state;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
    	// A state that is not a Bundle was not produced by onSaveInstanceState here, so it goes
    	// straight to the superclass.
    	if (state instanceof Bundle) {
    		Bundle savedState = (Bundle) state;
    		super.onRestoreInstanceState(savedState.getParcelable("state"));
    		if (restoreState()) {
    			setState(savedState.getInt("listState"));
    		}
    	} else {
    		super.onRestoreInstanceState(state);
    	}
    }
}
