/*
 * Main details tab of an announcement. onActivityCreated takes the announcement from the
 * AnnounceProvider host and draws it through MainFragmentView. If the announcement's realtor, or
 * otherwise its company, lacks full data, a loader fetches it. The result replaces the
 * announcement's copy and updates the contact button only when the ids still match. The contacts
 * button switches the host to the realtor panel and logs a realtor or company view statistic.
 */
package ru.dorvania.irealtor.tablet.announcement;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobileapptracker.MobileAppTracker;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.view.RealtorPanel;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.BaseUser;
import ru.dorvania.irealtor.tablet.entity.Company;
import ru.dorvania.irealtor.tablet.entity.Realtor;
import ru.dorvania.irealtor.tablet.loaders.CompanyLoader;
import ru.dorvania.irealtor.tablet.loaders.RealterLoader;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

public class MainContentFragment extends BaseContentFragment{

	public static final String TAB_TAG = "MAIN";
	public static final String ANNOUNCEMENT_ARG = "announcement_arg";
	public static final String VIEW_PAGER_ARG = "view_pager_arg";
	private MainFragmentView content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_announcement_main, null);
		content = new MainFragmentView((ViewGroup) root, provider);
		content.setOnShowContactsButtonListener(onShowContactsClickListener);
		// reattach callbacks to loaders that are still running
		if (getLoaderManager().getLoader(RealterLoader.ID) != null) 
			getLoaderManager().initLoader(RealterLoader.ID, null, realtorLoaderCallbacks);
		if (getLoaderManager().getLoader(CompanyLoader.ID) != null)
			getLoaderManager().initLoader(CompanyLoader.ID, null, companyLoaderCallbacks);
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setAnnouncement(provider.getCurrentAnnouncement());
	}
	
	protected void onClassifiedUpdate(Announcement classified) {
		// The realtor comes first: a company is loaded only when no realtor is attached, and an
		// entry already marked fully loaded is not fetched again.
		if (classified.getRealtor() != null) {
			Realtor realtor = classified.getRealtor();
			if (!realtor.isFullDataLoaded())
				startLoadingRealtor(realtor.getId());
		}
		else if (classified.getCompany() != null) {
			Company company = classified.getCompany();
			if (!company.isFullDataLoaded())
				startLoadingCompany(company.getId());
		}
		content.recreateView();
		content.update(classified, provider.showAnnouncementStatus());
	}
	
	/**
	 * Changes the status on the held announcement object itself, then redraws the status using the
	 * provider's visibility flag; both the announcement and the view must already exist.
	 */
	public void changeClassifiedStatus(int statusID) {
		currentAnnouncement.setStatusId(statusID);
		content.changeStatus(statusID, provider.showAnnouncementStatus());
	}


	private View.OnClickListener onShowContactsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The panel switch happens before the visibility check, so it runs even when no
			// contact button is shown.
			provider.setInfoFragment("REALTOR_FRAGMENT");
			
			RealtorPanel userButton = content.getContactButton();
			if (userButton == null || userButton.getVisibility() != View.VISIBLE) {
				return;
			}
			BaseUser currentUser = userButton.getUser();
			MobileAppTracker mat = StatisticMethods.getMobileAppTracker(getActivity().getApplicationContext());
			// Type 1 is logged as a realtor view and type 0 as a company view; any other type logs
			// nothing.
			if (currentUser.getType() == 1) {
				StatisticMethods.trackViewRealtor(
						getActivity().getApplicationContext(), mat, 
						provider.getCurrentAnnouncement());
			} else if (currentUser.getType() == 0) {
				StatisticMethods.trackViewCompany(
						getActivity().getApplicationContext(), mat, 
						provider.getCurrentAnnouncement());
			}
			
		}
	};

	private LoaderManager.LoaderCallbacks<BaseResponse<Realtor>> realtorLoaderCallbacks = new LoaderManager.LoaderCallbacks<BaseResponse<Realtor>>() {

		@Override
		public Loader<BaseResponse<Realtor>> onCreateLoader(int id, Bundle args) {
			return new RealterLoader(getActivity(), args.getInt("realtor_id"));
		}

		@Override
		public void onLoadFinished(Loader<BaseResponse<Realtor>> loader,
				BaseResponse<Realtor> result) {
			// On success the loaded realtor is marked full so that onClassifiedUpdate does not
			// fetch it again. It replaces the announcement's realtor only if the ids match, which
			// drops a result meant for an announcement shown earlier.
			if (result.getException() == null) {
				Realtor resultRealtor = result.getData();
				resultRealtor.setFullDataLoaded(true);
				if (currentAnnouncement.getRealtor()!= null &&
						currentAnnouncement.getRealtor().getId() == resultRealtor.getId()) {
					currentAnnouncement.setRealtor(result.getData());
					content.setRealtorButtonUser(resultRealtor);
				}
			}
			else {
				// On failure the contact button gets a null user.
				content.setRealtorButtonUser(null);
			}
			// The loader is destroyed after each delivery, so the getLoader check in onCreateView
			// finds only loads that are still running.
			getLoaderManager().destroyLoader(loader.getId());
		}

		@Override
		public void onLoaderReset(Loader<BaseResponse<Realtor>> loader) {

		}

	};

	private LoaderManager.LoaderCallbacks<BaseResponse<Company>> companyLoaderCallbacks = new LoaderManager.LoaderCallbacks<BaseResponse<Company>>() {

		@Override
		public Loader<BaseResponse<Company>> onCreateLoader(int id, Bundle args) {
			// Reads the id under COMPANY_ID, which has to match the key CompanyLoader.getArgs
			// writes; note that the id comes before the context here, unlike RealterLoader.
			return new CompanyLoader(args.getInt("COMPANY_ID"), 
					getActivity().getApplicationContext());
		}

		@Override
		public void onLoadFinished(Loader<BaseResponse<Company>> loader,
				BaseResponse<Company> result) {
			if (result.getException() == null) {
				Company resultCompany = result.getData(); 
				resultCompany.setFullDataLoaded(true);
				// Same id check as for realtors, so a late result for a different company is
				// dropped.
				if (currentAnnouncement.getCompany() != null && 
						currentAnnouncement.getCompany().getId() == resultCompany.getId()) {
					currentAnnouncement.setCompany(result.getData());					
					content.setRealtorButtonUser(resultCompany);
				}
			}
			else {
				content.setRealtorButtonUser(null);
			}
			getLoaderManager().destroyLoader(loader.getId());
		}

		@Override
		public void onLoaderReset(Loader<BaseResponse<Company>> loader) {

		}

	};

	private void startLoadingRealtor(int realtorID) {
		// restartLoader replaces any running load with the same ID, so switching announcements
		// quickly leaves only the newest request.
		getLoaderManager().restartLoader(RealterLoader.ID, 
				RealterLoader.getArgs(realtorID), realtorLoaderCallbacks);
	}
	
	private void startLoadingCompany(int companyID) {
		getLoaderManager().restartLoader(CompanyLoader.ID, 
				CompanyLoader.getArgs(companyID), companyLoaderCallbacks);
	}
}
