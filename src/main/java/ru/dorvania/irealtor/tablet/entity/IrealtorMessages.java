/*
 * Page of messages parsed from the response XML. Each opening message element appends a new
 * IrealtorMessage, and every deeper element goes to the most recently added one, so elements must
 * arrive in document order. Page count and total item count are taken from their own response
 * elements.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class IrealtorMessages extends EntityList<IrealtorMessage> {

	public IrealtorMessages() {
		super();
	}

	protected IrealtorMessages(Parcel in) {
		super(in);
	}
	
	@Override
	protected void restoreItems(Parcel in) {
	}

	/**
	 * Linear scan that returns the first message whose id equals the given one, or null when no
	 * list is set or nothing matches.
	 */
	public IrealtorMessage findMessageById(String id) {
		if (getItems() != null) {
			for (IrealtorMessage message : getItems()) {
				if (message.getId().equals(id)) {
					return message;
				}
			}
		}
		return null;

	}

	@Override
	public void parseStartElement(String uri, String localName, String qName,
			Attributes attributes, String value, String path) {
		if (path.equals("/response/messages/message")) {
			if (items == null) {
				items = new ArrayList<>();
			}
			items.add(new IrealtorMessage(attributes));
		} else if (path.contains("/response/messages/message")) {
			getLastAddedItem().parseStartElement(uri, localName, qName,
					attributes, value, path);
		}
	}

	@Override
	public void parseEndElement(String uri, String localName, String qName,
			String value, String path) {
		// The contains test runs first, so the closing message element itself also reaches the
		// last message. A null pageCount or totalItems value leaves that field unchanged.
		if (path.contains("/response/messages/message")) {
			getLastAddedItem().parseEndElement(uri, localName, qName,
					value, path);
		} else if (path.equals("/response/pageCount")) {
			setPageCount(value);
		} else if (path.equals("/response/totalItems")) {
			setTotalItems(value);
		}

	}

	public static final Parcelable.Creator<IrealtorMessages> CREATOR = new Parcelable.Creator<IrealtorMessages>() {

		@Override
		public IrealtorMessages createFromParcel(Parcel source) {
			return new IrealtorMessages(source);
		}

		@Override
		public IrealtorMessages[] newArray(int size) {
			return new IrealtorMessages[size];
		}
	};
}
