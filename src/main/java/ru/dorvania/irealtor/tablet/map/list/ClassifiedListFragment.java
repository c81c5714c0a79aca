/*
 * Shows one list of announcements (favourites, search results, history, own announcements or
 * subscriptions) inside a parent SandwichFragment, and passes user actions and paging requests
 * back to that parent. The parent is cast to SandwichFragment, ClassfieldListListener,
 * OnTitleClickListener and OnClassfieldCheckListener, so it must implement all of them. The parent
 * pushes data in through updateData, which defers the work onto the list's message queue. Scroll
 * callbacks report the visible window and ask for the next page, and the footer doubles as a lock
 * so a page is not requested twice. Most public methods use the list field without a null check,
 * so they assume onCreateView has already run.
 */
package ru.dorvania.irealtor.tablet.map.list;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.lists.ClassifiedListView;
import ru.dorvania.irealtor.tablet.main.fragments.MapMethods;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.map.ya.MapFragment;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;

public class ClassifiedListFragment extends Fragment implements OnScrollListener{
	/**
	 * Values for dataType; the type picks the title, the adapter class, the empty-list text, the
	 * counting rule and whether paging happens.
	 */
	public static final int DATA_TYPE_FAVOURITE = 0;
	public static final int DATA_TYPE_SEARCH = 1;
	public static final int DATA_TYPE_HISTORY = 2;
	public static final int DATA_TYPE_MY_CLASSFIEDS = 3;
	public static final int DATA_TYPE_SUBSCRIPTION = 4;
	
	/**
	 * Key in the arguments bundle; changeDataType rewrites it so a recreated fragment comes back
	 * with its current type.
	 */
	private static final String ARGS_DATA_TYPE = "ARGS_DATA_TYPE";
	
	private ClassifiedListView list;
	private CompoundListTitle title;
	
	/**
	 * Stays 0 (DATA_TYPE_FAVOURITE) when the fragment has no arguments.
	 */
	private int dataType = 0;
	
	private ClassfieldListListener classifiedListListener;
	private OnTitleClickListener onFavoriteCheckListener;
	
	/**
	 * Both bounds are -1 until the first idle scroll with more than 25 items, after which
	 * onScrollStateChanged sets them.
	 */
	private int firstClassifiedPackage = -1; // Индекс первого видимого объявления
	private int lastClassifiedPackage = -1; // Индекс последнего видимого объявления
	/**
	 * Set by selectAnnouncement so the scroll it causes is not reported as a user scroll; cleared
	 * when the list next becomes idle.
	 */
	private boolean doNotTrackScroll = false;
	private int positionWhenStartTrack = -1;
	
	/**
	 * Lets onResume skip the first refresh, because onCreateView has just built the adapter and
	 * its state.
	 */
	private boolean isFirstTimeLoaded = true;
	
	private ProgressBar footerProgress;
	private TextView footerTextView;
	
	/**
	 * The type travels in the arguments rather than a field, so the framework can rebuild the
	 * fragment with the same type.
	 */
	public static ClassifiedListFragment getInstance(int dataType){
		ClassifiedListFragment instance = new ClassifiedListFragment();
		Bundle args = new Bundle();
		args.putInt(ARGS_DATA_TYPE, dataType);
		instance.setArguments(args);
		return instance;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both listeners come from the parent fragment; a parent that does not implement the
		// interfaces fails here with a ClassCastException.
		this.onFavoriteCheckListener = (OnTitleClickListener)getParentFragment();
		if (getArguments() != null) {
			dataType = getArguments().getInt(ARGS_DATA_TYPE);
		}
		this.classifiedListListener = (ClassfieldListListener)getParentFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the framework attaches the returned view to the container
		// itself.
		View rootView = inflater.inflate(R.layout.compound_list_single, null);
		title = (CompoundListTitle)rootView.findViewById(R.id.groupName);
		title.setOnClickListener(onTitleClickListener);
		title.setTitle(getTitle());
		title.setCount(0);
		list = (ClassifiedListView)rootView.findViewById(R.id.list);
		// setFooter runs before setAdapter so the footer is already in the ListView when an
		// adapter is installed.
		setFooter();
		setAdapter(savedInstanceState);
		list.getListView().setOnScrollListener(this);
	    list.setErrorText(Announcements.getEmptyTextRes(getActivity().getApplicationContext(), dataType));
	    
        // The swipe detector needs the adapter, so it is set up only after setAdapter.
        setGestureDetector((OnClassfieldCheckListener) getParentFragment());
		// Both checks read the adapter and title just created, so they must follow the setup steps
		// above.
		checkIsAnyDataAvailable();
		checkIsListVisible();
		
		// показ заголовка спрятанного второго списка
		if (getTag().equals("SECOND_LIST")){
	        SandwichFragment parentSandwich = (SandwichFragment)getParentFragment();
	        parentSandwich.setHiddenSecondListTitle(title.getTitle());
	        parentSandwich.setHiddenSecondListCount(!getAdapter().isNoDataSetted() ? 
	        		getAdapter().getFullData().getTotalItems() : 0);
		}
	    
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On later resumes, the adapter's current data is posted again so the count and list are
		// redrawn.
		if (!isFirstTimeLoaded){
			updateData(getAdapter().getFullData());
		}
		isFirstTimeLoaded = false;
	}
	
	@Override
	public Animation onCreateAnimation(int transit, final boolean enter,
			final int nextAnim) {
		Animation animation;
		// nextAnim 0 means no custom animation was requested, and the default is used.
		if (nextAnim != 0){
			final SandwichFragment parentFragment = (SandwichFragment) getParentFragment();
			animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
			animation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// When this list slides out, the favourites content is shown at the start so
					// it is visible beneath; at the end this list's content goes GONE. Sliding in
					// does the reverse, so only one list's content is visible once the swap has
					// finished.
					if (nextAnim == R.anim.list_out_bottom){
						parentFragment.getFavouriteList().setContentVisibility(View.VISIBLE);
					}else
					if (nextAnim == R.anim.list_in_bottom){
						setContentVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if (nextAnim ==   R.anim.list_in_bottom){
						parentFragment.getFavouriteList().setContentVisibility(View.GONE);
					}else
					if (nextAnim == R.anim.list_out_bottom){
						setContentVisibility(View.GONE);
					}
				}
			});
		}else{
			animation = super.onCreateAnimation(transit, enter, nextAnim);
		}
		return animation;
	}
	
	/**
	 * Проверяет, есть ли данные у списка
	 */
	public void checkIsAnyDataAvailable(){
		// проверяем, подгружаются ли данные или нет
        if (getAdapter() != null){
        	
        	// These three types load from the server; history and favourites are handled in the
        	// else branch below.
        	if (dataType == DATA_TYPE_MY_CLASSFIEDS || dataType == DATA_TYPE_SEARCH
        			|| dataType == DATA_TYPE_SUBSCRIPTION){
	        	// State 1 is used for every waiting branch, state 0 for a filled adapter and state
	        	// 2 for an empty one.
	        	if (getAdapter().isNoDataSetted()){
	            	// проверяем, выбран ли регион
	            	list.setState(1);

	            	SandwichFragment parent = (SandwichFragment)getParentFragment();
	            	MapMethods mapMethods = parent.getMapMethods();
	            	// My announcements always reload the last stored request; search does so only
	            	// when loading without a region is allowed; otherwise search first checks for
	            	// a region.
	            	if (dataType == DATA_TYPE_MY_CLASSFIEDS || 
	            			(dataType == DATA_TYPE_SEARCH && 
	            					mapMethods.getClassfiedDataActions().loadWithoutRegion())){
	            		OutputXML output = mapMethods.getClassfieldManager().getLastClassfiedData().getOutputXML();
		            	// Without a stored request nothing is started, and the list stays in state
		            	// 1.
		            	if (output != null){
		            		mapMethods.startLoadingFromMap(mapMethods.getClassfieldManager().getLastClassfiedData().getOutputXML());
		            	}
	            	}else
	            	if (dataType == DATA_TYPE_SEARCH){
		            	MapFragment mapFragment = mapMethods.getMapFragment();
		            	// A missing stored request is treated like a request without a region.
		            	OutputXML lastOutput = mapMethods.getClassfieldManager().getLastClassfiedData().getOutputXML();
		            	// With no region, the map is asked to find one. With a region and a map
		            	// fragment, loading restarts. Without a map fragment, nothing happens.
		            	if ((lastOutput == null || lastOutput.getRegion() == null) && mapFragment != null){
		            			mapFragment.startTryToGetRegion();
		            	}else
		            	// если видима карта, но мы каким - то ложным образом попали сюда
		            	if (mapFragment != null){
		        			mapMethods.startLoadingFromMap(mapMethods.getClassfieldManager().getLastClassfiedData().getOutputXML());
		        		}
	            	}
	            }else{
	            	if (getAdapter().getCount() > 0){
	            		int count = 0;
	                	// For subscriptions the title shows the selected items; for every other
	                	// type it shows the total.
	                	if (dataType == DATA_TYPE_SUBSCRIPTION){
	                		count = getAdapter().getFullData().getSelectedItems();
	                	}else{
	                		count = getAdapter().getFullData().getTotalItems();
	                	}
						updateTextCount(count);
		            	list.setState(0);
	            	}else{
		            	list.setState(2);
	            	}
	            }
        	}else
        	// избранное
        	{
            	// узнаем, нужно ли ждать выполнения запроса на добавление или удаление объявления
        		if (dataType == DATA_TYPE_FAVOURITE && ClassfiedManager.getFavourites(getActivity().getApplicationContext()).isSynProcessRunning()){
        			list.setState(1);
    			}else{
    				if (getAdapter().getCount() > 0){
    					updateTextCount(getAdapter().getFullData().getTotalItems());
    	            	list.setState(0);
                	}else{
    	            	list.setState(2);
                	}
            	}
        	}
        }
	}
	
	/**
	 * Проверяем, видим ли список. Если да, то устанавливаем обычный режим отображения объявлений в списке,
	 * иначе список является спрятанным
	 */
	private void checkIsListVisible(){
		SandwichFragment parent = (SandwichFragment)getParentFragment();
	    int currentVisibleList = parent.getCurrentOpenedListView();
	    String visibleTag;
	    // The parent reports 0 for the favourites list and any other value for the second list.
	    if (currentVisibleList == 0){
	    	visibleTag = "FAVOURITES_LIST";
	    }else{
	    	visibleTag = "SECOND_LIST";
	    }
	    FragmentTransaction tr = parent.getChildFragmentManager().beginTransaction();
    	// Only the second list is hidden by the transaction; a non-visible favourites list stays
    	// shown and only its content goes GONE, matching how the animations toggle favourites
    	// content.
    	if (getTag().equals(visibleTag)){
    		setIsChecked(true);
    		setContentVisibility(View.VISIBLE);
    		tr.show(this);
    	}else{
    		setIsChecked(false);
    		setContentVisibility(View.GONE);
    		if (getTag().equals("SECOND_LIST")){
    			tr.hide(this);
    		}
    	}
    	tr.commit();
	}
	
	/**
	 * Устанавливает адаптер в список
	 */
	private void setAdapter(Bundle savedState){
        // The adapter starts with no checked announcement (-1).
        int checkedAnnouncement = -1;
		list.setAdapter(getAdapterForDataType(checkedAnnouncement));
	}
	
	private void setFooter(){
		View footer = View.inflate(getActivity().getApplicationContext(), R.layout.list_footer, null);
		footerProgress = (ProgressBar) footer.findViewById(R.id.loadProgress);
		footerTextView = (TextView) footer.findViewById(R.id.loadText);
		list.getListView().addFooterView(footer);
	}
	
	/**
	 * The progress bar and text are always switched together, and are visible only while a next
	 * portion is loading.
	 */
	private void changeFooterVisibility(int visibility){
		footerProgress.setVisibility(visibility);
		footerTextView.setVisibility(visibility);
	}
	
	private boolean isFooterVisible(){
		// The null check covers calls made before setFooter; the footer counts as visible only if
		// both views are VISIBLE.
		return footerProgress != null && footerProgress.getVisibility() == View.VISIBLE && 
				footerTextView.getVisibility() == View.VISIBLE;
	}
    
    /**
     * Устанавливает текст в заголовок списка, в котором отображает количество объявлений
     */
    private void updateTextCount(int count){
    	title.setCount(count);
    }
	
	/**
	 * Устанавливает в список данные объявлений
	 * @param classifieds набор данных с объявлениями
	 */
	public void updateData(final Announcements classifieds) {
		// Without a view (before onCreateView or after it is destroyed), the update is dropped and
		// the adapter keeps its old data.
		if (getView() != null){
			// The work is posted to the list's queue, so it runs on the UI thread after the
			// current pass.
			list.post(new Runnable() {
				@Override
				public void run() {
				    list.setErrorText(Announcements.getEmptyTextRes(getActivity().getApplicationContext(), dataType));
					
				    // New data means a pending next-portion load has finished, so the footer is
				    // hidden and paging can fire again.
				    if (isFooterVisible()){
				    	changeFooterVisibility(View.GONE);
				    }
				    
					// A null set resets the count to 0 and is still passed to setData.
					if (classifieds != null){
						int count = 0;
			        	if (dataType == DATA_TYPE_SUBSCRIPTION){
			        		count = classifieds.getSelectedItems();
			        	}else{
			        		count = classifieds.getTotalItems();
			        	}
						updateTextCount(count);
					}else{
						updateTextCount(0);
					}
					list.setData(classifieds);
				}
			});
			// This runs at once, before the posted runnable has set the new data.
			list.getAdapter().notifyDataSetInvalidated();
		}
	}
	
	/**
	 * Изменяет вид заголовка, если нужно, то меняет цвет текста,
	 * в зависимости от того, является ли список активным или нет
	 * @param isChecked
	 */
	public void setIsChecked(boolean isChecked){
		title.setChecked(isChecked);
	}
	
	public CompoundListTitle getListTitle(){
		return title;
	}
	
	public void eraseList(){
		// Posted like updateData so it runs after queued updates. It clears the checked item, puts
		// the list in state 1 and jumps to the top; only the second list's count is reset to 0.
		list.getListView().post(new Runnable() {
			
			@Override
			public void run() {
				ClassfieldListAdapter adapter = list.getAdapter();
				adapter.notifyDataSetChanged();
				adapter.setCheckedAnnouncement(-1);
				list.setState(1);
				list.getListView().setSelectionAfterHeaderView();
				if (getTag() != null){
					if (getTag().equals("SECOND_LIST"))
						updateTextCount(0);
				} 
			}
		});
	}
	
	/**
	 * Возвращает тип данных фрагмента (избранное, найденные и т.п.)
	 * @return тип данных фрагмента
	 */
	public int getDataType(){
		return dataType;
	}
	
	/**
	 * Позиционирует список на заданное объявление
	 * @param announcementPosition
	 */
	public void selectAnnouncement(final int announcementPosition) {
		// Selecting the position that is already checked does nothing, so no scroll happens and
		// the tracking flag stays as it was.
		if (getAdapter().getCheckedAnnouncement() != announcementPosition){
			doNotTrackScroll = true;
			positionWhenStartTrack = announcementPosition;
			list.post(new Runnable() {
				
				@Override
				public void run() {
					getAdapter().setCheckedAnnouncement(announcementPosition);
					// A negative position, for example -1, clears the check and jumps with
					// setSelection instead of a smooth scroll.
					if (announcementPosition >= 0){
						list.getListView().smoothScrollToPosition(announcementPosition);
					}else{
						list.getListView().setSelection(announcementPosition);
					}
				}
			});
		}
	}
	
	/**
	 * Позиционирует список на заданное объявление
	 * @param announcemement
	 */
	public void selectAnnouncement(Announcement announcemement) {
		// A linear search compares ids ignoring case; the first match is selected, and with no
		// match nothing changes.
		for (int i = 0; i < getAdapter().getFullData().getListSize(); i++) {
			Announcement realtyInAdapter = getAdapter().getFullData().getList().get(i);
			if (realtyInAdapter.getId().equalsIgnoreCase(announcemement.getId())){
				selectAnnouncement(i);
				break;
			}
		}
	}
	
	/**
	 * Возвращает адаптер объявлений класса {@link ClassfieldListAdapter}
	 * @return адаптер объявлений
	 */
	public ClassfieldListAdapter getAdapter(){
		return list.getAdapter();
	}
	
	/**
	 * Устанавливает видимость содержимого списка объявлений
	 * @param visibility ( {@link View#GONE}, {@link View#VISIBLE} )
	 */
	public void setContentVisibility(int visibility){
		list.setVisibility(visibility);
	}
	
	/**
	 * Устанавливает заданный режим (состояние) списка
	 * @param listState Режим (состояние) списка
	 */
	public void setListState(final int listState){
		// Before onCreateView the list is null and the call is ignored.
		if (list != null){
			list.post(new Runnable() {
				@Override
				public void run() {
					list.setState(listState);
				}
			});
		}
	}
	
	public int getFirstClassifiedPackage() {
		return firstClassifiedPackage;
	}

	public int getLastClassifiedPackage() {
		return lastClassifiedPackage;
	}

	/**
	 * The title, adapter and swipe detector built in onCreateView are not rebuilt here; updateData
	 * and scrolling use the new type at once.
	 */
	public void changeDataType(int dataType) {
		this.dataType = dataType;
		getArguments().putInt(ARGS_DATA_TYPE, dataType);
	}
	
	/**
	 * Возвращает начальный заголовок списка, соответствующий его типу данных
	 * @return начальный заголовок списка, соответствующий его типу данных
	 */
	private int getTitle() {
		// An unknown type returns 0 instead of a string resource id.
		int title = 0;
		switch (dataType) {
		case DATA_TYPE_FAVOURITE:
			title = R.string.classified_table_type_favourites;
			break;
		case DATA_TYPE_SEARCH:
			title = R.string.classified_table_type_founded;
			break;
		case DATA_TYPE_HISTORY:
			title = R.string.map_menu_classified_history;
			break;
		case DATA_TYPE_MY_CLASSFIEDS:
			title = R.string.map_menu_cabinet_classifieds;
			break;
		case DATA_TYPE_SUBSCRIPTION:
			title = R.string.map_subscription_title;
			break;
		default:
			break;
		}

		return title;
	}
	
	/**
	 * Search, my announcements and subscriptions share FoundedListAdapter; an unknown type returns
	 * null.
	 */
	private ClassfieldListAdapter getAdapterForDataType(int checkedAnnouncement){
		Context appContext = getActivity().getApplicationContext();
		ClassfieldListAdapter adapter = null;
		switch (dataType) {
		case DATA_TYPE_FAVOURITE:
			adapter = new FavouritesListAdapter(appContext, onFavouriteClick, checkedAnnouncement);
			break;
		case DATA_TYPE_SEARCH:
			adapter = new FoundedListAdapter(appContext, onFavouriteClick, checkedAnnouncement);
			break;
		case DATA_TYPE_HISTORY:
			adapter = new HistoryListAdapter(appContext, onFavouriteClick, checkedAnnouncement);
			break;
		case DATA_TYPE_MY_CLASSFIEDS:
			adapter = new FoundedListAdapter(appContext, onFavouriteClick, checkedAnnouncement);
			break;
		case DATA_TYPE_SUBSCRIPTION:
			adapter = new FoundedListAdapter(appContext, onFavouriteClick, checkedAnnouncement);
			break;
		default:
			break;
		}
		return adapter;
	}
	
    private void setGestureDetector(OnClassfieldCheckListener checkListener){
        	final ItemSwipeDetector sg = 
        			new ItemSwipeDetector(list.getListView(), getAdapter(), checkListener);
            final GestureDetector detector = new GestureDetector(getActivity().getApplicationContext(), sg);
            // Long press is turned off so a held finger does not trigger a long-press callback
            // during a swipe.
            detector.setIsLongpressEnabled(false);
            list.getListView().setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning the detector's result means the ListView's own touch handling runs
                    // only when the detector does not consume the event.
                    return detector.onTouchEvent(event);
                }
            });
    }
	
	private OnClickListener onFavouriteClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox checkBox = (CheckBox)v;
			// The adapter must store the row position as an Integer tag on each favourite
			// checkbox; the checkbox's new checked state is forwarded.
			int itemPosition = (Integer)checkBox.getTag();
			boolean isChecked = checkBox.isChecked();
			classifiedListListener.onFavouriteClick(ClassifiedListFragment.this, itemPosition, isChecked);
		}
	};
	
	private OnClickListener onTitleClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The parent listener may be null, so the click is then ignored.
			if (onFavoriteCheckListener != null)
				onFavoriteCheckListener.onFavouriteCheck();
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		ClassfieldListAdapter adapter = list.getAdapter();
		// Paging runs only once data is set, and never for favourites.
		if (classifiedListListener != null && !adapter.isNoDataSetted()){
			int lastVisibleItem = firstVisibleItem + visibleItemCount;
			if (dataType != DATA_TYPE_FAVOURITE){
				// visibleItemCount includes the footer. Example: first 20, visible 6, adapter
				// count 26 gives 26 >= 26, so the next portion is checked.
				if (lastVisibleItem >= adapter.getCount()){
					if (classifiedListListener.
							needDownloadNextPortion(this, adapter.getFullData())){
						// The visible footer acts as a lock; further scroll events do not start a
						// second load until updateData hides it.
						if (!isFooterVisible()){
							changeFooterVisibility(View.VISIBLE);
							classifiedListListener.startLoadNextPortion(this);
						}
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ClassfieldListAdapter adapter = list.getAdapter();
		//Не учитываем скролл с вызванный установкой выделенного текущего объявления
		if (!doNotTrackScroll && scrollState == OnScrollListener.SCROLL_STATE_IDLE && adapter.getCount() > 25){
            firstClassifiedPackage = view.getFirstVisiblePosition();
            lastClassifiedPackage = view.getLastVisiblePosition();
			// Example: last visible 40 gives window 15..40. Last visible 10 with first visible 3
			// gives 3..27.
			if (lastClassifiedPackage >= 24){
				firstClassifiedPackage = lastClassifiedPackage - 25;
			}else{
            	firstClassifiedPackage = view.getFirstVisiblePosition();
				lastClassifiedPackage = firstClassifiedPackage + 24;
			}
			classifiedListListener.changeVisibleAnnouncements(this, firstClassifiedPackage, lastClassifiedPackage);
		}else
		if (doNotTrackScroll && scrollState == OnScrollListener.SCROLL_STATE_IDLE){
			doNotTrackScroll = false;
			positionWhenStartTrack = -1;
		}
	}
	
	/**
	 * Implemented by the parent; needDownloadNextPortion decides whether a scroll to the end
	 * should start startLoadNextPortion.
	 */
	public static interface ClassfieldListListener{
		void onFavouriteClick(ClassifiedListFragment list, int realtyPosition, boolean isFavourite);
		boolean needDownloadNextPortion(ClassifiedListFragment list, Announcements fullData);
		void startLoadNextPortion(ClassifiedListFragment list);
		void changeVisibleAnnouncements(ClassifiedListFragment list, int firstAnnouncement, int lastAnnouncement);
	}
	
	public static interface OnTitleClickListener{
		void onFavouriteCheck();
	}
	
	/**
	 * Packs the checked position and visible range into a Parcel as three ints.
	 */
	private static class ListState implements Parcelable{
		private final int checkedItemPosition;
		private final int firstVisibleItem;
		private final int lastVisibleItem;
		
		public ListState(int checkedItemPosition, int firstVisibleItem, int lastVisibleItem) {
			this.checkedItemPosition = checkedItemPosition;
			this.firstVisibleItem = firstVisibleItem;
			this.lastVisibleItem = lastVisibleItem;
		}

		public int getCheckedItemPosition() {
			return checkedItemPosition;
		}

		public int getFirstVisibleItem() {
			return firstVisibleItem;
		}
		
		public int getLastVisibleItem() {
			return lastVisibleItem;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// The write order must match the read order in the Parcel constructor.
			out.writeInt(checkedItemPosition);
			out.writeInt(firstVisibleItem);
			out.writeInt(lastVisibleItem);
		}
		
        private ListState(Parcel in) {
        	checkedItemPosition = in.readInt();
        	firstVisibleItem = in.readInt();
        	lastVisibleItem = in.readInt();
        }
		
        /**
         * The framework needs this static CREATOR to rebuild ListState from a Parcel.
         */
        public static final Parcelable.Creator<ListState> CREATOR
		= new Parcelable.Creator<ListState>() {
			public ListState createFromParcel(Parcel in) {
		        return new ListState(in);
			}
			
			public ListState[] newArray(int size) {  
				return new ListState[size];
			}
        };
	}
}
