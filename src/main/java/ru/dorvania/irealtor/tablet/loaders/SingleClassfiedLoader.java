package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;

/**
 * Loads one announcement by id. It can optionally repeat the request until it succeeds.
 */
public class SingleClassfiedLoader extends SimpleLoader<Announcement> {

	private final static String ARGS_CLASSFIED_ID = "CLASSFIED_ID";
	private final static String ARGS_INFINITIVE_LOADING = "INFINITIVE_LOADING";

	public static final int ID = 9643000;

	private final String objectID;
	private final boolean infinitiveLoading;

	public SingleClassfiedLoader(Context context, Bundle args) {
		super(context);

		objectID = args.getString(ARGS_CLASSFIED_ID);
		infinitiveLoading = args.getBoolean(ARGS_INFINITIVE_LOADING);
	}

	@Override
	public BaseResponse<Announcement> loadInBackground() {

		ApiMethods api = new ApiMethods(getContext());

		BaseResponse<Announcement> result;

		// In infinite mode, the request is repeated immediately, with no pause, while the result
		// is null or carries an exception and the load is not cancelled. Otherwise it runs once.
		do {
			result = api.getClassifiedByID(objectID);
		} while (infinitiveLoading && (result == null || result.getException() != null) && !isLoadInBackgroundCanceled());

		return result;
	}

	/**
	 * Both values are read back by the constructor. A missing flag reads as false.
	 */
	public static Bundle getArguments(String objectID, boolean infinitiveLoading) {
		Bundle args = new Bundle();
		args.putString(ARGS_CLASSFIED_ID, objectID);
		args.putBoolean(ARGS_INFINITIVE_LOADING, infinitiveLoading);

		return args;
	}
}
