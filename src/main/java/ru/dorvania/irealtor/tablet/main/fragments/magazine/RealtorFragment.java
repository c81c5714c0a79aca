/*
 * Shows one user's profile page inside a parent MagazineFragment. getInstance puts the user into
 * the arguments, and onCreate reads it back. onSaveInstanceState writes it under the same key, so
 * the user survives re-creation. onCreateView inflates the page, registers this fragment for
 * send-message clicks and makes the top panel return to the parent's main magazine screen.
 */
package ru.dorvania.irealtor.tablet.main.fragments.magazine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.view.RealtorPageView;
import ru.dorvania.irealtor.tablet.entity.BaseUser;
import ru.dorvania.irealtor.tablet.entity.Realtor;
import ru.dorvania.irealtor.tablet.main.fragments.MagazineFragment;
import ru.dorvania.irealtor.tablet.map.dialog.SendMessageDialog;

public class RealtorFragment extends Fragment implements RealtorPageView.OnRealtorInfoClick {

	public static final String TAG = "REALTOR_FRAGMENT";
	private static final String ARGS_USER = "USER";

	private BaseUser currentUser;
	private RealtorPageView realtorView;

	/**
	 * BaseUser is stored as a Parcelable, so the user reaching the fragment is a rebuilt object
	 * rather than the caller's instance.
	 */
	public static RealtorFragment getInstance(BaseUser user) {
		RealtorFragment instance = new RealtorFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARGS_USER, user);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is checked before arguments. If neither holds a user, currentUser stays null
		// and onCreateView leaves the page unfilled.
		if (savedInstanceState != null) currentUser = savedInstanceState.getParcelable(ARGS_USER);
		else if (getArguments() != null) currentUser = getArguments().getParcelable(ARGS_USER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_announcement_realtor_info, null);
		// The root of fragment_announcement_realtor_info must itself be a RealtorPageView, or this
		// cast throws.
		realtorView = (RealtorPageView) rootView;
		realtorView.setOnRealtorInfoClick(this);
		realtorView.getTopPanel().setOnClickListener(onHideContactsClickListener);

		// type 1 is a realtor
		if (currentUser != null && currentUser.getType() == 1)
			realtorView.setRealtor((Realtor) currentUser);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The same ARGS_USER key is used here and in the arguments, so onCreate reads one key on
		// either path.
		outState.putParcelable(ARGS_USER, currentUser);
	}

	@Override
	public void onSendMessageClick(BaseUser user) {
		// The dialog is built for currentUser and added to the activity's fragment manager under
		// the tag SEND_MESSAGE_DIALOG.
		SendMessageDialog sendMessageDialog = SendMessageDialog.getDialogForUserMessage(currentUser);
		sendMessageDialog.show(getActivity().getSupportFragmentManager(), "SEND_MESSAGE_DIALOG");
	}

	private View.OnClickListener onHideContactsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The fragment must be nested in a MagazineFragment, or this cast throws when the top
			// panel is clicked.
			MagazineFragment parent = (MagazineFragment) getParentFragment();
			parent.openMainMagazineFragment();
		}
	};
}
