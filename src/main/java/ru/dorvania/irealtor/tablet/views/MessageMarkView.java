/*
 * A checkbox that only replaces its button with the platform star drawable, set in every
 * constructor so that instances from XML and from code look the same.
 */
package ru.dorvania.irealtor.tablet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The star of a message row: checked while the message is marked as favourite.
 */
public class MessageMarkView extends CheckBox {

    public MessageMarkView(Context context) {
        super(context);
        init();
    }

    public MessageMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setButtonDrawable(android.R.drawable.btn_star);
    }
}
