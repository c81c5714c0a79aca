package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.RealtyTypes;

/**
 * Loads realty and deal type parameters. It keeps retrying until the server answers without an
 * exception.
 */
public class RealtyTypeLoader extends SimpleLoader<RealtyTypes> {
	public static final int ID = 675463678;

	public RealtyTypeLoader(Context context) {
		super(context);
	}

	// this loader makes a infinity loop. Cycle breaks when WS returns no exception
	@Override
	public BaseResponse<RealtyTypes> loadInBackground() {
		ApiMethods api = new ApiMethods(getContext());

		BaseResponse<RealtyTypes> result;
		// Retries once per second while the response is null or carries an exception. There is no
		// attempt limit, so this blocks the loader thread until the server is reachable or the
		// load is cancelled.
		do {
			result = api.getRealtyDealTypeParams();

			if (result == null || result.getException() != null)
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		} while ((result == null || result.getException() != null) && !isLoadInBackgroundCanceled());

		return result;
	}
}
