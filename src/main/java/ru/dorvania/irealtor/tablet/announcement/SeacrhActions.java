/*
 * Supplies browsing actions for search results. Announcements come from the last classified data
 * held by the activity's manager. Every viewed announcement is added to history, and each view is
 * reported to the MobileAppTracker through StatisticMethods. The favourite callbacks do nothing.
 */
package ru.dorvania.irealtor.tablet.announcement;

import android.content.Context;

import com.mobileapptracker.MobileAppTracker;

import ru.dorvania.irealtor.tablet.announcement.activity.BaseAnnounceActivity;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

public class SeacrhActions extends BaseSeacrhActions {

    public SeacrhActions(BaseAnnounceActivity activity) {
        super(activity);
    }

    @Override
    public Announcement getAnnouncememnt(int pos) {
        return announcementActivity.getClassfieldManager().getLastClassfiedData().getAnnouncement(pos);
    }

    @Override
    public Announcements getAnnouncements() {
        return announcementActivity.getClassfieldManager().getLastClassfiedData().getAnnouncements();
    }

    @Override
    public boolean addNewToHistory() {
        // True makes FoundedAnnounceActivity start the history service for the announcement opened
        // first and after each move.
        return true;
    }

    @Override
    public void trackViewClassified(Context context, Announcement classified, MobileAppTracker mat) {
        // Only the tracker is passed on; context and the announcement are not used here.
        StatisticMethods.trackViewClassified(mat);
    }

    @Override
    public void onAddFavourite(Announcement announcement) {

    }

    @Override
    public void onRemovaFavourite(Announcement announcement) {

    }
}
