/*
 * Contract the host activity fulfils for the announcement fragments, which cast their activity to
 * it on attach, to read the shown announcement, its position and display flags, and to switch the
 * info panel.
 */
package ru.dorvania.irealtor.tablet.announcement;

import ru.dorvania.irealtor.tablet.entity.Announcement;

public interface AnnounceProvider {
	public Announcement getCurrentAnnouncement();

	public int getCurrentAnnouncementPosition();

	public boolean isFavouriteAnnouncements();

	public boolean showAnnouncementStatus();
	
	public void setInfoFragment(String TAG);
	
	public int getImagePosition();
	
	public boolean isPSBbuttonVisible();
	
	public boolean isMyAnnouncements();
}
