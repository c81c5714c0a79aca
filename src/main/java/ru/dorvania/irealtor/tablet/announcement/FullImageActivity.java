/*
 * Full-screen image gallery for one announcement, started for a result. OpenFullImageActivity puts
 * the announcement and the starting image index into the intent. onCreate fills a GalleryViewPager
 * with the announcement's "default" images, then either jumps to that index or restores the
 * pager's saved state. Leaving with back or the up button returns the current page index under
 * NEW_IMAGE_POSITION with RESULT_OK, so the caller can move its own gallery to match. If the
 * announcement extra is absent, the activity finishes at once.
 */
package ru.dorvania.irealtor.tablet.announcement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.gallery.GalleryViewPager;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Image;
import ru.dorvania.irealtor.tablet.statistic.StatisticActivity;

public class FullImageActivity extends StatisticActivity {


	/**
	 * Bundle key for the pager's own saved state, so that recreation keeps the current page
	 * instead of reopening at imageToOpenFirst.
	 */
	private final String STATE_VIEW_PAGER_POSITION = "VIEW_PAGER_POSITION";
	public static final String NEW_IMAGE_POSITION = "ru.irealtor.main.fulllImage.new_image_position";
	public static final int REQUEST_CODE = 101;

	private GalleryViewPager viewPager;
	private List<Image> images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_announcement_image);
		viewPager = (GalleryViewPager) findViewById(R.id.pager);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		
		if (getIntent().hasExtra("classfiedToOpen")) {
			Announcement classfiedToOpen = (Announcement) getIntent().getParcelableExtra("classfiedToOpen");
			images = classfiedToOpen.getImages("default"); 
			viewPager.setGaleryImages(images);
			indicator.setViewPager(viewPager);
			
			// Only a fresh launch uses the requested start index; on recreation the restored pager
			// state takes over.
			if (savedInstanceState == null) {
				int imageToOpenFirst = getIntent().getIntExtra("imageToOpenFirst", 0);
				indicator.setCurrentItem(imageToOpenFirst);
			} else {
				viewPager.onRestoreInstanceState(savedInstanceState.getParcelable(STATE_VIEW_PAGER_POSITION));
			}
			
			getSupportActionBar().setTitle(classfiedToOpen.getName());
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setIcon(android.R.color.transparent);
			
		} else {
			finish();
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_VIEW_PAGER_POSITION, viewPager.onSaveInstanceState());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Up finishes with the current index as the result instead of navigating to a
	        	// parent screen.
	        	sendNewImagePosition();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	public static void OpenFullImageActivity(Activity act, Announcement a, int imageToOpenFirst) {
		Intent openActivity = new Intent(act, FullImageActivity.class);
		openActivity.putExtra("classfiedToOpen", a);
		openActivity.putExtra("imageToOpenFirst", imageToOpenFirst);
		act.startActivityForResult(openActivity, REQUEST_CODE);
	}
	
	@Override
	public void onBackPressed() {
		// The result has to be set before super.onBackPressed finishes the activity;
		// sendNewImagePosition has already called finish at this point.
		sendNewImagePosition();
		super.onBackPressed();
	}
	
	private void sendNewImagePosition() {
		Intent result = new Intent();
		result.putExtra(NEW_IMAGE_POSITION, viewPager.getCurrentItem());
		setResult(RESULT_OK, result);
		finish();
	}
}
