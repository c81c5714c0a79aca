/*
 * Gives the magazine-like list panes clicks, the highlighting of the opened item and paging driven
 * by scrolling. setListView adds a footer with a progress view and a text view, hides it, and
 * installs the click and scroll listeners. The footer's visibility also marks a page request in
 * flight: scrolling to the end shows it and calls startLoadingNextPage, and updateListData or
 * onListDataUpdate hide it again. Subclasses decide when the last page is loaded and what opening
 * an item does. The list's adapter must be a BaseMagazineAdapter.
 */
package ru.dorvania.irealtor.tablet.main.fragments.magazine;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.EntityList;
import ru.dorvania.irealtor.tablet.lists.BaseListView;
import ru.dorvania.irealtor.tablet.utils.Utils;

/**
 * Base list pane of the magazine-like screens: item clicks, the opened item highlight and paging
 * with the list footer. Subclasses assign listView and call setListView before setting the
 * adapter.
 */
public abstract class BaseMagazineListFragment<T extends EntityList<?>> extends Fragment {

	/**
	 * Assigned by the subclass; the public methods do nothing while it is null.
	 */
	protected BaseListView<T> listView;

	/**
	 * Null until setListView runs; setFooterVisibility does nothing before then.
	 */
	private View footerProgress;
	private View footerText;

	protected void setListView() {
		View footer = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.list_footer, null);
		footerProgress = footer.findViewById(R.id.loadProgress);
		footerText = footer.findViewById(R.id.loadText);
		// Before Android 4.4 a ListView accepts footers only before its adapter is set, which is
		// why setListView must run first.
		listView.getListView().addFooterView(footer);
		// Hidden until a page load begins.
		setFooterVisibility(View.GONE);
		listView.getListView().setOnItemClickListener(onItemClickListener);
		listView.getListView().setOnScrollListener(onScrollListener);
	}

	public void updateListData(T items) {
		if (listView != null) {
			listView.setData(items);
			// New data ends any page load in flight, and hiding the footer lets scrolling ask for
			// the next page again.
			setFooterVisibility(View.GONE);
		}
	}

	/**
	 * A next page was merged into the data the adapter already holds.
	 */
	public void onListDataUpdate() {
		if (listView != null) {
			// The adapter's data object was changed in place, so notifying it is enough to show
			// the new rows.
			getAdapter().notifyDataSetChanged();
			setFooterVisibility(View.GONE);
		}
	}

	/**
	 * Highlights the opened item and, if asked, scrolls the list to it.
	 */
	public void openItem(int position, boolean moveToItem) {
		if (listView != null) {
			// Only highlights; a click goes to the abstract openItem(int), which is where
			// subclasses open the item.
			getAdapter().selectItem(position);
			if (moveToItem) {
				moveListToPosition(position);
			}
		}
	}

	public void setLoadingState() {
		if (listView != null) {
			listView.setLoadingState();
		}
	}

	public void setFooterVisibility(int visibility) {
		if (footerProgress != null) {
			footerProgress.setVisibility(visibility);
			footerText.setVisibility(visibility);
		}
	}

	protected void moveListToPosition(int position) {
		Utils.moveListViewTo(listView.getListView(), position);
	}

	private BaseMagazineAdapter<?> getAdapter() {
		// The cast fails unless the list's adapter is a BaseMagazineAdapter.
		return (BaseMagazineAdapter<?>) listView.getAdapter();
	}

	/**
	 * Once it returns true, scrolling asks for no more pages.
	 */
	protected abstract boolean isLastPageLoaded();

	/**
	 * Called on a click on the item.
	 */
	protected abstract void openItem(int position);

	protected abstract void startLoadingNextPage();

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// the footer is not an item
			if (position < getAdapter().getCount()) {
				openItem(position);
			}
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The next page is asked for once the footer comes into view; the visible footer marks
			// the request in flight.
			if (getAdapter() != null && getAdapter().getCount() > 0
					&& firstVisibleItem + visibleItemCount >= totalItemCount
					&& !isLastPageLoaded() && footerProgress.getVisibility() != View.VISIBLE) {
				// For example, with 20 rows plus the footer (21 in total), first visible 15 and 6
				// visible gives 21 >= 21, so a load starts. Showing the footer first makes later
				// scroll events fail the last check until the data arrives.
				setFooterVisibility(View.VISIBLE);
				startLoadingNextPage();
			}
		}
	};
}
