/*
 * Builds a framed tile for the image loader. It sizes an ARGB bitmap from the target view, or from
 * dimension resources when the view has no size, and paints the frame drawable over all of it. It
 * then draws the loaded photo inset by 4dp and gives the result to the view, clearing the view's
 * background. Nothing is drawn once the wrapped view is gone.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import ru.dorvania.irealtor.R;

public class EditPhotoDisplayer implements BitmapDisplayer {
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (imageAware.getWrappedView() != null) {
            Context context = imageAware.getWrappedView().getContext();
        	
        	int width, height;
        	// A zero or negative size, as before layout, falls back to the dimension resources.
        	if (imageAware.getWidth() > 0 && imageAware.getHeight() > 0) {
        		width = imageAware.getWidth();
        		height = imageAware.getHeight();
        	} else {
        		width = context.getResources().getDimensionPixelSize(R.dimen.fragment_publish_add_photo_width);
        		height = context.getResources().getDimensionPixelSize(R.dimen.fragment_publish_add_photo_height);
        	}
        	Rect fullRect = new Rect(0, 0, width, height);
            
        	Bitmap result = Bitmap.createBitmap(fullRect.width(), fullRect.height(), Bitmap.Config.ARGB_8888);
        	Canvas c = new Canvas(result);
        	Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        	
        	Drawable frame = context.getResources().getDrawable(R.drawable.fragment_publish_add_photo_frame);
        	frame.setBounds(fullRect);
        	frame.draw(c);
        	
        	// 4dp in pixels; at density 2.0 that is 8px, so a 200x150 tile gets the photo in the
        	// rect (8,8)-(192,142).
        	int surrounding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        	// Inside the inset rect, DST_ATOP keeps opaque frame pixels on top of the photo, shows
        	// the photo where the frame is transparent, and takes the alpha from the photo.
        	p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        	c.drawBitmap(bitmap, null, new Rect(surrounding, surrounding, fullRect.width() - surrounding, fullRect.height() - surrounding), p);
            
            imageAware.setImageBitmap(result);
            // Removes the view's background so only the composite tile shows.
            imageAware.getWrappedView().setBackgroundResource(0);
        }
	}
}
