/*
 * A vertical layout that combines a clickable group title, an announcement ListView with a loading
 * footer, a centre progress bar and an empty-text view, and setState decides which of the last
 * three is shown. setListType must run first, because it creates the adapter that scrolling,
 * selection and setGestureDetector all read. Scroll callbacks feed ClassfieldListListener in two
 * ways: reaching the end of a list whose type is not 0 may start loading the next portion, and a
 * list of more than 25 items that comes to rest reports a window of 25 positions.
 * selectAnnouncement sets a flag that holds back those window reports until the scroll it starts
 * shows the checked item. The list state and the footer visibility are saved and restored with the
 * instance state.
 */
package ru.dorvania.irealtor.tablet.map.list;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;

public class CompoundClassfiesldList extends LinearLayout implements AbsListView.OnScrollListener {

	/**
	 * Set through setListener. The favourite click and the window report call it directly, so it
	 * has to be set before either can happen.
	 */
	public interface ClassfieldListListener {
	// действие по нажатию на фаворит
		void onFavouriteClick(CompoundClassfiesldList list, int position, boolean isChecked);

	// изменение индикаторов для текущей видимости
		void changeVisibleAnnouncements(CompoundClassfiesldList list, int min, int max);

	// требуется ли дозагрузка
		boolean needDownloadNextPortion(CompoundClassfiesldList list, Announcements announcements);

	// начата загрузка следующей порции данных
		void startLoadNextPortion(CompoundClassfiesldList list);
	}

	public interface OnGroupNameClickListener {
		void onGroupNameClick(CompoundClassfiesldList list);

	}

	/**
	 * Values for setState: IDLE shows only the list, LOADING shows only the centre progress bar,
	 * and NO_DATA shows only the empty text.
	 */
	public static final int LIST_STATE_IDLE = 0;
	public static final int LIST_STATE_LOADING = 1;
	public static final int LIST_STATE_NO_DATA = 2;

	private ListView list;
	private TextView emptyTextView;
	private CompoundListTitle groupName;
	private ProgressBar progress;
	private ProgressBar footerProgress;
	private TextView footerTextView;
	private ClassfieldListAdapter adapter;
	private GestureDetector gestureDetector;

	private int listType;
	private int currentListState = LIST_STATE_IDLE;
	private int currentAnimationState = ANIMATION_NONE;

	public static final int ANIMATION_NONE = 0;
	public static final int ANIMATION_DOWN = 1;
	public static final int ANIMATION_UP = 2;

	public CompoundClassfiesldList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CompoundClassfiesldList(Context context) {
		super(context);
		init(context);
	}

	public CompoundClassfiesldList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The clicked view has to be a CheckBox whose tag is an Integer row position. That position
	 * and the box's new checked state go to the listener.
	 */
	private OnClickListener onFavouriteClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckBox favouriteBox = (CheckBox)v;
			int checkPosition = (Integer)favouriteBox.getTag();
			boolean isChecked = favouriteBox.isChecked();
			listener.onFavouriteClick(CompoundClassfiesldList.this, checkPosition, isChecked);
		}
	};

	// действие при нажатии на заголовок группы
	private OnClickListener onGroupNameClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(onGropNameClickListener != null){
				onGropNameClickListener.onGroupNameClick(CompoundClassfiesldList.this);
			}			
		}
	};
	
	private void init(Context context) {
		// Inflating into this view comes before every findViewById below, because those views only
		// exist once the layout has been inflated.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The group title and the list's parts are inflated into this layout first.
		inflater.inflate(R.layout.compound_classfiesld_list, this);
		list = (ListView)findViewById(R.id.classfieldList);

		// The footer is added here, before setListType attaches an adapter. Older Android versions
		// accept ListView footers only before setAdapter.
		setFooter(inflater);
		list.setOnScrollListener(this);

		progress = (ProgressBar)findViewById(R.id.classfieldProgress);
		emptyTextView = (TextView)findViewById(R.id.classfieldEmpty);

		groupName = (CompoundListTitle)findViewById(R.id.groupName);
		groupName.setOnClickListener(onGroupNameClick);

		// This posts the starting IDLE visibility: list shown, progress and empty text gone.
		setState(currentListState);
		setOrientation(LinearLayout.VERTICAL);
	}

	private void setFooter(LayoutInflater inflater) {
		View footer = inflater.inflate(R.layout.list_footer, null);
		footerProgress = (ProgressBar)footer.findViewById(R.id.loadProgress);
		footerTextView = (TextView)footer.findViewById(R.id.loadText);

		list.addFooterView(footer);
	}

	/**
	 * The footer counts as visible only when its progress bar and its text are both VISIBLE.
	 * onScroll uses this to avoid starting a second portion load while one is shown as running.
	 */
	public boolean isFooterVisible(){
		return footerProgress.getVisibility()==View.VISIBLE && footerTextView.getVisibility()==View.VISIBLE;
	}
	
	public void changeFooterVisibility(int visibility) {
		footerProgress.setVisibility(visibility);
		footerTextView.setVisibility(visibility);
	}

	/**
	 * The change is posted to the view's message queue, so it can be requested from another
	 * thread. currentListState changes only when the runnable runs, so getCurrentListState called
	 * straight afterwards still returns the old value. A value not among the three constants is
	 * stored but leaves every visibility as it was.
	 */
	public void setState(final int state) {
		post(new Runnable() {

			@Override
			public void run() {
				currentListState = state;
				switch(state) {
					case LIST_STATE_IDLE:
						changePartsVisibility(View.VISIBLE, View.GONE, View.GONE);
						break;
					case LIST_STATE_LOADING:
						changePartsVisibility(View.GONE, View.VISIBLE, View.GONE);
						break;
					case LIST_STATE_NO_DATA:
						changePartsVisibility(View.GONE, View.GONE, View.VISIBLE);
						break;

				}
			}
		});
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putInt("stateToSave", currentListState);
		bundle.putInt("footerState", footerProgress.getVisibility());
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if(state instanceof Bundle) {
			Bundle bundle = (Bundle)state;
			super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
			changeFooterVisibility(bundle.getInt("footerState"));
			setState(bundle.getInt("stateToSave"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	public void setListAsVisible() {
		// R.id.content is looked up on every call and hides or shows the whole inner content,
		// while the title stays visible.
		findViewById(R.id.content).setVisibility(View.VISIBLE);
	}

	public void setListAsGone() {
		findViewById(R.id.content).setVisibility(View.GONE);
	}

	public void updateCount(String str) {
		groupName.setCount(str);
	}

	public CompoundListTitle getGroupTitle() {
		return groupName;
	}

	/**
	 * A non-negative position turns on scroll-report suppression, which onScrollStateChanged
	 * clears later, marks the row as checked and scrolls to it smoothly. A negative position turns
	 * suppression off and is passed to setSelection as it is.
	 */
	public void selectAnnouncement(int announcementPosition) {
		doNotListenScrool = announcementPosition >= 0;
		adapter.setCheckedAnnouncement(announcementPosition);
		if(announcementPosition >= 0)
			list.smoothScrollToPosition(announcementPosition);
		else {
			list.setSelection(announcementPosition);
		}
	}

	/**
	 * Scans the adapter's full data from the start and selects the first announcement whose id
	 * matches, ignoring case. If nothing matches, nothing changes.
	 */
	public void selectAnnouncement(Announcement announcemement) {
		for(int i = 0; i < getAdapter().getFullData().getListSize(); i++) {
			Announcement realtyInAdapter = getAdapter().getFullData().getList().get(i);
			if(realtyInAdapter.getId().equalsIgnoreCase(announcemement.getId())) {
				selectAnnouncement(i);
				break;
			}
		}
	}

	//делает видимой/невидимой части списка
	private void changePartsVisibility(int listVisibility, int progressVisibility, int emptyTextVisibility) {
		list.setVisibility(listVisibility);
		progress.setVisibility(progressVisibility);
		emptyTextView.setVisibility(emptyTextVisibility);
	}

	public ListView getList() {
		return list;
	}

	public ProgressBar getProgress() {
		return progress;
	}

	public TextView getEmptyTextView() {
		return emptyTextView;
	}

	private void setAdapter() {
		// A listType of 1 gives FoundedListAdapter and any other value gives
		// FavouritesListAdapter. Each call replaces the adapter, and its checked position goes
		// with it.
		adapter = listType == 1 ? new FoundedListAdapter(
				getContext(),
				onFavouriteClick) : new FavouritesListAdapter(getContext(),onFavouriteClick);
		list.setAdapter(adapter);
	}

	public ClassfieldListAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentListState() {
		return currentListState;
	}

	public int getListType() {
		return listType;
	}

	/**
	 * listType also controls portion loading: with type 0, onScroll never shows the footer or asks
	 * for the next portion.
	 */
	public void setListType(int listType) {
		this.listType = listType;
		setAdapter();
	}

	// Обработчик нажатия на заголовок группы 
	private OnGroupNameClickListener onGropNameClickListener;

	public void setOnGropNameClickListener(OnGroupNameClickListener onGropNameClickListener) {
		this.onGropNameClickListener = onGropNameClickListener;
	}

	private ClassfieldListListener listener;

	public void setListener(ClassfieldListListener listener) {
		this.listener = listener;
	}
	
	// обработчик свайпа
	public void setGestureDetector(OnClassfieldCheckListener onCheckListener) {
		// The swipe detector holds the adapter that exists at this moment, so this has to run
		// after setListType. A later setListType leaves the detector holding the old adapter.
		final ItemSwipeDetector swipeDetector = new ItemSwipeDetector(list, 
				adapter, onCheckListener);
		gestureDetector = new GestureDetector(getContext().getApplicationContext(),swipeDetector);
		gestureDetector.setIsLongpressEnabled(false);
		
		// The touch listener returns the detector's result, so events the detector consumes never
		// reach the ListView's own touch handling.
		list.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * True while a scroll started by selectAnnouncement is moving toward the checked row. While it
	 * is set, onScrollStateChanged sends no window reports.
	 */
	private boolean doNotListenScrool = false;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(listener!=null && !adapter.isNoDataSetted()){
			
			// For example, firstVisibleItem 10 with visibleItemCount 8 gives 18. The footer counts
			// among the visible items but is not in adapter.getCount(), so once the footer comes
			// on screen this value reaches the item count.
			int lastVisiblePosition = firstVisibleItem + visibleItemCount;
			// выставление признака footer'у
			if(listType != 0){
				if(lastVisiblePosition >= adapter.getCount()) {
					// While the footer is visible, no further portion is requested. The owner has
					// to hide the footer again with changeFooterVisibility when the load ends, or
					// no later load will start.
					if(listener.needDownloadNextPortion(this, adapter.getFullData()) &&
							!isFooterVisible()){
						changeFooterVisibility(View.VISIBLE);
						listener.startLoadNextPortion(this);
					}
				}
			}
		}
	}

	/**
	 * The window last reported to the listener, or -1 until the first report.
	 */
	private int savedFirstPosition = -1;
	private int savedLastPosition = -1;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(!doNotListenScrool){
			// A report is made only after scrolling has stopped, and only when the adapter holds
			// more than 25 items.
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && adapter.getCount() > 25){
				savedFirstPosition = view.getFirstVisiblePosition();
				savedLastPosition = view.getLastVisiblePosition();
				int min,max;
				// The window ends at the last visible row when it can. For example, last visible
				// row 40 gives min 16 and max 40. If the last visible row is 10, the window starts
				// at the first visible row instead: first visible 3 gives 3 to 27.
				if(savedLastPosition >= 25 - 1){
					min = savedLastPosition - (25 - 1);
					max = savedLastPosition;
				}else{
					min = view.getFirstVisiblePosition();
					max = min+25-1;
				}
				savedFirstPosition = min;
				savedLastPosition = max;
				listener.changeVisibleAnnouncements(this, min, max);
			}
		}else if(doNotListenScrool && scrollState == OnScrollListener.SCROLL_STATE_IDLE){
			int checkedAnnouncement = getAdapter().getCheckedAnnouncement();
			if(checkedAnnouncement >= view.getFirstVisiblePosition() && checkedAnnouncement <= view.getFirstVisiblePosition()+25-1){
				doNotListenScrool = false;
			}
		}		
	}

}
