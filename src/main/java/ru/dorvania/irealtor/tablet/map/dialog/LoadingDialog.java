/*
 * Holds the request flow shared by the form dialogs. onCreateView builds the frame and wires both
 * buttons, the subclass starts a loader from startLoadingProcess and calls changeState, and the
 * loader manager then reports to onLoadFinished. The running loader's id is the only state saved
 * when the dialog is recreated. onLoadFinished posts the result handling to the view's message
 * queue, so onResult runs only after the callback has returned.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseEntity;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.utils.DeviceUtils;
import ru.dorvania.irealtor.tablet.utils.Utils;

/**
 * Base of the dialogs that send something to the server: the content layout with OK and cancel
 * buttons (LoadingDialogView). OK calls startLoadingProcess, where the subclass checks its input
 * and starts its loader with this dialog as the callbacks. A response without an exception goes
 * to onGoodResult and closes the dialog (unless autoDismissOnSuccess says no); an exception goes
 * to onBadResult and is shown in an error dialog.
 */
public abstract class LoadingDialog<T extends BaseEntity> extends DialogFragment implements
        LoaderManager.LoaderCallbacks<BaseResponse<T>> {

    /**
     * Bundle key for the running loader's id; it is written only while loader is non-null.
     */
    private static final String STATE_LOADER_ID = "LOADING_DIALOG_LOADER_ID";

    /**
     * The running loader, if the subclass keeps it; null when nothing is loading.
     */
    protected Loader<BaseResponse<T>> loader;

    /**
     * Built in onCreateView; changeState and startLoadingProcess use it, so neither may run before
     * the view exists.
     */
    private LoadingDialogView rootView;

    /**
     * Optional and may stay null; it is notified after onGoodResult or onBadResult.
     */
    private OnDialogResponseListener dialogResponseListener;

    /**
     * слушатель результата запроса диалогового окна
     */
    public static interface OnDialogResponseListener {
        void onBadResponse(IrealtorException ex);

        void OnGoodResponse(LoadingDialog<BaseEntity> dialog);
    }

    /**
     * Both buttons share this listener, which dispatches on the view id; a click on any other view
     * does nothing.
     */
    private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.okButton:
                    startLoadingProcess();
                    break;
                case R.id.cancelButton:
                    dismiss();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new LoadingDialogView(getActivity(), getContentLayoutID());
        rootView.getOkButton().setText(getOkButtonTextID());
        rootView.getOkButton().setOnClickListener(onButtonClickListener);
        rootView.getCancelButton().setOnClickListener(onButtonClickListener);
        // child 0 of the animator is the content
        initViews(rootView.getAnimator().getChildAt(0));

        // A request still running when the dialog was recreated is picked up again; initLoader
        // with an existing id does not restart it.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_LOADER_ID)) {
            int loaderID = savedInstanceState.getInt(STATE_LOADER_ID);
            if (getLoaderManager().getLoader(loaderID) != null) {
                loader = getLoaderManager().initLoader(loaderID, null, this);
                // Puts the progress view back on screen, because a newly built view starts on the
                // content.
                changeState(true);
            }
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is the same fixed dimension for every subclass; the height is WRAP_CONTENT
        // unless getDialogHeight is overridden.
        int width = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
        getDialog().getWindow().setLayout(width, getDialogHeight());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Once the loader has finished or been cancelled nothing is saved, so a recreated dialog
        // shows its content.
        if (loader != null) {
            outState.putInt(STATE_LOADER_ID, loader.getId());
        }
    }

    /**
     * Called by the OK button. Subclasses call super, check their input and start the loader.
     */
    protected void startLoadingProcess() {
        // Only hides the soft keyboard tied to this dialog's window; starting the request is left
        // to the override.
        DeviceUtils.hideKeyboard(getActivity().getApplicationContext(), rootView.getWindowToken());
    }

    /**
     * Shows the progress instead of the content while loading; the buttons work only when not
     * loading.
     */
    protected void changeState(boolean loading) {
        // Child 1 of the animator is the progress view and child 0 is the content.
        rootView.getAnimator().setDisplayedChild(loading ? 1 : 0);
        rootView.getOkButton().setEnabled(!loading);
        rootView.getCancelButton().setEnabled(!loading);
    }

    /**
     * Destroys the running loader and forgets it; no result arrives afterwards, so a caller that
     * showed the progress must call changeState(false) itself.
     */
    protected void cancelLoading() {
        if (loader != null) {
            getLoaderManager().destroyLoader(loader.getId());
            loader = null;
        }
    }

    protected void showErrorDialog(String title, String text) {
        ErrorDialog.getInstance(title, text).show(getFragmentManager(), ErrorDialog.TAG);
    }

    /**
     * The result is handled after this callback, since the fragment manager takes no transaction
     * (the error dialog, a dismiss) inside onLoadFinished.
     */
    @Override
    public void onLoadFinished(Loader<BaseResponse<T>> finishedLoader, final BaseResponse<T> result) {
        // Destroyed so that a recreated dialog does not get the same result again.
        getLoaderManager().destroyLoader(finishedLoader.getId());
        // Cleared so that onSaveInstanceState no longer stores the id.
        loader = null;
        rootView.post(new Runnable() {
            @Override
            public void run() {
                onResult(result);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void onResult(BaseResponse<T> result) {
        // An exception in the response means failure, whatever getData holds.
        IrealtorException ex = result.getException();
        if (ex == null) {
            onGoodResult(result.getData());
            if (dialogResponseListener != null) {
                // The double cast through the wildcard lets this generic dialog be passed as
                // LoadingDialog<BaseEntity>; the listener receives this same instance.
                dialogResponseListener.OnGoodResponse((LoadingDialog<BaseEntity>) (LoadingDialog<?>) this);
            }
            if (autoDismissOnSuccess()) {
                // State loss is allowed because the posted runnable may run after the fragment's
                // state was saved.
                dismissAllowingStateLoss();
            }
        } else {
            // The form comes back before the error is shown, so the user can correct it and press
            // OK again.
            changeState(false);
            onBadResult(ex);
            if (dialogResponseListener != null) {
                dialogResponseListener.onBadResponse(ex);
            }
            // The subclass supplies the title resource; what is shown for the exception is left to
            // Utils.handleErrors.
            Utils.handleErrors(ex, getFragmentManager(), getResources().getString(getErrorDialogTitle()),
                    getActivity().getApplicationContext());
        }
    }

    public void setDialogResponseListener(OnDialogResponseListener dialogResponseListener) {
        this.dialogResponseListener = dialogResponseListener;
    }

    /**
     * Whether a response without an exception closes the dialog.
     */
    protected boolean autoDismissOnSuccess() {
        // Override and return false to keep the dialog open after a successful response.
        return true;
    }

    protected int getDialogHeight() {
        // A subclass that returns a pixel height gets a window of fixed height.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Layout that LoadingDialogView places as the animator's first child.
     */
    protected abstract int getContentLayoutID();

    /**
     * @param contentRoot the inflated content layout
     */
    protected abstract void initViews(View contentRoot);

    protected abstract int getOkButtonTextID();

    /**
     * Called with result.getData() before the listener and before the auto-dismiss; the progress
     * view is still displayed at that point.
     */
    protected abstract void onGoodResult(T result);

    /**
     * Called after the form is shown again and before the listener and the error display.
     */
    protected abstract void onBadResult(IrealtorException ex);

    /**
     * String resource id of the title passed to Utils.handleErrors.
     */
    protected abstract int getErrorDialogTitle();
}
