/*
 * Shows a non-cancelable progress dialog that runs one DataResponseLoader request, picked by its
 * loader id, and reports the result to a SubscriptionLoadCallback. startLoading packs the loader
 * args and id into the fragment arguments. onCreateView then either starts the loader on first
 * creation or, after recreation, reattaches to a loader that is still running. On failure the
 * dialog switches to an error state with a message and a close button. The loader is destroyed
 * after each result, so a recreated dialog does not reattach to a finished request.
 */
package ru.dorvania.irealtor.tablet.main.fragments.subscriptions;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.loaders.DataResponseLoader;
import ru.dorvania.irealtor.tablet.utils.Utils;

public class SubscriptionLoadDialog extends DialogFragment {
	/**
	 * Argument keys written by startLoading and read on first creation in onCreateView.
	 */
	private static final String ARGS_LOADER_ARGS = "LOADER_ARGS";
	private static final String ARGS_LOADER_ID = "LOADER_ID";
	
	public static final String TAG = "DIALOG_SUBSCRIPTION_LOAD";
	
	/**
	 * Saved-state key for currentState; onSaveInstanceState also stores the loader id under
	 * ARGS_LOADER_ID.
	 */
	private final String STATE_LOADING_STATE = "LOADING_STATE";
	
	private final int STATE_LOADING = 0;
	private final int STATE_LOADED_ERROR = 1;
	
	private int currentState = STATE_LOADING;
	
	
	private Bundle loaderArgs;
	private int loaderID;
	
	private View closeButton;
	private View progressBar;
	private TextView errorTextView;
	
	private SubscriptionLoadCallback callback;
	
	/**
	 * Receives the result together with the loader id, so one host can tell add, edit and delete
	 * outcomes apart. When no callback is set, results are dropped and the dialog stays in its
	 * loading state.
	 */
	public interface SubscriptionLoadCallback {
		void onGoodResponse(DataResponse data, int loaderId);
		void onBadResponse(BaseResponse<DataResponse> data, int loaderId);
	}
	
	/**
	 * Only creates and configures the dialog; loading starts once its view is created, so the
	 * caller must still show it.
	 */
	public static SubscriptionLoadDialog startLoading(Bundle loaderArgs, int loaderID) {
		SubscriptionLoadDialog dialog = new SubscriptionLoadDialog();
		Bundle arguments = new Bundle();
		arguments.putBundle(ARGS_LOADER_ARGS, loaderArgs);
		arguments.putInt(ARGS_LOADER_ID, loaderID);
		dialog.setArguments(arguments);
		
		return dialog;
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_subscription_load, container, false);
		
		closeButton = v.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(onClickListener);
		progressBar = v.findViewById(R.id.loading);
		errorTextView = (TextView) v.findViewById(R.id.errorText);
		
		// After recreation the loader id comes from saved state and loaderArgs stays unset. A
		// loader that is still registered is reattached with initLoader, which does not restart
		// it. If it is gone while the dialog is still marked as loading, the request cannot be
		// resumed, so the error state is shown.
		if (savedInstanceState != null) {
			loaderID = savedInstanceState.getInt(ARGS_LOADER_ID);
			setState(savedInstanceState.getInt(STATE_LOADING_STATE, STATE_LOADING));
			Loader<BaseResponse<DataResponse>> loader = getLoaderManager().getLoader(loaderID);
			if (loader != null ) {
				getLoaderManager().initLoader(loaderID, null, addCallback);
			}
			else if (currentState == STATE_LOADING) {
				setState(STATE_LOADED_ERROR);
			}
		}
		else if (getArguments() != null){
			loaderID = getArguments().getInt(ARGS_LOADER_ID);
			loaderArgs = getArguments().getBundle(ARGS_LOADER_ARGS);
			
			startLoadProcess();
		}

		
		// The only way out for the user is the close button, which setState shows only in the
		// error state, so the dialog cannot be closed while a request runs.
		setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setTitle(getDialogTitle());
		
		// The width reuses a dimension defined for the advanced-search two-picker dialog.
		int width = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
		int height = getResources().getDimensionPixelSize(R.dimen.dialog_subscription_load_height);
		getDialog().getWindow().setLayout(width, height);
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {		
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt(ARGS_LOADER_ID, loaderID);
		savedInstanceState.putInt(STATE_LOADING_STATE, currentState);
	}
	
	private int getDialogTitle() {
		int result = R.string.activity_subscription_edit_dialog_title;
		// 65385 - add, 65387 - delete, anything else - edit
		if (loaderID == DataResponseLoader.ID_ADD_SUBSCRIPTION) {
			result = R.string.activity_subscription_add_dialog_title;
		}
		else if (loaderID == DataResponseLoader.ID_DELETE_SUBSCRIPTION) {
			result = R.string.activity_subscription_delete_dialog_title;
		}
		return result;
	}
	
	private View.OnClickListener onClickListener =  new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {			
			dismiss();
		}
	};
	
	public void setCallback(SubscriptionLoadCallback callback) {
		this.callback = callback;
	}
	
	private LoaderManager.LoaderCallbacks<BaseResponse<DataResponse>> addCallback = new LoaderManager.LoaderCallbacks<BaseResponse<DataResponse>>() {

		@Override
		public void onLoaderReset(
				Loader<BaseResponse<DataResponse>> loader) {
		}

		@Override
		public void onLoadFinished(
				Loader<BaseResponse<DataResponse>> loader,
				BaseResponse<DataResponse> result) {
			// With no callback, the only thing that happens to the result is that the loader is
			// destroyed below.
			if (callback != null) {
				if (result.getException() == null && result.getData().isGoodResponse()) {
					
					callback.onGoodResponse(result.getData(), loaderID);
					// the delete loader closes the dialog on success
					if (loaderID == DataResponseLoader.ID_DELETE_SUBSCRIPTION) {
						// dismissAllowingStateLoss is used because a loader callback can arrive
						// after the host has saved its state, and plain dismiss throws in that
						// case.
						dismissAllowingStateLoss();
					}
				}
				else {
					String error;
					// A thrown exception is turned into a readable message by
					// Utils.getErrorMessage; otherwise the response's own data string is shown.
					if (result.getException() != null) {
						error = Utils.getErrorMessage(result.getException(), getActivity().getApplicationContext());
					}
					else {
						error = result.getData().getData();
					}
					errorTextView.setText(error);
					setState(STATE_LOADED_ERROR);
					callback.onBadResponse(result, loaderID);
				}
			}
			// Destroying the loader after every result means getLoader will not find it on
			// recreation, so onCreateView does not reattach to a finished request.
			getLoaderManager().destroyLoader(loader.getId());
		}

		@Override
		public Loader<BaseResponse<DataResponse>> onCreateLoader(
				int id, Bundle args) {
			
			// Runs only when restartLoader has to create a loader and receives loaderArgs; the
			// application context keeps the loader from holding a reference to the activity.
			return new DataResponseLoader(args, getActivity().getApplicationContext());
		}
	};
	
	/**
	 * Switches between the spinner and the error view with its close button. The views must
	 * already be bound in onCreateView, and a value other than the two states changes only
	 * currentState.
	 */
	private void setState(int newState) {
		currentState = newState;
		if (currentState == STATE_LOADING) {
			closeButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			errorTextView.setVisibility(View.GONE);
		}
		else if (currentState == STATE_LOADED_ERROR) {
			closeButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			errorTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * restartLoader discards any earlier loader with this id and starts a new one with loaderArgs.
	 */
	private void startLoadProcess() {
		getLoaderManager().restartLoader(loaderID, loaderArgs, addCallback);
		setState(STATE_LOADING);
	}
}
