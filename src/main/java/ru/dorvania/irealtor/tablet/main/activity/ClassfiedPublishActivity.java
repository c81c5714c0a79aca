/*
 * Publish screen for a new classified, built on the base publish activity. When realty types
 * arrive it builds the publish XML once, from the sale deal type, the first realty type of the
 * sale or rent list (whichever the property list has checked), the default region and any stored
 * user. It then tries to fill in the nearest subway from the device location. Publishing opens a
 * dialog for that XML, and the listener returned here either clears the form and keeps the
 * activity open, or closes it with RESULT_OK.
 */
package ru.dorvania.irealtor.tablet.main.activity;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.entity.RealtyTypes;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.loaders.NearestSubwayLoader;
import ru.dorvania.irealtor.tablet.main.fragments.publish.PublishAddPhotoFragment;
import ru.dorvania.irealtor.tablet.map.dialog.ClassfiedPublishDialog;
import ru.dorvania.irealtor.tablet.map.xmloutput.PublishOutputXML;

public class ClassfiedPublishActivity extends BaseClassfiedPublishActivity {
	
	/**
	 * Picks the best enabled provider at coarse accuracy; if none is enabled, nothing happens. A
	 * cached last-known fix starts the nearest-subway loader at once. Otherwise a single update is
	 * requested and the loader starts when that update arrives. restartLoader discards any earlier
	 * loader with the same ID, so only the latest coordinates are looked up.
	 */
	protected void startSubwayDetect() {
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
 
        String bestProvider = locationManager.getBestProvider(criteria, true);
 
        if (bestProvider != null) {
            Location location = locationManager.getLastKnownLocation(bestProvider);
            if (location != null) {
                Bundle args = NearestSubwayLoader.getArgs(location.getLatitude(), location.getLongitude());
                getSupportLoaderManager().restartLoader(NearestSubwayLoader.ID, args, subregionsLoader);
            } else {
                // A null Looper makes the single update arrive on the calling thread's Looper.
                locationManager.requestSingleUpdate(bestProvider, new LocationListener() {
					
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onLocationChanged(Location location) {
		                if (location != null) {
		                	Bundle args = NearestSubwayLoader.getArgs(location.getLatitude(), location.getLongitude());
		                    getSupportLoaderManager().restartLoader(NearestSubwayLoader.ID, args, subregionsLoader);
		                }
					}
				}, null);
            }
        }
	}

	@Override
	protected void onRealtyTypeLoaded(RealtyTypes types) {
		// The XML is built only on the first realty type load; later loads keep it, so the subway
		// lookup and user binding also run once. The chosen list comes from the publishRealtyTypes
		// field rather than from the parameter.
		if (publishXML == null) {
			List<RealtyType> rentRealtyTypes;
			if (getPropertyListFragment().isSaleChecked()) {
				rentRealtyTypes = publishRealtyTypes.getSaleRealtyTypes();
			} else {
				rentRealtyTypes = publishRealtyTypes.getRentRealtyTypes();
			}
			// get(0) needs the chosen sale or rent list to be non-empty, otherwise it throws
			// IndexOutOfBoundsException.
			publishXML = new PublishOutputXML(RealtyDealType.getSaleDealType(getApplicationContext()), rentRealtyTypes.get(0), Region.getDefaultRegion(), getApplicationContext());
			startSubwayDetect();
			UserData user = UserData.getInstance(getApplicationContext());
			// With no stored user, the XML is left without one.
			if (user != null) {
				publishXML.setUser(user);
			}
		}
	}

	@Override
	protected void onPropertiesLoaded() {
	}

	@Override
	protected boolean isEditMode() {
		return false;
	}

	@Override
	protected int getActivityTitle() {
		return R.string.map_menu_classified_add;
	}

	@Override
	protected PublishAddPhotoFragment getAddPhotoFragment() {
		return PublishAddPhotoFragment.getInstance(!isTwoFragmentMode);
	}

	@Override
	protected void startPublish() {
		// The second argument is true only when the current tab tag equals "RENT"; any other tag
		// gives false.
		ClassfiedPublishDialog publishDialog = ClassfiedPublishDialog.getInstance(publishXML, getPropertyListFragment().getCurrentTabTag().equals("RENT"));
		publishDialog.setListener(getPublishDialogListener());
		publishDialog.show(getSupportFragmentManager(), "SUCCESS_PUBLISH_DIALOG");
	}

	@Override
	protected ClassfiedPublishDialog.OnPublishDialogButtonClick getPublishDialogListener() {
		ClassfiedPublishDialog.OnPublishDialogButtonClick onPublishListener = new ClassfiedPublishDialog.OnPublishDialogButtonClick() {
			
			@Override
			public void onRightButtonClick(ClassfiedPublishDialog dialog, DataResponse result, int action) {
				// Actions 1 and 2 reset the form and dismiss the dialog, keeping this activity
				// open. Any other action leaves the dialog showing.
				if (action == 1 || action == 2) {
					clear();
					dialog.dismiss();
				}
			}
			
			@Override
			public void onLeftButtonClick(ClassfiedPublishDialog dialog, DataResponse result, int action) {
				// Action 3 only dismisses the dialog. Every other action ends the activity and
				// reports RESULT_OK to its caller.
				if (action == 3) {
					dialog.dismiss();
				} else {
					ClassfiedPublishActivity.this.setResult(RESULT_OK);
					ClassfiedPublishActivity.this.finish();
				}
			}
			
			@Override
			public void onEditClassifiedFinished(ClassfiedPublishDialog dialog, DataResponse result, Announcement modifiedClassfied, int action) {
			}
			
			@Override
			public void onCenterButtonClick(ClassfiedPublishDialog dialog, DataResponse result, int action) {
			}
		};
		return onPublishListener;
	}
}
