/*
 * A map marker for one geo point that holds every announcement located there. It shows a green or
 * red point icon by checked state, and when more than one announcement shares the point it draws
 * their count onto a numbered icon instead. It keeps a selected index into that list, which
 * callers step through with the increment and decrement methods. Checking the point redraws the
 * icon and hands this item to the map's single balloon view, taken from the parent map, so the
 * balloon shows this point's data.
 */
package ru.dorvania.irealtor.tablet.map.ya;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.ViewGroup;

import java.util.List;
import java.util.ListIterator;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class AnnouncementOverlayItem extends OverlayItem {

	/**
	 * Returned by the lookup methods when no match is found; list indexes are never negative, so
	 * it cannot be mistaken for a real position.
	 */
	public static final int NOTHING_FOUND = Integer.MIN_VALUE;

	/**
	 * Stored as passed in and handed out by the getter, so the caller and this item share one
	 * list; its size decides between the plain and the numbered icon.
	 */
	private final List<Announcement> announcementsInThisPoint;

	private static Drawable getIcon(Context context, boolean selected) {
		Resources resources = context.getResources();
		Drawable drawable = selected ? resources.getDrawable(R.drawable.map_realty_point_red) : resources.getDrawable(R.drawable.map_realty_point_green);
		return drawable;
	}

	private ViewGroup parent;

	private final Context context;

	private RealtyBaloon baloon;

	private final RealtyBaloon.OnBaloonClickListener onBaloonClickListener;

	/**
	 * Index into announcementsInThisPoint; setters do not range-check it, so getSelectedItem
	 * throws if it is outside the list.
	 */
	private int selectedIndex = 0;
	private boolean isCheckedState = false;

	public AnnouncementOverlayItem(GeoPoint position, Context context, IrealtorMap parent, List<Announcement> announcements, final RealtyBaloon.OnBaloonClickListener onBaloonClickListener) {
		// The marker always starts with the green single icon; the constructor then swaps in the
		// numbered icon when the list holds more than one announcement.
		super(position, getIcon(context, false));
		this.announcementsInThisPoint = announcements;
		this.parent = parent;
		this.context = context;
		this.onBaloonClickListener = onBaloonClickListener;
		baloon = parent.getRealtyBaloon();
		if (announcements.size() > 1) {
			drawNumberIcon();
		}
	}

	private void drawNumberIcon() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The decoded resource must be mutable, because the Canvas below draws into this same
		// bitmap and a Canvas cannot wrap an immutable bitmap.
		options.inMutable = true; 
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), isCheckedState ? R.drawable.map_realty_point_red_number
				: R.drawable.map_realty_point_green_number, options);
		Canvas canvas = new Canvas(bitmap);
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(context.getResources().getDimension(R.dimen.map_point_count_text_size));
		paint.setTextAlign(Paint.Align.CENTER);
		// With center alignment x is the horizontal middle, while y is the text baseline, so the
		// count sits slightly above the vertical centre.
		canvas.drawText(String.valueOf(announcementsInThisPoint.size()), bitmap.getWidth() / 2, bitmap.getHeight() / 2, paint);

		setDrawable(new BitmapDrawable(context.getResources(), bitmap));
	}

	public void changeBaloonVisibility(boolean isBaloonVisible, boolean isBaloonFullMode) {
		// The balloon is given this item before its mode, state and visibility change, so it shows
		// this point's announcements when it appears.
		baloon.updateAnnouncementOverlayItem(this);
		baloon.setIsBaloonFullMode(isBaloonFullMode);
		baloon.setState(0);
		baloon.setVisibility(isBaloonVisible);
	}

	public void changeState(boolean isChecked, boolean isListVisible) {
		changeState(isChecked, isListVisible, 0);
	}

	/**
	 * Unchecking only redraws the icon and leaves the balloon as it is; when checking, the balloon
	 * goes into full mode only if the list is not visible.
	 */
	public void changeState(boolean isChecked, boolean isListVisible, int selectedIndent) {

		this.selectedIndex = selectedIndent;
		this.isCheckedState = isChecked;
		setNewDrawable();
		if (isChecked) {
			changeBaloonVisibility(isChecked, !isListVisible);
		}
	}

	public int isContainsAnnouncement(int annlArrayPosition) {
		return checkOrDeleteAnnouncement(null, annlArrayPosition, false);
	}

	public int isContainsAnnouncement(Announcement announcement) {
		return checkOrDeleteAnnouncement(announcement, announcement.getArrayPosition(), false);
	}

	/**
	 * Matches by array position when announcement is null, otherwise by equals(); a negative
	 * position returns NOTHING_FOUND even when an announcement is given. For positions [5, 7],
	 * looking up 7 returns 1, the index held before any removal.
	 */
	private int checkOrDeleteAnnouncement(Announcement announcement, int annlArrayPosition, boolean deleteItem) {
		if(annlArrayPosition >= 0) {
			ListIterator<Announcement> iterator = announcementsInThisPoint.listIterator();
			while (iterator.hasNext()) {
				int index = iterator.nextIndex();
				Announcement ann = iterator.next();
				// && binds tighter than ||, so this reads as (position match with null argument)
				// or (equals match with non-null argument).
				if (announcement == null && ann.getArrayPosition() == annlArrayPosition || announcement != null && announcement.equals(ann)) {
					if(deleteItem)
						iterator.remove();
					return index;
				}
			}
		}
		return NOTHING_FOUND;
	}

	/**
	 * An empty list leaves the current drawable in place.
	 */
	private void setNewDrawable() {
		if (announcementsInThisPoint.size() > 1) {
			drawNumberIcon();
		} else if (announcementsInThisPoint.size() == 1) {
			setDrawable(isCheckedState ? getIcon(context, true) : getIcon(context, false));
		}
	}

	/**
	 * 
	 * Отмечает текущую точку и показывает балун.
	 * 
	 * @param selectedIndex
	 *        - позиция, на которой находится обярвление в всписке announcementsInThisPoint; пример:
	 *        для первого объявления - 0, для второго - 1 и т.д.
	 * */
	public void checkThisPoint(int selectedIndex) {
		// Unlike changeState, this also raises the marker's priority, tolerates a null balloon and
		// leaves the balloon's full mode unchanged.
		this.selectedIndex = selectedIndex;
		isCheckedState = true;
		setNewDrawable();
		setMaxPriority();
		if (baloon != null) {
			baloon.updateAnnouncementOverlayItem(this);
			baloon.setVisibility(true);
		}
	}

	/** Возвращает true, если точка отмечена */
	public boolean isChecked() {
		return isCheckedState;
	}

	public void onDestroy() {
	}

	public List<Announcement> getAnnouncementsInThisPoint() {
		return announcementsInThisPoint;
	}

	public Announcement getFirstAnnouncememnt() {
		return announcementsInThisPoint.get(0);
	}

	public void setMaxPriority() {
		setPriority((byte) 100);
	}

	public void setMinPriority() {
		setPriority((byte)10);
	}

	public Announcement getSelectedItem() {
		return announcementsInThisPoint.get(selectedIndex);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedItem) {
		this.selectedIndex = selectedItem;
	}

	public Announcement incrementSelectedItem() {
		// Moves forward only while a next item exists: with 3 items and index 2 it returns null
		// and the index stays 2.
		return selectedIndex < announcementsInThisPoint.size() - 1 ? announcementsInThisPoint.get(++selectedIndex) : null;
	}

	public RealtyBaloon.OnBaloonClickListener getBaloonListener() {
		return onBaloonClickListener;
	}

	public Announcement dincrementSelectedItem() {
		// Mirror of incrementSelectedItem: at index 0 it returns null and the index is not
		// changed.
		return selectedIndex > 0 ? announcementsInThisPoint.get(--selectedIndex) : null;
	}

}
