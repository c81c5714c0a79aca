/*
 * Shows classified announcements as grouped markers on a Yandex map inside a parent fragment that
 * implements MapMethods, and turns map gestures back into new searches. For list data types 1 and
 * 3, scroll, zoom and scale events from yandexMapListener clear the markers, write the visible
 * area into the last OutputXML as a custom region and ask the parent to reload. For the other
 * types, a user map event clears the selection. Results come back through showAnnouncements, which
 * hands the list to MapPointGetter to group by coordinate off the UI thread, then posts marker
 * creation and, optionally, a zoom-to-fit loop onto mMapHandler. Selection flows both ways:
 * tapping a marker selects the list row through mapMethods, and selectItem highlights the marker
 * holding a list position.
 */
package ru.dorvania.irealtor.tablet.map.ya;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.activity.MultiAnnouncementActivity;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.BaseUser;
import ru.dorvania.irealtor.tablet.entity.CustomRegion;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.main.fragments.MapMethods;
import ru.dorvania.irealtor.tablet.map.dialog.AddSubscriptionDialog;
import ru.dorvania.irealtor.tablet.map.list.ClassifiedListFragment;
import ru.dorvania.irealtor.tablet.map.search.geocodeentity.Address;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedData;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;
import ru.dorvania.irealtor.tablet.utils.DeviceUtils;
import ru.dorvania.irealtor.tablet.utils.Utils;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;
import ru.dorvania.irealtor.tablet.map.search.MapSearchActivity;

/**
 * Must be attached as a child fragment, because onAttach casts getParentFragment() to MapMethods
 * and nearly every callback reads data through that reference.
 */
public class MapFragment extends Fragment implements IrealtorMap.OnMapButtonsListener {

	public final static String MAP_TAG = "MAP_FRAGMENT";
	/**
	 * Bundle key for the flag that onSaveInstanceState writes and onCreate reads back into
	 * isNotNeedToCalculateGeo.
	 */
	private final String STATE_DO_NOT_CALCULATE_GEO_AFTER_ROTATE = "XML_NULL_REGION";
	private MapMethods mapMethods;
	private IrealtorMap map;
	private RegionGetter regionGetter;
	private MapPointGetter pointGetter;
	private Overlay announcementsOverlay;
	/**
	 * When true, RegionGetter does not build a region from the visible map; it is only set from
	 * saved state after recreation.
	 */
	private boolean isNotNeedToCalculateGeo = false;
	/**
	 * Bound to the looper of the thread that constructs the fragment; delayed zoom and centering
	 * steps go through it, and onDestroyView and prepareToLoadNewAnnouncements drop all of its
	 * pending callbacks at once.
	 */
	private Handler mMapHandler = new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails unless the parent fragment implements MapMethods; with no parent,
		// mapMethods stays null.
		this.mapMethods = (MapMethods) getParentFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Defaults to false on first creation, when there is no saved state.
			this.isNotNeedToCalculateGeo = savedInstanceState.getBoolean(
					STATE_DO_NOT_CALCULATE_GEO_AFTER_ROTATE, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout root must be an IrealtorMap; it is inflated without a parent and returned as
		// the fragment's view.
		this.map = (IrealtorMap) View.inflate(getActivity()
				.getApplicationContext(), R.layout.classfield_map_fragment,
				null);
		this.map.setOnMapButtonsListener(this);
		// Arms the listener so the next map-triggered load replaces the query region with the
		// visible area.
		this.yandexMapListener.setNeedToSetCustomRegion(true);
		loadLastMapInstance();
		createOverlay();
		showSearchParams();
		notifyMapAboutListState(mapMethods.getListFragmentState());

		ClassfiedData data = mapMethods.getClassfieldManager()
				.getLastClassfiedData();
		map.checkAddSubscriptionVisibility(null, data,
				mapMethods.getCurrentListDataType());
		return map;
	}

	/**
	 * Centers on the last query's region when it has coordinates, otherwise on the center saved in
	 * preferences; the saved zoom is applied in both cases whenever preferences exist. Example: a
	 * query with coordinates plus saved preferences gives the query's center with the saved zoom.
	 */
	private void loadLastMapInstance() {
		OutputXML xml = mapMethods.getClassfieldManager()
				.getLastClassfiedData().getOutputXML();
		MapFragmentData data = MapFragmentData.loadFromPrefs(getActivity()
				.getApplicationContext());
		if (xml != null && xml.isHasCoordinates()) {
			Region region = xml.getRegion();
			GeoPoint center = region.getCenter();
			map.getMapController().setPositionNoAnimationTo(center);
		} else if (data != null) {
			map.getMapController().setPositionNoAnimationTo(data.getCenter());
		}
		if (data != null) {
			map.getMapController().setZoomCurrent(data.getZoom());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The camera is written to preferences only for data type 1 and only when the parent's
		// data actions ask for it; loadLastMapInstance reads it back.
		if (mapMethods.getCurrentListDataType() == 1
				&& mapMethods.getClassfiedDataActions()
						.isNeedToSaveMapDataOnPause()) {
			saveMapData();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The timed map view is started only for type 1, while onStop ends it for every type.
		if (mapMethods.getCurrentListDataType() == 1)
			StatisticMethods.trackViewMapTimed(mapMethods
					.getClassfieldManager().getLastClassfiedData()
					.getOutputXML());
	}

	@Override
	public void onStop() {
		super.onStop();
		StatisticMethods.endViewMapTimed();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending delayed zoom and centering runnables are dropped so none of them runs against a
		// map whose view is gone; the listener is paused as well.
		mMapHandler.removeCallbacksAndMessages(null);
		yandexMapListener.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// AsyncTask calls onCancelled instead of onPostExecute after cancel, so a cancelled task
		// never reaches the map code in onPostExecute; cancel(true) also interrupts RegionGetter's
		// sleep.
		if (pointGetter != null) {
			pointGetter.cancel(true);
		}
		if (regionGetter != null) {
			regionGetter.cancel(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		OutputXML lastXML = mapMethods.getClassfieldManager()
				.getLastClassfiedData().getOutputXML();
		Region lastUsedRegion = lastXML != null ? lastXML.getRegion() : null;

		BaseUser lastUser = lastXML != null ? lastXML.getUserToSearch() : null;
		// True only when the last query has neither a region nor a user to search; for example, a
		// null OutputXML gives true. After recreation, this stops RegionGetter from deriving a
		// region.
		outState.putBoolean(STATE_DO_NOT_CALCULATE_GEO_AFTER_ROTATE,
				lastUsedRegion == null && lastUser == null);
	}

	private void saveMapData() {
		// Snapshot of the current map state, persisted for loadLastMapInstance.
		MapFragmentData mapSavedInstance = new MapFragmentData(map);
		mapSavedInstance.saveToPrefs(getActivity().getApplicationContext());
	}

	private void createOverlay() {
		// Tap handling for markers: the first item whose bounds contain the tap is selected and
		// raised, and every other item is deselected and lowered.
		this.announcementsOverlay = new Overlay(map.getMapController()) {

			@Override
			public boolean onSingleTapUp(float x, float y) {
				boolean isChecked = false;
				for (AnnouncementOverlayItem item : MapFragment.this.getOverlayItems()) {
					// Once one item has been hit, later items that also contain the tap fall
					// through to the else branch, so overlapping markers yield a single selection.
					if (item.getRectBounds().contains((int) x, (int) y)
							&& !isChecked) {
						isChecked = true;
						item.setMaxPriority();
						// Index 0 selects the first announcement stored in the tapped point.
						checkItemOnMap(item, 0);

						// Network lists are addressed by array position, the others by the announcement itself
						switch (mapMethods.getCurrentListDataType()) {
						case 1:
						case 3:
							mapMethods
									.checkItemOnList(item
											.getFirstAnnouncememnt()
											.getArrayPosition());
							break;
						case 0:
						case 2:
						case 4:
							mapMethods.checkItemOnList(item
									.getFirstAnnouncememnt());
							break;
						}

					} else {
						// The second argument is whether the list fragment state equals 1.
						item.changeState(
								false,
								mapMethods.getListFragmentState() == 1);
						item.setMinPriority();
					}
				}
				// A tap on empty map hides the balloon and clears the list selection with -1.
				if (!isChecked) {
					map.hideBaloon();
					mapMethods.checkItemOnList(-1);
				}
				map.getMapController().notifyRepaint();
				return true;
			}
		};
		OverlayManager overlaymanager = map.getMapController()
				.getOverlayManager();
		overlaymanager.addOverlay(announcementsOverlay);
	}

	/**
	 * Lists longer than 25 show only a window: lastItem = size - 1 and firstItem = lastItem - 25.
	 * For 40 items, that draws positions 14 to 39, which is 26 items. Shorter lists pass the pair
	 * (0, 0), which the four-argument overload reads as the whole list.
	 */
	public void showAnnouncements(Announcements list, boolean moveAndZoomToPoints) {
		if (list != null && list.getListSize() > 25) {
			int lastItem = list.getListSize() - 1;
			int firstItem = lastItem - 25;
			showAnnouncements(list, firstItem, lastItem, moveAndZoomToPoints);
		} else {
			showAnnouncements(list, 0, 0, moveAndZoomToPoints);
		}
	}

	public void showAnnouncements(Announcements list, int firstVisibliItem,
			int lastVisibleItem, boolean moveAndZoomToPoints) {
		// Every call clears the loading state, refreshes the search text and removes all markers,
		// even when the list turns out to be null or empty.
		map.getSearchSettingsTextView().setLoadingState(false);
		showSearchParams();
		announcementsOverlay.clearOverlayItems();
		map.getMapController().notifyRepaint();
		if (list == null || list.getTotalItems() <= 0)
			return;

		// (0, 0) means the whole list; any other pair is an inclusive range, hence lastVisibleItem
		// + 1 as subList's exclusive end. A window holding only position 0 cannot be expressed
		// this way and is drawn as the whole list.
		if (firstVisibliItem == 0 && lastVisibleItem == 0) {
			pointGetter = new MapPointGetter(list, moveAndZoomToPoints, false);
			pointGetter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					list.getList());
		} else {
			// isPointChange = true keeps the current balloon open while the visible window
			// changes.
			pointGetter = new MapPointGetter(list, moveAndZoomToPoints, true);
			pointGetter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list
					.getList().subList(firstVisibliItem, lastVisibleItem + 1));
		}

	}

	/**
	 * Work is posted to mMapHandler. A fake address locates the user with the custom-region flag
	 * armed. A real address is centered and zoomed to its viewport span with the flag cleared, so
	 * the next map-triggered load leaves the query's region unchanged and then re-arms the flag.
	 */
	public void showAddressOnMap(final Address address) {
		mMapHandler.post(new Runnable() {

			@Override
			public void run() {
				map.unblockMap();
				showSearchParams();
				yandexMapListener.skipAllEventsAndStartLoadingAfterAll();
				if (address.isFakeAddress()) {
					yandexMapListener.setNeedToSetCustomRegion(true);
					map.findMe();
				} else {
					yandexMapListener.setNeedToSetCustomRegion(false);

					GeoPoint viewPort = address.getViewPort();

					Log.d("SEARCH_ADDRESS_VIEW_PORT", viewPort.toString());

					map.getMapController().setPositionNoAnimationTo(
							address.getCenterAsGeoPoint());
					map.getMapController().setZoomToSpan(viewPort.getLat(),
							viewPort.getLon());
				}
			}
		});

	}

	public void showErrorMessage(IrealtorException ex) {
		// The click handler reads the error code from the clicked view's tag. Code 5 only hides
		// the view; any other code retries the last query through startLoadingFromMap and then
		// hides it.
		mapMethods.showErrorMessage(ex.getErrorCode(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer errorCode = (Integer) v.getTag();
				switch (errorCode) {
				case 5:
					break;
				default:
					mapMethods
							.startLoadingFromMap(mapMethods
									.getClassfieldManager()
									.getLastClassfiedData().getOutputXML());
				}
				v.setVisibility(View.GONE);
			}
		});
	}

	public void showNoSearchResult(String query) {
		// Passed with code 6 and a listener that only hides the message.
		mapMethods.showErrorMessage(
				getResources()
						.getString(R.string.map_no_search_result_error, query),
				6,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						v.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Centers the map on the midpoint of sw and ne after shifting both corners in screen space.
	 * Both move right by 110dp; south-west moves down 55dp and north-east up 55dp, so only the
	 * horizontal shift survives. Example at density 2: corners (100,500) and (300,100) become
	 * (320,610) and (520,-10), giving midpoint (420,300) instead of (200,300).
	 */
	private void moveToSpanCenter(GeoPoint sw, GeoPoint ne,
			Runnable actionAfterMove, boolean startLoading) {
		ScreenPoint southWestSP = map.getMapController().getScreenPoint(sw);
		ScreenPoint northEastSP = map.getMapController().getScreenPoint(ne);

		final float factorDp = MapFragment.this.getResources()
				.getDisplayMetrics().density;
		final float MAP_SPAN_OFFSET_X = 110.f * factorDp;
		final float MAP_SPAN_OFFSET_Y = 55.f * factorDp;

		southWestSP.setX(southWestSP.getX() + MAP_SPAN_OFFSET_X);
		northEastSP.setX(northEastSP.getX() + MAP_SPAN_OFFSET_X);

		southWestSP.setY(southWestSP.getY() + MAP_SPAN_OFFSET_Y);
		northEastSP.setY(northEastSP.getY() - MAP_SPAN_OFFSET_Y);

		ScreenPoint centerSP = new ScreenPoint(
				(southWestSP.getX() + northEastSP.getX()) / 2, (southWestSP
						.getY() + northEastSP.getY()) / 2);

		GeoPoint centerCalculated = map.getMapController().getGeoPoint(centerSP);

		// startLoading chooses between the listener starting a load after the move and running
		// actionAfterMove; when startLoading is true, actionAfterMove is ignored.
		if (startLoading)
			yandexMapListener.skipAllEventsAndStartLoadingAfterAll();
		else
			yandexMapListener.skipAllEventsAndPostAfterAll(actionAfterMove);

		// The move happens only after the listener has been primed, so the map events it produces
		// are handled according to the choice above.
		map.getMapController().setPositionNoAnimationTo(centerCalculated);

	}

	/**
	 * One marker per coordinate group; all markers share baloonClickListener.
	 */
	private void newAnnouncementPoint(GeoPoint center,
			List<Announcement> annsInPoint) {
		AnnouncementOverlayItem newPoint = new AnnouncementOverlayItem(center,
				getActivity().getApplicationContext(), map, annsInPoint,
				baloonClickListener);
		announcementsOverlay.addOverlayItem(newPoint);
	}

	/**
	 * Callers treat Integer.MIN_VALUE as not found, and -1, the no-selection position, returns it
	 * at once. In group state 0, the position indexes the favourites list and the lookup is by
	 * Announcement; otherwise the raw array position is passed to the item.
	 */
	private int isPointContainsRealty(AnnouncementOverlayItem point,
			int realtyArrayPosition) {
		int selectedIndex = Integer.MIN_VALUE;
		if (realtyArrayPosition == -1)
			return selectedIndex;

		if (mapMethods.getListGroupState() == 0) {
			selectedIndex = point
					.isContainsAnnouncement(ClassfiedManager
							.getFavourites(
									getActivity().getApplicationContext())
							.getClassfieds().getList()
							.get(realtyArrayPosition));
		} else {
			selectedIndex = point.isContainsAnnouncement(realtyArrayPosition);
		}
		return selectedIndex;
	}

	/**
	 * Previous and next in a balloon move the list selection to that announcement's array
	 * position.
	 */
	private RealtyBaloon.OnBaloonClickListener baloonClickListener = new RealtyBaloon.OnBaloonClickListener() {

		@Override
		public void onPreviousClick(Announcement announcement, int itemPositionInPoint) {
			mapMethods.checkItemOnList(announcement.getArrayPosition());
		}

		@Override
		public void onNextClick(Announcement announcement, int itemPositionInPoint) {
			mapMethods.checkItemOnList(announcement.getArrayPosition());
		}

		@Override
		public void onAnnouncementClick(final Announcement announcement, int itemPositionInPoint) {
			// Group state 1 opens the detail activity from the parent fragment at the
			// announcement's array position. State 0 finds the announcement by id in favourites
			// and opens it from this fragment at that favourites index. Other states, or an id not
			// in favourites, do nothing.
			if (mapMethods.getListGroupState() == 1) {
				MultiAnnouncementActivity.startActivity(
						MapFragment.this.getParentFragment(), mapMethods.getMobileAppTracker(),
						announcement.getArrayPosition(), mapMethods.getCurrentListDataType());
			} else if (mapMethods.getListGroupState() == 0) {
				// The favourites list is fetched again on each iteration; the first id match opens
				// the activity and returns.
				for (int index = 0; index < ClassfiedManager.getFavourites(
						getActivity().getApplicationContext()).getClassfieds()
						.getListSize(); index++) {
					Announcement favRealty = ClassfiedManager
							.getFavourites(
									getActivity().getApplicationContext())
							.getClassfieds().getList().get(index);

					if (favRealty.getId() == announcement.getId()) {
						MultiAnnouncementActivity.startActivity(
								MapFragment.this, index,
								mapMethods.getCurrentListDataType());
						return;
					}
				}
			}
		}
	};

	/**
	 * Highlights every marker that contains the list position and deselects the rest, while -1
	 * clears everything. For types 0, 2, 3 and 4, and for type 1 when the data actions ask for it,
	 * the map first zooms onto the point and then centers it 100 ms later. Otherwise the marker is
	 * checked in place.
	 */
	public void selectItem(final int realtyArrayPosition) {
		if (realtyArrayPosition != -1) {
			for (final AnnouncementOverlayItem item : getOverlayItems()) {
				final int selectedIndex = isPointContainsRealty(item,
						realtyArrayPosition);

				if (selectedIndex != Integer.MIN_VALUE) {
					int currentListDataType = mapMethods.getCurrentListDataType();
					if (currentListDataType == 0 || currentListDataType == 2
							|| currentListDataType == 3 || currentListDataType == 4
							|| (currentListDataType == 1 && mapMethods.getClassfiedDataActions()
									.isNeedToZoomOnPointAfterListClick())) {
						// The same point serves as both corners of the span.
						GeoPoint span = Utils.getViewPort(
								item.getGeoPoint(), item.getGeoPoint());
						map.getMapController().setZoomToSpan(
								span.getLat(), span.getLon());

						// As in setCoordinates, the 100 ms delay separates the zoom from the
						// centering, which converts geo points to screen points at whatever zoom
						// is current.
						mMapHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								yandexMapListener
								.setIsUserIteraction(false);
								// The item and its index are handed to the listener before the
								// move starts, alongside the callback that checks the item after
								// the move.
								yandexMapListener
								.setItemToSelectFinally(
										item,
										selectedIndex);
								moveToSpanCenter(item.getGeoPoint(),
										item.getGeoPoint(),
										new Runnable() {

											@Override
											public void run() {

												checkItemOnMap(
														item,
														selectedIndex);
											}
										}, false);
							}
						}, 100);
					} else
						checkItemOnMap(item, selectedIndex);

					// The priority is raised at once, even when the highlight itself is deferred
					// until after the move.
					item.setMaxPriority();
				} else {
					item.changeState(false,
							mapMethods.getListFragmentState() == 1);
					item.setMinPriority();
				}
			}
			// A single repaint after every item has been updated.
			map.getMapController().notifyRepaint();
		} else
			selectNothing();
	}

	private void selectNothing() {
		map.hideBaloon();
		for (AnnouncementOverlayItem item : getOverlayItems()) {
			item.changeState(false, mapMethods.getListFragmentState() == 1);
			item.setMinPriority();
		}
		map.getMapController().notifyRepaint();
	}

	private List<AnnouncementOverlayItem> getOverlayItems() {
		return announcementsOverlay.getOverlayItems();
	}

	/**
	 * A NullPointerException from changeState is logged and swallowed, so it does not propagate
	 * into the tap, list or map-event callers.
	 */
	private void checkItemOnMap(AnnouncementOverlayItem item,
			int annIndexInPoint) {
		try {
			item.changeState(true, mapMethods.getListFragmentState() == 1,
					annIndexInPoint);
		} catch (NullPointerException ex) {
			Log.e(getClass().getSimpleName(), "Something wrong ion check item...");
			ex.printStackTrace();
		}
	}

	public void notifyMapAboutListState(byte listFragmentState) {
		map.changeState(listFragmentState);

	}

	/**
	 * Does nothing while the map is blocked. When the custom-region flag is set, the query region
	 * becomes the visible area and search parameter -2 is removed. When the flag is clear, the
	 * region is kept and the flag is set again, so only the first load after setCoordinates or a
	 * real address search keeps the query's own region.
	 */
	private void prepareToLoadNewAnnouncements(GeoPoint sw, GeoPoint ne) {
		if (!map.isMapBlocked()) {
			// This also cancels any pending centering step or running zoom-to-fit loop, so those
			// cannot move the map after this reload begins.
			mMapHandler.removeCallbacksAndMessages(null);
			Log.d(MapFragment.class.getSimpleName(),
					"prepareToLoadNewAnnouncements");
			announcementsOverlay.clearOverlayItems();
			map.getMapController().notifyRepaint();
			GeoPoint center = map.getMapCenter();
			Log.d("MAP_CENTER", center.toString());
			OutputXML outputXML = mapMethods.getClassfieldManager()
					.getLastClassfiedData().getOutputXML();
			if (yandexMapListener.isNeedToSetCustomRegion()) {
				outputXML.setRegion(new CustomRegion(center, ne, sw,
						getActivity().getApplicationContext()));
				outputXML.removeSearchParameter(-2);
			} else
				yandexMapListener.setNeedToSetCustomRegion(true);
			mapMethods.startLoadingFromMap(outputXML);
		}
	}

	private void prepareToLoadNewAnnouncements() {
		// Index 0 is passed as sw and index 1 as ne, the same order RegionGetter logs as SW and
		// NE.
		GeoPoint[] viewPort = map.getViewPort();
		prepareToLoadNewAnnouncements(viewPort[0], viewPort[1]);
	}

	/**
	 * Zooms to the region's span, then after 100 ms clears the custom-region flag so the load that
	 * follows keeps this region. A real region with both corners is centered through
	 * moveToSpanCenter with loading on; otherwise the map is placed on region.getCenter() without
	 * the screen offset.
	 */
	public void setCoordinates(final Region region) {
		GeoPoint span = region.getSpan();
		map.getMapController().setZoomToSpan(span.getLat(), span.getLon());

		// Center the region once the new zoom has been applied
		mMapHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				yandexMapListener.setNeedToSetCustomRegion(false);
				if (region.isRealRegion() && region.getNorthEast() != null
						&& region.getSouthWest() != null)
					moveToSpanCenter(region.getSouthWest(),
							region.getNorthEast(), null, true);
				else {
					yandexMapListener
							.skipAllEventsAndStartLoadingAfterAll();
					map.getMapController().setPositionNoAnimationTo(
							region.getCenter());
				}
			}
		}, 100);
	}

	public void showSearchParams() {
		OutputXML outputXML = mapMethods.getClassfieldManager()
				.getLastClassfiedData().getOutputXML();
		// With no query, the previous text stays in place.
		if (outputXML != null)
			map.getSearchSettingsTextView().setText(
					outputXML.getAsString(getActivity()
							.getApplicationContext()));
	}

	/**
	 * Runs only while the view exists. It registers yandexMapListener with the map on every call,
	 * then either handles a stored simple-search result (type 1 only) or shows the list for
	 * listDataType.
	 */
	public void changeRealtyGroupState(ClassifiedListFragment listFragment, int listDataType) {
		if (getView() != null) {
			if (listDataType == 1)
				StatisticMethods.trackViewMapTimed(mapMethods
						.getClassfieldManager().getLastClassfiedData()
						.getOutputXML());
			mapMethods.hideErrorMessage();
			map.changeRealtyGroupState(listDataType);
			ClassfiedManager mng = mapMethods.getClassfieldManager();
			map.getMapController().addMapListener(yandexMapListener);

			if (listDataType == 1
					&& mng.getLastClassfiedData().isDataContainsKey(
							"DATA_GROUP_SIMPLE_SEARCH")) {
				Bundle classifiedData = mng.getLastClassfiedData().popData(
						"DATA_GROUP_SIMPLE_SEARCH");
				if (classifiedData != null) {
					Intent simpleSearchData = classifiedData
							.getParcelable("DATA_SIMPLE_SEARCH");
					int simpleSearchResultCode = classifiedData
							.getInt("DATA_SIMPLE_SEARCH_RESULT_CODE");
					// Search parameter -2 is dropped before acting on the result, the same step
					// prepareToLoadNewAnnouncements takes when it sets a custom region.
					mng.getLastClassfiedData()
							.getOutputXML()
							.removeSearchParameter(-2);
					// RESULT_OK moves to the returned address. RESULT_NO_DATA shows the no-result
					// message and then the current list. Any other result code does nothing
					// further.
					if (simpleSearchResultCode == Activity.RESULT_OK) {
						showAddressOnMap((Address) simpleSearchData
								.getParcelableExtra("ru.dorvania.irealtor.tablet.result_address"));
						map.hideBaloon();
					} else if (simpleSearchResultCode == MapSearchActivity.RESULT_NO_DATA) {
						String query = simpleSearchData.getStringExtra("ru.dorvania.irealtor.tablet.result_query");
						showNoSearchResult(query);
						showAndZoomOnClassifieds(listFragment, listDataType);
					}
				}
			} else {
				showAndZoomOnClassifieds(listFragment, listDataType);
				map.hideBaloon();
			}
		}
	}

	/**
	 * Picks the list for listDataType. Types 1 and 3 use the last query's announcements and, if
	 * the query has coordinates, zoom to its span and recenter on its corners 200 ms later. Type 4
	 * uses the same announcements without moving. Type 0 uses favourites unless a sync is running,
	 * leaving null, which just clears the map. Type 2 uses history, and any other value leaves
	 * null.
	 */
	private void showAndZoomOnClassifieds(ClassifiedListFragment listFragment, int listDataType) {
		Announcements classifieds = null;
		ClassfiedManager mng = mapMethods.getClassfieldManager();
		switch (listDataType) {
		case 3:
		case 1:
			OutputXML xml = mapMethods.getClassfieldManager().getLastClassfiedData().getOutputXML();
			if (xml != null && xml.isHasCoordinates()) {
				final Region region = xml.getRegion();
				GeoPoint span = region.getSpan();
				if (region.getSouthWest() != null
						&& region.getNorthEast() != null) {
					// The centering is delayed so the zoom set just below is applied first; the
					// zoom call is not delayed.
					mMapHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							moveToSpanCenter(region.getSouthWest(),
									region.getNorthEast(), null, false);
						}
					}, 200);
				}
				map.getMapController()
						.setZoomToSpan(span.getLat(), span.getLon());
			}
			classifieds = mng.getLastClassfiedData().getAnnouncements();
			break;
		case 4:
			classifieds = mng.getLastClassfiedData().getAnnouncements();
			break;
		case 0:
			if (!ClassfiedManager.getFavourites(
					getActivity().getApplicationContext()).isSynProcessRunning())
				classifieds = ClassfiedManager.getFavourites(
						getActivity().getApplicationContext()).getClassfieds();
			break;
		case 2:
			classifieds = ClassfiedManager.getHistory(
					getActivity().getApplicationContext()).getClassfieds();
			break;
		}

		// Only type 1 leaves the camera where the query region put it; every other type fits the
		// camera to the drawn points.
		boolean needToZoom;
		if (listDataType != 1)
			needToZoom = true;
		else
			needToZoom = false;

		// Outside type 4, a list longer than 25 shown with a list fragment draws that fragment's
		// current package range, and nothing at all when the first package is -1. Type 4 always
		// draws positions 0 to 24 of a long list.
		if (listDataType != 4) {
			if (classifieds != null
					&& classifieds.getListSize() > 25
					&& listFragment != null) {
				if (classifieds != null) {
					if (listFragment.getFirstClassifiedPackage() != -1) {
						showAnnouncements(classifieds,
								listFragment.getFirstClassifiedPackage(),
								listFragment.getLastClassifiedPackage(),
								needToZoom);
					}
				}
			} else {
				showAnnouncements(classifieds, needToZoom);
			}
		} else {
			if (classifieds != null
					&& classifieds.getListSize() > 25) {
				if (classifieds != null)
					showAnnouncements(classifieds, 0, 24, true);
			} else {
				showAnnouncements(classifieds, true);
			}
		}

	}

	/**
	 * The UI changes go through runOnUiThread, so they run on the main thread whichever thread
	 * calls this.
	 */
	public void onBeginLoading() {
		if (getView() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					map.getSearchSettingsTextView().setLoadingState(true);
					mapMethods.hideErrorMessage();
					map.hideBaloon();
				}
			});
		}
	}

	@Override
	public void onShowPanelClick() {
		// In two-fragment mode the list panel is switched to state 1; otherwise the announcements
		// are shown as a table.
		if (mapMethods.isTwoFragmentsMode())
			mapMethods
					.changeListFragmentState((byte) 1);
		else
			mapMethods.showClassfieldsAsTable();
	}

	@Override
	public void onFindMeClick() {

	}

	@Override
	public void onBlockMapClick() {
		// Only types 1 and 3 reload the visible area here; other types ignore the click.
		switch (mapMethods.getCurrentListDataType()) {
		case 1:
		case 3:
			prepareToLoadNewAnnouncements();
			break;
		default:
			break;
		}

	}

	@Override
	public void onAddSubscriptionClick() {
		OutputXML xml = mapMethods.getClassfieldManager()
				.getLastClassfiedData().getOutputXML();
		// Without a login, the query is placed in a Bundle and handed to the login dialog opened
		// with id 0. Otherwise the subscription dialog opens as a child fragment.
		if (!UserData.isLogged()) {
			Bundle subscribeData = new Bundle();
			subscribeData.putParcelable("xmlToSubscribe", xml);
			mapMethods.openLoginDialog(0,
					subscribeData);
		} else {
			AddSubscriptionDialog addSubscriptionDialog = AddSubscriptionDialog
					.getInstance(xml);
			addSubscriptionDialog.show(getChildFragmentManager(),
					"ADD_SUBSCRIPTION_DIALOG");
		}
	}

	/**
	 * One-shot hook fired after the next batch of markers has been drawn.
	 */
	public interface OnPointsPainted {
		public void onPointPainted();
	}

	/**
	 * Cleared right after it fires in MapPointGetter, so each registration runs at most once.
	 */
	private OnPointsPainted pointPaintCallback;

	private YandexMapListener yandexMapListener = new YandexMapListener() {

		@Override
		public void catchUserMapEvent(final MapEvent event) {
			Log.d("YANDEX_LISTENER",
					"YANDEX_LISTENER: " + event.getMsg());

			// View.post runs the handling on the UI thread after the current event has been
			// dispatched.
			map.post(new Runnable() {

				@Override
				public void run() {
					ClassfiedData data = mapMethods.getClassfieldManager()
							.getLastClassfiedData();
					map.checkAddSubscriptionVisibility(null, data,
							mapMethods.getCurrentListDataType());
					// Types 1 and 3 reload on event codes 9, 3 and 6, which are logged as SCALE,
					// SCROLL and ZOOM, and ignore other codes. Every other type answers any user
					// event by clearing both the map and the list selection.
					switch (mapMethods.getCurrentListDataType()) {
					case 1:
					case 3:
						switch (event.getMsg()) {
						case 9:
							Log.d("YANDEX_LISTENER",
									"YANDEX_LISTENER: SCALE");
							prepareToLoadNewAnnouncements();
							break;
						case 3:
							Log.d("YANDEX_LISTENER",
									"YANDEX_LISTENER: SCROLL");
							prepareToLoadNewAnnouncements();
							break;
						case 6:
							Log.d("YANDEX_LISTENER",
									"YANDEX_LISTENER: ZOOM");
							prepareToLoadNewAnnouncements();
							break;
						}
						break;
					default:
						mMapHandler.post(new Runnable() {

							@Override
							public void run() {
								selectItem(-1);
								mapMethods.checkItemOnList(-1);
							}
						});
					}

				}
			});
		}

		@Override
		public void catchDefaultMapEvent(MapEvent event,
				final AnnouncementOverlayItem item, final int position) {
			// Only event code 3 is acted on: the listener is acknowledged, and the given item is
			// highlighted at the given index.
			if (event.getMsg() == 3) {
				mMapHandler.post(new Runnable() {

					@Override
					public void run() {
						yandexMapListener.defaultEventIsatched();
						checkItemOnMap(item, position);
						map.getMapController().notifyRepaint();
					}
				});
			}
		}
	};

	public void startTryToGetRegion() {
		// execute() uses AsyncTask's default serial executor, unlike MapPointGetter, which runs on
		// the thread pool.
		regionGetter = new RegionGetter();
		regionGetter.execute();
	}

	/**
	 * Waits in the background until a usable viewport exists. Then, on the UI thread and only if
	 * the query has no region and restore did not forbid it, sets the visible area as a custom
	 * region and starts a load.
	 */
	private class RegionGetter extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			GeoPoint[] p = null;
			// Wait until the map reports a viewport other than its initial one
			do {
				// A continue in a do-while jumps to the condition, where p is still null, so the
				// loop retries until the map, its controller and its viewport all exist.
				if (map == null || map.getMapController() == null
						|| map.getMapController().getViewport() == null)
					continue;
				p = map.getViewPort();
			} while (p == null
					|| (p[0].getLat() == 85.0840590501087 && p[0].getLon() == 180.0));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Skipped when the restored flag is set or the query already has a region.
			if (!isNotNeedToCalculateGeo
					&& mapMethods.getClassfieldManager()
							.getLastClassfiedData().getOutputXML()
							.getRegion() == null) {
				GeoPoint[] viewPort = map.getViewPort();
				Log.d(getClass().getSimpleName(), "SW " + viewPort[0].toString());
				Log.d(getClass().getSimpleName(), "NE " + viewPort[1].toString());
				ClassfiedData data = mapMethods.getClassfieldManager()
						.getLastClassfiedData();
				map.checkAddSubscriptionVisibility(null, data,
						mapMethods.getCurrentListDataType());
				mapMethods
						.getClassfieldManager()
						.getLastClassfiedData()
						.getOutputXML()
						.setRegion(
								new CustomRegion(map.getMapCenter(), viewPort[1], viewPort[0],
										getActivity().getApplicationContext()));
				mapMethods.startLoadingFromMap(mapMethods
						.getClassfieldManager().getLastClassfiedData()
						.getOutputXML());
			}

		}

	}

	/**
	 * Groups announcements by coordinate off the UI thread and then draws one marker per
	 * coordinate. When calculateViewPort is set, it also computes the points' bounding box and
	 * queues a zoom-to-fit sequence.
	 */
	private class MapPointGetter extends
			AsyncTask<List<Announcement>, Void, Map<GeoPoint, List<Announcement>>> {

		/**
		 * calculateViewPort enables the bounding box and zoom-to-fit; isPointChange marks a window
		 * change, which keeps the open balloon.
		 */
		private final boolean calculateViewPort, isPointChange;
		/**
		 * Bounding box in degrees: left and right are longitudes, top and bottom are latitudes,
		 * with top the larger latitude; it is null unless calculateViewPort is set.
		 */
		private final RectF viewPort;

		public MapPointGetter(Announcements allClassfieds,
				boolean calculateViewPort, boolean isPointChange) {
			if (calculateViewPort)
				viewPort = new RectF();
			else
				viewPort = null;
			this.calculateViewPort = calculateViewPort;
			this.isPointChange = isPointChange;
		}

		@Override
		protected Map<GeoPoint, List<Announcement>> doInBackground(
				List<Announcement>... params) {
			// Only the first list argument is used.
			return getAnnouncementsGroupByGeoPoint(params[0]);
		}

		@Override
		protected void onPostExecute(final Map<GeoPoint, List<Announcement>> result) {
			super.onPostExecute(result);
			if (!isPointChange) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						map.hideBaloon();
					}
				});
			}
			// Markers are created on mMapHandler's thread, after the balloon is handled.
			mMapHandler.post(new Runnable() {

				@Override
				public void run() {
					showGroupedAnnouncemenments(result);
					map.getMapController().notifyRepaint();

					if (pointPaintCallback != null) {
						pointPaintCallback.onPointPainted();
						pointPaintCallback = null;
					}
				}
			});

		}

		/**
		 * Groups rely on GeoPoint equality, and the LinkedHashMap keeps groups in first-appearance
		 * order, which sets the marker order. When viewPort is non-null, the first announcement
		 * seeds all four bounds, so the list must not be empty.
		 */
		private Map<GeoPoint, List<Announcement>> getAnnouncementsGroupByGeoPoint(
				List<Announcement> list) {
			/* Define regions */
			if (viewPort != null) {
				viewPort.left = (float) list.get(0).getGeoPoint().getLon();
				viewPort.right = (float) list.get(0).getGeoPoint().getLon();
				viewPort.top = (float) list.get(0).getGeoPoint().getLat();
				viewPort.bottom = (float) list.get(0).getGeoPoint().getLat();
			}

			Map<GeoPoint, List<Announcement>> groupedRealty = new LinkedHashMap<GeoPoint, List<Announcement>>();

			for (Announcement ann : list) {
				List<Announcement> announcementsByGeoPoint = groupedRealty
						.get(ann.getGeoPoint());
				if (announcementsByGeoPoint == null) {
					announcementsByGeoPoint = new ArrayList<Announcement>();
					groupedRealty.put(ann.getGeoPoint(),
							announcementsByGeoPoint);
				}
				announcementsByGeoPoint.add(ann);
				if (calculateViewPort) {
					checkRealtyGeoPoint(ann.getGeoPoint());
				}
			}

			if (calculateViewPort) {
				// Example: points at (lat 55.7, lon 37.5) and (55.8, 37.6) give left 37.5, right
				// 37.6, top 55.8 and bottom 55.7, so sw = (55.7, 37.5) and ne = (55.8, 37.6).
				final GeoPoint sw = new GeoPoint(viewPort.bottom,
						viewPort.left), ne = new GeoPoint(viewPort.top,
						viewPort.right);
				final GeoPoint span = Utils.getViewPort(sw, ne);
				// This zoom call is posted to the UI thread, ahead of the delayed centering below.
				mMapHandler.post(new Runnable() {

					@Override
					public void run() {
						map.getMapController().setZoomToSpan(span.getLat(),
								span.getLon());
					}
				});
				// Once zoomed, center the points and zoom out until they all fit
				mMapHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Each pass converts both corners to screen points shifted by the margins.
						// It compares them with a rectangle as wide as the screen minus the list
						// panel width (no panel width is subtracted on a large portrait device)
						// and as tall as the map. If they do not fit, the zoom drops by 1 and the
						// check repeats after 60 ms; once they fit, the map is centered again.
						moveToSpanCenter(sw, ne, new Runnable() {

							@Override
							public void run() {
								int mapMarginX = getResources().getDimensionPixelSize(R.dimen.map_span_margin);
								int mapMarginY = getResources().getDimensionPixelSize(R.dimen.map_span_margin_top);

								ScreenPoint swSP = map.getMapController().getScreenPoint(sw);
								swSP.setX(swSP.getX() - mapMarginX);
								swSP.setY(swSP.getY() - mapMarginY);
								ScreenPoint neSP = map.getMapController().getScreenPoint(ne);
								neSP.setX(neSP.getX() - mapMarginX);
								neSP.setY(neSP.getY() - mapMarginY);

								int w = getResources().getDisplayMetrics().widthPixels
										- (!DeviceUtils.isLargePortrait(getActivity()
												.getApplicationContext()) ? getResources()
												.getDimensionPixelSize(R.dimen.listFragment_width)
												: 0);
								RectF real = new RectF(0, 0,
										w, map
												.getMapController().getHeight());
								RectF points = new RectF(swSP.getX(), neSP
										.getY(), neSP.getX(), swSP.getY());

								if (!real.contains(points)) {
									float currentZoom = map.getMapController().getZoomCurrent();
									Log.i(getClass().getSimpleName(), "Zoom need to be recalculated =( . New Zoom is " + currentZoom);
									map.getMapController().setZoomCurrent(currentZoom - 1);
									// Inside this anonymous Runnable, this refers to the fit check
									// itself, so only the check is reposted, not the first
									// centering. For example, at zoom 14 with a point past the
									// right edge, the next pass checks at 13.
									mMapHandler.postDelayed(this, 60);
								} else
									moveToSpanCenter(sw, ne, null, false);
							}
						}, false);
					}
				}, 100);
			}
			return groupedRealty;
		}

		/**
		 * Widens the box to include the point; each bound only moves outward.
		 */
		private void checkRealtyGeoPoint(GeoPoint point) {
			if (point.getLon() < viewPort.left) {
				viewPort.left = (float) point.getLon();
			}

			if (point.getLon() > viewPort.right) {
				viewPort.right = (float) point.getLon();
			}

			if (point.getLat() > viewPort.top) {
				viewPort.top = (float) point.getLat();
			}

			if (point.getLat() < viewPort.bottom) {
				viewPort.bottom = (float) point.getLat();
			}
		}

		private void showGroupedAnnouncemenments(
				final Map<GeoPoint, List<Announcement>> groups) {
			Iterator<GeoPoint> iter = groups.keySet().iterator();
			while (iter.hasNext()) {
				GeoPoint groupPoint = iter.next();
				newAnnouncementPoint(groupPoint, groups.get(groupPoint));
			}
			checkPoint();
		}

		/**
		 * Re-applies the list's selected index to the new markers. The first point containing it
		 * is checked and the scan stops; if no point contains it, the balloon is hidden.
		 */
		private void checkPoint() {
			boolean isPointChecked = false;
			for (AnnouncementOverlayItem item : getOverlayItems()) {
				int index = isPointContainsRealty(item,
						mapMethods.getListSelectedIndex());
				if (index != Integer.MIN_VALUE) {
					item.checkThisPoint(index);
					isPointChecked = true;
					break;
				}
			}
			if (!isPointChecked)
				map.hideBaloon();

		}
	}

	/**
	 * Set before a load; consumed by the next completed marker batch.
	 */
	public void setPointPaintCallback(OnPointsPainted pointPaintCallback) {
		this.pointPaintCallback = pointPaintCallback;
	}

	/**
	 * Does nothing before onCreateView has inflated the map.
	 */
	public void unblockMap() {
		if (map != null)
			map.unblockMap();
	}

	public void clearMap() {
		// Removes all markers but leaves the camera and the listener state untouched.
		if (map != null) {
			announcementsOverlay.clearOverlayItems();
			map.getMapController().notifyRepaint();
		}
	}
}
