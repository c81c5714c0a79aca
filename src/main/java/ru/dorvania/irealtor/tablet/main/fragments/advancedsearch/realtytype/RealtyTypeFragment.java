/*
 * Lists realty types for one deal type, sale or rent, and reports the chosen type to a callback.
 * The deal type comes from saved state or arguments; the types are loaded once through
 * RealtyTypeLoader, then setData shows the sale or rent list and checks the callback's current
 * type. A tap first marks the row in the adapter, then passes the item on. setContentEnabled
 * disables the list and all its rows.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.realtytype;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.entity.RealtyTypes;
import ru.dorvania.irealtor.tablet.lists.RealtyTypeListView;
import ru.dorvania.irealtor.tablet.loaders.RealtyTypeLoader;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.BaseSearchFragment;
import ru.dorvania.irealtor.tablet.main.fragments.publish.ContentDisabling;

public class RealtyTypeFragment extends BaseSearchFragment implements ContentDisabling {

	private static final String ARGS_DEAL_TYPE = "DEAL_TYPE";
	/**
	 * getRealtyTypes treats any value other than SALE as rent.
	 */
	public static final int SALE = 1;
	public static final int RENT = 2;
	
	public static final String TAG = "REALTY_TYPE_FRAGMENT";
	
	private int currentDealType = SALE;
	
	/**
	 * Not written to saved state, so a recreated fragment always reloads; it survives only while
	 * the same instance rebuilds its view.
	 */
	private RealtyTypes realtyTypes = null;
	
	private RealtyTypeListView listView;
	
	private RealtyTypeCallback callback;
	
	private AdapterView.OnItemClickListener onRealtyTypeClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The adapter's selection is updated even when no callback is set.
			listView.getAdapter().check(position);
			
			if (callback != null) {
			
				RealtyType clickedRealtyType = listView.getAdapter().getItem(position);
				callback.onRealtyTypeClick(clickedRealtyType);
			
			}
			
		}
	};
	
	private LoaderManager.LoaderCallbacks<BaseResponse<RealtyTypes>> realtyTypesLoader 
		= new LoaderManager.LoaderCallbacks<BaseResponse<RealtyTypes>>() {

		@Override
		public void onLoaderReset(Loader<BaseResponse<RealtyTypes>> loader) {

			
		}

		@Override
		public void onLoadFinished(Loader<BaseResponse<RealtyTypes>> loader,
				BaseResponse<RealtyTypes> response) {
			
			// On error the list gets no adapter, so nothing can be picked until the types load.
			if (response.getException() == null) {
				
				realtyTypes = response.getData();
				setData();
				
			} else {
				
				listView.setAdapter(null);
				
			}
			
			// Destroyed after each result so the loader does not deliver again when the view is
			// rebuilt.
			getLoaderManager().destroyLoader(loader.getId());
		}

		@Override
		public Loader<BaseResponse<RealtyTypes>> onCreateLoader(int id,
				Bundle args) {
			
			return new RealtyTypeLoader(getActivity().getApplicationContext());
			
		}
	};
	
	public static RealtyTypeFragment getInstance(int dealType, boolean isDialog) {
		
		RealtyTypeFragment fragment = new RealtyTypeFragment();
		Bundle args = new Bundle();
		args.putInt(ARGS_DEAL_TYPE, dealType);
		setArgs(fragment, args, isDialog);
		
		return fragment;
		
	}
	
	public static RealtyTypeFragment getInstance(int dealType) {
		
		return getInstance(dealType, false);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Saved state comes first, then the arguments, and SALE if neither holds the key.
		if (savedInstanceState != null) {
			
			currentDealType = savedInstanceState.getInt(ARGS_DEAL_TYPE, SALE);
			
		} else if (getArguments() != null) {
			
			currentDealType = getArguments().getInt(ARGS_DEAL_TYPE, SALE);
			
		}

		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View root = inflateLayout(inflater, container, savedInstanceState, 
				R.layout.fragment_realty_type);
		
		listView = (RealtyTypeListView) root.findViewById(R.id.realtyTypeList);
		listView.getListView().setOnItemClickListener(onRealtyTypeClick);
		
		// Reuses already loaded types when only the view is recreated.
		if (realtyTypes == null) {
			startLoading();
		} else {
			setData();
		}
		
		return root;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		
		// The window size is set in onStart, when the dialog's window exists, using width and
		// height from dimension resources.
		if (getShowsDialog()) {
			
		    int width = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
		    int height = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_region_dialog_height);
		    
		    getDialog().getWindow().setLayout(width, height);
		    
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(ARGS_DEAL_TYPE, currentDealType);
		
	}
	
	public void setCallback(RealtyTypeCallback callback) {
		
		this.callback = callback;
		
	}
	
	private void startLoading() {
		
		realtyTypes = null;
		getLoaderManager().restartLoader(RealtyTypeLoader.ID, null, realtyTypesLoader);
		listView.setLoadingState();
		
	}
	
	private void setData() {
		
		// The list view receives the list for the current deal type; its adapter is then used to
		// preselect the callback's current type.
		listView.setAdapter(getRealtyTypes());
		
		if (callback != null) {
			
			RealtyType checkedRealtyType = callback.getCurrentRealtyType();
			
			// The callback must be set before the data arrives for this preselection to happen.
			if (checkedRealtyType != null) listView.getAdapter().check(checkedRealtyType);
			
		}
		
	}
	
	private List<RealtyType> getRealtyTypes() {
		
		return currentDealType == SALE ? realtyTypes.getSaleRealtyTypes() : realtyTypes.getRentRealtyTypes();
		
	}
	
	public static interface RealtyTypeCallback {
		
		public void onRealtyTypeClick(RealtyType realtyType);
		
		public RealtyType getCurrentRealtyType();
	}

	@Override
	public void setContentEnabled(boolean isContentEnabled) {
		
		listView.getListView().setEnabled(isContentEnabled);
		// Uses the list's adapter, so it must run after the data has been shown.
		listView.getAdapter().setAllRowEnabled(isContentEnabled);
		
	}
}
