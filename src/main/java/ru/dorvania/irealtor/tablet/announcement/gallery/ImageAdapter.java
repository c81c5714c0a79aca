package ru.dorvania.irealtor.tablet.announcement.gallery;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Image;
import ru.dorvania.irealtor.tablet.utils.Utils;

import uk.co.senab.photoview.PhotoView;

/**
 * Pager adapter that builds one page per image; a null list still yields one page showing the
 * no-photo placeholder.
 */
public class ImageAdapter extends PagerAdapter {

    private final List<Image> images;
    private final boolean isImagesZoomable;
    private final View.OnClickListener onImageClickListener;

    @Override
    public int getCount() {
        // A null list counts as one page so the gallery is never empty; an empty non-null list
        // gives zero pages.
        return images != null ? images.size() : 1;
    }

    public ImageAdapter(final List<Image> images, final boolean isImagesZoomable, final View.OnClickListener onImageClickListener) {
        this.images = images;
        this.isImagesZoomable = isImagesZoomable;
        this.onImageClickListener = onImageClickListener;
    }

    /**
     * Create the page for the given position. The adapter is responsible for
     * adding the view to the container given here, although it only must ensure
     * this is done by the time it returns from {@link #finishUpdate(android.view.ViewGroup)}.
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns an Object representing the new page. This does not need
     * to be a View, but can be some other container of the page.
     */
    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // The zoomable layout is expected to hold a PhotoView under R.id.image, since it is cast
        // to one below.
        ViewGroup imageViewGroup = (ViewGroup)LayoutInflater.from(container.getContext())
                .inflate(isImagesZoomable ? R.layout.classified_gallery_image : R.layout.classfied_gallery_image_not_zoomable, null);

        ImageView imageView =  (ImageView) imageViewGroup.findViewById(R.id.image);
        if (isImagesZoomable) {
            ((PhotoView)imageView).setZoomable(true);
        } else if (!isImagesZoomable && images != null && images.get(0) != null && images.get(0).getUrl() != null) {
            imageView.setOnClickListener(onImageClickListener);
        }
        // The page is added before loading starts because the loading listener looks up the
        // progress bar through the image view's parent.
        container.addView(imageViewGroup);

        // A null entry in the list shows the placeholder for that page instead of loading.
        if (images != null && images.get(position) != null) {
            try {
                ImageLoader.getInstance().displayImage(images.get(position).getUrl(), imageView, Utils.getDefaultOptions(0), imageLoadingListener);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.classified_no_photo_default);
            imageViewGroup.findViewById(R.id.loading).setVisibility(View.GONE);
        }
        return imageViewGroup;
    }

    /**
     * Remove a page for the given position.  The adapter is responsible
     * for removing the view from its container, although it only must ensure
     * this is done by the time it returns from
     * {@link #finishUpdate(android.view.ViewGroup)}.
     *
     * @param container The containing View from which the page will be removed.
     * @param position The page position to be removed.
     * @param object The same object that was returned by
     * {@link #instantiateItem(android.view.ViewGroup, int)}.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by {@link #instantiateItem(ViewGroup, int)}. This method is
     * required for a PagerAdapter to function properly.
     *
     * @param view   Page View to check for association with <code>object</code>
     * @param object Object to check for association with <code>view</code>
     * @return true if <code>view</code> is associated with the key object <code>object</code>
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own root view, which is what instantiateItem returns.
        return view == object;
    }

    /**
     * Shared by all pages; each callback finds its own progress bar through the parent of the view
     * being loaded.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        
        @Override
        public void onLoadingStarted(final String uri, final View view) {
            ViewGroup parentView = (ViewGroup) view.getParent();
            ImageView imageView = (ImageView) view;
            ProgressBar progressBar = (ProgressBar) parentView.findViewById(R.id.loading);

            // The placeholder background is cleared so it cannot show behind the loaded image.
            imageView.setBackgroundResource(0);
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(final String uri, final View view, final FailReason failReason) {
            ViewGroup parentView = (ViewGroup) view.getParent();
            ImageView imageView = (ImageView) view;
            ProgressBar progressBar = (ProgressBar) parentView.findViewById(R.id.loading);

            imageView.setBackgroundResource(R.drawable.classified_no_photo_default);
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(final String uri, final View view, final Bitmap bitmap) {
            ViewGroup parentView = (ViewGroup) view.getParent();
            ImageView imageView = (ImageView) view;
            ProgressBar progressBar = (ProgressBar) parentView.findViewById(R.id.loading);

            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            // A completed load with no bitmap is treated like a failure and shows the placeholder.
            if (bitmap == null) {
                imageView.setImageDrawable(null);
                imageView.setBackgroundResource(R.drawable.classified_no_photo_default);
            }

        }

        @Override
        public void onLoadingCancelled(final String uri, final View view) {

        }
    };

}
