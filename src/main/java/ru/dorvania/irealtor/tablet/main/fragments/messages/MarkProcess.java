package ru.dorvania.irealtor.tablet.main.fragments.messages;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorMessage;

/**
 * Background task that sends queued mark actions one at a time and reports each result on the
 * thread that created it.
 */
public abstract class MarkProcess extends AsyncTask<Void, Void, Void> {

	public static final int GOOD_RESULT = 1;
	public static final int BAD_RESULT = 0;

    public static final int TYPE_MARK = 1;
    public static final int TYPE_READ = 0;

    public static final String JSON_MESSAGE_ID_NAME = "messageID";
	public static final String JSON_IS_FAVOURITE_NAME = "isFavourite";
	public static final String JSON_TYPE_NAME = "type";

    /**
     * Constructor of task for background process on mark message as readed or favourite.
     * @param context Context.
     * @param messageID Message ID that need to set as mark.
     * @param isMarked mark status of message.
     * @param type Type of task {@link MarkProcess#TYPE_MARK}, {@link MarkProcess#TYPE_READ}.
     * @param listener Listener that handle result after process.
     */
	public MarkProcess(Context context, String messageID, boolean isMarked, int type,
                        OnMarkResultListener listener) {
        this.context = context;
		this.listener = listener;
        this.type = type;
        // The Handler binds to the creating thread's looper, so the task must be created on a
        // thread with a looper and listener calls arrive there.
        handler = new Handler(callback);
        messagesToMark = new Stack();
		add(messageID, isMarked);
	}

    /**
     * * Constructor of task for background process on mark messange as readed or favourite.
     * @param context Context.
     * @param type Type of task {@link MarkProcess#TYPE_MARK}, {@link MarkProcess#TYPE_READ}.
     * @param listener Listener that handle result after process.
     * @param messageToMark Irealtor message to mark.
     */
    public MarkProcess(Context context, IrealtorMessage messageToMark,
                          int type, OnMarkResultListener listener) {
		this(context, messageToMark.getId(), messageToMark.isMarked(), type, listener);
	}

    @Override
    protected Void doInBackground(Void... params) {
        ApiMethods apiMethods = new ApiMethods(context);
        // Messages are popped last-in first-out, so the most recently added one is sent first.
        while (!messagesToMark.isEmpty() && !isCancelled && !isCancelled()) {
            JSONObject currentMessage = messagesToMark.pop();
            BaseResponse<DataResponse> callResponse = doMarkProcess(apiMethods, currentMessage);
            // Results are dropped once cancelProcess() ran, even if the request finished.
            if (callResponse != null && !isCancelled) onResult(callResponse, currentMessage);
        }
        return null;
    }

    /**
     * * Method that call on result.
     * @param response {@link BaseResponse} with response.
     * @param currentMessage JSONObject describe << action,
     *                       message id , mark status>>. See {@link MarkProcess#getMessageJson(String)}.
     */
    protected void onResult(BaseResponse<DataResponse> response, JSONObject currentMessage) {
        Message message = new Message();
        message.what = type;
        // Good only when there is no exception and the server data reports success; getData() is
        // read only after the exception check passes.
        boolean isGoodResponse = true
                && response.getException() == null
                && response.getData().isGoodResponse();
        message.arg1 = isGoodResponse ? GOOD_RESULT : BAD_RESULT;
        message.obj = currentMessage;
        handler.sendMessage(message);
    }

    /**
     * * Do one step in mark process.
     * @param apiMethods {@link ApiMethods} provide communication between user and server.
     * @param currentMessage JSONObject describe <<action,
     *                       message id , mark status>>. See {@link MarkProcess#getMessageJson(String)}.
     * @return {@link BaseResponse} response on current action.
     */
    protected abstract BaseResponse<DataResponse> doMarkProcess(ApiMethods apiMethods,
                                                       JSONObject currentMessage);

    /**
     * Cancel this task.
     */
    public void cancelProcess() {
		// The own flag is also set because subclasses poll it between retries.
		cancel(true);
		isCancelled = true;
	}

    /**
     * Add message to process.
     * @param message Message to mark.
     */
    public void add(IrealtorMessage message) {
        add(message.getId(), message.isMarked());
    }

    /**
     * Add message to process.
     * @param messageID message id.
     * @param isMarked mark status of message.
     */
	public void add(String messageID, boolean isMarked) {
		try {
			JSONObject currentMessage = getMessageJson(messageID);
			if (currentMessage != null) {
				// The mark status is stored only for favourite tasks; read tasks keep just the
				// type and ID.
				if (type == TYPE_MARK) currentMessage.put(JSON_IS_FAVOURITE_NAME, isMarked);
				messagesToMark.push(currentMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Create JSON description for message.
     * @param messageID Message id.
     * @return JSONObject describe <<action, message id>>.
     */
    private JSONObject getMessageJson(String messageID) {
        JSONObject messageSet = new JSONObject();
		try {
            messageSet.put(JSON_TYPE_NAME, type).put(JSON_MESSAGE_ID_NAME, messageID);
		} catch (JSONException e) {
			e.printStackTrace();
            messageSet = null;
        }
        return messageSet;
	}

    /**
     * Get stack description on items that need to be readed or marked as favourite.
     * @return array with pending items or null if there are none.
     */
    public JSONArray getStack() {
		// Lists pending items bottom to top, which is the reverse of the order they will be sent.
		if (!messagesToMark.empty()) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < messagesToMark.size(); i++)
				array.put(messagesToMark.elementAt(i));
            return array;
        }
        return null;
	}

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The listener must be non-null by the time any result arrives.
            listener.onMarkResult(msg.what, msg.arg1, (JSONObject) msg.obj);
            return true;
        }
    };

    public static MarkAsReadProcess getReadProcess(Context context, String messageID,
                                                   boolean isRead, OnMarkResultListener listener) {
        return new MarkAsReadProcess(context, messageID, isRead, TYPE_READ, listener);
    }

    public static MarkAsFavouriteProcess getMarkProcess(Context context, String messageID,
                                                        boolean isMark, OnMarkResultListener listener) {
        return new MarkAsFavouriteProcess(context, messageID, isMark, TYPE_MARK, listener);
    }

	protected Stack<JSONObject> messagesToMark;
    protected boolean isCancelled = false;
    protected OnMarkResultListener listener;
    protected final Context context;
    protected final int type;
    private Handler handler;

    public static interface OnMarkResultListener {
        public void onMarkResult(int type, int result, JSONObject messageJSON);
    }
}
