/*
 * Sends a contact message on a loader thread, either to a user or about a classified, using the
 * sender details packed in SendMessageData. A reply that arrives without an exception but is not
 * good becomes an error response, so callers only need to check getException.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;

public class SendMessageLoader extends SimpleLoader<DataResponse> {
	public static final String SEND_MESSAGE_DATA_ARG = "send_message_data_arg";

	public static final int ID = 135743;

	private final SendMessageData data;

	public SendMessageLoader(Context context, SendMessageData data) {
		super(context);

		this.data = data;
	}

	@Override
	public BaseResponse<DataResponse> loadInBackground() {
		ApiMethods api = new ApiMethods(getContext());

		BaseResponse<DataResponse> response;
		// A non-null toUserId routes to the user endpoint, and announcementID is then not sent.
		// Otherwise the message is sent about announcementID.
		if (data.toUserId != null)
			response = api.sendMessageToUser(data.toUserId, data.message, data.name, data.email, data.phone);
		else
			response = api.sendMessageClassfied(data.announcementID, data.message, data.name, data.email, data.phone);

		// The replacement error uses code 3 and carries the server's reply text as its message.
		if (response.getException() == null && !response.getData().isGoodResponse())
			response = new BaseResponse<DataResponse>(new IrealtorException(3, response.getData().getData()));

		return response;
	}

	public static class SendMessageData implements Parcelable {

		private final String announcementID;
		private final String toUserId;
		private final String message;
		private final String name;
		private final String email;
		private final String phone;

		/**
		 * Takes toUserId before announcementID, the reverse of the field and parcel order.
		 * Swapping the arguments at a call site sends the message to the wrong target.
		 */
		public SendMessageData(String toUserId, String announcementID, String message, String name, String email, String phone) {
			this.announcementID = announcementID;
			this.toUserId = toUserId;
			this.message = message;
			this.name = name;
			this.email = email;
			this.phone = phone;
		}

		/**
		 * Reads the six strings in exactly the order writeToParcel writes them. Changing one order
		 * without the other shifts every field.
		 */
		protected SendMessageData(Parcel in) {
			announcementID = in.readString();
			toUserId = in.readString();
			message = in.readString();
			name = in.readString();
			email = in.readString();
			phone = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(announcementID);
			dest.writeString(toUserId);
			dest.writeString(message);
			dest.writeString(name);
			dest.writeString(email);
			dest.writeString(phone);
		}

		public static final Parcelable.Creator<SendMessageData> CREATOR = new Parcelable.Creator<SendMessageData>() {
			@Override
			public SendMessageData createFromParcel(Parcel in) {
				return new SendMessageData(in);
			}

			@Override
			public SendMessageData[] newArray(int size) {
				return new SendMessageData[size];
			}
		};
	}
}
