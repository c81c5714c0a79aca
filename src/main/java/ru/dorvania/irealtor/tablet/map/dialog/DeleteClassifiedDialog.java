/*
 * Deletes one of the user's classifieds in two loader steps in the same dialog. The first step
 * restarts a DataResponseLoader to change the classified's status. On a good response it records
 * the deletion to statistics, and if the callback's onStartDeleteClassfied returns true it reloads
 * the last classified list with the OutputXML stored in ClassfiedManager's last ClassfiedData.
 * announcementsLoader writes the new list back into that ClassfiedData, tells the callback the
 * deletion has finished and dismisses the dialog. objectID, mng and callback are shared across
 * both steps.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.loaders.ClassfieldLoader;
import ru.dorvania.irealtor.tablet.loaders.DataResponseLoader;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedData;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

public class DeleteClassifiedDialog extends LoadingDialog<DataResponse> {
    public static final String TAG = "DELETE_CLASSIFIED_DIALOG";
    private static final String ARGS_CLASSIFIED_OBJECT_ID = "CLASSIFIED_OBJECT_ID";
    private static final String ARGS_CLASSIFIED_STATISTIC_LABEL = "CLASSIFIED_STATISTIC_LABEL";
    private String objectID;
    /**
     * Set only through setCallback and not stored in the arguments, so nothing in this class
     * restores it after recreation; while it is null, no reload happens.
     */
    private ChangeClassifiedStatusDialog.OnClassfiedChangeStatus callback;
    private ClassfiedManager mng;
    /**
     * This string value used for sending statistic.
     *
     * @see ru.dorvania.irealtor.tablet.statistic.StatisticMethods#trackDeletedClassified(android.content.Context, com.mobileapptracker.MobileAppTracker, String)
     */
    private String mClassifiedStatistiLabel;
    /**
     * Reloads the last loaded classifieds after a classified was deleted, stores them in
     * ClassfiedManager's ClassfiedData and then closes the dialog.
     */
    private LoaderManager.LoaderCallbacks<BaseResponse<Announcements>> announcementsLoader = new LoaderManager.LoaderCallbacks<BaseResponse<Announcements>>() {
        @Override
        public void onLoaderReset(Loader<BaseResponse<Announcements>> loader) {

        }

        @Override
        public void onLoadFinished(Loader<BaseResponse<Announcements>> loader, BaseResponse<Announcements> result) {
            // Only a reload without an exception updates the shared data, notifies the callback
            // and closes the dialog; on failure the dialog stays open with loading switched off.
            if (result.getException()==null){
                ClassfiedData data = mng.getLastClassfiedData();
                data.setAnnouncements(result.getData());
                if (callback != null) {
                    callback.onFinishDeleteClassfied(objectID);
                }
                dismissAllowingStateLoss();
            }
            changeState(false);
        }

        @Override
        public Loader<BaseResponse<Announcements>> onCreateLoader(int id, Bundle args) {
            // The OutputXML is read from the Bundle that startReloadingMyClassifieds passes to
            // restartLoader.
            return new ClassfieldLoader(getActivity().getApplicationContext(), (OutputXML) args.getParcelable("ru.dorvania.irealtor.tablet.loader_xml_data"));
        }
    };

    public static DeleteClassifiedDialog getInstance(Context context, Announcement classified) {
        DeleteClassifiedDialog dialog = new DeleteClassifiedDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_CLASSIFIED_OBJECT_ID, classified.getObjectId());
        bundle.putString(ARGS_CLASSIFIED_STATISTIC_LABEL, StatisticMethods.getClassifiedAttributes(context, classified));
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the dialog was built by getInstance; without arguments this throws.
        objectID = getArguments().getString(ARGS_CLASSIFIED_OBJECT_ID);
        mClassifiedStatistiLabel = getArguments().getString(ARGS_CLASSIFIED_STATISTIC_LABEL);
        mng = ClassfiedManager.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.delete_my_classfied);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Loader<BaseResponse<DataResponse>> onCreateLoader(int id, Bundle args) {
        return new DataResponseLoader(args, getActivity().getApplicationContext());
    }

    private void startDeleting() {
        // Runs the status-change request for objectID; its result arrives in onGoodResult or
        // onBadResult.
        loader = getLoaderManager().restartLoader(DataResponseLoader.ID_CLASSIFIED_CHANGE_STATUS, DataResponseLoader.getDataForClassifiedChangeStatus(objectID, 16), this);
    }

    private void startReloadingMyClassifieds() {
        // The OutputXML is read before clearAnnouncements, so the reload repeats the last query
        // while the old list is emptied.
        ClassfiedData data = mng.getLastClassfiedData();
        OutputXML xml =data.getOutputXML();
        data.clearAnnouncements();
        getLoaderManager().restartLoader(ClassfieldLoader.LOADER_ID_ALL_AFTER_DELETE, ClassfieldLoader.getArgs(xml), announcementsLoader);

    }

    @Override
    protected void startLoadingProcess() {
        super.startLoadingProcess();
        // The loading state stays on through both steps, until a result, a failure or the reload
        // clears it.
        changeState(true);
        startDeleting();
    }

    @Override
    public void onLoaderReset(Loader<BaseResponse<DataResponse>> loader) {

    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.dialog_delete_classified;
    }

    /**
     * If the reload of the classifieds is still running (e.g. after the dialog was recreated),
     * reattaches {@link #announcementsLoader} to it and shows the loading state.
     */
    @Override
    protected void initViews(View root) {
        // After recreation, a reload that is still running is picked up again. initLoader with
        // null args reuses the existing loader instead of creating one, so the missing Bundle is
        // never read in onCreateLoader.
        Loader loader = getLoaderManager().getLoader(ClassfieldLoader.LOADER_ID_ALL_AFTER_DELETE);
        if (loader != null) {
            getLoaderManager().initLoader(ClassfieldLoader.LOADER_ID_ALL_AFTER_DELETE, null, announcementsLoader);
            changeState(true);
        }
    }

    @Override
    protected int getOkButtonTextID() {
        return android.R.string.ok;
    }

    @Override
    protected void onGoodResult(DataResponse result) {
        if (result.isGoodResponse()) {
            StatisticMethods.trackDeletedClassified(getActivity().getApplicationContext(),
                    StatisticMethods.getMobileAppTracker(getActivity().getApplicationContext()), mClassifiedStatistiLabel);
            // The callback decides whether to reload: true starts the second step, while false or
            // no callback closes the dialog right after the status change.
            if (callback != null && callback.onStartDeleteClassfied(objectID)) {
                startReloadingMyClassifieds();
            } else {
                changeState(false);
                dismissAllowingStateLoss();
            }
        } else {
            // A response that is not good may carry a server message in its data; only a non-empty
            // message is shown.
            String response = result.getData();
            if (response != null && !response.isEmpty()) {
                Toast.makeText(getActivity().getApplicationContext(), response, Toast.LENGTH_SHORT).show();
            }
            changeState(false);
        }
    }

    @Override
    protected void onBadResult(IrealtorException ex) {
        changeState(false);
    }

    @Override
    protected int getErrorDialogTitle() {
        return R.string.dialog_delete_classified_error_title;
    }

    public ChangeClassifiedStatusDialog.OnClassfiedChangeStatus getCallback() {
        return callback;
    }

    public void setCallback(ChangeClassifiedStatusDialog.OnClassfiedChangeStatus callback) {
        this.callback = callback;
    }

    /**
     * Returns false because this dialog closes itself, either in onGoodResult or after the reload
     * in announcementsLoader.
     */
    @Override
    protected boolean autoDismissOnSuccess() {
        return false;
    }

    @Override
    protected int getDialogHeight() {
        return getResources().getDimensionPixelSize(R.dimen.dialog_delete_classified_height);
    }
}
