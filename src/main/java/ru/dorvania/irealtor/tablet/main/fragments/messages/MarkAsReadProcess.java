package ru.dorvania.irealtor.tablet.main.fragments.messages;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorMessage;

/**
 * Marks queued messages as read, retrying each one until it gets through.
 */
public class MarkAsReadProcess extends MarkProcess {

    /**
     * Process to mark messages that provide action to mark message as readed.
     * @param context Context that provide process in base.
     * @param messageToMark {@link IrealtorMessage IrealtorMessage } that provide action
     *                      to mark as readed.
     * @param type Type fo process {@link MarkProcess#TYPE_MARK},
     *             {@link MarkProcess#TYPE_READ}
     * @param listener {@link MarkProcess.OnMarkResultListener MarkResultListener} that handle process
     *                 results.
     */
    public MarkAsReadProcess(Context context, IrealtorMessage messageToMark, int type,
                             OnMarkResultListener listener) {
        super(context, messageToMark, type, listener);
    }

    /**
     * Process to mark message that provide action to mark message as readed.
     * @param context Context that provide process in base.
     * @param messageID Message ID that need to set as mark.
     * @param isMarked true if message is currently marked.
     * @param type Type fo process {@link MarkProcess#TYPE_MARK},
     *             {@link MarkProcess#TYPE_READ}
     * @param listener {@link MarkProcess.OnMarkResultListener MarkResultListener} that handle process
     *                 results.
     */
    public MarkAsReadProcess(Context context, String messageID, boolean isMarked,
                             int type, OnMarkResultListener listener) {
        super(context, messageID, isMarked, type, listener);
    }

    @Override
    protected BaseResponse<DataResponse> doMarkProcess(ApiMethods api, JSONObject currentMessage) {
        BaseResponse<DataResponse> response = null;
        // The first attempt runs at once; only retries wait a second.
        boolean isNeedToSleep = false;
        try {
            String messageID = currentMessage.getString(MarkProcess.JSON_MESSAGE_ID_NAME);
            // retry every second until the request succeeds or the task is cancelled
            while (!isCancelled && !isCancelled()) {
                if (isNeedToSleep) try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt, as sent by cancel(true), only cuts the wait short; the loop
                    // then exits on the cancelled check.
                    e.printStackTrace();
                }
                response = api.markMessageAsRead(messageID);
                isNeedToSleep = true;
                // Only a transport exception causes a retry; a response with a bad server result
                // still ends the loop.
                if (response.getException() == null) break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null if the ID could not be read or the task was cancelled before the first attempt.
        return response;
    }

}
