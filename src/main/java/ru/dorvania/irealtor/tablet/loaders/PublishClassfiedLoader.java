/*
 * Publishes a new classified or updates an existing one on a background thread, then handles
 * photos. Callers build the Bundle with getPublishArgs or getEditArgs, and the constructor unpacks
 * it. loadInBackground geocodes the listing's address to set its coordinates, then sends the add
 * or edit request. checkPublishResponse folds the reply into the result field. For a new listing,
 * photos are uploaded only after a usable reply. In edit mode, photo deletes and uploads run
 * regardless of the reply.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.Image;
import ru.dorvania.irealtor.tablet.map.search.geocodeentity.Address;
import ru.dorvania.irealtor.tablet.map.search.geocodeentity.GeocodeResponse;
import ru.dorvania.irealtor.tablet.map.xmloutput.PublishOutputXML;
import ru.dorvania.irealtor.tablet.utils.Utils;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class PublishClassfiedLoader extends AsyncTaskLoader<DataResponse> {
	public static final int ID = 531255;

	private final static String ARGS_PUBLISH_XML = "PUBLISH_XML";
	private final static String ARGS_PUBLISH_RENT = "PUBLISH_IS_RENT";
	private final static String ARGS_IS_EDIT_MODE = "IS_EDIT_MODE";
	private final static String ARGS_EDIT_CLASSIFIED_ID = "EDIT_CLASSIFIED_ID";

	private final PublishOutputXML xml;
	private final boolean isRent;
	/**
	 * Filled by checkPublishResponse inside loadInBackground rather than by deliverResult.
	 */
	private DataResponse result;
	/**
	 * Set only through getEditArgs; null for a new listing.
	 */
	private final String classifiedID;
	private final boolean isEditMode;

	public PublishClassfiedLoader(Context context, Bundle args) {
		super(context);

		this.xml = args.getParcelable(ARGS_PUBLISH_XML);
		this.isRent = args.getBoolean(ARGS_PUBLISH_RENT);
		this.isEditMode = args.getBoolean(ARGS_IS_EDIT_MODE);
		this.classifiedID = args.getString(ARGS_EDIT_CLASSIFIED_ID);
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		// Once a load has set result, a restart redelivers it instead of sending the listing
		// again, unless content was marked changed.
		if (result != null && !takeContentChanged())
			deliverResult(result);
		else
			forceLoad();
	}

	@Override
	public DataResponse loadInBackground() {
		ApiMethods api = new ApiMethods(getContext());

		// Geocoding runs before the publish request so that the coordinates written by
		// setGeoPointCoord go out with the listing.
		GeocodeResponse classfiedGeoPoint = api.getFromLocationName(xml.getPointAddress(getContext()), false);
		setGeoPointCoord(classfiedGeoPoint);

		BaseResponse<DataResponse> publishResponse;
		if (this.isEditMode)
			publishResponse = api.editClassified(classifiedID, xml);
		else
			publishResponse = api.addClassified(xml);

		// Must run before the photo steps, because they read result.getData().
		checkPublishResponse(publishResponse);

		if (!isEditMode) {
			String[] photosToAdd = xml.getPhotosPath();
			// A reply with code NotPublished still gets its photos attached, as a good reply does;
			// a thrown request or any other bad code skips the upload.
			if (photosToAdd != null && photosToAdd.length > 0 && publishResponse.getException() == null
					&& (publishResponse.getData().isGoodResponse() || publishResponse.getData().getCode().equals("NotPublished"))) {
				// result.getData() holds the data string taken from the publish reply. It fills
				// the argument position where RealtyImageLoader passes the object ID.
				DataResponse imageLoadResponse = api.addClassifiedPhoto(xml.getPhotosPath(), result.getData());

				checkPhotoResult(imageLoadResponse);
			}
		} else if (isEditMode) {
			// delete marked photos
			List<Image> photosToDelete = xml.getPhotosToDelete();
			// Each marked photo is deleted by its numeric id, one request per photo.
			if (photosToDelete != null && !photosToDelete.isEmpty()) {
				for (Image photo : photosToDelete)
					api.deleteObjectPhoto(classifiedID, photo.getIdAsNumber());
			}

			// add new photos
			String[] photosToAdd = xml.getPhotosPathOnEditMode();
			// This upload is not gated on the edit reply, and its response is not read.
			if (photosToAdd != null)
				api.addClassifiedPhoto(photosToAdd, result.getData());
		}

		// Returns the reply built by checkPublishResponse; photo responses never replace it.
		return result;
	}

	/**
	 * Starts from the centre of the listing's region. It switches to the first geocoded address
	 * when the geocoder answered OK and that address is not null, then writes the chosen point
	 * into the XML.
	 */
	private void setGeoPointCoord(GeocodeResponse response) {
		GeoPoint classfiedCenter = xml.getRegion().getCenter();
		if (response != null && response.isResponseOK()) {
			Address firstAddress = response.getAdresses().get(0);

			if (firstAddress != null)
				classfiedCenter = firstAddress.getCenterAsGeoPoint();
		}

		xml.setCoord(classfiedCenter);
	}

	/**
	 * A thrown request becomes code Error with a message from Utils.getErrorMessage. A bad reply
	 * other than NotPublished keeps the server object, using a default error string when its text
	 * is null or empty. Any other reply becomes a new DataResponse with the server's code and
	 * data.
	 */
	private void checkPublishResponse(BaseResponse<DataResponse> publishResult) {
		if (publishResult.getException() == null) {
			String data = publishResult.getData().getData();
			if (!publishResult.getData().isGoodResponse() && !publishResult.getData().getCode().equals("NotPublished")) {
				result = publishResult.getData();

				if (data == null || data.length() <= 0)
					data = getContext().getResources().getString(R.string.fragment_classfied_publish_error_default_text);

				Log.i("PUBLISH", "Classfied is not published: " + data);
				result.setData(data);
			} else {
				result = new DataResponse();
				result.setData(data);
				result.setCode(publishResult.getData().getCode());
			}
		} else {
			result = new DataResponse();
			result.setCode("Error");
			result.setData(Utils.getErrorMessage(publishResult.getException(), getContext()));
		}
	}

	private void checkPhotoResult(DataResponse imageLoaderResponse) {
		if (!result.getCode().equals("NotPublished")) {
			if (result.getCode().equals("Success"))
				;
		}

		if (result != null && result.getCode().equals("Success")) {
			Integer resultCode = Integer.getInteger(result.getData(), null);
			if (resultCode != null && resultCode < 0)
				;
		}
	}

	/**
	 * Builds arguments for a new listing; edit mode reads as false because its key is absent.
	 */
	public static Bundle getPublishArgs(PublishOutputXML xml, boolean isRent) {
		Bundle args = new Bundle();
		args.putParcelable(ARGS_PUBLISH_XML, xml);
		args.putBoolean(ARGS_PUBLISH_RENT, isRent);

		return args;
	}

	/**
	 * Adds the edit flag and the id of the classified to update on top of getPublishArgs.
	 */
	public static Bundle getEditArgs(PublishOutputXML xml, String classifiedID, boolean isRent) {
		Bundle args = getPublishArgs(xml, isRent);
		args.putBoolean(ARGS_IS_EDIT_MODE, true);
		args.putString(ARGS_EDIT_CLASSIFIED_ID, classifiedID);

		return args;
	}
}
