package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.Regions;

/**
 * Loads the region list and saves it locally when it arrives without an error.
 */
public class RegionsLoader extends SimpleLoader<Regions> {
	private final static String ARGS_IS_INFINITIVE_LOADING = "IS_INFINITIVE_LOADING";

	public static final int ID = 75457;

	private final boolean isInfinitiveLoading;

	public RegionsLoader(Context context, Bundle args) {
		super(context);
		// The flag defaults to false, giving a single request.
		this.isInfinitiveLoading = args.getBoolean(ARGS_IS_INFINITIVE_LOADING, false);
	}

	@Override
	public BaseResponse<Regions> loadInBackground() {
		ApiMethods api = new ApiMethods(getContext());

		BaseResponse<Regions> response = null;

		// call server until response will be without errors
		if (!isInfinitiveLoading)
			response = api.getRegions();
		else {
			boolean isRetry = false;
			// The first attempt runs at once. Each later attempt waits one second first. The loop
			// repeats until the response has no exception or the load is cancelled.
			do {
				if (isRetry)
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				response = api.getRegions();

				isRetry = true;
			} while (response.getException() != null && !isLoadInBackgroundCanceled());
		}

		// Only responses that are free of errors and carry data are persisted.
		if (response.getException() == null && response.getData() != null)
			response.getData().save(getContext());

		return response;
	}

	public static Bundle getArgs(boolean isInfinitive) {
		Bundle args = new Bundle();
		args.putBoolean(ARGS_IS_INFINITIVE_LOADING, isInfinitive);

		return args;
	}
}
