/*
 * Shows complaint reasons as a single-choice list: the checked reason is drawn checked and bold,
 * and the others are drawn normal. The checked reason is held by value and compared with equals in
 * getView, so changing it only needs a redraw.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advice;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.IrealtorTextView;

public class ComplainAnswerAdapter extends ArrayAdapter<ComplainAnswerReason> {

  private final Typeface robotoNormal, robotoBold;
  
  private ComplainAnswerReason checkedReason;
  
  public ComplainAnswerAdapter(Context context, List<ComplainAnswerReason> objects,
      ComplainAnswerReason selectedReason) {
    // getView casts each row to CheckedTextView, so row_region's root must be one. ArrayAdapter
    // fills the text from toString, which is the display name.
    super(context, R.layout.row_region, objects);
    
    // With no selection the first reason is checked, so objects must be non-empty in that case.
    if (selectedReason == null) {
      checkedReason = objects.get(0);
    } else {
      checkedReason = selectedReason;
    }
    
    robotoNormal = IrealtorTextView.getRobotoNormal(context);
    robotoBold = IrealtorTextView.getRobotoBold(context);
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
    
    ComplainAnswerReason currentReason = getItem(position);
    // equals compares by value, so a reason from a different instance, such as one restored from a
    // Parcel, still matches.
    if (currentReason.equals(checkedReason)) {
      row.setChecked(true);
      row.setTypeface(robotoBold);
    } else {
      row.setChecked(false);
      row.setTypeface(robotoNormal);
    }
    
    return row;
  }
  
  public void check(int position) {
    check(getItem(position));
  }
  
  public void check(ComplainAnswerReason reason) {
    checkedReason = reason;
    // Redraws every row so the old check mark and bold face are cleared.
    notifyDataSetInvalidated();
  }
}
