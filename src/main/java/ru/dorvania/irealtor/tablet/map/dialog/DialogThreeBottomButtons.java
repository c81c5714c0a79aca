/*
 * Extends the two-button bottom bar with a center button by inflating a three-button layout and
 * looking up the center view in the overridden init. The visibility and listener methods also
 * cover the center button, and showTwoButtons hides just the right one.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ru.dorvania.irealtor.R;

public class DialogThreeBottomButtons extends DialogBottomButtons {
    /**
     * Assigned in init during the superclass constructor, so it must not get an initializer, which
     * would run later and reset it to null.
     */
    private TextView centerButton;

    public DialogThreeBottomButtons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DialogThreeBottomButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogThreeBottomButtons(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // The layout named by getLayoutID has already been inflated by super.init, so the center
        // view can be found here.
        centerButton = (TextView) findViewById(R.id.center);
    }

    public void setCenterText(CharSequence text) {
        centerButton.setText(text);
    }

    public void setCenterText(int textRes) {
        centerButton.setText(textRes);
    }

    @Override
    public void setButtonListener(View.OnClickListener onClickListener) {
        super.setButtonListener(onClickListener);
        centerButton.setOnClickListener(onClickListener);
    }

    @Override
    public void showOnlyOneButton() {
        super.showOnlyOneButton();
        // Hides right and center and leaves only left.
        centerButton.setVisibility(GONE);
    }

    @Override
    public void showAllButtons() {
        super.showAllButtons();
        centerButton.setVisibility(VISIBLE);
    }

    /**
     * Hides only the right button and leaves the center one as it is, so after showOnlyOneButton
     * the center button stays hidden; showAllButtons brings both back.
     */
    public void showTwoButtons(){
        rightButton.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.dialog_three_bottom_buttons;
    }
}
