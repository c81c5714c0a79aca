/*
 * Shows the current user's account details in a list, either inline or as a dialog, with a button
 * that asks a host callback to start adding a user. The list is filled from the user singleton
 * when the view is created. After that, the host refreshes it through onUserLogin and
 * onUserLogout, which use the adapter and so need onCreateView to have run first. setCallback must
 * be called before the view is created for edit mode to hide the add button, and before any click.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.BaseSearchFragment;

public class PublishAccountFragment extends BaseSearchFragment {
	public static final String TAG = "PUBLISH_ACCOUNT_FRAGMENT";
	
	private AccountCallback callback;
	private ListView accountDetailsList;
	private AccountAdapter accountAdapter;
	private View addButton;
	
	public static PublishAccountFragment getInstance(boolean showAsDialog) {		
		PublishAccountFragment fragment = new PublishAccountFragment();
		Bundle args = new Bundle();
		// The arguments hold only what setArgs records about showing as a dialog.
		setArgs(fragment, args, showAsDialog);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflateLayout(inflater, container, savedInstanceState,
				R.layout.fragment_publish_account);
		
		accountDetailsList = (ListView)root.findViewById(R.id.accountInfoList);
		// clear and addAll later act on whatever list getAccountInfo returns here.
		accountAdapter = new AccountAdapter(getActivity().getApplicationContext(), getCurrentUser().getAccountInfo(getResources()));
		accountDetailsList.setAdapter(accountAdapter);
		
		addButton = root.findViewById(R.id.addAccountButton);
		addButton.setOnClickListener(onButtonClick);
		
		// With no callback set yet, the add button stays visible.
		if (callback != null && callback.idEditMode()) {
			addButton.setVisibility(View.GONE);
		}
		
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Sizing happens after super.onStart, when the dialog window exists; inline use keeps the
		// layout's own size.
		if (getShowsDialog()) {
			final int dialogWidth = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
			final int dialogHeight = getResources().getDimensionPixelSize(
					R.dimen.fragment_advanced_search_region_dialog_height);
			getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
		}
	}
	
	public void setCallback(AccountCallback callback) {
		this.callback = callback;
	}
	
	public void onUserLogin(UserData user) {
		accountAdapter.clear();
        // A null user leaves the list empty.
        if (user != null) {
        	accountAdapter.addAll(user.getAccountInfo(getResources()));
        }
        accountAdapter.notifyDataSetChanged();
	}
	
	public void onUserLogout(String removedAccountEmail) {
		accountAdapter.clear();
		accountAdapter.notifyDataSetChanged();
	}
	
	private View.OnClickListener onButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Requires setCallback to have been called, or the click throws.
			callback.startAddNewUser();
		}
	};
	
	/**
	 * The user singleton is obtained with the application context, not the activity.
	 */
	private UserData getCurrentUser() {
		return UserData.getInstance(getActivity().getApplicationContext());
	}
	
	/**
	 * Implemented by the host: it starts the add-user flow, and idEditMode returning true hides
	 * the add button.
	 */
	public static interface AccountCallback {
		void startAddNewUser();
		boolean idEditMode();
	}
}
