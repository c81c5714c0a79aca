/*
 * Base class for content fragments whose host activity implements FragmentStateChanger. The host
 * is captured in onAttach and then used for navigation such as opening the main page or the left
 * menu slider. Subclasses must implement the callbacks for server searches, login, account
 * removal, last searches, saved queries, history and favourites. The helpers replace the support
 * action bar's custom view with a title layout. The spinner and title getters read whatever custom
 * view is currently set, so that view must already contain those ids.
 */
package ru.dorvania.irealtor.tablet.main.fragments;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.main.FragmentStateChanger;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;

public abstract class BaseContentFragment extends Fragment{
	
	protected FragmentStateChanger fragmentStateChanger;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host does not implement FragmentStateChanger.
		// Until this runs, the field is null and the navigation helpers below cannot be used.
		fragmentStateChanger = (FragmentStateChanger) activity;
	}
	
	protected void openMainFragment(){
		fragmentStateChanger.openMainPage();
	}
	
	protected void openLeftMenuSlider(){
		fragmentStateChanger.openLeftMenuSlider();
	}
	
	
	public abstract void onStartLoadFromServer(int searchId, OutputXML request);
	public abstract void onLoadedFromServer(BaseResponse<Announcements> response, int searchId);
	public abstract void onUserAccountRemove(Account account);
	public abstract void onLoginFinished(UserData data, IrealtorException error, int loginReason, Bundle loginSate);
	
	public abstract void onLastSearchesStartLoading();
	public abstract void onLastSearchesLoaded(Map<Long, String> values);
	public abstract void onSavedQueriesStartLoading();
	public abstract void onSavedQueriesLoaded(Map<Long, String> values);
	public abstract void onHistoryLoaded(Announcements announcements);
	public abstract void onFavouriteLoaded(Announcements announcements);
	public abstract void onHistoryStartLoading();
	public abstract void onFavouriteStartLoading();
	public abstract void onFavouriteChange(Announcement announcement);
	
	/**
	 * Default icon handler used by the overloads that take no listener. A click on the icon opens
	 * the left menu slider, and clicks on any other view id are ignored.
	 */
	private View.OnClickListener onActionBarItemsClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.icon: //icon
				openLeftMenuSlider();
				break;

			default:
				break;
			}
		}
	};
	
	protected void setCustomActionBarOnlyTitle(CharSequence titleText, View.OnClickListener onIconClick){
		ActionBarActivity activity = (ActionBarActivity)getActivity();
		activity.getSupportActionBar().show();
		// A transparent colour as the icon keeps the built-in home icon from showing next to the
		// custom layout's own icon.
		activity.getSupportActionBar().setIcon(android.R.color.transparent);
		// The flags are OR-ed into one mask: show the custom view, show home, and show home as up.
		activity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM|
											ActionBar.DISPLAY_SHOW_HOME|
											ActionBar.DISPLAY_HOME_AS_UP);
		activity.getSupportActionBar().setCustomView(R.layout.fake_action_bar_with_title);
		// The custom view was just replaced by a fresh inflation, so the click listener has to be
		// attached again on every call.
		activity.getSupportActionBar().getCustomView().findViewById(R.id.icon).setOnClickListener(onIconClick);
		TextView title = (TextView)activity.getSupportActionBar().getCustomView().findViewById(R.id.title);
		title.setText(titleText);
	}
	
	protected void setCustomActionBarOnlyTitle(int titleTextRes, View.OnClickListener onIconClick){
		// The string resource is resolved first and passed to the CharSequence overload, so every
		// overload ends in the same setup code.
		setCustomActionBarOnlyTitle(getResources().getString(titleTextRes), onIconClick);
	}
	
	protected void setCustomActionBarOnlyTitle(int titleTextRes){
		setCustomActionBarOnlyTitle(getResources().getString(titleTextRes), onActionBarItemsClick);
	}
	
	protected void setCustomActionBarOnlyTitle(CharSequence titleText){
		setCustomActionBarOnlyTitle(titleText, onActionBarItemsClick);
	}
	
	protected Spinner getActionBarSpinner(){
		ActionBarActivity activity = (ActionBarActivity)getActivity();
		// Returns null if the current custom view has no spinner id, and setSpinnerVisibility
		// would then fail on it.
		return (Spinner)activity.getSupportActionBar().getCustomView().findViewById(R.id.spinner);
	}
	
	protected TextView getTitleView(){
		ActionBarActivity activity = (ActionBarActivity)getActivity();
		return (TextView)activity.getSupportActionBar().getCustomView().findViewById(R.id.title);
	}
	
	protected void setSpinnerVisibility(int visibility){
		Spinner spinner= getActionBarSpinner();
		spinner.setVisibility(visibility);
		TextView title = getTitleView();
		// The arguments are left, top, right and bottom drawable ids, where 0 means none. With
		// VISIBLE the title gets the row drawable on both sides; with GONE or INVISIBLE it gets
		// the drawable only on the left.
		title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.action_bar_title_row, 0, (visibility == View.VISIBLE)? R.drawable.action_bar_title_row : 0, 0);
	}
}
