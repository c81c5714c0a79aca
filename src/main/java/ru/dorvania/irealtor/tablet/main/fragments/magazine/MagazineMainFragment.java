/*
 * Shows one magazine item and loads its full text through a loader when the item lacks it. It also
 * draws the item again after a font size change. openedMagazine is the shared state: onCreate
 * takes it from the saved state or the arguments, and onSaveInstanceState writes it back. setData
 * draws it when the loader finishes. onCreateView must run before openMagazine or setLoadingState,
 * since both use the views it finds.
 */
package ru.dorvania.irealtor.tablet.main.fragments.magazine;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.view.RealtorPanel;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.MagazineItem;
import ru.dorvania.irealtor.tablet.loaders.MagazineFullDataLoader;
import ru.dorvania.irealtor.tablet.main.RealtorConstants;
import ru.dorvania.irealtor.tablet.main.fragments.MagazineFragment;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

/**
 * Shows one opened magazine item: title, author and the full text in the magazine font size. The
 * full text is loaded when the item does not have it yet. The parent must be a MagazineFragment.
 */
public class MagazineMainFragment extends Fragment {

	public static final String TAG = "JOURNAL_MAIN";
	/**
	 * One key serves both the creation arguments and the saved state, so a restored instance reads
	 * the item it last showed.
	 */
	private static final String ARGS_MAGAZINE = "MAGAZINE";

	private MagazineItem openedMagazine;
	private SharedPreferences settings;

	private View content;
	private View loadingBar;
	private TextView title;
	private RealtorPanel authorPanel;
	private WebView text;

	public static MagazineMainFragment getInstance(MagazineItem magazine) {
		MagazineMainFragment fragment = new MagazineMainFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARGS_MAGAZINE, magazine);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = RealtorConstants.getSettingsPreferences(getActivity().getApplicationContext());
		// Saved state wins over the arguments, since openMagazine may have switched to another
		// item after creation.
		if (savedInstanceState != null) {
			openedMagazine = savedInstanceState.getParcelable(ARGS_MAGAZINE);
		} else if (getArguments() != null) {
			openedMagazine = getArguments().getParcelable(ARGS_MAGAZINE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_magazine_main, container, false);
		content = root.findViewById(R.id.content);
		loadingBar = root.findViewById(R.id.loadingBar);
		title = (TextView) root.findViewById(R.id.title);
		authorPanel = (RealtorPanel) root.findViewById(R.id.realtorPanel);
		authorPanel.setOnClickListener(onAuthorClickListener);
		text = (WebView) root.findViewById(R.id.text);
		// With no item, the pane stays in loading state until openMagazine is called.
		if (openedMagazine != null) {
			openMagazine(openedMagazine);
		} else {
			setLoadingState();
		}
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(ARGS_MAGAZINE, openedMagazine);
	}

	/**
	 * The item is changed in place by the loader, so the list keeps its full text for the next
	 * opening.
	 */
	public void openMagazine(MagazineItem magazine) {
		openedMagazine = magazine;
		// Only a missing full text starts a load; an item that already has it is drawn at once
		// without a request.
		if (magazine.getFullText() != null) {
			setData(magazine);
		} else {
			setLoadingState();
			Bundle args = new Bundle();
			args.putParcelable(MagazineFullDataLoader.ARGS_MAGAZINE_TO_UPDATE, magazine);
			// restartLoader drops any load still running under this id for an earlier item, so
			// only the latest opened item's result is delivered.
			getLoaderManager().restartLoader(1301, args, magazineLoaderCallback);
		}
	}

	public void setLoadingState() {
		content.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Each step moves the size by 2 sp; MagazineFragment keeps it within 14..22 sp.
	 */
	public void changeFontSize(boolean increase) {
		// Example: with a stored size of 16 and a step of 2, increase gives 18 and decrease gives
		// 14; no bound is checked here.
		int newFont = getCurrentFontSize() + (increase ? 1 : -1) * RealtorConstants.MAGAZINE_FONT_SIZE_STEP_SP;
		// commit stores the value before returning, so getCurrentFontSize in setData below already
		// reads the new size.
		settings.edit().putInt(RealtorConstants.PREFERENCES_KEY_MAGAZINE_FONT_SIZE_SP, newFont).commit();
		// A text still loading is not redrawn; the setData call after the load reads the new size
		// anyway.
		if (openedMagazine != null && content.getVisibility() == View.VISIBLE) {
			setData(openedMagazine);
		}
	}

	private int getCurrentFontSize() {
		// With nothing stored, the minimum size is used.
		return settings.getInt(RealtorConstants.PREFERENCES_KEY_MAGAZINE_FONT_SIZE_SP, RealtorConstants.MAGAZINE_FONT_SIZE_MINIMUM_SP);
	}

	/**
	 * Without the full text (it could not be loaded) the header text is shown.
	 */
	private void setData(MagazineItem magazine) {
		title.setText(magazine.getTitle());
		if (magazine.getAuthor() != null) {
			authorPanel.setMagazineAuthor(magazine.getAuthor());
			authorPanel.setVisibility(View.VISIBLE);
		} else {
			authorPanel.setVisibility(View.GONE);
		}
		String html = magazine.getFullText() != null
				? magazine.getStyledHtml(getActivity().getApplicationContext(), getCurrentFontSize())
				: magazine.getHeaderText();
		text.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		// The loading bar is hidden and the content shown only after the views are filled, undoing
		// setLoadingState.
		loadingBar.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener onAuthorClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// setData hides the panel when the item has no author, so clicks come from an item
			// that has one.
			StatisticMethods.trackGoToRealtorProfile(StatisticMethods.getMobileAppTracker(getActivity().getApplicationContext()),
					openedMagazine.getAuthor().getName());
			((MagazineFragment) getParentFragment()).openAuthorFragment();
		}
	};

	private LoaderManager.LoaderCallbacks<BaseResponse<MagazineItem>> magazineLoaderCallback = new LoaderManager.LoaderCallbacks<BaseResponse<MagazineItem>>() {

		@Override
		public Loader<BaseResponse<MagazineItem>> onCreateLoader(int id, Bundle args) {
			// The item comes from the Bundle that openMagazine filled.
			return new MagazineFullDataLoader((MagazineItem) args.getParcelable(MagazineFullDataLoader.ARGS_MAGAZINE_TO_UPDATE),
					getActivity().getApplicationContext());
		}

		@Override
		public void onLoadFinished(Loader<BaseResponse<MagazineItem>> loader, BaseResponse<MagazineItem> result) {
			// The opened item was filled in place, or stays as it was when loading failed.
			setData(openedMagazine);
			// Destroyed after its result, so a later restart under the same id begins a fresh load
			// rather than redelivering this one.
			getLoaderManager().destroyLoader(loader.getId());
		}

		@Override
		public void onLoaderReset(Loader<BaseResponse<MagazineItem>> loader) {
		}
	};
}
