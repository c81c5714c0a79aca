/*
 * Gesture listener for a list of announcements. Each handled gesture is mapped to a row with
 * pointToPosition and reported together with the adapter's item at that row. A gesture off the
 * rows, or one made while no listener is set, returns false so the list handles it.
 */
package ru.dorvania.irealtor.tablet.map.list;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import ru.dorvania.irealtor.tablet.entity.Announcement;

/**
 * Turns a tap or a horizontal fling on a list row into onItemTapped / onItemSwipe of the
 * listener, with the row's item and position.
 */
public class ItemSwipeDetector extends GestureDetector.SimpleOnGestureListener {

	// минимальная длина свайпа по горизонтали в пикселях
	private static final int SWIPE_MIN_DISTANCE = 50;
	
	private ListView list;
	private ClassfieldListAdapter adapter;
	private OnClassfieldCheckListener listener;

	public ItemSwipeDetector(ListView list, ClassfieldListAdapter adapter, OnClassfieldCheckListener listener) {
		this.list = list;
		this.adapter = adapter;
		this.listener = listener;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		int pos = getPosition(e);
		if (pos == ListView.INVALID_POSITION || listener == null) {
			return false;
		}
		listener.onItemTapped(adapter, (Announcement) adapter.getItem(pos), pos);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		// Example: a fling from x=100 to x=180 with dy=30 gives dx=80, which is above 50 and above
		// 30, so it counts; dx=-60 (a leftward fling) counts as well.
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// Only a mostly horizontal fling is a swipe; a vertical one scrolls the list.
		if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(dx) < Math.abs(dy)) {
			return false;
		}
		// The row is the one where the finger went down, not where it lifted.
		int pos = getPosition(e1);
		if (pos == ListView.INVALID_POSITION || listener == null) {
			return false;
		}
		listener.onItemSwipe(adapter, (Announcement) adapter.getItem(pos), pos);
		return true;
	}

	/**
	 * The row under the event, or INVALID_POSITION for the footer and empty space.
	 */
	private int getPosition(MotionEvent e) {
		int pos = list.pointToPosition((int) e.getX(), (int) e.getY());
		// Also rejects positions past the adapter's count, such as a footer view.
		if (pos < 0 || pos >= adapter.getCount()) {
			return ListView.INVALID_POSITION;
		}
		return pos;
	}
}
