package ru.dorvania.irealtor.tablet.map.ya;

import android.os.Handler;
import android.util.Log;

import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;

/**
 * 
 * Delegate class to listening and manage all yandex map events
 */
public abstract class YandexMapListener implements OnMapListener {
	
	private long lastEventTimeInMills = -1;
	private final long timeBetweenEvent = 600;
	private boolean isUserIteraction = true;
	private AnnouncementOverlayItem item;
	private int position;
	private boolean isNeedToSetCustomRegion = false;
	private boolean skipNextEvent = false;
	private Runnable actionAfterAllMapEvents;
	private Handler handler;
	private MapEvent lastMapEvent;

	public YandexMapListener() {
		// The Handler binds to the looper of the thread that constructs this listener.
		handler = new Handler();
	}

	@Override
	public void onMapActionEvent(MapEvent event) {
		try {
			Log.d("MAP_EVENT", String.valueOf(event.getMsg()));
			// While skipping, only events with messages 3, 9 or 6 count. Each one restarts the 600
			// ms timer, so the deferred action runs once, after the last of them.
			if (!skipNextEvent) {
				if (isUserIteraction)
					catchUserMapEvent(event);
				else
					catchDefaultMapEvent(event, item, position);
			} else {
				if (event.getMsg() == 3
						|| event.getMsg() == 9
						|| event.getMsg() == 6) {
					lastEventTimeInMills = System.currentTimeMillis();
					lastMapEvent = event;
					handler.removeCallbacks(actionAfterDelay);
					handler.postDelayed(actionAfterDelay, timeBetweenEvent);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runnable with delayed time
	 */
	private Runnable actionAfterDelay = new Runnable() {

		@Override
		public void run() {
			// The check compares the last event's timestamp against the elapsed time. That is true
			// whenever a timestamp was recorded, so the pending action runs on the first timer
			// firing.
			long timeBetween = (System.currentTimeMillis() - lastEventTimeInMills);
			if (lastEventTimeInMills >= timeBetween) {
				skipNextEvent = false;
				lastEventTimeInMills = -1;
				if (actionAfterAllMapEvents != null) {
					actionAfterAllMapEvents.run();
					actionAfterAllMapEvents = null;
				}
				lastMapEvent = null;
			}
		}
	};

	/**
	 * Drops the pending deferred action and its timer, but leaves skipping on.
	 */
	public void onPause() {
		actionAfterAllMapEvents = null;
		handler.removeCallbacks(actionAfterDelay);
	}

	/**
	 * Method should be performed when user click somewhere or swipes map
	 * 
	 * @param event
	 * 
	 */
	public abstract void catchUserMapEvent(MapEvent event);

	/**
	 * 
	 * @param event
	 * @param item
	 *            item which must be selected after all all events
	 * @param position
	 */
	public abstract void catchDefaultMapEvent(MapEvent event,
			AnnouncementOverlayItem item, int position);

	/**
	 * 
	 * @param isUserEvent
	 *            set true if events should go to catchUserMapEvent and false
	 *            if to catchDefaultMapEvent
	 */
	public void setIsUserIteraction(boolean isUserEvent) {
		this.isUserIteraction = isUserEvent;
	}

	/**
	 * 
	 * @param item
	 *            item to select after defaultEventIsatched
	 * @param position
	 *            position of selected item in the point after cluster check
	 */
	public void setItemToSelectFinally(AnnouncementOverlayItem item,
			int position) {
		this.item = item;
		this.position = position;
	}

	/**
	 * Should be calling after catching defaultEvent to all bounds set to
	 * defaults
	 **/
	public void defaultEventIsatched() {
		this.isUserIteraction = true;
		this.item = null;
		this.position = 0;
	}

	public boolean isNeedToSetCustomRegion() {
		return isNeedToSetCustomRegion;
	}

	public void setNeedToSetCustomRegion(boolean isNeedToSetCustomRegion) {
		this.isNeedToSetCustomRegion = isNeedToSetCustomRegion;
	}

	public boolean isSkipNextEvent() {
		return skipNextEvent;
	}

	private void setSkipNextEvent(boolean skipNextEvent) {
		this.skipNextEvent = skipNextEvent;
	}

	/**
	 * turn on all events notification
	 */
	public void reactOnAllMapEvents() {
		setSkipNextEvent(false);
		actionAfterAllMapEvents = null;
	}

	/**
	 * Set custom action after the latest call to listener
	 */
	public void skipAllEventsAndStartLoadingAfterAll() {
		// After the skipped burst ends, the last qualifying event is passed to catchUserMapEvent.
		setSkipNextEvent(true);
		actionAfterAllMapEvents = new Runnable() {

			@Override
			public void run() {
				catchUserMapEvent(lastMapEvent);
			}
		};
	}

	/**
	 * Set custom action after the latest call to listener
	 * 
	 * @param actionsAfterAllMapEvents
	 */
	public void skipAllEventsAndPostAfterAll(Runnable actionsAfterAllMapEvents) {
		setSkipNextEvent(true);
		actionAfterAllMapEvents = actionsAfterAllMapEvents;
	}

	/**
	 * Do nothing when after latest latest call and skip all the query that
	 * between
	 */
	public void skipAllEventsAndDoNothing() {
		skipAllEventsAndPostAfterAll(null);
	}
}
