/*
 * Accumulates pages of announcements through update, which appends each list and replaces the
 * counts. It also holds keyed bundles that one caller stores with addData and another takes out
 * once with popData.
 */
package ru.dorvania.irealtor.tablet.singletones;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;

/**
 * Data of one classified list: its kind, the query, the loaded announcements (null while nothing
 * is loaded) and extra data stored under a key until it is popped.
 */
public class ClassfiedData {

	private final ClassfiedDataType type;
	private OutputXML outputXML;
	private Announcements announcements;
	/**
	 * One bundle per key; addData with an existing key replaces the earlier bundle.
	 */
	private final Map<String, Bundle> data = new HashMap<String, Bundle>();

	public ClassfiedData(ClassfiedDataType type) {
		this.type = type;
	}

	public ClassfiedDataType getType() {
		return type;
	}

	/**
	 * @return the query, null before the first search
	 */
	public OutputXML getOutputXML() {
		return outputXML;
	}

	public void setOutputXML(OutputXML outputXML) {
		this.outputXML = outputXML;
	}

	/**
	 * @return the loaded announcements, null when nothing is loaded
	 */
	public Announcements getAnnouncements() {
		return announcements;
	}

	public void setAnnouncements(Announcements announcements) {
		this.announcements = announcements;
	}

	public void clearAnnouncements() {
		announcements = null;
	}

	public Announcement getAnnouncement(int position) {
		// Precondition: announcements are loaded. With nothing loaded this throws
		// NullPointerException, and a position outside the list throws IndexOutOfBoundsException.
		return announcements.getList().get(position);
	}

	/**
	 * Appends the next page to the loaded announcements and takes its page and item counts.
	 */
	public void update(Announcements nextPage) {
		if (announcements == null || announcements.getList() == null) {
			// With nothing loaded, the page itself becomes the loaded list, so later pages are
			// appended to nextPage's own list object.
			announcements = nextPage;
		} else {
			// A page without a list still updates the counts.
			if (nextPage.getList() != null)
				announcements.getList().addAll(nextPage.getList());
			// The counts are replaced by the latest page's values and not summed, while the list
			// grows: two pages of 20 leave 40 items in the list and the second page's counts.
			announcements.setPageCount(nextPage.getPageCount());
			announcements.setTotalItems(nextPage.getTotalItems());
			announcements.setSelectedItems(nextPage.getSelectedItems());
		}
	}

	public void addData(String key, Bundle value) {
		data.put(key, value);
	}

	public boolean isDataContainsKey(String key) {
		return data.containsKey(key);
	}

	/**
	 * Returns the data stored under the key and removes it.
	 */
	public Bundle popData(String key) {
		// Null when nothing is stored under the key, so a second pop of the same key returns null.
		return data.remove(key);
	}

	/**
	 * Packs the result of the map address search for addData.
	 */
	public static Bundle getDataForSimpleSearch(int resultCode, Intent data) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("DATA_SIMPLE_SEARCH", data);
		bundle.putInt("DATA_SIMPLE_SEARCH_RESULT_CODE", resultCode);
		return bundle;
	}
}
