/*
 * AnnouncementActions for browsing viewing history. Items come by position from ClassfiedManager's
 * history store on the application context. Favourite state follows the activity's current
 * announcement. Views are not added to history again, and the favourite hooks and view tracking do
 * nothing.
 */
package ru.dorvania.irealtor.tablet.announcement;

import android.content.Context;

import com.mobileapptracker.MobileAppTracker;

import ru.dorvania.irealtor.tablet.announcement.activity.BaseAnnounceActivity;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;

public class HistoryActions implements AnnouncementActions {
	protected final BaseAnnounceActivity announcementActivity;

	public HistoryActions(BaseAnnounceActivity announcementActivity) {
		this.announcementActivity = announcementActivity;
	}

	@Override
	public boolean isFavouriteAnnouncements() {
		return announcementActivity.getCurrentAnnouncement().isInFavourites();
	}

	@Override
	public boolean addNewToHistory() {
		// Returns false so that viewing an item from the history list does not add it to history
		// again.
		return false;
	}

	@Override
	public Announcement getAnnouncememnt(int position) {
		return ClassfiedManager.getHistory(announcementActivity.getApplicationContext()).get(position);
	}

	@Override
	public Announcements getAnnouncements() {
		return ClassfiedManager.getHistory(announcementActivity.getApplicationContext()).getClassfieds();
	}

	@Override
	public void onAddFavourite(Announcement ann) {
		
	}

	@Override
	public void onRemovaFavourite(Announcement ann) {
		
	}

	@Override
	public void trackViewClassified(Context ctx, Announcement classified,
			MobileAppTracker mat) {
		
	}
}
