/*
 * Collects the mail folders listed in a "/Root/Types/Item" response and orders them for display.
 * The SAX parser drives it: each Item start tag appends a MessageFolder built from its attributes,
 * and the closing Types tag sorts the list into a fixed order. The list stays null until the first
 * Item arrives, so callers should use getListSize or null-check getList.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Виды папок в почте.
 *
 * response
 * <Root>
 *  <Types>
 *  	<Item Name="incoming" Count="0" />
 *  </Types>
 * </Root>
 *
 */
public class MessageFolders extends BaseEntity implements EntityListMethods<MessageFolder> {

	public static final Parcelable.Creator<MessageFolders> CREATOR = new Parcelable.Creator<MessageFolders>() {

		public MessageFolders createFromParcel(Parcel in) {
			return new MessageFolders(in);
		}

		public MessageFolders[] newArray(int size) {
			return new MessageFolders[size];
		}
	};


	private List<MessageFolder> mFolders;


	public MessageFolders() {}

	/**
	 * Reads the presence flag written by writeToParcel; with 0 the list stays null rather than
	 * empty.
	 */
	public MessageFolders(Parcel in) {
		super(in);
		if (in.readInt() == 1)
			mFolders = in.createTypedArrayList(MessageFolder.CREATOR);
	}


	@Override
	public List<MessageFolder> getList() {
		return mFolders;
	}

	@Override
	public void setList(List<MessageFolder> list) {
		mFolders = list;
	}

	@Override
	public int getListSize() {
		return mFolders != null ? mFolders.size() : 0;
	}
	
	/**
	 * Fixed display rank: incoming 0, unread 1, marked 2, sent 3, deleted 4, and 5 for any other
	 * name.
	 */
	private int getFolderPosition(String folderName) {
		return folderName.equals(MessageFolder.TYPE_INCOMING) ? 0 :
			folderName.equals(MessageFolder.TYPE_UNREAD) ? 1 :
				folderName.equals(MessageFolder.TYPE_MARKED) ? 2 :
					folderName.equals(MessageFolder.TYPE_SENT) ? 3 :
						folderName.equals(MessageFolder.TYPE_DELETED) ? 4 : 5;
	}

	/**
	 * Linear scan that returns the first folder whose name equals folderName, or null when none
	 * match or nothing has been parsed yet.
	 */
	public MessageFolder findFolderByName(String folderName) {
        if (mFolders != null) {
            for(MessageFolder folder : mFolders) {
                if (folder.getName().equals(folderName)) {
                    return folder;
                }
            }
        }

        return null;
    }


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mFolders != null ? 1 : 0);
		if (mFolders != null)
			dest.writeTypedList(mFolders);
	}

	@Override
	public void parseStartElement(String namespaceURI, String localName, String qName,
			Attributes attributes, String buffer, String fullPath) {

		if (fullPath.equalsIgnoreCase("/Root/Types/Item")) {
			if (mFolders == null)
				mFolders = new ArrayList<MessageFolder>();
			MessageFolder folder = new MessageFolder(attributes);
			mFolders.add(folder);
		}
	}

	@Override
	public void parseEndElement(String namespace, String localName, String qName,
			String buffer, String fullPath) {
		if (fullPath.equals("/Root/Types") && mFolders != null) {
			// Collections.sort is stable, so folders of equal rank keep their arrival order; for
			// example sent, incoming, foo becomes incoming, sent, foo. Ranks lie in 0..5, so the
			// subtraction cannot overflow.
			Collections.sort(mFolders, new Comparator<MessageFolder>() {

				@Override
				public int compare(MessageFolder lhs, MessageFolder rhs) {
					int lPosition = getFolderPosition(lhs.getName());
					int rPosition = getFolderPosition(rhs.getName());
					return lPosition - rPosition;
				}
			});
		}
	}

}
