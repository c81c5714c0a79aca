/*
 * Shows a fixed-size, non-cancelable dialog that sends a classified for publishing or editing
 * through a loader, reports the outcome, and can then load the published classified to open it.
 * One value, currentState, drives both the view and the buttons: startLoading, startSuccess,
 * startError and startLoadingClassfied each set it and reconfigure the views. onCreateView replays
 * the saved state, so a recreated dialog resumes where it was. The publish result leads to
 * success, not-enough-money or error, or straight to loading the classified when editing; that
 * second load ends in STATE_CLASSFIED_LOADED. Button clicks and edit completion go to an optional
 * OnPublishDialogButtonClick listener, together with the latest server response and state.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobileapptracker.MobileAppTracker;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.activity.SingleAnnouncementActivity;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.loaders.PublishClassfiedLoader;
import ru.dorvania.irealtor.tablet.loaders.SingleClassfiedLoader;
import ru.dorvania.irealtor.tablet.main.UserDataService;
import ru.dorvania.irealtor.tablet.map.xmloutput.PublishOutputXML;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

public class ClassfiedPublishDialog extends DialogFragment {

	public static final String TAG = "SUCCESS_PUBLISH_DIALOG";

	/**
	 * These keys serve both the creation arguments and the saved instance state, so onCreate reads
	 * either bundle the same way.
	 */
	private static final String ARGS_XML = "PUBLISH_XML";
	private static final String ARGS_CLASSIFIED_TO_EDIT = "CLASSIFIED_TO_EDIT";
	private static final String ARGS_IS_RENT = "IS_RENT";
	private static final String ARGS_STATE = "DIALOG_STATE";

	/**
	 * State codes kept in currentState, saved under ARGS_STATE and passed to every listener
	 * callback; onCreateView redraws by them, and STATE_CLASSFIED_LOADED has no view method of its
	 * own.
	 */
	public static final int STATE_LOADING = 0;
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_SUCCESS_BUT_NOT_ENOUGH_MONEY = 2;
	public static final int STATE_ERROR = 3;
	public static final int STATE_LOADING_CLASSSFIED = 4;
	public static final int STATE_CLASSFIED_LOADED = 5;

	/**
	 * A non-null value selects edit mode: the publish loader gets edit arguments, titles and texts
	 * use the edit variants, and a successful request reloads this classified instead of showing
	 * the success view.
	 */
	private String classifiedToEdit = null;
	private int currentState = STATE_LOADING;

	private TextView text;

	private DialogThreeBottomButtons bottomButtons;
	private IntentButton intentButton;

	private View loadingView;

	private boolean isRent;
	
	private static final String STATE_DATA_RESPONSE = "DATA_RESPONSE";
	/**
	 * Last publish result, kept across recreation; the error view shows its data, and for a new
	 * classified its data is used as the id to load.
	 */
	private DataResponse dataResponse;

	private OnPublishDialogButtonClick listener;

	/**
	 * Only after a newly published classified has loaded does dismissing also finish the host
	 * activity with RESULT_OK; in edit mode or in any other state the activity stays.
	 */
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {

			if (classifiedToEdit == null && currentState == STATE_CLASSFIED_LOADED) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			// While either loader runs, the left button acts as Cancel: the running loader is
			// destroyed so its callback never fires, and the dialog closes. The listener is still
			// told afterwards, with the state at that moment; without a listener the dialog is
			// dismissed in every state.
			case R.id.left:
				if (currentState == STATE_LOADING) {
					getLoaderManager().destroyLoader(PublishClassfiedLoader.ID);
					dismiss();
				} else if (currentState == STATE_LOADING_CLASSSFIED) {
					getLoaderManager().destroyLoader(SingleClassfiedLoader.ID);
					dismiss();
				}

				if (listener != null) {
					listener.onLeftButtonClick(ClassfiedPublishDialog.this, dataResponse, currentState);
				} else {
					dismiss();
				}

				break;

			case R.id.center:
				// From either success state the centre button starts loading the new classified
				// first, so the listener receives STATE_LOADING_CLASSSFIED rather than the success
				// state.
				if (currentState == STATE_SUCCESS || currentState == STATE_SUCCESS_BUT_NOT_ENOUGH_MONEY) {
					startLoadingClassfied();
				}

				if (listener != null) {
					listener.onCenterButtonClick(ClassfiedPublishDialog.this, dataResponse, currentState);
				}

				break;

			case R.id.right:
				// The right button has no behaviour of its own; without a listener a click does
				// nothing.
				if (listener != null) {
					listener.onRightButtonClick(ClassfiedPublishDialog.this, dataResponse, currentState);
				}
				break;
			}
		}
	};

	private LoaderManager.LoaderCallbacks<DataResponse> publishCallback = new LoaderManager.LoaderCallbacks<DataResponse>() {

		@Override
		public void onLoaderReset(Loader<DataResponse> arg0) {
		}

		@Override
		public void onLoadFinished(Loader<DataResponse> loader, DataResponse result) {
			// Stored before branching, because startClassifiedLoader and startError read it later
			// and onSaveInstanceState keeps it.
			dataResponse = result;

			// The code string picks the outcome: "Success" and "NotPublished" both lead to a
			// success view, with false giving the not-enough-money variant; any other code shows
			// the response data as an error.
			if (result.getCode().equals("Success")) {
				if (classifiedToEdit == null) {
					// For a new classified, the user data is refreshed through UserDataService
					// before the success view and statistics; when editing, the edited classified
					// is reloaded at once instead.
					getActivity().startService(UserDataService.updateUserData(getActivity().getApplicationContext()));

					startSuccess(true);
					
					// Статистика. Добавили объявление
					trackAddClassifiedStatistic();
				} else {
					startLoadingClassfied();
				}
			} else if (result.getCode().equals("NotPublished")) {
				if (classifiedToEdit == null) {
					getActivity().startService(UserDataService.updateUserData(getActivity().getApplicationContext()));

					startSuccess(false);
					
					// Статистика. Добавили объявление
					trackAddClassifiedStatistic();
				} else {
					startLoadingClassfied();
				}
			} else {
				startError(result);
			}

			// Destroying the finished loader means a later getLoader returns null, so the next
			// start builds a fresh request instead of re-delivering this result.
			getLoaderManager().destroyLoader(loader.getId());
		}

		@Override
		public Loader<DataResponse> onCreateLoader(int id, Bundle args) {
			return new PublishClassfiedLoader(getActivity().getApplicationContext(), args);
		}
	};

	private LoaderManager.LoaderCallbacks<BaseResponse<Announcement>> announcementCallback = new LoaderManager.LoaderCallbacks<BaseResponse<Announcement>>() {

		@Override
		public void onLoaderReset(Loader<BaseResponse<Announcement>> loader) {
		}

		@Override
		public void onLoadFinished(Loader<BaseResponse<Announcement>> loader, BaseResponse<Announcement> result) {
			// The state becomes STATE_CLASSFIED_LOADED whatever the outcome, which lets onPause
			// and the dismiss listener act on it afterwards.
			currentState = STATE_CLASSFIED_LOADED;

			if (result != null && result.getException() == null) {
				if (classifiedToEdit == null) {
					// Opening the announcement pauses this fragment; onPause then dismisses the
					// dialog, and the dismiss listener finishes the host activity.
					SingleAnnouncementActivity.openSingleAnnouncement(getActivity(), result.getData());
				} else {
					if (listener != null) {
						listener.onEditClassifiedFinished(ClassfiedPublishDialog.this, dataResponse, result.getData(),
								STATE_CLASSFIED_LOADED);
					}
				}
			} else {
				// A failed load is reported only in edit mode, with a null announcement.
				if (classifiedToEdit != null) {
					if (listener != null) {
						listener.onEditClassifiedFinished(ClassfiedPublishDialog.this, dataResponse, null,
								STATE_CLASSFIED_LOADED);
					}
				}
			}

			getLoaderManager().destroyLoader(loader.getId());
		}

		@Override
		public Loader<BaseResponse<Announcement>> onCreateLoader(int arg0, Bundle args) {
			return new SingleClassfiedLoader(getActivity().getApplicationContext(), args);
		}
	};

	/**
	 * currentState defaults to STATE_LOADING in onCreate, so a dialog built here starts sending as
	 * soon as its view is created.
	 */
	public static ClassfiedPublishDialog getInstance(PublishOutputXML xml, boolean isRent) {
		ClassfiedPublishDialog dialog = new ClassfiedPublishDialog();

		Bundle args = new Bundle();
		args.putParcelable(ARGS_XML, xml);
		args.putBoolean(ARGS_IS_RENT, isRent);

		dialog.setArguments(args);

		return dialog;
	}

	public static ClassfiedPublishDialog getEditInstance(PublishOutputXML xml, String classifiedIdToEdit, boolean isRent) {
		ClassfiedPublishDialog dialog = getInstance(xml, isRent);

		// Adding the id on top of the getInstance arguments switches every branch to edit mode.
		dialog.getArguments().putString(ARGS_CLASSIFIED_TO_EDIT, classifiedIdToEdit);

		return dialog;
	}
	
	/**
	 * Builds a dialog that opens directly in the given state with no xml or response; for example,
	 * STATE_SUCCESS shows the success view and its buttons. The string only makes classifiedToEdit
	 * non-null, so the edit titles and single close button are used.
	 */
	public static ClassfiedPublishDialog getFinishedStateInstance(int state, boolean isEdit) {
		ClassfiedPublishDialog dialog = new ClassfiedPublishDialog();

		Bundle args = new Bundle();
		args.putInt(ARGS_STATE, state);
		
		if (isEdit) {
			args.putString(ARGS_CLASSIFIED_TO_EDIT, "fake");
		}
		
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = null;

		// A saved bundle takes priority over the arguments because it holds the latest state and
		// response.
		if (savedInstanceState != null) {
			args = savedInstanceState;
			
			dataResponse = savedInstanceState.getParcelable(STATE_DATA_RESPONSE);
		} else {
			args = getArguments();
		}

		xml = args.getParcelable(ARGS_XML);
		isRent = args.getBoolean(ARGS_IS_RENT);
		classifiedToEdit = args.getString(ARGS_CLASSIFIED_TO_EDIT);
		// With no state key, the dialog was just created for a request and starts in
		// STATE_LOADING.
		currentState = args.getInt(ARGS_STATE, STATE_LOADING);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_success_classfied_publish, container, false);

		text = (TextView) root.findViewById(R.id.text);

		loadingView = root.findViewById(R.id.loadingView);

		bottomButtons = (DialogThreeBottomButtons) root.findViewById(R.id.bottomButtons);

		intentButton = (IntentButton) root.findViewById(R.id.urlButton);
		intentButton.setTitle(R.string.fragment_classfied_publish_add_money_title);
		intentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent addMoneyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.fragment_classfied_publish_add_money_url)));
				startActivity(Intent.createChooser(addMoneyIntent, getResources().getString(R.string.chooser_title)));
			}
		});

		bottomButtons.setButtonListener(onClickListener);

		// Each start method both sets the views and restarts or reattaches its loader, so a
		// recreated dialog continues its request without sending it again.
		if (currentState == STATE_LOADING) {
			startLoading();
		} else if (currentState == STATE_SUCCESS) {
			startSuccess(true);
		} else if (currentState == STATE_SUCCESS_BUT_NOT_ENOUGH_MONEY) {
			startSuccess(false);
		} else if (currentState == STATE_ERROR) {
			startError(dataResponse);
		} else if (currentState == STATE_LOADING_CLASSSFIED) {
			startLoadingClassfied();
		}

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Fixed size from dimension resources; because the dialog cannot be cancelled, it closes
		// only through dismiss() from the buttons, the listener or onPause.
		int width = getResources().getDimensionPixelSize(R.dimen.dialog_success_publish_width);
		int height = getResources().getDimensionPixelSize(R.dimen.dialog_success_publish_height);
		getDialog().getWindow().setLayout(width, height);

		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setCancelable(false);

		getDialog().setOnDismissListener(dismissListener);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Убираем диалог, если он попал на паузу в состоянии загруженного объявления
		if (currentState == STATE_CLASSFIED_LOADED) {
			dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The same keys as the creation arguments, so onCreate can read this bundle in place of
		// getArguments().
		outState.putParcelable(ARGS_XML, xml);
		outState.putInt(ARGS_STATE, currentState);
		outState.putBoolean(ARGS_IS_RENT, isRent);
		outState.putString(ARGS_CLASSIFIED_TO_EDIT, classifiedToEdit);
		
		outState.putParcelable(STATE_DATA_RESPONSE, dataResponse);
	}

	public void setListener(OnPublishDialogButtonClick listener) {
		this.listener = listener;
	}

	/**
	 * Shows the spinner with a single Cancel button and starts the publish request. If a loader
	 * with PublishClassfiedLoader.ID still exists, for example after recreation, initLoader
	 * reattaches publishCallback to it instead of sending again.
	 */
	private void startLoading() {
		currentState = STATE_LOADING;

		text.setVisibility(View.GONE);

		loadingView.setVisibility(View.VISIBLE);

		bottomButtons.showOnlyOneButton();
		bottomButtons.setLeftButtonText(android.R.string.cancel);

		intentButton.setVisibility(View.GONE);

		if (classifiedToEdit == null) {
			getDialog().setTitle(R.string.fragment_classfied_publish_title);
		} else {
			getDialog().setTitle(R.string.classified_edit_dialog_title);
		}

		Loader<DataResponse> loader = getLoaderManager().getLoader(PublishClassfiedLoader.ID);
		if (loader == null) {
			Bundle args;
			if (classifiedToEdit == null) {
				// New and edit requests differ only in the loader arguments; the edit id is added
				// through getEditArgs.
				args = PublishClassfiedLoader.getPublishArgs(xml, isRent);
			} else {
				args = PublishClassfiedLoader.getEditArgs(xml, classifiedToEdit, isRent);
			}

			getLoaderManager().restartLoader(PublishClassfiedLoader.ID, args, publishCallback);
		} else {
			getLoaderManager().initLoader(PublishClassfiedLoader.ID, null, publishCallback);
		}
	}

	/**
	 * With false, the text includes the user's name from UserData and the add-money button
	 * appears; that button opens the URL resource through a chooser.
	 */
	private void startSuccess(boolean isMoneyEnough) {
		currentState = isMoneyEnough ? STATE_SUCCESS : STATE_SUCCESS_BUT_NOT_ENOUGH_MONEY;

		loadingView.setVisibility(View.GONE);

		if (currentState == STATE_SUCCESS) {
			text.setText(R.string.fragment_classfied_publish_success);
		} else if (currentState == STATE_SUCCESS_BUT_NOT_ENOUGH_MONEY) {
			text.setText(getResources().getString(
					(classifiedToEdit == null) ? R.string.fragment_classfied_publish_error_rent_no_money : R.string.fragment_classfied_edit_error_rent_no_money,
							UserData.getInstance(getActivity().getApplicationContext()).getName()));
		}

		text.setVisibility(View.VISIBLE);

		// A new classified gets three buttons (close, open it, publish new); edit mode offers
		// close only.
		if (classifiedToEdit == null) {
			bottomButtons.showAllButtons();
			bottomButtons.setLeftButtonText(R.string.fragment_advanced_search_close_dialog);
			bottomButtons.setCenterText(R.string.fragment_classfied_publish_success_open_it);
			bottomButtons.setRightButtonText(R.string.fragment_classfied_publish_success_publish_new);
		} else {
			bottomButtons.showOnlyOneButton();
			bottomButtons.setLeftButtonText(R.string.fragment_advanced_search_close_dialog);
		}

		intentButton.setVisibility((currentState == STATE_SUCCESS_BUT_NOT_ENOUGH_MONEY) ? View.VISIBLE : View.GONE);

		getDialog().setTitle((classifiedToEdit == null) ? R.string.fragment_classfied_publish_success_title : R.string.fragment_classfied_edit_success_title);
	}

	private void startError(DataResponse response) {
		currentState = STATE_ERROR;

		loadingView.setVisibility(View.GONE);

		// A null response, as on a restore without a saved response, keeps the previous text.
		if (response != null) {
			text.setText(response.getData());
		}

		text.setVisibility(View.VISIBLE);

		intentButton.setVisibility(View.GONE);

		bottomButtons.showOnlyOneButton();
		bottomButtons.setLeftButtonText(R.string.fragment_advanced_search_close_dialog);

		getDialog().setTitle((classifiedToEdit == null) ? R.string.fragment_classfied_publish_error_default_title : R.string.fragment_classfied_edit_error_default_title);
	}

	/**
	 * Uses the same spinner-and-Cancel view as startLoading, but runs the single-classified
	 * loader; the left button cancels it.
	 */
	private void startLoadingClassfied() {
		currentState = STATE_LOADING_CLASSSFIED;

		loadingView.setVisibility(View.VISIBLE);

		text.setVisibility(View.GONE);

		intentButton.setVisibility(View.GONE);

		bottomButtons.showOnlyOneButton();
		bottomButtons.setLeftButtonText(android.R.string.cancel);

		getDialog().setTitle(R.string.fragment_classfied_publish__open_classfied_title);

		startClassifiedLoader();
	}

	private void startClassifiedLoader() {
		Loader<BaseResponse<Announcement>> loader = getLoaderManager().getLoader(SingleClassfiedLoader.ID);
		if (loader == null) {
			// In edit mode the known id is loaded; for a new classified the publish response data
			// is the id, so dataResponse must be set before this runs.
			getLoaderManager().restartLoader(SingleClassfiedLoader.ID,
					SingleClassfiedLoader.getArguments(classifiedToEdit != null ? classifiedToEdit : dataResponse.getData(), true), announcementCallback);
		} else {
			getLoaderManager().initLoader(SingleClassfiedLoader.ID, null, announcementCallback);
		}
	}
	
	/**
	 * Reports the add-classified event, with the published xml, to the tracker from
	 * StatisticMethods.
	 */
	private void trackAddClassifiedStatistic() {
		MobileAppTracker mat = StatisticMethods.getMobileAppTracker(getActivity().getApplicationContext());
		
		StatisticMethods.trackAddClassified(mat, xml);
	}

	/**
	 * Each callback receives the latest publish response and the dialog state at call time.
	 * onEditClassifiedFinished fires only in edit mode, with a null announcement when loading
	 * failed.
	 */
	public interface OnPublishDialogButtonClick {
		public void onLeftButtonClick(ClassfiedPublishDialog dialog, DataResponse response, int state);

		public void onCenterButtonClick(ClassfiedPublishDialog dialog, DataResponse response, int state);

		public void onRightButtonClick(ClassfiedPublishDialog dialog, DataResponse response, int state);
		
		public void onEditClassifiedFinished(ClassfiedPublishDialog dialog, DataResponse response, Announcement announcement, int state);
	}

	/**
	 * Request payload, read from the arguments or saved state; it is null for dialogs from
	 * getFinishedStateInstance.
	 */
	private PublishOutputXML xml;
}
