/*
 * Holds one user message, optionally linked to a classified, and is built in two stages. The
 * attribute constructor takes the id, date and flags from the opening message element. Then
 * parseStartElement and parseEndElement fill in sender, title and text from nested elements and
 * hand the announcement subtree to an Announcement. It round-trips through a Parcel, including two
 * flags that track whether a mark or mark-as-read request is in progress.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.xml.sax.Attributes;

import ru.dorvania.irealtor.tablet.utils.Utils;

public class IrealtorMessage extends BaseEntity {

	private String mId;
	private Date mDate;
	private boolean mIsReaded = false;
	private boolean mIsMarked = false;
	private String mTitle;
	private String mText;
	private String mSenderId;
	private String mSenderName;
	private Announcement mClassified;
	
	//type: none, markInProcess, markAsReadInProcess
	private boolean isMarkInProcess = false;
	private boolean isMarkAsReadedInProcess = false;

	public IrealtorMessage() {
	}

	/**
	 * A missing read or marked attribute leaves its flag false; only the exact value "1" sets a
	 * flag true.
	 */
	public IrealtorMessage(Attributes attrs) {
		setId(attrs.getValue("id"));
		setDate(attrs.getValue("saveDate"));
		setIsReaded(attrs.getValue("isread"));
		setIsMarked(attrs.getValue("ismarked"));
	}

	/**
	 * Fields are read in the same order writeToParcel writes them. Booleans arrive as ints where 1
	 * means true, and the classified is read only when the flag written before it is 1.
	 */
	public IrealtorMessage(Parcel in) {
		super(in);
		mId = in.readString();
		mDate = (Date) in.readSerializable();
		mIsReaded = in.readInt() == 1 ? true : false;
		mIsMarked = in.readInt() == 1 ? true : false;
		mTitle = in.readString();
		mText = in.readString();
		mSenderId = in.readString();
		mSenderName = in.readString();
		boolean isMessageHasClassified = in.readInt() == 1 ? true : false;
		if (isMessageHasClassified) {
			mClassified = in.readParcelable(Announcement.class.getClassLoader());
		}
		isMarkInProcess = in.readInt() == 1 ? true : false;
		isMarkAsReadedInProcess = in.readInt() == 1 ? true : false;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public Date getDate() {
		return mDate;
	}

	public void setDate(String date) {
		mDate = Utils.string2date(date);
	}

	public boolean isReaded() {
		return mIsReaded;
	}

	public void setIsReaded(boolean isReaded) {
		mIsReaded = isReaded;
	}

	private void setIsReaded(String isReadedString) {
		mIsReaded = isReadedString != null && isReadedString.equals("1");
	}

	public boolean isMarked() {
		return mIsMarked;
	}

	public void setIsMarked(boolean isMarked) {
		mIsMarked = isMarked;
	}

	private void setIsMarked(String isMarkedString) {
		mIsMarked = isMarkedString != null && isMarkedString.equals("1");
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public String getSenderId() {
		return mSenderId;
	}

	public void setSenderId(String senderId) {
		mSenderId = senderId;
	}

	public String getSenderName() {
		return mSenderName;
	}

	public void setSenderName(String senderName) {
		mSenderName = senderName;
	}

	public Announcement getClassified() {
		return mClassified;
	}

	public void setClassified(Announcement classified) {
		mClassified = classified;
	}

	public boolean isContainsClassified() {
		return mClassified != null;
	}

	public Date getMessageDate() {
		return mDate;
	}
	
	public boolean isMarkInProcess() {
		return isMarkInProcess;
	}

	public void setMarkInProcess(boolean isMarkInProcess) {
		this.isMarkInProcess = isMarkInProcess;
	}

	public boolean isMarkAsReadedInProcess() {
		return isMarkAsReadedInProcess;
	}

	public void setMarkAsReadedInProcess(boolean isMarkAsReadedInProcess) {
		this.isMarkAsReadedInProcess = isMarkAsReadedInProcess;
	}

	/**
	 * Builds the text to share: the message text, then, when a classified is attached, a blank
	 * line and the classified's site URL.
	 */
	public String getShareText() {
		StringBuilder builder = new StringBuilder();
		builder.append(mText);
		if (mClassified != null) {
			builder.append('\n').append('\n').append(mClassified.getSiteURL());
		}
		return builder.toString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeSerializable(mDate);
		dest.writeInt(mIsReaded ? 1 : 0);
		dest.writeInt(mIsMarked ? 1 : 0);
		dest.writeString(mTitle);
		dest.writeString(mText);

		dest.writeString(mSenderId);
		dest.writeString(mSenderName);
		// Writes a presence flag before the optional classified so the Parcel constructor knows
		// whether to read one.
		dest.writeInt(mClassified != null ? 1 : 0);
		if (mClassified != null) {
			dest.writeParcelable(mClassified, flags);
		}
		dest.writeInt(isMarkInProcess ? 1 : 0);
		dest.writeInt(isMarkAsReadedInProcess ? 1 : 0 );
	}

	public static final Parcelable.Creator<IrealtorMessage> CREATOR = new Parcelable.Creator<IrealtorMessage>() {

		@Override
		public IrealtorMessage createFromParcel(Parcel source) {
			return new IrealtorMessage(source);
		}

		@Override
		public IrealtorMessage[] newArray(int size) {
			return new IrealtorMessage[size];
		}
	};

	@Override
	public void parseStartElement(String uri, String localName, String qName,
			Attributes attributes, String value, String path) {
		// Paths are compared in full, ignoring case. The exact announcement path must be tested
		// before the contains test, because nested announcement elements are delegated to
		// mClassified, which exists only after this branch creates it.
		if (path.equalsIgnoreCase("/response/messages/message/sender")) {
			setSenderId(attributes.getValue("senderID"));
		} else if (path
				.equalsIgnoreCase("/response/messages/message/announcement")) {
			// Each announcement element creates a new Announcement, replacing any earlier one, and
			// gives it the message element path as its parse path start before its nested elements
			// arrive through the branch below.
			mClassified = new Announcement(attributes);
			mClassified
					.setParsePathStart("/response/messages/message");
		} else if (path
				.contains("/response/messages/message/announcement")) {
			mClassified.parseStartElement(uri, localName, qName, attributes,
					value, path);
		}

	}

	@Override
	public void parseEndElement(String uri, String localName, String qName,
			String value, String path) {
		if (path.equalsIgnoreCase("/response/messages/message/sender")) {
			setSenderName(value);
		} else if (path
				.equalsIgnoreCase("/response/messages/message/title")) {
			setTitle(value);
		} else if (path
				.equalsIgnoreCase("/response/messages/message/text")) {
			setText(value);
		} else if (path
				.equalsIgnoreCase("/response/messages/message/announcement")) {
			// Closing the announcement element tells the classified that its parse is done; deeper
			// announcement paths are passed through whole for it to handle.
			mClassified.onParseFinished();
		} else if (path
				.contains("/response/messages/message/announcement")) {
			mClassified.parseEndElement(uri, localName, qName, value,
					path);
		}
	}
}
