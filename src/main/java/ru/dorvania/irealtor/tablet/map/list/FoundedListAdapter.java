/*
 * A list adapter over the announcements of classfieldmanager's last search data, which it reads
 * again on every call. When that search's type is the user's own classifieds, the favourite icon
 * becomes a trash icon and every row shows its own status indicator. Otherwise both the icon and
 * the indicator come from the base adapter.
 */
package ru.dorvania.irealtor.tablet.map.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;

public class FoundedListAdapter extends ClassfieldListAdapter {

	public FoundedListAdapter(Context context, View.OnClickListener onFavouriteClickListener) {
		super(context, onFavouriteClickListener);
	}

	public FoundedListAdapter(Context context, View.OnClickListener onFavouriteClickListener, int checkedAnnouncement) {
		super(context, onFavouriteClickListener, checkedAnnouncement);
	}

	@Override
	public int getCount() {
		// Reads the full data twice. A null result from the manager gives a count of 0.
		return (getFullData()!=null) ? getFullData().getListSize() : 0;
	}

	@Override
	public Announcement getItem(int position) {
		return classfieldmanager.getLastClassfiedData().getAnnouncement(position);
	}

	@Override
	public boolean isNoDataSetted() {
		return (getFullData()==null);
	}

	@Override
	public Announcements getFullData() {
		return classfieldmanager.getLastClassfiedData().getAnnouncements();
	}
	
	@Override
	protected int favouriteIconRes() {
		return classfieldmanager.getLastClassfiedData().getType().isMyClassfiedsSearch() ? 
				R.drawable.trash_list_icon : super.favouriteIconRes();
	}
	
	@Override
	protected void setIndicator(ImageView indicator, Announcement currentClassified, int position) {
		if(classfieldmanager.getLastClassfiedData().getType().isMyClassfiedsSearch()){
			indicator.setVisibility(View.VISIBLE);
			indicator.setImageResource(Announcement.getStatusIndicatorResId(currentClassified.getStatusId()));
		}else{
			super.setIndicator(indicator, currentClassified, position);
		}
		
	}
	
}
