/*
 * AnnouncementActions for browsing favourites. Announcements are read by position from
 * ClassfiedManager's favourites store on the application context. Every item counts as a favourite
 * and nothing goes into history. View tracking reports the current size of the favourites list.
 */
package ru.dorvania.irealtor.tablet.announcement;

import android.content.Context;

import com.mobileapptracker.MobileAppTracker;

import ru.dorvania.irealtor.tablet.announcement.activity.BaseAnnounceActivity;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

public class FavouriteActions implements AnnouncementActions{
	protected final BaseAnnounceActivity announcementActivity;

	public FavouriteActions(BaseAnnounceActivity announcementActivity) {
		this.announcementActivity = announcementActivity;
	}

	@Override
	public boolean isFavouriteAnnouncements() {
		// Every item in this list is a favourite, so no per-item check is made.
		return true;
	}

	@Override
	public boolean addNewToHistory() {
		return false;
	}

	@Override
	public Announcement getAnnouncememnt(int position) {
		return ClassfiedManager.getFavourites(announcementActivity.getApplicationContext()).get(position);
	}

	@Override
	public Announcements getAnnouncements() {
		return ClassfiedManager.getFavourites(announcementActivity.getApplicationContext()).getClassfieds();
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
		// The favourites total is sent with the viewed item; for example, 5 saved items sends a
		// count of 5.
		int totalFavouritesCount = ClassfiedManager.getFavourites(ctx).getCount();
		StatisticMethods.trackViewClassifiedsFavorites(ctx, mat, classified, totalFavouritesCount);
	}
	
}
