/*
 * Abstract fragment for classified listings that picks a BaseDataAction strategy from the type of
 * the last classified data held by the host's classified manager. The choice is made in onCreate,
 * so it relies on fragmentStateChanger having been set by the base onAttach. After the activity is
 * created, the fragment enables its options menu. It then builds an action bar whose drawer
 * toggle, layout mode and icon visibility all come from that strategy. Clicks on the fake search
 * field start MapSearchActivity, and menu items route to advanced search or publishing through the
 * host.
 */
package ru.dorvania.irealtor.tablet.main.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.map.search.MapSearchActivity;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedDataType;
import ru.dorvania.irealtor.tablet.singletones.actions.BaseDataAction;
import ru.dorvania.irealtor.tablet.singletones.actions.MyClassfiedsDataActions;
import ru.dorvania.irealtor.tablet.singletones.actions.RealtorSearchDataActions;
import ru.dorvania.irealtor.tablet.singletones.actions.SearchDataActions;
import ru.dorvania.irealtor.tablet.singletones.actions.SubscriptionDataActions;

public abstract class ClassfiedsFragment extends BaseContentFragment{

	protected BaseDataAction classfiedActions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onActivityCreated, so classfiedActions is chosen before setCustomActionBar
		// reads it.
		onMapDataTypeChange();
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		setCustomActionBar();
	}
	
	private void setCustomActionBar(){
		// Depends on classfiedActions having been assigned by onMapDataTypeChange. That only
		// happens when the data type matches one of the four branches there.
		fragmentStateChanger.setActionBarVisibility(true, classfiedActions.isDrawerTogleVisible(), classfiedActions.getDragwerLayoutMode());
		ActionBarActivity activity = (ActionBarActivity)getActivity();
		activity.getSupportActionBar().setIcon(android.R.color.transparent);
		activity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM|
											ActionBar.DISPLAY_SHOW_HOME|
											ActionBar.DISPLAY_HOME_AS_UP);
		activity.getSupportActionBar().setCustomView(R.layout.map_activity_fakesearch);
		// The icon is either given the click handler or removed with GONE, which also frees its
		// space in the layout.
		if(classfiedActions.isActionBarIconVisible()){
			activity.getSupportActionBar().getCustomView().findViewById(R.id.icon).setOnClickListener(onCustomActionBarClick);
		}else{
			activity.getSupportActionBar().getCustomView().findViewById(R.id.icon).setVisibility(View.GONE);
		}
		activity.getSupportActionBar().getCustomView().findViewById(R.id.fakeSearch).setOnClickListener(onCustomActionBarClick);
	}
	
	@Override
	protected void openMainFragment() {
		super.openMainFragment();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.map_activity_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so the two handled ids report consumption. Any other id takes the
		// superclass result instead.
		boolean handled = true;
		switch(item.getItemId()){
		case R.id.menu_advancedSearch:
			fragmentStateChanger.openAdvancedSearch();
			break;
		case R.id.menu_addAnnounce:
			fragmentStateChanger.openAdvancedPublish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	public void onMapDataTypeChange(){
		ClassfiedDataType mapType = fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getType();
		// Checks run in order and the first match wins. If none match, classfiedActions keeps its
		// previous value, which is null on the first call.
		if(mapType.isSimpleSearch()){
			classfiedActions = new SearchDataActions(getActivity().getApplicationContext());
		}else if(mapType.isMyClassfiedsSearch()){
			classfiedActions = new MyClassfiedsDataActions(getActivity().getApplicationContext());
		}else if(mapType.isMySubscriptions()){
			classfiedActions = new SubscriptionDataActions(getActivity().getApplicationContext());
		}else if(mapType.getType().equals("realtor") || mapType.getType().equals("company")){
			classfiedActions = new RealtorSearchDataActions(getActivity().getApplicationContext());
		}
		// Asks the activity to rebuild its options menu, which re-runs onCreateOptionsMenu and
		// onPrepareOptionsMenu for the new strategy.
		getActivity().supportInvalidateOptionsMenu();
	}
	
	private View.OnClickListener onCustomActionBarClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.icon: //icon
				openLeftMenuSlider();
				break;
			case R.id.fakeSearch:
				// Passes this fragment as the caller of the search screen, in contrast to the icon
				// case, which only opens the slider.
				MapSearchActivity.startActivityForResult(ClassfiedsFragment.this);
				break;
			default:
				break;
			}
		}
	};
}
