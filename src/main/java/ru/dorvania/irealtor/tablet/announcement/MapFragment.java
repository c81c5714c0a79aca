/*
 * Shows the current announcement's location as one green marker on a map and centres the map on it
 * without animation. The host activity must implement AnnounceProvider. It is captured in
 * onAttach. onCreateView builds the map and the marker overlay, then onActivityCreated reads the
 * current announcement's point from the provider and passes it to setPoint.
 */
package ru.dorvania.irealtor.tablet.announcement;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dorvania.irealtor.R;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MapFragment extends Fragment {

    public static final String TAB_TAG = "CLASSIFIED_MAP_FRAGMENT";
    public static final String COORDINATE_ARG = "coordinates";

    private MapView map;
    private Overlay point;
    private AnnounceProvider provider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout's root is the map view itself, so it is cast directly.
        View root = inflater.inflate(R.layout.fragment_announcement_map, null);
        map = (MapView) root;

        // Auto-scroll to the device location is switched off, so the map stays where setPoint
        // centres it.
        map.getMapController()
                .getOverlayManager()
                .getMyLocation()
                .setAutoScroll(false);

        // A single overlay, kept in a field, holds the marker; setPoint empties and refills it.
        point = new Overlay(map.getMapController());
        map.getMapController()
                .getOverlayManager()
                .addOverlay(point);

        return map;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setPoint(provider.getCurrentAnnouncement().getGeoPoint());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement AnnounceProvider.
        this.provider = (AnnounceProvider) activity;
    }

    /**
     * Replaces any earlier marker with one at the given point and jumps there. It needs
     * onCreateView to have run, since the map and overlay are set there.
     */
    public void setPoint(GeoPoint point) {
        this.point.clearOverlayItems();
        MapController controller = map.getMapController();
        this.point.addOverlayItem(new OverlayItem(point, getResources().getDrawable(R.drawable.map_realty_point_green)));
        controller.setPositionNoAnimationTo(point);
    }
}
