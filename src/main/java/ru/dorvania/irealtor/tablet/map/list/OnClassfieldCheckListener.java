/*
 * Row gesture callbacks, passed through CompoundClassfiesldList.setGestureDetector to
 * ItemSwipeDetector. Each callback receives the adapter, the row's announcement and its position.
 */
package ru.dorvania.irealtor.tablet.map.list;

import ru.dorvania.irealtor.tablet.entity.Announcement;

public interface OnClassfieldCheckListener {
	public abstract void onItemSwipe(ClassfieldListAdapter adapter, Announcement item, int pos);
	public abstract void onItemTapped(ClassfieldListAdapter adapter, Announcement item, int pos); 
}
