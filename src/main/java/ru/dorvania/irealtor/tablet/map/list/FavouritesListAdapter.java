/*
 * A list adapter over the favourites that ClassfiedManager keeps. Every call reads them again, so
 * it always reflects the current store. If no favourites are set, the count is 0, getItem returns
 * null and isNoDataSetted is true. Announcements that are not current get a status indicator,
 * while current ones use the base adapter's indicator.
 */
package ru.dorvania.irealtor.tablet.map.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;

public class FavouritesListAdapter extends ClassfieldListAdapter{

	public FavouritesListAdapter(Context context, View.OnClickListener onFavouriteClickListener) {
		super(context, onFavouriteClickListener);
	}
	
	public FavouritesListAdapter(Context context, View.OnClickListener onFavouriteClickListener, int checkedAnnouncement) {
		super(context, onFavouriteClickListener, checkedAnnouncement);
	}

	@Override
	public int getCount() {
		return isNoDataSetted() ? 0 : getFullData().getListSize();
	}

	@Override
	public Announcement getItem(int position) {
		return isNoDataSetted() ? null : getFullData().getList().get(position);
	}

	@Override
	public boolean isNoDataSetted() {
		return (getFullData()==null);
	}

	@Override
	public Announcements getFullData() {
		return ClassfiedManager.getFavourites(context).getClassfieds();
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
