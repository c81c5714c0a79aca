/*
 * Shows a list of Image entities as pages through ImageAdapter, either zoomable with no click
 * listener or non-zoomable with one. An IllegalArgumentException thrown by the base touch
 * interception is printed and counted as not intercepted, so the touch stays with the page.
 */
package ru.dorvania.irealtor.tablet.announcement.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import ru.dorvania.irealtor.tablet.entity.Image;

public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public GalleryViewPager(final Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        // Both constructors route here, so the pager never saves or restores its own state.
        setSaveEnabled(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        try {
            isIntercept = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return isIntercept;
    }

    public void setGaleryImages(List<Image> images, final View.OnClickListener onImageClickListener) {
        setAdapter(new ImageAdapter(images, false, onImageClickListener));
    }
    
    public void setGaleryImages(List<Image> images) {
        setAdapter(new ImageAdapter(images, true, null));
    }

    @Override
    public ImageAdapter getAdapter() {
        // Throws ClassCastException if any other kind of PagerAdapter was set.
        return (ImageAdapter)super.getAdapter();
    }

}
