/*
 * Fetches subregion data for a region and realty type from the server on a loader thread, retrying
 * until it succeeds or the load is cancelled. getArgs packs both integers under the same keys the
 * constructor reads.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.Subregions;

public class SubregionsLoader extends SimpleLoader<Subregions> {
	private static final String ARGS_REALTY_TYPE = "REALTY_TYPE";
	private static final String ARGS_REGION_ID = "REGION_ID";

	public static final int ID = 54352367;

	private final int realtyType;
	private final int regionID;

	public SubregionsLoader(Bundle args, Context context) {
		super(context);

		// A missing key reads as 0.
		this.realtyType = args.getInt(ARGS_REALTY_TYPE);
		this.regionID = args.getInt(ARGS_REGION_ID);
	}

	@Override
	public BaseResponse<Subregions> loadInBackground() {
		ApiMethods api = new ApiMethods(getContext());

		BaseResponse<Subregions> result;

		// Retries once per second, without limit, until a non-null result without an exception
		// arrives or the load is cancelled.
		do {
			result = api.getRegionData(realtyType, regionID);

			if (result == null || result.getException() != null)
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupted sleep is only logged; the loop condition still checks for
					// cancellation before the next attempt.
					e.printStackTrace();
				}
		} while ((result == null || result.getException() != null) && !isLoadInBackgroundCanceled());

		return result;
	}

	public static Bundle getArgs(int realtyType, int regionID) {
		Bundle args = new Bundle();

		args.putInt(ARGS_REALTY_TYPE, realtyType);
		args.putInt(ARGS_REGION_ID, regionID);

		return args;
	}
}
