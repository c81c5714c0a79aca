/*
 * A horizontal, clickable vote button that shows a label and a count badge inflated from its own
 * layout. Every constructor runs init, which inflates the children and sets the background and the
 * horizontal padding. setVoteType switches the label and the badge drawable, setCount updates the
 * number, and setEnabled dims the badge.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dorvania.irealtor.R;

public class VoteView extends LinearLayout {
  
  private TextView typeTextView, countTextView;
  
  private int count;
  /**
   * Stays true until setVoteType(false) is called.
   */
  private boolean isPositive = true;
  
  public VoteView(Context context) {
    super(context);
    init(context);
  }
  
  public VoteView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public VoteView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    setOrientation(HORIZONTAL);
    
    // Makes the view take clicks and pressed states for its selector background.
    setClickable(true);
    
    LayoutInflater inflater = (LayoutInflater)context.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflates with this view as the parent, so the layout's views become children of this
    // LinearLayout.
    inflater.inflate(R.layout.advice_vote_layout, this);
    
    typeTextView = (TextView) findViewById(R.id.voteType);
    countTextView = (TextView) findViewById(R.id.voteCount);
    
    setBackgroundResource(R.drawable.advice_answer_vote_bcg_selector);
    // The same size is used for left and right padding; top and bottom padding keep their current
    // values.
    int padding = getResources().getDimensionPixelSize(R.dimen.advice_fragment_main_answer_vote_margin_left);
    setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
  }
  
  public void setVoteType(boolean positive) {
    isPositive = positive;
    typeTextView.setText(positive ? R.string.fragment_advice_is_useful_yes : R.string.fragment_advice_is_useful_no);
    // Setting a background resource resets padding, so keep the horizontal one
    int left = countTextView.getPaddingLeft(), right = countTextView.getPaddingRight();
    countTextView.setBackgroundResource(positive ? R.drawable.advice_vote_positive : R.drawable.advice_vote_negative);
    countTextView.setPadding(left, countTextView.getPaddingTop(), right, countTextView.getPaddingBottom());
  }
  
  public void setCount(int count) {
    // The number is kept for getCount as well as shown as text.
    this.count = count;
    countTextView.setText(String.valueOf(count));
  }
  
  public int getCount() {
    return count;
  }
  
  public boolean isPositive() {
    return isPositive;
  }
  
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Drawable alpha runs from 0 to 255: 255 draws the badge fully opaque, and 100 fades it when
    // disabled. The label text itself is not dimmed.
    countTextView.getBackground().setAlpha(enabled ? 255 : 100);
  }
}
