/*
 * Sends a complaint about an announcement. getArgs wraps a ComplainData in a Bundle, the
 * constructor reads it back, and loadInBackground passes its five fields to
 * ApiMethods.sendComplain and returns the boolean response. The nested ComplainData class carries
 * the announcement ID, complaint types, comment, user name and email across the Bundle as a
 * Parcelable.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.BooleanEntity;

/**
 * Загрузчик для отправки жалобы на объявление
 */
public class ComplainLoader extends SimpleLoader<BooleanEntity> {
    /** Уникальный ID */
    public static final int ID = 9455;

    private static final String ARG_COMPLAIN_DATA = "COMPLAIN_DATA";

    private final ComplainData complainData;

    public ComplainLoader(Context context, Bundle args) {
        super(context);
        // The Bundle must hold a ComplainData under this key, because otherwise the field is null
        // and loadInBackground fails when reading its fields.
        complainData = args.getParcelable(ARG_COMPLAIN_DATA);
    }

    @Override
    public BaseResponse<BooleanEntity> loadInBackground() {
        return new ApiMethods(getContext()).sendComplain(complainData.getAnnouncmentID(),
                complainData.getComplainTypes(),
                complainData.getComment(),
                complainData.getUserName(),
                complainData.getEmail());
    }

    public static Bundle getArgs(ComplainData complainData) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_COMPLAIN_DATA, complainData);
        return args;
    }

    public static class ComplainData implements Parcelable {

        private final String announcmentID;
        private final String[] complainTypes;
        private final String comment;
        private final String userName;
        private final String email;

        public ComplainData (String announcmentID, String complainTypes[], String comment,
                             String userName, String email) {
            this.announcmentID = announcmentID;
            // The array is kept by reference and not copied, so the getter returns this same
            // array.
            this.complainTypes = complainTypes;
            this.comment = comment;
            this.userName = userName;
            this.email = email;
        }

        /**
         * Fields are read in the exact order writeToParcel writes them: ID, types array, comment,
         * user name, email. Changing the order on one side without the other would put values into
         * the wrong fields.
         */
        private ComplainData(Parcel in) {
            this.announcmentID = in.readString();
            this.complainTypes = in.createStringArray();
            this.comment = in.readString();
            this.userName = in.readString();
            this.email = in.readString();
        }

        public String getAnnouncmentID() {
            return announcmentID;
        }

        public String[] getComplainTypes() {
            return complainTypes;
        }

        public String getComment() {
            return comment;
        }

        public String getUserName() {
            return userName;
        }

        public String getEmail() {
            return email;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.announcmentID);
            dest.writeStringArray(this.complainTypes);
            dest.writeString(this.comment);
            dest.writeString(this.userName);
            dest.writeString(this.email);
        }

        /**
         * Android uses this static CREATOR field to rebuild a ComplainData from a Parcel, and it
         * delegates to the private Parcel constructor.
         */
        public static final Creator<ComplainData> CREATOR = new Creator<ComplainData>() {
            @Override
            public ComplainData createFromParcel(Parcel in) {
                return new ComplainData(in);
            }

            @Override
            public ComplainData[] newArray(int size) {
                return new ComplainData[size];
            }
        };
    }
}
