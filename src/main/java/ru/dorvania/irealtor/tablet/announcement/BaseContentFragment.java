/*
 * Base for announcement detail tabs that binds to the host as an AnnounceProvider on attach and
 * keeps the current announcement.
 */
package ru.dorvania.irealtor.tablet.announcement;

import android.app.Activity;
import android.support.v4.app.Fragment;

import ru.dorvania.irealtor.tablet.entity.Announcement;

public abstract class BaseContentFragment extends Fragment {
	protected Announcement currentAnnouncement;
	protected AnnounceProvider provider;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		provider = (AnnounceProvider) activity;
	}

	public void setAnnouncement(Announcement ann) {
		currentAnnouncement = ann;
		// Before the view exists the announcement is only stored, so subclasses must apply it
		// themselves once the view is created.
		if (getView() != null) {
			onClassifiedUpdate(ann);
		}
	}

	public Announcement getCurrentAnnouncement() {
		return currentAnnouncement;
	}

	protected abstract void onClassifiedUpdate(Announcement ann);

}
