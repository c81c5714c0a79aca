/*
 * Fragment that shows one classifieds table in a TableListView, taking the table type from its
 * arguments (1 by default). onCreateView wires item click and scroll listeners, adds a loading
 * footer, builds the orientation-specific TableAdapter and sets the initial loading, empty or
 * loaded state. The host activity, cast to FragmentStateChanger in onAttach, supplies the manager,
 * the tracker and server loading. onScroll requests the next page near the end of the list, and
 * onClassifiedLoaded hides the footer and shows the new data.
 */
package ru.dorvania.irealtor.tablet.map.tablelist;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.activity.MultiAnnouncementActivity;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.lists.TableListView;
import ru.dorvania.irealtor.tablet.main.FragmentStateChanger;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.loaders.ClassfieldLoader;

public class TableContent extends Fragment implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	public static final String TAG_FOUNDED_TYPE = "FOUNDED_TABLE";
	public static final String TAG_FAVOURITE_TYPE = "FAVOURITE_TABLE";

    /**
     * Stays 1 when the fragment has no arguments.
     */
    private int tableType = 1;

	private FragmentStateChanger fragmentStateChanger;
	private TableListView listView;
	private ViewGroup footer;
    private TableAdapter.OnTableFavouriteClickListener onTableFavouriteClickListener;

    /**
     * Storing the type in the arguments lets a recreated fragment read it again in onCreate.
     */
    public static TableContent getInstance(int contentType) {
		TableContent fragment = new TableContent();
		Bundle args = new Bundle();
        args.putInt("contentType", contentType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			tableType = getArguments().getInt("contentType");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,			
			Bundle savedInstanceState) {
		// The inflated root is itself the TableListView.
		View root = inflater.inflate(R.layout.fragment_classifieds_table_content, null);
        listView = (TableListView) root;
        listView.getListView().setOnItemClickListener(this);
        listView.getListView().setOnScrollListener(this);
		// The footer is added here so that changeFooterVisibility can later toggle its children as
		// the paging indicator.
		setFooter();
		TableAdapter adapter = TableAdapter.getAdapter(getActivity().getApplicationContext(), tableType);
        // The listener is copied into the adapter once, so setOnTableFavouriteClick must be called
        // before this view is created.
        adapter.setOnTableFavouriteClickListener(onTableFavouriteClickListener);
        listView.setAdapter(adapter);
		checkIsAnyDataAvailable();
        return root;
	}

	/**
	 * Favourites show loading while a sync runs. Favourites and history are otherwise empty when
	 * the list is null or has no items, and loaded otherwise. For the search types null means no
	 * result yet and gives loading, an empty list gives the empty state, and anything else gives
	 * loaded.
	 */
	private void checkIsAnyDataAvailable() {
		Announcements anns = getAdapter().getData();
		if (tableType == 0 && ClassfiedManager.getFavourites(getActivity().getApplicationContext()).isSynProcessRunning()) {
			listView.setLoadingState();
		} else if (tableType == 2
				|| tableType == 0) {
			if (anns == null || anns.getListSize() == 0) {
                setEmptyState();
			} else {
				listView.setLoadedState();
			}
		} else {
			if (anns != null) {
				if (anns.getListSize() > 0) {
					listView.setLoadedState();
				} else {
                    setEmptyState();
				}
			} else {
				listView.setLoadingState();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fragmentStateChanger = (FragmentStateChanger) activity;
	}

	/**
	 * Keeps the inner content group rather than the footer root, so hiding its children hides the
	 * indicator while the footer row stays in the list.
	 */
	private void setFooter() {
		View footer = View.inflate(getActivity().getApplicationContext(),
				R.layout.list_footer, null);
		listView.getListView().addFooterView(footer);
		this.footer = (ViewGroup) footer.findViewById(R.id.content);
	}

	private void changeFooterVisibility(int visibility) {
		for (int index = 0; index < footer.getChildCount(); index++) {
			View footerChild = footer.getChildAt(index);
			footerChild.setVisibility(visibility);
		}
	}

	/**
	 * Judged by the first child alone; false before setFooter has run.
	 */
	private boolean isFooterVisible() {
		boolean visible = footer != null ? footer.getChildAt(0)
				.getVisibility() == View.VISIBLE : false;
		return visible;
	}

	/**
	 * Hiding the footer ends the paging guard checked in onScroll, so the next page can be
	 * requested.
	 */
	public void onClassifiedLoaded(Announcements anns) {
		if (isFooterVisible()) {
			changeFooterVisibility(View.GONE);
		}
		listView.setData(anns);
		if (anns == null || anns.getListSize() == 0) {
			setEmptyState();
		}
	}

	public void onClassifiedStartLoading() {
		// Posted so the reset to the first row runs after the pending layout pass.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.getListView().setSelection(0);
				View child = listView.getChildAt(0);
				if (child != null) {
					child.requestFocus();
				}
			}
		});
		listView.setState(1);
        // Makes the rows re-read their data through getData.
        getAdapter().notifyDataSetChanged();
	}

	public void setEmptyState() {
		listView.setEmptyState();
        // The empty message is chosen per table type.
        listView.setErrorText(Announcements.getEmptyTextRes(getActivity().getApplicationContext(), tableType));
	}

	public void setLoadedState() {
		listView.setLoadedState();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MultiAnnouncementActivity.startActivity(getParentFragment(),
				fragmentStateChanger.getMobileAppTracker(), position, tableType);
	}

	/**
	 * For example, with 20 rows loaded of 55, the first visible row 12 and 9 visible, lastItem is
	 * 21, which is at least 20, so the next page is requested. The visible footer blocks further
	 * requests until onClassifiedLoaded hides it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastItem = firstVisibleItem + visibleItemCount;
		// start downloading when last item becomes visible (before footer)
		if (getAdapter() != null && !isFooterVisible() && getAdapter().getCount() < getAdapter().getTotalClassifiedsCount()
				&& lastItem >= getAdapter().getCount()) {
			changeFooterVisibility(View.VISIBLE);
			OutputXML xml = fragmentStateChanger.getClassfiedManager()
					.getLastClassfiedData().getOutputXML();
			// The page number is raised on the shared request object before it is passed on, so
			// the loader asks for the following page.
			xml.increasePageNum();
			fragmentStateChanger.startLoadingFromServer(
					ClassfieldLoader.LOADER_ID_LIST, xml);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// nothing to do
	}

	public void setOnTableFavouriteClick(TableAdapter.OnTableFavouriteClickListener tableFavouriteClick) {
		this.onTableFavouriteClickListener = tableFavouriteClick;
	}

	public TableAdapter getAdapter() {
		// Returns the adapter set in onCreateView, cast back to TableAdapter.
		return (TableAdapter) listView.getAdapter();
	}

	public int getTableType() {
		return tableType;
	}
	
}
