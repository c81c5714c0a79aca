/*
 * Shows one image, given by URL, in a ScalableImageView with its own progress bar. The URL travels
 * in the arguments Bundle from getInstance to onCreateView, which registers the fragment as the
 * loader listener before setting the URL. If the hosting activity is an AnnounceProvider, a tap
 * opens the full-screen image; otherwise zoom is turned on in place. The loading callbacks switch
 * between the progress bar, the image and a no-photo background.
 */
package ru.dorvania.irealtor.tablet.announcement.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.AnnounceProvider;
import ru.dorvania.irealtor.tablet.announcement.FullImageActivity;

public class SingleImageFragment extends Fragment implements ImageLoadingListener, View.OnClickListener {

    private static final String IMAGE_URL = "image_url";

    private ScalableImageView imageView;
    private ProgressBar progress;
    private String imageURL;
    private AnnounceProvider provider;

    public static SingleImageFragment getInstance(String imageURL) {
        SingleImageFragment singleImageFragment = new SingleImageFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageURL);
        singleImageFragment.setArguments(args);
        return singleImageFragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        // onAttach runs before onCreateView, so provider is known by the time the click or zoom
        // mode is chosen.
        super.onAttach(activity);
        try{
            provider = (AnnounceProvider)activity;
        } catch (ClassCastException ex) {
            provider = null;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragments_image_single, null);
        imageView = (ScalableImageView) rootView.findViewById(R.id.image);
        progress = (ProgressBar) rootView.findViewById(R.id.progress);

        // Without arguments imageURL stays null and is still passed to setImageURL.
        if (getArguments() != null) {
            imageURL = getArguments().getString(IMAGE_URL);
        }
        // This must come before setImageURL, which starts the load straight away.
        imageView.setImageLoaderListener(this);
        imageView.setImageURL(imageURL);

        // Zoom stays off with a provider, so ScalableImageView falls back to the default touch
        // handling that delivers the click.
        if (provider != null) {
            imageView.setOnClickListener(this);
        } else {
            imageView.setZoomEnabled(true);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public ScalableImageView getImageView() {
        return imageView;
    }

    @Override
    public void onLoadingStarted(final String s, final View view) {
        // Each callback works on the fragment's own views rather than the view argument.
        imageView.setBackgroundResource(0);
        imageView.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(final String s, final View view, final FailReason failReason) {
        imageView.setBackgroundResource(R.drawable.classified_no_photo_default);
        imageView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(final String s, final View view, final Bitmap bitmap) {
        imageView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);

        // A load that completes without a bitmap clears the image and shows the no-photo
        // background.
        if (bitmap == null) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundResource(R.drawable.classified_no_photo_default);
        }
    }

    @Override
    public void onLoadingCancelled(final String s, final View view) {
    }

    @Override
    public void onClick(final View v) {
        // Taps are ignored while the image is hidden during loading; provider cannot be null here
        // because the listener is only set when it exists, and the announcement and position come
        // from the provider, not from this fragment's URL.
        if (v.getVisibility() == View.VISIBLE) {
            FullImageActivity.OpenFullImageActivity(getActivity(), provider.getCurrentAnnouncement(), provider.getImagePosition());
        }
    }

}
