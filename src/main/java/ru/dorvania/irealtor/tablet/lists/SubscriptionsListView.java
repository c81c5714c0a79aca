/*
 * Hosts Subscriptions on the shared base layout with the standard IDs. init removes the dividers
 * and pads the list so rows scroll through the top and right padding, with the scrollbars in that
 * padding. In portrait it also adds a left margin.
 */
package ru.dorvania.irealtor.tablet.lists;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Subscriptions;

public class SubscriptionsListView extends BaseListView<Subscriptions>{

    public SubscriptionsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public SubscriptionsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SubscriptionsListView(Context context) {
        super(context);
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.base_list_view;
    }
    
    @Override
    protected int getListID() {
        return R.id.list;
    }
    
    @Override
    protected int getProgressID() {
        return R.id.loading;
    }
    
    @Override
    protected int getEmptyTextID() {
        return R.id.empty;
    }
    
    @Override
    protected void init(Context context) {
        super.init(context);
        listView.setDivider(null);
        // With clipping to padding turned off, rows stay visible as they scroll through the
        // padding instead of being cut off at its edge.
        listView.setClipToPadding(false);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        int topPadding = context.getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_query_list_margin_top);
        int rightPadding = context.getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_query_list_margin_right);
        // The top and right padding come from the advanced-search query-list dimensions; the
        // existing left and bottom padding are kept.
        listView.setPadding(listView.getPaddingLeft(), topPadding, rightPadding, listView.getPaddingBottom());
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            // The cast requires the list's parent to use FrameLayout params. The margin is changed
            // in place, and it equals the right padding so the spacing is mirrored.
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) listView.getLayoutParams();
            p.leftMargin = rightPadding;
        }
    }    
    
    @Override
    public ListAdapter getAdapter() {
        return null;
    }


    @Override
    public void setData(Subscriptions data) {
    }

}
