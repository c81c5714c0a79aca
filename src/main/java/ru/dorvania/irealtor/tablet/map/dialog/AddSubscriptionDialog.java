/*
 * Asks for a name and saves the current search, passed in as OutputXML, as a new subscription on
 * the server through a loader. The methods here override hooks of LoadingDialog: content layout,
 * view setup, the start of loading, dialog height and the result handlers. Create it with
 * getInstance, because onCreate reads the XML back from the arguments. On success the default-name
 * index is advanced and a service is started to refresh the user data; a rejected request opens an
 * ErrorDialog.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.loaders.DataResponseLoader;
import ru.dorvania.irealtor.tablet.main.UserDataService;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.utils.DeviceUtils;

public class AddSubscriptionDialog extends LoadingDialog<DataResponse> {

    public static final String TAG = "ADD_SUBSCRIPTION_DIALOG";

    private static final String ARGS_OUTPUT_XML = "";

    private EditText nameEditText;
    private OutputXML xml;

    /**
     * The XML travels in the arguments bundle because arguments survive fragment recreation,
     * unlike constructor parameters.
     */
    public static AddSubscriptionDialog getInstance(OutputXML xml) {
        AddSubscriptionDialog dialog = new AddSubscriptionDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_OUTPUT_XML, xml);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xml = (OutputXML)getArguments().getParcelable(ARGS_OUTPUT_XML);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(R.string.activity_subscription_add_dialog_title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Loader<BaseResponse<DataResponse>> onCreateLoader(int id, Bundle args) {
        // args is the bundle built by getDataForAddSubscription in startLoadingProcess.
        return new DataResponseLoader(args, getActivity().getApplicationContext());
    }

    @Override
    public void onLoaderReset(Loader<BaseResponse<DataResponse>> loader) {
    }

    @Override
    protected void startLoadingProcess() {
        if (nameEditText.length() > 0) {
            // restartLoader discards any earlier loader with this id, so each OK tap sends a new
            // request with the current name instead of reusing an old result.
            getLoaderManager().restartLoader(DataResponseLoader.ID_ADD_SUBSCRIPTION,
                    DataResponseLoader.getDataForAddSubscription(1, xml.getAsXml(), 1, nameEditText.getText().toString()),
                    this);
            changeState(true);
            super.startLoadingProcess();
        }else {
            // Не задано имя поиска
            DeviceUtils.showKeyboard(getActivity().getApplicationContext(), nameEditText);
            Toast.makeText(getActivity(), R.string.activity_subscription_empty_name_toast, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.dialog_add_subscription;
    }

    @Override
    protected void initViews(View contentView) {
        nameEditText = (EditText) contentView.findViewById(R.id.subscriptionName);
        // Fills the field in advance with a default name numbered from the user's next
        // subscription index.
        UserData user = UserData.getInstance(getActivity().getApplicationContext());
        if(user!=null){
            nameEditText.append(getResources().getString(R.string.dialog_add_subscription_default_name,
                    user.getNextSubscriptionIndex()));
        }

    }

    @Override
    protected int getOkButtonTextID() {
        return android.R.string.ok;
    }

    @Override
    protected int getDialogHeight() {
        return getResources().getDimensionPixelSize(R.dimen.dialog_subscription_load_height);
    }

    @Override
    protected void onGoodResult(DataResponse result) {
        // A response can arrive without a transport error and still be rejected by the server;
        // that case goes to the else branch.
        if(result.isGoodResponse()){
            UserData user = UserData.getInstance(getActivity().getApplicationContext());
            // The index is advanced only on success, so a failed attempt does not use up a number.
            user.increaseNextSubscriptionIndex(getActivity().getApplicationContext());
            Toast.makeText(getActivity().getApplicationContext(), R.string.dialog_add_subscription_success, Toast.LENGTH_SHORT).show();
            getActivity().startService(UserDataService.updateUserData(getActivity().getApplicationContext()));
        } else {
            // result.getData() is passed to the error dialog as its content, under the
            // add-subscription error title.
            ErrorDialog errorDialog = ErrorDialog.getInstance(getResources().getString(R.string.dialog_add_subscription_error_title),
                    result.getData(),
                    android.R.string.ok,
                    android.R.string.cancel,
                    false);
            errorDialog.show(getFragmentManager(), "ERROR_DIALOG_TAG");
        }
    }

    @Override
    protected void onBadResult(IrealtorException ex) {
    }

    @Override
    protected int getErrorDialogTitle() {
        return R.string.dialog_add_subscription_error_title;
    }
}
