/*
 * Shows an about dialog with contact text and two buttons that open web pages. onCreateView
 * inflates the layout and builds the contacts text in setContacts. It routes all three buttons
 * through one click listener, which either dismisses the dialog or opens the URI that the tapped
 * button carries. Phone numbers in the text become dial links only when some app can handle a dial
 * intent, and onStart fixes the window size.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.dorvania.irealtor.R;

public class AboutDialog extends DialogFragment {

    /**
     * A span that opens the dialer with one number filled in; ACTION_DIAL does not place the call
     * itself.
     */
    private static class ClickablePhoneSpan extends ClickableSpan {

        private final Uri phoneUri;
        private final Context context;

        public ClickablePhoneSpan(String phone, Context context) {
            this.phoneUri = Uri.parse("tel:" + phone);
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, phoneUri);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.fillInStackTrace();
            }
        }
    }

    public static final String TAG = "ABOUT_DIALOG";

    private IntentButton appSiteButton;
    private IntentButton developerSiteButton;
    private TextView contactsView;
    private View closeButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View about = inflater.inflate(R.layout.dialog_about, container, false);

        contactsView = (TextView) about.findViewById(R.id.contacts);
        closeButton = about.findViewById(R.id.closeButton);
        appSiteButton = (IntentButton)about.findViewById(R.id.appSite);
        developerSiteButton = (IntentButton)about.findViewById(R.id.developersite);

        setContacts();

        closeButton.setOnClickListener(onClickListener);
        appSiteButton.setOnClickListener(onClickListener);
        developerSiteButton.setOnClickListener(onClickListener);

        getDialog().setTitle(R.string.map_menu_information_about);

        return about;
    }

    private void setContacts() {

        String contactsTitle = getResources().getString(R.string.about_contacts);
        String moscowPhone = getResources().getString(R.string.phone_moscow);
        String moscowContacts = getResources().getString(R.string.about_contacts_moscow, moscowPhone);
        String notMoscowPhone = getResources().getString(R.string.phone_not_moscow);
        String notMoscowContacts = getResources().getString(R.string.about_contacts_not_moscow, notMoscowPhone);

        SpannableStringBuilder info = new SpannableStringBuilder();
        info.append(contactsTitle).append('\n').append('\n');
        info.append(moscowContacts).append('\n').append('\n');
        info.append(notMoscowContacts);

        // Only the title is bold.
        info.setSpan(new StyleSpan(Typeface.BOLD),0, contactsTitle.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Phone numbers are clickable only if something can handle the dial intent
        List<ResolveInfo> packageManager = getActivity().getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_DIAL), PackageManager.MATCH_DEFAULT_ONLY);
        if (packageManager != null && packageManager.size() > 0) {

            // The offsets assume each formatted contacts string ends with its phone number. The
            // Moscow number ends just before the two newlines and the last block: with info at 100
            // chars, the last block at 30 and the number at 12, the span covers 56 to 68.
            int phoneStart = info.length() - (notMoscowContacts.length() + 2 + moscowPhone.length());
            int phoneEnd = phoneStart + moscowPhone.length();
            ClickablePhoneSpan phoneSpan = new ClickablePhoneSpan(moscowPhone, getActivity());
            info.setSpan(phoneSpan, phoneStart, phoneEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE );

            phoneSpan = new ClickablePhoneSpan(notMoscowPhone, getActivity());
            // The other number is the last notMoscowPhone.length() characters of the text.
            phoneStart = info.length() - notMoscowPhone.length();
            info.setSpan(phoneSpan, phoneStart, info.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE );
        }

        contactsView.setText(info);
        // Without LinkMovementMethod, the TextView would not pass taps on to the clickable spans.
        contactsView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onStart() {
        super.onStart();
        int width = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
        int height = getResources().getDimensionPixelSize(R.dimen.dialog_about_height);
        // The size is set here because the dialog's window exists once super.onStart has run, so
        // its layout can be overridden.
        getDialog().getWindow().setLayout(width,height);
    }

    /**
     * One listener is shared by all three buttons and dispatches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.closeButton:
                    AboutDialog.this.dismiss();
                    break;
                case R.id.appSite:
                    openURL(appSiteButton.getData());
                    break;
                case R.id.developersite:
                    openURL(developerSiteButton.getData());
                    break;
            }
        }

        // If no app can open the URI, the exception is swallowed and the tap has no effect.
        private void openURL(String url){
            try{
                Intent viewAction = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(viewAction);
            }catch(ActivityNotFoundException e){
                e.fillInStackTrace();
            }
        }

    };
}
