/*
 * Inline image gallery fragment for an announcement, made of a GalleryViewPager and a circle
 * indicator. Its arguments bundle holds the image list and the index to show, and it also serves
 * as saved state: setImages, setImagePosition and onSaveInstanceState all write back into it, so a
 * recreated view opens on the last page. Tapping an image opens FullImageActivity for the
 * provider's current announcement at the current page.
 */
package ru.dorvania.irealtor.tablet.announcement;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.gallery.GalleryViewPager;
import ru.dorvania.irealtor.tablet.entity.Image;

public class GalleryFragment extends Fragment {
	public static final String TAG = "CLASSIFIED_GALLERY";
	
	private static final String ARGS_IMAGES = "IMAGES";
	private static final String ARGS_IMAGE_TO_OPNE = "IMAGE_TO_OPEN";
	
	private CirclePageIndicator mGalleryIndicator;
	private GalleryViewPager mGalleryPager;
	
	private AnnounceProvider provider;

	public static GalleryFragment newInstance(List<Image> images,
			int imageToOpen) {

		GalleryFragment gallery = new GalleryFragment();
		gallery.setArguments(getArguments(images, imageToOpen));
		return gallery;
	}

	public static Bundle getArguments(List<Image> images, int imageToOpen) {

		Bundle args = new Bundle();
		// The cast needs the caller to pass an ArrayList; any other List implementation throws
		// ClassCastException.
		args.putParcelableArrayList(ARGS_IMAGES, (ArrayList<Image>) images);
		args.putInt(ARGS_IMAGE_TO_OPNE, imageToOpen);
		return args;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		provider = (AnnounceProvider) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_announcement_image,
				container, false);
		mGalleryPager = (GalleryViewPager) root.findViewById(R.id.pager);
		mGalleryIndicator = (CirclePageIndicator) root.findViewById(R.id.indicator);
		
		ArrayList<Image> images = getArguments().getParcelableArrayList(ARGS_IMAGES); 
		setImages(images, getArguments().getInt(ARGS_IMAGE_TO_OPNE));
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The page is written into the arguments rather than outState, because onCreateView reads
		// only the arguments.
		saveImagePosition(getCurrentImagePosition());
	}


	/**
	 * Needs the view to exist, since it uses the pager and the indicator; it also overwrites the
	 * arguments so that a later recreation shows these images.
	 */
	public void setImages(List<Image> images, int imageToOpen) {
		getArguments().putParcelableArrayList(ARGS_IMAGES, (ArrayList<Image>) images);
		getArguments().putInt(ARGS_IMAGE_TO_OPNE, imageToOpen);

		mGalleryPager.setGaleryImages(images, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FullImageActivity.OpenFullImageActivity(getActivity(), provider.getCurrentAnnouncement(), 
						getCurrentImagePosition());

			}
		});
		mGalleryIndicator.setViewPager(mGalleryPager);
		mGalleryIndicator.setCurrentItem(imageToOpen);
	}

	/**
	 * Moves the pager through the indicator and records the index so that it survives recreation.
	 */
	public void setImagePosition(int imagePosition) {
		mGalleryIndicator.setCurrentItem(imagePosition);
		saveImagePosition(imagePosition);
	}

	public int getCurrentImagePosition() {
		return mGalleryPager.getCurrentItem();
	}

	private void saveImagePosition(int imagePosition) {
		getArguments().putInt(ARGS_IMAGE_TO_OPNE, imagePosition);
	}
}
