/*
 * A tablet app's start screen: it lets the user pick a deal type (sale or rent) and a realty
 * category, and opens a search map for that pair, shows recent searches that can be reopened, and
 * shows either a greeting or a login button. Each navigation step goes through the hosting
 * activity, cast to FragmentStateChanger in onAttach. The views are bound in onCreateView before
 * any listener can fire. The greeting is refreshed on resume and after login or account-removal
 * callbacks. Data-loading callbacks that this page has no view for are left empty.
 */
package ru.dorvania.irealtor.tablet.main.fragments;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Map;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.CustomRealtyType;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.favourites.BaseClassifiedDataBase;
import ru.dorvania.irealtor.tablet.favourites.QueryLastSearchesTable;
import ru.dorvania.irealtor.tablet.lists.LastSearchesListView;
import ru.dorvania.irealtor.tablet.main.FragmentStateChanger;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedDataType;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;

public class MainPageFragment extends BaseContentFragment implements OnItemClickListener {
	/**
	 * Host activity that handles navigation; set in onAttach, so it is available before
	 * onCreateView wires any listener that uses it.
	 */
	private FragmentStateChanger fragmentStateChanger;
	private RadioGroup realtyDealType;
	private TextView helloUser;
	private View loginButton;
	private LastSearchesListView lastSearchesList;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the fragment manager attaches the root itself.
		View root = inflater.inflate(R.layout.activity_main, null);
		
	    //set click listeners on the realty type views
        int[] ids = new int[]{R.id.city, R.id.country, R.id.commerce, R.id.land};
        for (int id : ids) {
        	root.findViewById(id).setOnClickListener(onTypeClickListener);
        }
        loginButton = root.findViewById(R.id.login);
        loginButton.setOnClickListener(onOtherButtonsClick);
        root.findViewById(R.id.createClassfield).setOnClickListener(onOtherButtonsClick);
        
        realtyDealType = (RadioGroup) root.findViewById(R.id.realtyDealType);
        realtyDealType.setOnCheckedChangeListener(onDealTypeChange);
        helloUser = (TextView) root.findViewById(R.id.helloUser);
        lastSearchesList = (LastSearchesListView) root.findViewById(R.id.lastSearchesLayout);
        lastSearchesList.setListOnClickListener(this);
        // Fills the list at once with whatever the manager already holds; a later load reaches the
        // list again through onLastSearchesStartLoading and onLastSearchesLoaded.
        showLastSearches();
        return root;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement FragmentStateChanger; any other activity makes this cast throw
		// ClassCastException on attach.
		this.fragmentStateChanger = (FragmentStateChanger) activity;
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onAttach because the activity's own setup, including its action
		// bar, has finished by this point.
		fragmentStateChanger.setActionBarVisibility(false, true, 1);
	}
	

	
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the user on every resume, because login state may have changed while this page
		// was not shown.
		setUserNameOrHide(UserData.getInstance(getActivity().getApplicationContext()));
	}
	
	
	
	
	
	
	private void showLastSearches() {
		Map<Long, String> lastSearches = ClassfiedManager.getLastSearches().get();
		lastSearchesList.setData(lastSearches);
	}

	
	
	private void setUserNameOrHide(UserData user) {
	    // A user with no email counts as logged out. The greeting is removed from the layout, and
	    // the login button is shown.
	    if (user == null || user.getEmail() == null) {
		    helloUser.setVisibility(View.GONE);
		    loginButton.setVisibility(View.VISIBLE);
	    } else {
	    	String userName = user.getName();
	    	SpannableString spanString = new SpannableString(getResources().getString(R.string.main_helloUser, userName));
			StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
			// Bolds the last name-length-plus-one characters, so the format string must end with
			// the name followed by exactly one character. For example, with a 12-character result
			// and a 3-letter name, characters 8 to 12 are bold.
			spanString.setSpan(bss, spanString.length() - (userName.length() + 1), spanString.length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    helloUser.setText(spanString);
		    helloUser.setVisibility(View.VISIBLE);
		    // INVISIBLE rather than GONE, so the button still takes up its space and the layout
		    // around it does not shift.
		    loginButton.setVisibility(View.INVISIBLE);
	    }
	}

	
	
	private OnClickListener onTypeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			//RealtyDealType
			RealtyDealType checkedRealtyDealType;
			// Any state other than saleType counts as rent, including the -1 returned when no
			// button is checked.
			if (realtyDealType.getCheckedRadioButtonId() == R.id.saleType) {
				checkedRealtyDealType = RealtyDealType.getSaleDealType(
					getActivity().getApplicationContext());
			} else {
				checkedRealtyDealType = RealtyDealType.getRentDealType(
					getActivity().getApplicationContext());
			}
			//RealtyType
    		RealtyType realtyType;
			switch (v.getId()) {
				case R.id.city:
					realtyType = CustomRealtyType.getCityRealty(getActivity().getApplicationContext());
					break;
				case R.id.country:
					realtyType = CustomRealtyType.getCountryRealty(getActivity().getApplicationContext());
					break;
				case R.id.commerce:
					realtyType = CustomRealtyType.getCommerceRealty(getActivity().getApplicationContext());                  
					break;
				case R.id.land:
					realtyType = CustomRealtyType.getLandsRealty(getActivity().getApplicationContext());               
					break;
				// An id outside the four wired views falls back to the city category.
				default:
					realtyType = CustomRealtyType.getCityRealty(getActivity().getApplicationContext());               
					break;
			}
			fragmentStateChanger.openMap(ClassfiedDataType.getSearhcType(), realtyType, checkedRealtyDealType);				
		}
	};
	
	
	
	
	
	private OnClickListener onOtherButtonsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
            // Ids other than login and createClassfield are ignored.
            switch (v.getId()) {
		        case R.id.login:
		        	fragmentStateChanger.showLoginDialog();
		            break;
		        case R.id.createClassfield:
		        	fragmentStateChanger.openAdvancedPublish();
		            break;
		    }
		}
	};
	
	
	
	
	
	
	private RadioGroup.OnCheckedChangeListener onDealTypeChange = new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A cleared group (-1) matches neither branch, so the button sizes stay as they are.
			if (checkedId == R.id.rentType) {
				changeCheckState(group, false);
			} else if (checkedId == R.id.saleType) {
			    changeCheckState(group, true);
			}
		}
		// Shows the selected deal type as the taller tab. The checked button gets the checked
		// height and no top padding. The other gets the unchecked height and the unchecked padding
		// as its top padding, which pushes its content down.
		private void changeCheckState(RadioGroup group, boolean sale) {
			RadioButton rentTypeButton = (RadioButton) group.findViewById(R.id.rentType);
			RadioButton saleTypeButton = (RadioButton) group.findViewById(R.id.saleType);
			
			RadioGroup.LayoutParams rentParams = (RadioGroup.LayoutParams) rentTypeButton.getLayoutParams();
			RadioGroup.LayoutParams saleParams = (RadioGroup.LayoutParams) saleTypeButton.getLayoutParams();
			
			int checkedDealTypeHeight = getResources().getDimensionPixelSize(R.dimen.checked_realtyDealType_height);
			int uncheckedDealTypeHeight = getResources().getDimensionPixelSize(R.dimen.unchecked_realtyDealType_height);
			int saleBottomPadding, rentBottomPadding;
			
			if (sale) {
				saleParams.height = checkedDealTypeHeight;
				rentParams.height = uncheckedDealTypeHeight;
				saleBottomPadding = 0;
				rentBottomPadding = getResources().getDimensionPixelSize(R.dimen.unchecked_realtyDealType_padding);
			} else {
				rentParams.height = checkedDealTypeHeight;
				saleParams.height = uncheckedDealTypeHeight;
				saleBottomPadding = getResources().getDimensionPixelSize(R.dimen.unchecked_realtyDealType_padding);
				rentBottomPadding = 0;
			}
			
			// Only the top edge changes; left, right and bottom keep their current padding.
			saleTypeButton.setPadding(saleTypeButton.getPaddingLeft(), saleBottomPadding,
					saleTypeButton.getPaddingRight(), saleTypeButton.getPaddingBottom());
			rentTypeButton.setPadding(rentTypeButton.getPaddingLeft(), rentBottomPadding,
					rentTypeButton.getPaddingRight(), rentTypeButton.getPaddingBottom());
			// The params were edited in place. Setting them again requests a new layout, so the
			// new heights take effect.
			rentTypeButton.setLayoutParams(rentParams);
			saleTypeButton.setLayoutParams(saleParams);
		}
	};

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The adapter's row id, not the list position, is the key used to load the stored query
    	// from the last-searches table.
    	QueryLastSearchesTable queryLastSearchesTable = BaseClassifiedDataBase.getInstance(getActivity().getApplicationContext()).getQueryLastSearchesTable();
    	OutputXML xml = queryLastSearchesTable.getOutputXML(id);
    	fragmentStateChanger.openMap(ClassfiedDataType.getSearhcType(), xml, true);
    }

	/**
	 * Favourites, history, saved queries and server results have no view on this page, so these
	 * callbacks do nothing.
	 */
	@Override
	public void onFavouriteLoaded(Announcements classfields) {
		
	}

	@Override
	public void onHistoryLoaded(Announcements classfields) {
		
	}

	@Override
	public void onLastSearchesLoaded(Map<Long, String> lastSearches) {
		lastSearchesList.setData(lastSearches);
	}

	@Override
	public void onFavouriteStartLoading() {
		
	}

	@Override
	public void onHistoryStartLoading() {
		
	}

	@Override
	public void onLastSearchesStartLoading() {
		// Shows a loading state until onLastSearchesLoaded replaces it with data.
		lastSearchesList.setLoadingState();
	}

	@Override
	public void onSavedQueriesLoaded(Map<Long, String> savedQueries) {
		
	}

	@Override
	public void onSavedQueriesStartLoading() {
		
	}

	@Override
	public void onStartLoadFromServer(int loaderId, OutputXML query) {
		
	}

	@Override
	public void onLoadedFromServer(BaseResponse<Announcements> classfiedResponse, int loaderId) {	
	}

	@Override
	public void onLoginFinished(UserData userData, IrealtorException error, int loginType, Bundle extra) {
        // Only a successful login changes the greeting; a failed one leaves the page as it is.
        if (userData != null) {
        	setUserNameOrHide(userData);
        }   		
	}

	@Override
	public void onUserAccountRemove(Account removedAccount) {
		UserData user = UserData.getInstance(getActivity().getApplicationContext());
		// The greeting is reset only when no user remains after the removal; otherwise the current
		// display is kept.
		if (user == null) {
			setUserNameOrHide(null);
		}
	}

	@Override
	public void onFavouriteChange(Announcement at) {
	}
}
