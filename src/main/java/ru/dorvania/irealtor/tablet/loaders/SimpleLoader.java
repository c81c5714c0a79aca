/*
 * Gives AsyncTaskLoader subclasses a cache of the last delivered response. Starting the loader
 * either hands that response back at once or forces a background load, so subclasses supply only
 * loadInBackground.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import ru.dorvania.irealtor.tablet.entity.BaseResponse;

/**
 * Base of the server loaders: starts the load itself and keeps the delivered response, so a
 * restarted loader hands it back without a new request.
 */
public abstract class SimpleLoader<D> extends AsyncTaskLoader<BaseResponse<D>> {

	/** результат загрузки */
	private BaseResponse<D> result = null;

	public SimpleLoader(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		// The cached response is redelivered unless the content was marked changed.
		if (result != null && !takeContentChanged())
			deliverResult(result);
		else
			forceLoad();
	}

	@Override
	public void deliverResult(BaseResponse<D> data) {
		super.deliverResult(data);
		// Kept for onStartLoading.
		this.result = data;
	}
}
