/*
 * A list adapter over the history that ClassfiedManager keeps, read again on every call. A null
 * history gives a count of 0 and isNoDataSetted true. getItem asks the history store directly for
 * the item at that position. Announcements that are not current get a status indicator, while
 * current ones use the base adapter's indicator.
 */
package ru.dorvania.irealtor.tablet.map.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;

public class HistoryListAdapter extends ClassfieldListAdapter {

	public HistoryListAdapter(Context context, View.OnClickListener onFavouriteClickListener, int checkedAnnouncement) {
		super(context, onFavouriteClickListener, checkedAnnouncement);
	}

	public HistoryListAdapter(Context context, View.OnClickListener onFavouriteClickListener) {
		super(context, onFavouriteClickListener);
	}

	@Override
	public int getCount() {
		Announcements historyAnnouncements = ClassfiedManager.getHistory(context).getClassfieds();
		return historyAnnouncements != null ? historyAnnouncements.getListSize() : 0;
	}

	@Override
	public Announcement getItem(int position) {
		return ClassfiedManager.getHistory(context).get(position);
	}

	@Override
	public boolean isNoDataSetted() {
		Announcements classfieds = ClassfiedManager.getHistory(context).getClassfieds();
		return (classfieds==null);
	}

	@Override
	public Announcements getFullData() {
		return ClassfiedManager.getHistory(context).getClassfieds();
	}
	
	@Override
	protected void setIndicator(ImageView indicator, Announcement currentClassified, int position) {
		boolean classfiedIsActural = Announcement.isCLassifiedActural(currentClassified);
		if(!classfiedIsActural){
			if(currentClassified.getStatusId()==17){
				indicator.setImageResource(Announcement.getStatusIndicatorResId(17));
			}else{
				indicator.setImageResource(Announcement.getStatusIndicatorResId(-1));
			}
			
			indicator.setVisibility(View.VISIBLE);
			
		}else{
			super.setIndicator(indicator, currentClassified, position);
		}
	}
}
