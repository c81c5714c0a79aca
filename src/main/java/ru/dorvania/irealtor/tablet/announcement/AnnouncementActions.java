/*
 * Strategy that changes how the announcement screen behaves with the list it was opened from:
 * where announcements come from, whether views go into history, favourite add and remove hooks and
 * view tracking.
 */
package ru.dorvania.irealtor.tablet.announcement;

import android.content.Context;

import com.mobileapptracker.MobileAppTracker;

import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;

public interface AnnouncementActions {
	
	public boolean isFavouriteAnnouncements();
	
	public boolean addNewToHistory();
	
	public Announcement getAnnouncememnt(int position);
	
	public Announcements getAnnouncements();
	
	public void onAddFavourite(Announcement ann);
	
	public void onRemovaFavourite(Announcement ann);
	
	public void trackViewClassified(Context ctx, Announcement classified, MobileAppTracker mat);
}
