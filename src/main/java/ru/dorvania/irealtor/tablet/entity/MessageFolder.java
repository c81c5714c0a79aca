/*
 * Models one mail folder by its server identifier and message count, filled from the XML
 * attributes "Name" and "Count" or restored from a Parcel. The identifier is matched against the
 * five TYPE_ constants to pick a localized title and an icon resource, and it alone decides
 * equality. The SAX parse callbacks do nothing, so all data arrives through the attribute
 * constructor or the setters.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.Attributes;

import ru.dorvania.irealtor.R;

public class MessageFolder extends BaseEntity {

	// Значения папок и запросы папок
    public static final String TYPE_INCOMING    = "incoming";
    public static final String TYPE_SENT        = "sent";
    public static final String TYPE_DELETED     = "deleted";
    public static final String TYPE_UNREAD      = "unread";
    public static final String TYPE_MARKED      = "marked";

	/**
	 * Rebuilds a folder through the Parcel constructor, which reads the fields in the order
	 * writeToParcel writes them.
	 */
	public static final Parcelable.Creator<MessageFolder> CREATOR = new Parcelable.Creator<MessageFolder>() {

		public MessageFolder createFromParcel(Parcel in) {
			return new MessageFolder(in);
		}

		public MessageFolder[] newArray(int size) {
			return new MessageFolder[size];
		}
	};


	private String name;	// Идентификатор папки
	private int count;		// Количество сообщений


    public MessageFolder() {}

	/**
	 * Count is optional: a missing attribute leaves it at 0, while a non-numeric value makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public MessageFolder(Attributes attrs) {
		setName(attrs.getValue("Name"));
		setCount(attrs.getValue("Count"));
	}

	protected MessageFolder(Parcel in) {
		super(in);
		name = in.readString();
		count = in.readInt();
	}


	public String getName() {
		return name;
	}


	/**
	 * Returns null for a name outside the five known types, and the name must be non-null because
	 * equals is called on it. For example, "sent" yields the fragment_messages_sent string.
	 */
	public String getLocalisedName(Context context) {
		Resources res = context.getResources();
		return getName().equals(MessageFolder.TYPE_INCOMING) ? res.getString(R.string.fragment_messages_incoming) :
				getName().equals(MessageFolder.TYPE_SENT) ? res.getString(R.string.fragment_messages_sent) :
						getName().equals(MessageFolder.TYPE_DELETED) ? res.getString(R.string.fragment_messages_deleted) :
								getName().equals(MessageFolder.TYPE_UNREAD) ? res.getString(R.string.fragment_messages_unreaded) :
										getName().equals(MessageFolder.TYPE_MARKED) ? res.getString(R.string.fragment_messages_checked) : null;
	}

    /**
     * Works like getLocalisedName but yields a drawable id, with 0 for an unknown name; the name
     * must be non-null here too.
     */
    public int getIconRes() {
        return getName().equals(MessageFolder.TYPE_INCOMING) ? R.drawable.message_folder_incoming_icon :
                getName().equals(MessageFolder.TYPE_SENT) ? R.drawable.message_folder_sent_icon :
                        getName().equals(MessageFolder.TYPE_DELETED) ? R.drawable.message_folder_deleted_icon :
                                getName().equals(MessageFolder.TYPE_UNREAD) ? R.drawable.message_folder_unread_icon :
                                        getName().equals(MessageFolder.TYPE_MARKED) ? R.drawable.message_folder_marked_icon : 0;
    }

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	private void setCount(String count) {
		if (count != null)
			this.count = Integer.parseInt(count);
	}


	@Override
	public String toString() {
		return getName();
	}


	@Override
	public boolean equals(Object o) {
		// Two folders are equal when their names match, whatever their counts.
		if (o instanceof MessageFolder)
			return getName().equals(((MessageFolder)o).getName());
		else
			return super.equals(o);
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Name then count; the Parcel constructor reads them back in this same order, so the two
		// must change together.
		dest.writeString(name);
		dest.writeInt(count);
	}

	@Override
	public void parseStartElement(String namespaceURI, String localName, String qName,
			Attributes attributes, String buffer, String fullPath) {

	}

	@Override
	public void parseEndElement(String namespace, String localName, String qName,
			String buffer, String fullPath) {

	}
}
