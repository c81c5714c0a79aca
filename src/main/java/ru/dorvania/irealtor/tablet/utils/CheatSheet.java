/*
 * Shows a short toast label next to a view when it is long-pressed, placing it just above the view
 * or, when there is no room above, just below it. Each setup overload installs a long-click
 * listener that passes its text to showCheatSheet, and remove clears that listener again.
 */
package ru.dorvania.irealtor.tablet.utils;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class CheatSheet {
    /**
     * Height guess in dp, scaled by display density; at density 2.0 it becomes 96 px.
     */
    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

    /**
     * The content description is read when the click happens, so later changes to it are picked
     * up.
     */
    public static void setup(final View view) {
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return showCheatSheet(view, view.getContentDescription());
            }
        });
    }

    public static void setup(View view, int textResId) {
        setup(view, view.getContext().getString(textResId));
    }

    public static void setup(final View view, final CharSequence text) {
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return showCheatSheet(view, text);
            }
        });
    }

    public static void remove(View view) {
        view.setOnLongClickListener(null);
    }

    /**
     * Returns false for null or empty text, so the long click is left unconsumed and no toast
     * appears.
     */
    private static boolean showCheatSheet(View view, CharSequence text) {
        if (TextUtils.isEmpty(text)) {

            return false;
        }

        final int[] screenPos = new int[2];
        final Rect displayFrame = new Rect();
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = view.getContext();
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        final int viewCenterX = screenPos[0] + viewWidth / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        final int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS * context.getResources().getDisplayMetrics().density);

        Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Not enough room above the view, so the toast goes below it
        boolean showBelow = screenPos[1] < estimatedToastHeight;
        if (showBelow) {

            // The x offset is measured from the screen centre because of CENTER_HORIZONTAL: a view
            // centred at 300 px on an 800 px screen gives -100. The y value turns the screen
            // position into one relative to the visible frame's top, then adds the view height.
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top
                    + viewHeight);
        } else {

            // Same x offset, but y is raised by the estimated toast height so the toast sits just
            // above the view.
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top
                    - estimatedToastHeight);
        }
        cheatSheet.show();
        return true;
    }
}
