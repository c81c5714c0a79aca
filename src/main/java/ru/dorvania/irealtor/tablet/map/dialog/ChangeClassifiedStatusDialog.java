/*
 * Shows the possible statuses for one classified and sends the chosen status to the server.
 * getInstance stores the classified id, deal type and current status as arguments. onCreate reads
 * them back from saved state or arguments, and onSaveInstanceState writes back the status, which
 * may have changed. initViews fills a ChangeStatusAdapter, and a tap on a row updates curentStatus
 * and the adapter's checked row. startLoadingProcess restarts a DataResponseLoader with the id and
 * status. Because automatic dismissal is turned off, onGoodResult shows any server text and
 * notifies the OnClassfiedChangeStatus callback, then dismisses the dialog, but only on a good
 * response.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.loaders.DataResponseLoader;

/**
 * диалоговое окно для изменения статуса объявления
 */
public class ChangeClassifiedStatusDialog extends LoadingDialog<DataResponse> {

    public static final String TAG = "CHANGE_CLASSIFIED_STATUS_DIALOG";

    private static final String ARGS_CLASSIFIED_OBJECT_ID = "CLASSIFIED_OBJECT_ID";

    private static final String ARGS_CLASSIFIED_CURRENT_STATUS = "CLASSIFIED_CURRENT_STATUS";

    private static final String ARGS_CLASSIFIED_DEAL_TYPE = "CLASSIFIED_DEAL_TYPE";

    private String classifiedObjectID = null;

    private String dealType = null;

    private int curentStatus;

    private ListView listView;

    private ChangeStatusAdapter adapter;

    /**
     * The callback may stay null; onGoodResult checks for that before notifying.
     */
    private OnClassfiedChangeStatus callback;

    /**
     * The row id is the status key from ChangeStatusAdapter.getItemId, not the position. For
     * example, tapping the second row for a rent classified sets curentStatus to 14.
     */
    private AdapterView.OnItemClickListener onStatusCliskListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            curentStatus = (int) id;
            adapter.changeCurrentStatuc(curentStatus);
        }
    };

    /**
     * получить инстанс диалогового окна установки нового статуса
     *
     * @param classifiedObjectID текущий ID объявелния
     * @param changeCurrentValue текущий статус у объявлнения
     * @return новый экземпляр диалогового окна
     */
    public static ChangeClassifiedStatusDialog getInstance(String classifiedObjectID, String dealType, int changeCurrentValue) {
        ChangeClassifiedStatusDialog dialog = new ChangeClassifiedStatusDialog();
        Bundle args = new Bundle();
        args.putString(ARGS_CLASSIFIED_OBJECT_ID, classifiedObjectID);
        args.putString(ARGS_CLASSIFIED_DEAL_TYPE, dealType);
        args.putInt(ARGS_CLASSIFIED_CURRENT_STATUS, changeCurrentValue);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle restoreFrom = null;
        // Saved state takes priority, so a status picked before recreation is kept. Otherwise the
        // arguments must be present, because restoreFrom is used without a null check.
        if (savedInstanceState != null) {
            restoreFrom = savedInstanceState;
        } else
            restoreFrom = getArguments();
        classifiedObjectID = restoreFrom.getString(ARGS_CLASSIFIED_OBJECT_ID);
        curentStatus = restoreFrom.getInt(ARGS_CLASSIFIED_CURRENT_STATUS);
        // This two-argument getString returns null when the key is absent.
        dealType = restoreFrom.getString(ARGS_CLASSIFIED_DEAL_TYPE, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.change_classified_status);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle instance) {
        super.onSaveInstanceState(instance);
        instance.putString(ARGS_CLASSIFIED_OBJECT_ID, classifiedObjectID);
        instance.putInt(ARGS_CLASSIFIED_CURRENT_STATUS, curentStatus);
        instance.putString(ARGS_CLASSIFIED_DEAL_TYPE, dealType);
    }

    @Override
    public Loader<BaseResponse<DataResponse>> onCreateLoader(int id, Bundle args) {
        return new DataResponseLoader(args, getActivity().getApplicationContext());
    }

    @Override
    public void onLoaderReset(Loader<BaseResponse<DataResponse>> loader) {

    }

    private void startChangeStatus() {
        // restartLoader with ID_CLASSIFIED_CHANGE_STATUS drops any earlier load under that id and
        // starts one with the current id and the selected status.
        getLoaderManager().restartLoader(DataResponseLoader.ID_CLASSIFIED_CHANGE_STATUS,
                DataResponseLoader.getDataForClassifiedChangeStatus(classifiedObjectID, curentStatus), this);
    }

    @Override
    protected void startLoadingProcess() {
        super.startLoadingProcess();
        // changeState(true) runs before the request starts. onGoodResult and onBadResult undo it
        // with changeState(false) when the dialog stays open.
        changeState(true);
        startChangeStatus();
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.dialog_change_status;
    }

    @Override
    protected void initViews(View root) {
        listView = (ListView) root.findViewById(R.id.statusListView);
        listView.setOnItemClickListener(onStatusCliskListener);
        // The adapter receives curentStatus, so the initial or restored status is checked when the
        // list first appears; dealType is passed on and decides which rows exist.
        adapter = new ChangeStatusAdapter(getActivity().getApplicationContext(), dealType, curentStatus);
        listView.setAdapter(adapter);
    }

    @Override
    protected int getOkButtonTextID() {
        return android.R.string.ok;
    }

    @Override
    protected void onGoodResult(DataResponse result) {
        //показать toast в случае получения сообщения
        String response = result.getData();
        // Any non-empty server text is shown, whether or not the response is good.
        if (response != null && !response.isEmpty())
            Toast.makeText(getActivity().getApplicationContext(), response, Toast.LENGTH_SHORT)
                    .show();
        //оповестить слушателя об изменении статуса
        if (result.isGoodResponse()) {
            // Only a good response notifies the callback, with the classified id and the newly
            // selected status.
            if (callback != null) {
                callback.onChangeClassfiedStatus(classifiedObjectID, curentStatus);
            }
            // dismissAllowingStateLoss lets the dialog close even after the host has saved its
            // state, where a plain dismiss would throw.
            dismissAllowingStateLoss();
        } else {
            // A response that is not good keeps the dialog open and calls changeState(false), the
            // counterpart of changeState(true) in startLoadingProcess.
            changeState(false);
        }
    }

    @Override
    protected void onBadResult(IrealtorException ex) {
        // A failed load also keeps the dialog open so the user can pick again or retry.
        changeState(false);
    }

    @Override
    protected int getErrorDialogTitle() {
        return R.string.change_classified_status_error;
    }

    @Override
    protected boolean autoDismissOnSuccess() {
        // Returning false leaves dismissal to onGoodResult, which closes the dialog only on a good
        // response.
        return false;
    }

    public OnClassfiedChangeStatus getCallback() {
        return callback;
    }

    public void setCallback(OnClassfiedChangeStatus callback) {
        this.callback = callback;
    }

    /**
     * слушатель событий изменения статуса у объявления и "удаления" объявления
     */
    public static interface OnClassfiedChangeStatus {
        /**
         * метод оповещения о "клике по крестку" при удалении
         *
         * @param classifiedsID id объявлния, для котрого осуществлялось удаление
         * @return а true/false - удалять/не удалять объект из бузы данных
         */
        public boolean onStartDeleteClassfied(String classifiedsID);

        /**
         * метод оповещения о "выполнении операции удаления из базы данных / сервера" при удалении
         *
         * @param classifiedsID id объявлния, для котрого осуществлялось удаление
         */
        public void onFinishDeleteClassfied(String classifiedsID);

        /**
         * событие успешно выполненной операции смены статуса
         */
        public void onChangeClassfiedStatus(String classifiedId, int newStatus);
    }
}
