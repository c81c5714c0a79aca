/*
 * Partial AnnouncementActions that keeps the owning activity and reads favourite state from that
 * activity's current announcement, leaving every other action to subclasses.
 */
package ru.dorvania.irealtor.tablet.announcement;

import ru.dorvania.irealtor.tablet.announcement.activity.BaseAnnounceActivity;

public abstract class BaseSeacrhActions implements AnnouncementActions{
	protected final BaseAnnounceActivity announcementActivity;

	public BaseSeacrhActions(BaseAnnounceActivity announcementActivity) {
		this.announcementActivity = announcementActivity;
	}

	@Override
	public boolean isFavouriteAnnouncements() {
		return announcementActivity.getCurrentAnnouncement().isInFavourites();
	}
}
