/*
 * Provides a checkable tab made of a title and a count, whose background selector follows a
 * checked drawable state. Every constructor inflates the layout, and the attribute constructor
 * also reads an initial checked flag and title. setType stores a numeric type and fills the title,
 * count and title text size from it. Types 0 and 2 take their counts from the stored favourites
 * and history lists, and types 1, 3 and 4 take theirs from the manager's last loaded data.
 */
package ru.dorvania.irealtor.tablet.map.tablelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;

public class TableTypeTab extends FrameLayout implements Checkable {

    private boolean isChecked = false;
    /**
     * Defaults to 1 until setType is called; getType returns it as-is.
     */
    private int type = 1;

    private TextView titleView;
    private TextView countView;

    public TableTypeTab(Context context) {
        super(context);
        init(context);
    }

    public TableTypeTab(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TableTypeTab,
                0, 0);

        try {
            // Attributes are read by index in the styleable's order: index 1 gives the checked
            // flag (default false) and index 0 the title resource, which defaults to the
            // favourites title.
            isChecked = a.getBoolean(1, false);
            titleView.setText(a.getResourceId(0, R.string.classified_table_type_favourites));
        } finally {
            a.recycle();
        }
    }

    public TableTypeTab(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.classifieds_table_tab, this);

        titleView = (TextView)findViewById(R.id.title);
        countView = (TextView)findViewById(R.id.count);
        // The background is a selector, so it relies on the state built in onCreateDrawableState
        // to show the checked look.
        setBackgroundResource(R.drawable.classfield_table_typetab_selector);
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        // Only a real change rebuilds the drawable state, so repeated calls with the same value do
        // nothing.
        if(this.isChecked != isChecked){
            this.isChecked = isChecked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked can be merged in without overflowing the
        // array the superclass sized.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, new int[] {android.R.attr.state_checked});
        }
        return drawableState;
    }

    // Pushes the current drawable state to the background drawable
    @Override
    protected void drawableStateChanged(){
        super.drawableStateChanged();

        Drawable d = getBackground();
        if(d != null){
            int[] state = getDrawableState();
            d.setState(state);
            d.invalidateSelf();
        }
    }

    public void setCount(int count){
        String s = String.valueOf(count);
        countView.setText(s);
    }

    private void setTitle(int stringResId){
        titleView.setText(stringResId);
    }

    public void setType(ClassfiedManager mng, int type){
        this.type = type;

        int dimenRes = R.dimen.classfield_table_tabs_textSize;

        // A null list or null announcements shows 0. Types 3 and 4 may switch to a smaller title
        // size. A type outside 0 to 4 leaves the title and count unchanged and only resets the
        // size to the default dimension.
        switch (type) {
            case 0:{
                setCount(ClassfiedManager.getFavourites(getContext()).getClassfieds() != null ? ClassfiedManager.getFavourites(getContext()).getClassfieds().getListSize() : 0);
                setTitle(R.string.classified_table_type_favourites);
                break;
            }
            case 2:{
                setCount(ClassfiedManager.getHistory(getContext()).getClassfieds() != null ? ClassfiedManager.getHistory(getContext()).getClassfieds().getListSize() : 0);
                setTitle(R.string.map_menu_classified_history);
                break;
            }
            case 1:{
                setCount(mng.getLastClassfiedData().getAnnouncements() != null ? mng.getLastClassfiedData().getAnnouncements().getTotalItems() : 0);
                setTitle(R.string.classified_table_type_founded);
                break;
            }
            case 3:{
                setCount(mng.getLastClassfiedData().getAnnouncements() != null ? mng.getLastClassfiedData().getAnnouncements().getTotalItems() : 0);
                setTitle(R.string.map_menu_cabinet_classifieds);
                if(isNeedToUseSmallTextSize()) {
                    dimenRes = R.dimen.classfield_table_tabs_my_classfieds_textSize;
                }
                break;
            }
            case 4:{
                // Unlike types 1 and 3, this type shows the selected item count rather than the
                // total.
                setCount(mng.getLastClassfiedData().getAnnouncements() != null ? mng.getLastClassfiedData().getAnnouncements().getSelectedItems() : 0);
                setTitle(R.string.map_subscription_title);
                if(isNeedToUseSmallTextSize()) {
                    dimenRes = R.dimen.classfield_table_tabs_my_subscriptions_textSize;
                }
                break;
            }
        }

        // getDimension returns pixels, hence the pixel unit.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenRes));

    }

    @SuppressLint("NewApi")
    private boolean isNeedToUseSmallTextSize() {
        Configuration conf = getResources().getConfiguration();
        boolean isPortrait = conf.orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean isNeedToUseSmallTextSize;

        // smallestScreenWidthDp is only read from API 13; older devices use the coarse screen-size
        // bucket instead. For example, portrait with a smallest width of 600dp gives true, while
        // 800dp or any landscape gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            isNeedToUseSmallTextSize = isPortrait && conf.smallestScreenWidthDp < 720;
        }else{
            int size = conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            isNeedToUseSmallTextSize = isPortrait && size == Configuration.SCREENLAYOUT_SIZE_LARGE;
        }

        return isNeedToUseSmallTextSize;

    }

    public int getType(){
        return type;
    }

}
