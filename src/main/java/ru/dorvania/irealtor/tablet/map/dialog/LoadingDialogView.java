/*
 * Inflates the dialog_root layout into this RelativeLayout and exposes its cancel button, ok
 * button and ViewAnimator to callers. setContentLayout adds two children to the animator: the
 * inflated content view first and then a centered ProgressBar, both after any children the layout
 * already gives it. The two XML constructors only run init, while the layout-ID constructor also
 * calls setContentLayout.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import ru.dorvania.irealtor.R;

public class LoadingDialogView extends RelativeLayout{
	
    private TextView cancelButton;
    private TextView okButton;
    private ViewAnimator animator;

    public LoadingDialogView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LoadingDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadingDialogView(Context context, int contentLayoutID) {
		super(context);
		init(context);
		setContentLayout(contentLayoutID);
	}

	/**
	 * Inflating with this as the root attaches the layout's children directly to this view, so the
	 * findViewById lookups that follow only work after the inflate.
	 */
	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.dialog_root, this);
        cancelButton = (TextView) findViewById(R.id.cancelButton);
        okButton = (TextView) findViewById(R.id.okButton);
        animator = (ViewAnimator) findViewById(R.id.animator);
	}
	
    /**
     * Each call appends another content view and another progress bar, so calling it twice leaves
     * four new children in the animator.
     */
    public void setContentLayout(int layoutID){
    	// With a null parent, the layout_ attributes on the inflated root are not applied.
    	View content = LayoutInflater.from(getContext()).inflate(layoutID, null);
    	animator.addView(content);
    	ProgressBar progress = new ProgressBar(getContext());
    	// FrameLayout params are used because ViewAnimator is a FrameLayout.
    	FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	progressParams.gravity = Gravity.CENTER;
    	progress.setLayoutParams(progressParams);
    	animator.addView(progress);
    }

	public TextView getCancelButton() {
		return cancelButton;
	}

	public TextView getOkButton() {
		return okButton;
	}

	public ViewAnimator getAnimator() {
		return animator;
	}

}
