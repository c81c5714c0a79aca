/*
 * Uploads local photo files to an existing classified on a loader thread. It caches the last
 * delivered response, so a restarted loader hands that response back instead of uploading again.
 * Arguments travel in a Bundle built by getArgs and unpacked by the constructor.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.DataResponse;

public class RealtyImageLoader extends AsyncTaskLoader<DataResponse> {
	public static final int ID = 55832856;

	private final static String ARGS_PHOTOS = "PHOTOS";
	private final static String ARGS_OBJECT_ID = "OBJECT_ID";
	private final static String ARGS_PUBLISH_CODE = "PUBLISH_CODE";

	/**
	 * Never sent with the upload; it is only held for callers to read through getPublishCode.
	 */
	private String publishCode;
	private String[] photosPath;
	private String objectID;
	private DataResponse result = null;

	public RealtyImageLoader(Context context, Bundle args) {
		super(context);

		this.publishCode = args.getString(ARGS_PUBLISH_CODE);
		this.photosPath = args.getStringArray(ARGS_PHOTOS);
		this.objectID = args.getString(ARGS_OBJECT_ID);
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		if (result != null && !takeContentChanged())
			deliverResult(result);
		else
			forceLoad();
	}

	@Override
	public DataResponse loadInBackground() {
		ApiMethods api = new ApiMethods(getContext());

		// objectID names the classified the photos attach to.
		return api.addClassifiedPhoto(this.photosPath, objectID);
	}

	@Override
	public void deliverResult(DataResponse data) {
		super.deliverResult(data);
		this.result = data;
	}

	public String getPublishCode() {
		return publishCode;
	}

	public static Bundle getArgs(String publishCode, String[] photosPath, String objectID) {
		Bundle args = new Bundle();
		args.putString(ARGS_PUBLISH_CODE, publishCode);
		args.putStringArray(ARGS_PHOTOS, photosPath);
		args.putString(ARGS_OBJECT_ID, objectID);

		return args;
	}
}
