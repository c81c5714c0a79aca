/*
 * Shows who to contact about the current announcement. It prefers the realtor, then the company,
 * then a private person, and falls back to a view state when none is set. onCreateView builds the
 * view, then onActivityCreated passes the provider's current announcement to setAnnouncement, and
 * onClassifiedUpdate fills the view. The checked contacts button asks the provider to switch back
 * to the classified fragment. A send-message click opens a dialog tied to the current
 * announcement.
 */
package ru.dorvania.irealtor.tablet.announcement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.view.RealtorPageView;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.BaseUser;
import ru.dorvania.irealtor.tablet.map.dialog.SendMessageDialog;

public class RealtorContentFragment extends BaseContentFragment implements RealtorPageView.OnRealtorInfoClick {

    private CheckedTextView hideContactsButton;
    private RealtorPageView realtorView;

    private View.OnClickListener onHideContactsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks the host to replace this panel with the fragment tagged CLASSIFIED_FRAGMENT.
            provider.setInfoFragment("CLASSIFIED_FRAGMENT");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_announcement_realtor_info, null);
        hideContactsButton = (CheckedTextView) root.findViewById(R.id.contactsButton);
        // Starts checked because this panel is the one showing contacts; a click switches
        // fragments instead of unchecking.
        hideContactsButton.setChecked(true);
        hideContactsButton.setOnClickListener(onHideContactsClickListener);

        // The inflated root is the RealtorPageView itself.
        realtorView = (RealtorPageView) root;
        realtorView.setOnRealtorInfoClick(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Announcement announcement = provider.getCurrentAnnouncement();
        setAnnouncement(announcement);
    }

    @Override
    public void onSendMessageClick(BaseUser author) {
        Announcement classfied = provider.getCurrentAnnouncement();
        // The dialog addresses the given author and refers to the announcement currently shown.
        SendMessageDialog dialog = SendMessageDialog.getDialogForClassfiedMessage(author, classfied);
        dialog.show(getActivity().getSupportFragmentManager(), "SEND_MESSAGE_DIALOG");
    }

    @Override
    protected void onClassifiedUpdate(Announcement classified) {
        // Only the first non-null of realtor, company and person is shown. For example, a listing
        // with both a realtor and a company shows the realtor. With all three null, the view is
        // set to state 2.
        if (classified.getRealtor() != null) {
            realtorView.setRealtor(classified.getRealtor());
        } else if (classified.getCompany() != null) {
            realtorView.setCompany(classified.getCompany());
        } else if (classified.getPerson() != null) {
            realtorView.setPerson(classified.getPerson());
        } else {
            realtorView.setRealtorInfoState(2);
        }
    }
}
