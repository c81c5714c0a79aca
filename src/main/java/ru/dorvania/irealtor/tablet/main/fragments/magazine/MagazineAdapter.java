/*
 * Binds MagazineItems entries into the advice row layout for the base magazine adapter, which asks
 * this subclass for the layout, a row holder, the texts and the date at each position.
 * getRowHolder builds a MagazineRowHolder. The casts in onInflateLayout and onAfterInflateLayout
 * hold only if the holders passed to them are ones built by getRowHolder.
 */
package ru.dorvania.irealtor.tablet.main.fragments.magazine;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseEntity;
import ru.dorvania.irealtor.tablet.entity.MagazineItem;
import ru.dorvania.irealtor.tablet.entity.MagazineItems;

/**
 * Adapter of the magazine list: title, header text and the comments count, in the same row as the
 * advice list.
 */
public class MagazineAdapter extends BaseMagazineAdapter<MagazineItems> {

	public MagazineAdapter(Context context) {
		super(context);
	}

	@Override
	public MagazineItem getItem(int position) {
		// The base result is narrowed by a cast, so every entry of the bound data must be a
		// MagazineItem.
		return (MagazineItem) super.getItem(position);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.row_advice_item;
	}

	@Override
	protected void onInflateLayout(View root, RowHolder holder) {
		MagazineRowHolder magazineHolder = (MagazineRowHolder) holder;
		magazineHolder.commentsCount = (TextView) root.findViewById(R.id.commentsCount);
	}

	@Override
	protected void onAfterInflateLayout(BaseEntity obj, View root, int position, RowHolder holder) {
		MagazineRowHolder magazineHolder = (MagazineRowHolder) holder;
		// The count is an int, so it goes through String.valueOf; passing the int straight to
		// setText would make it be read as a string resource id.
		magazineHolder.commentsCount.setText(String.valueOf(((MagazineItem) obj).getCommentsCount()));
	}

	@Override
	protected void setTextViewData(BaseEntity obj, TextView title, TextView text, int position) {
		MagazineItem item = (MagazineItem) obj;
		title.setText(item.getTitle());
		text.setText(item.getHeaderText());
	}

	@Override
	protected long getCurrentItemDate(int position) {
		return getItem(position).getDate();
	}

	@Override
	protected long getPreviousItemDate(int position) {
		// Position 0 has no earlier row, so 0 is returned instead of a date.
		return position > 0 ? getItem(position - 1).getDate() : 0;
	}

	@Override
	protected RowHolder getRowHolder() {
		// A new holder for each inflated row; its commentsCount is filled in onInflateLayout.
		return new MagazineRowHolder();
	}

	private static class MagazineRowHolder extends RowHolder {
		TextView commentsCount;
	}
}
