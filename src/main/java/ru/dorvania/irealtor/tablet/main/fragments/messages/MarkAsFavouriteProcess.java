package ru.dorvania.irealtor.tablet.main.fragments.messages;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorMessage;

/**
 * Toggles the favourite flag on the server for each queued message.
 */
public class MarkAsFavouriteProcess extends MarkProcess {
    /**
     * Process to mark messages that provide action to mark message as favourite.
     * @param context Context that provide process in base.
     * @param messageToMark {@link IrealtorMessage IrealtorMessage } that provide action
     *                      to mark as favourite.
     * @param type Type fo process {@link MarkProcess#TYPE_MARK},
     *             {@link MarkProcess#TYPE_READ}
     * @param listener {@link MarkProcess.OnMarkResultListener MarkResultListener} that handle process
     *                 results.
     */
    public MarkAsFavouriteProcess(Context context, IrealtorMessage messageToMark, int type,
                                  OnMarkResultListener listener) {
        super(context, messageToMark, type, listener);
    }

    /**
     * Process to mark message that provide action to mark message as favourite.
     * @param context Context that provide process in base.
     * @param messageID Message ID that need to set as mark.
     * @param isFavourite true if message is currently marked as favourite.
     * @param type Type fo process {@link MarkProcess#TYPE_MARK},
     *             {@link MarkProcess#TYPE_READ}
     * @param listener {@link MarkProcess.OnMarkResultListener MarkResultListener} that handle process
     *                 results.
     */
    public MarkAsFavouriteProcess(Context context, String messageID, boolean isFavourite,
                                  int type, OnMarkResultListener listener) {
        super(context, messageID, isFavourite, type, listener);
    }

    @Override
    protected BaseResponse<DataResponse> doMarkProcess(ApiMethods api, JSONObject currentMessage) {
        BaseResponse<DataResponse> response = null;
        try {
            String messageID = currentMessage.getString(MarkProcess.JSON_MESSAGE_ID_NAME);
            // The stored flag is the status before the action, so the request sends its negation:
            // a message stored as true is sent as false.
            boolean isFavourite = !currentMessage.getBoolean(MarkProcess.JSON_IS_FAVOURITE_NAME);
            // A JSONException here makes this return null, which the base loop treats as "no
            // result" and skips the listener.
            response = api.markMessage(messageID, isFavourite);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }
}
