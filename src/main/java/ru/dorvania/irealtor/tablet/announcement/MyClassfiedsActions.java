/*
 * Supplies browsing actions for the user's own listings. Announcements come from the last
 * classified data held by the activity's manager. Viewed items are not added to history, and the
 * view-tracking and favourite callbacks do nothing.
 */
package ru.dorvania.irealtor.tablet.announcement;

import android.content.Context;

import com.mobileapptracker.MobileAppTracker;

import ru.dorvania.irealtor.tablet.announcement.activity.BaseAnnounceActivity;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;

public class MyClassfiedsActions extends BaseSeacrhActions {

    public MyClassfiedsActions(BaseAnnounceActivity activity) {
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
        // False makes FoundedAnnounceActivity skip the history service call, both on opening and
        // after each move.
        return false;
    }

    @Override
    public void trackViewClassified(Context context, Announcement classified, MobileAppTracker mat) {

    }

    @Override
    public void onAddFavourite(Announcement announcement) {

    }

    @Override
    public void onRemovaFavourite(Announcement announcement) {

    }
}
