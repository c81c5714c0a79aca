/*
 * Turns a radio button into a sort tab that shows an arrow and remembers whether its sort runs
 * ascending. Clicking an unchecked tab only checks it. Clicking the tab that is already checked
 * flips the direction, swaps the arrow and notifies the listener. Losing the check resets the tab
 * to ascending with the neutral arrow, and getSort combines the tab's view id, its direction and
 * the current type tab into a sort object.
 */
package ru.dorvania.irealtor.tablet.map.tablelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.main.IrealtorTextView;

public class TableSortTab extends RadioButton{

    /**
     * Starts ascending and goes back to ascending whenever the tab is unchecked.
     */
    private boolean isSortAsc = true;
    /**
     * Set when a check change has just happened, so the click that caused it doesn't also flip the
     * direction; cleared after every click and by setSortIsAsc.
     */
    private boolean checkedChangeListenerCalled = false;


    public static interface OnSortAscChangeListener{
        public void onSortAscChange(TableSortTab sortTab);
    }

    private OnSortAscChangeListener onSortAscChangeListener;

    public TableSortTab(Context context) {
        super(context);
        init(context);
    }

    public TableSortTab(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public TableSortTab(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        // A transparent button drawable hides the radio circle, leaving the arrow on the right as
        // the only mark.
        setButtonDrawable(android.R.color.transparent);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.classifieds_table_row_up_selector, 0);

        setOnClickListener(onClickListener);
        setOnCheckedChangeListener(onCheckedChangeListener);

        // The superclass constructor can apply a checked state before the listener is attached, so
        // the bold face for that case is set here.
        if(isChecked()){
            setTypeface(IrealtorTextView.getRobotoBold(getContext()));
        }
    }

    public boolean isSortAsc(){
        return isSortAsc;
    }

    /**
     * Picks the arrow drawable from both the checked state and the direction, so call it after the
     * checked state is final. A check made in code has no click to follow it, so the next click on
     * this tab flips the direction.
     */
    public void setSortIsAsc(boolean isSortASC){
        isSortAsc = isSortASC;
        checkedChangeListenerCalled = false;
        setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                isChecked() ?
                        (isSortAsc ?
                                R.drawable.classifieds_sort_row_checked_up
                                :
                                R.drawable.classifieds_sort_row_checked_down
                        )
                        :
                        (isSortAsc ?
                                R.drawable.classifieds_sort_row_unchecked_up
                                :
                                R.drawable.classifieds_sort_row_unchecked_down
                        ),
                0
        );
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // CompoundButton.performClick toggles the check before this listener runs, so a click
            // that checks the tab finds the flag set and keeps the direction. A radio button that
            // is already checked stays checked and fires no change, so only that click flips the
            // direction. For example, a checked ascending tab that is clicked gets the down arrow
            // and the listener is called.
            if(isChecked() && !checkedChangeListenerCalled) {
                isSortAsc = !isSortAsc;
                if(isSortAsc){
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.classifieds_sort_row_checked_up, 0);
                }else{
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.classifieds_sort_row_checked_down, 0);
                }
                if(onSortAscChangeListener != null){
                    onSortAscChangeListener.onSortAscChange(TableSortTab.this);
                }
            }
            checkedChangeListenerCalled = false;
        }
    };

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking drops any direction so a later check starts from ascending; a newly
            // checked tab keeps its arrow until the next click or setSortIsAsc.
            if(!isChecked) {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.classifieds_table_row_up_selector, 0);
                isSortAsc = true;
            }
            setTypeface(isChecked ? IrealtorTextView.getRobotoBold(getContext()) : IrealtorTextView.getRobotoNormal(getContext()));
            checkedChangeListenerCalled = true;
        }
    };

    public ClassfiedSort getSort(TableTypeTab typeTab){

            // Types 0 and 2 pass false as the last argument and every other type passes true. For
            // example, the price tab, descending, on type 1 gives getSortPrice(context, false,
            // true). An id matching none of the three tabs yields null.
            if (getId() == R.id.sortSquare) {
                return typeTab.getType() != 0 && typeTab.getType() != 2 ? ClassfiedSort.getSortSquare(getContext(), isSortAsc, true) : ClassfiedSort.getSortSquare(getContext(), isSortAsc, false);
            } else if (getId() == R.id.sortPrice) {
                return typeTab.getType() != 0 && typeTab.getType() != 2 ? ClassfiedSort.getSortPrice(getContext(), isSortAsc, true) : ClassfiedSort.getSortPrice(getContext(), isSortAsc, false);
            } else if (getId() == R.id.sortDate) {
                return typeTab.getType() != 0 && typeTab.getType() != 2 ? ClassfiedSort.getSortPublishDate(getContext(), isSortAsc, true) : ClassfiedSort.getSortPublishDate(getContext(), isSortAsc, false);
            }

        return null;
    }

    public void setOnSortAscChangeListener(OnSortAscChangeListener onSortAscChangeListener){
        this.onSortAscChangeListener = onSortAscChangeListener;
    }


}
