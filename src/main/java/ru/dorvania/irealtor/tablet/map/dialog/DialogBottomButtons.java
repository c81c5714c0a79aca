/*
 * Provides a bottom bar for dialogs that inflates its button layout into itself and exposes a left
 * and a right button. Each constructor calls init, which sets the background and a full-width,
 * fixed-height layout, inflates getLayoutID() and looks up the buttons. Subclasses change the
 * layout by overriding getLayoutID and can look up more views by extending init.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dorvania.irealtor.R;

public class DialogBottomButtons extends LinearLayout {
    protected TextView leftButton;
    protected TextView rightButton;

    public DialogBottomButtons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DialogBottomButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DialogBottomButtons(Context context) {
        super(context);
        init(context);
    }

    /**
     * Runs from the constructor, so an override runs before the subclass's own field initializers.
     * The layout must contain TextViews with ids left and right.
     */
    protected void init(Context context) {
        setBackgroundResource(R.drawable.dialog_bottom_bcg_light);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_dialog_bottom_panel_height));
        setLayoutParams(params);
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated views become children of this bar.
        inflater.inflate(getLayoutID(), this, true);
        leftButton = (TextView) findViewById(R.id.left);
        rightButton = (TextView) findViewById(R.id.right);
    }

    public void setLeftButtonText(CharSequence text){
        leftButton.setText(text);
    }


    public void setLeftButtonText(int textRes){
        leftButton.setText(textRes);
    }


    public void setRightButtonText(int textRes){
        rightButton.setText(textRes);
    }

    public void setRightButtonText(CharSequence text){
        rightButton.setText(text);
    }

    /**
     * One listener is shared by every button, so the listener has to tell them apart by view ID.
     */
    public void setButtonListener(View.OnClickListener onClickListener){
        leftButton.setOnClickListener(onClickListener);
        rightButton.setOnClickListener(onClickListener);
    }

    /**
     * Hides only the right button; the left one is always shown.
     */
    public void showOnlyOneButton(){
        rightButton.setVisibility(GONE);
    }

    public void showAllButtons(){
        rightButton.setVisibility(VISIBLE);
    }

    protected int getLayoutID(){
        return R.layout.dialog_bottom_buttons;
    }
}
