/*
 * Binds Advice entities into rows for the magazine-list adapter base. It supplies the row layout
 * and a holder subclass with an extra comments-count view. It fills in the title, text and answers
 * count, and gives the base class each item's date along with its predecessor's.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advice;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Advice;
import ru.dorvania.irealtor.tablet.entity.Advices;
import ru.dorvania.irealtor.tablet.entity.BaseEntity;
import ru.dorvania.irealtor.tablet.main.fragments.magazine.BaseMagazineAdapter;

public class AdviceAdapter extends BaseMagazineAdapter<Advices>{

	public AdviceAdapter(Context context){
		super(context);
	}

	@Override
	public Advice getItem(int position){
		return (Advice) super.getItem(position);
	}

	@Override
	protected int getLayoutID(){
		return R.layout.row_advice_item;
	}

	@Override
	protected void onInflateLayout(View root, RowHolder holder){
		// The holder comes from getRowHolder, so it is always an AdviceRowHandler here.
		AdviceRowHandler handler = (AdviceRowHandler) holder;
		handler.commentsCount = (TextView) root.findViewById(R.id.commentsCount);
	}

	@Override
	protected void onAfterInflateLayout(BaseEntity obj, View root, int position, RowHolder holder){
		AdviceRowHandler handler = (AdviceRowHandler) holder;
		Advice advice = (Advice) obj;
		// String.valueOf is needed because setText(int) would treat the count as a string resource
		// id.
		handler.commentsCount.setText(String.valueOf(advice.getAnswersCount()));
	}

	@Override
	protected void setTextViewData(BaseEntity obj, TextView title, TextView text, int position){
		Advice currentAdvice = (Advice) obj;
		title.setText(currentAdvice.getTitle());
		text.setText(currentAdvice.getText());
	}

	@Override
	protected long getCurrentItemDate(int position){
		return getItem(position).getDate();
	}

	@Override
	protected long getPreviousItemDate(int position){
		// The first row has no predecessor, so 0 is returned as its previous date.
		return position > 0 ? getItem(position - 1).getDate() : 0;
	}

	@Override
	protected RowHolder getRowHolder(){
		return new AdviceRowHandler();
	}

	/**
	 * Adds the comments-count view that onInflateLayout looks up and onAfterInflateLayout fills
	 * in.
	 */
	private static class AdviceRowHandler extends RowHolder{
		TextView commentsCount;
	}
}
