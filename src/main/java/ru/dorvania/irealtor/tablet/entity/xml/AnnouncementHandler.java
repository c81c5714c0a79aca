/*
 * Builds an Announcements result from a SAX response. Each /response/announcement element becomes
 * one Announcement, and the elements nested inside it are delegated to that object, while
 * pageCount, totalItems and selectedItems found outside any announcement fill the paging fields.
 * The base handler keeps path and valueBuilder current for doOnStart and doOnEnd. startDocument
 * must run before any element so that announcements exists. Positions continue from the count
 * already loaded, so a later page numbers its items after the earlier ones.
 */
package ru.dorvania.irealtor.tablet.entity.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;

public class AnnouncementHandler extends IrealtorSaxHandler<Announcements> {

	private Announcements announcements;
	private List<Announcement> announcementsList;
	/**
	 * Size of the list passed in, used as the starting offset for positions; zero when no earlier
	 * list was given.
	 */
	private final int allLoadedAnnouncementCount;
	private Announcement currentAnnouncement;

	public AnnouncementHandler(Announcements currentLoadedAnnouncements) {
		if (currentLoadedAnnouncements != null) {
			allLoadedAnnouncementCount = currentLoadedAnnouncements.getListSize();
		} else {
			allLoadedAnnouncementCount = 0;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		announcements = new Announcements();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// If no announcement element was seen, the list was never created and null is stored.
		announcements.setList(announcementsList);
	}

	@Override
	public Announcements getData() {
		return announcements;
	}

	@Override
	protected void doOnStart(String uri, String localName, String qName,
			Attributes attributes) {
		if (currentAnnouncement == null) {
			if (path.toString().equalsIgnoreCase("/response/announcement")) {
				if (announcementsList == null) {
					announcementsList = new ArrayList<Announcement>();
				}
				currentAnnouncement = new Announcement(attributes);
			}
		} else {
			currentAnnouncement.parseStartElement(uri, localName, qName, attributes, valueBuilder.toString().trim(), path.toString());
		}
	}

	@Override
	protected void doOnEnd(String uri, String localName, String qName) {
		if (currentAnnouncement != null) {
			if (path.toString().equalsIgnoreCase("/response/announcement")) {
				// Example: with 20 announcements loaded earlier and 3 parsed so far in this
				// document, this one gets position 23.
				final int nextAnnouncementPosition = allLoadedAnnouncementCount + announcementsList.size();
				currentAnnouncement.setArrayPosition(nextAnnouncementPosition);
				announcementsList.add(currentAnnouncement);
				currentAnnouncement.onParseFinished();
				currentAnnouncement = null;
			} else {
				currentAnnouncement.parseEndElement(uri, localName, qName, valueBuilder.toString().trim(), path.toString());
			}
		} else {
			// paging info outside of announcements
			if (qName.equalsIgnoreCase("pageCount")) {
				// A paging value that is not an integer becomes 0 through parseInt instead of
				// failing the parse.
				announcements.setPageCount(parseInt(valueBuilder.toString()));
			} else if (qName.equalsIgnoreCase("totalItems")) {
				announcements.setTotalItems(parseInt(valueBuilder.toString()));
			} else if (qName.equalsIgnoreCase("selectedItems")) {
				announcements.setSelectedItems(parseInt(valueBuilder.toString()));
			}
		}
	}

	private int parseInt(String value) {
		int i = 0;
		try {
			i = Integer.valueOf(value.trim());
		} catch (Exception ex) {
		}
		return i;
	}

}
