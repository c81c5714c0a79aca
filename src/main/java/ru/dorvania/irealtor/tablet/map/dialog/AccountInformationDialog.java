/*
 * Shows the user's account details as a list, with one button that opens a web page and one that
 * closes the dialog. The rows come from the UserData singleton, built against the current
 * resources, and are shown through an AccountAdapter. Both buttons share one click listener that
 * switches on the view id, and onStart sets the window to fixed pixel dimensions read from
 * resources.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.main.fragments.publish.AccountAdapter;

public class AccountInformationDialog extends DialogFragment {


    public static final String TAG = "ACCOUNT_INFORMATION_DIALOG";

    private ListView accountInfoListView;
    private AccountAdapter adapter;
    private IntentButton realtyButton;
    private View closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View accounLayout = inflater.inflate(R.layout.dialog_account_information, container, false);

        accountInfoListView = (ListView)accounLayout.findViewById(R.id.accountInfoList);

        // The adapter and the singleton both get the application context, so neither keeps a
        // reference to the activity.
        adapter = new AccountAdapter(getActivity().getApplicationContext(),
                UserData.getInstance(getActivity().getApplicationContext()).getAccountInfo(getResources()));

        accountInfoListView.setAdapter(adapter);

        realtyButton = (IntentButton)accounLayout.findViewById(R.id.useWithRealty);
        realtyButton.setOnClickListener(onClickListener);

        closeButton = accounLayout.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(onClickListener);

        getDialog().setTitle(R.string.account_info_title);

        return accounLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        int width = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
        int height = getResources().getDimensionPixelSize(R.dimen.dialog_about_height);
        // Uses the same width and height resources as AboutDialog, so the two dialogs open at the
        // same size.
        getDialog().getWindow().setLayout(width,height);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.closeButton:
                    AccountInformationDialog.this.dismiss();
                    break;
                case R.id.useWithRealty:
                    openRealtyURL();
                    break;
            }
        }

        // The URI comes from the button's data; if no app can view it, the exception is swallowed
        // and nothing opens.
        private void openRealtyURL() {
            try{
                Intent viewAction = new Intent(Intent.ACTION_VIEW, Uri.parse(realtyButton.getData()));
                startActivity(viewAction);
            } catch(ActivityNotFoundException e) {
                e.fillInStackTrace();
            }
        }
    };

}
