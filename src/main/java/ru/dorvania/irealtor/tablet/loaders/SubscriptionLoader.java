/*
 * Loads one page of subscriptions in the background through ApiMethods, using a page number, retry
 * flag and id that the constructor reads from a Bundle built by getArgs. The page size is fixed at
 * 25. When the retry flag is set, the request repeats until it returns a response without an
 * exception.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.Subscriptions;

public class SubscriptionLoader extends SimpleLoader<Subscriptions> {

	public static final int ID = 9543245;
	public static final int ID_NEXT_PAGE = 9543246;
	private static final String ARG_ID_TO_CHECK = "ID_TO_CHECK";
	private static final String ARG_PAGE_NUMBER = "PAGE_NUMBER";
	private static final String ARG_IS_INFINITIVE = "IS_INFINITIVE";
	private final String idToCheck;
	private final int pageNumber;
	private final boolean isInfinitive;

	/**
	 * Reads back the keys that getArgs writes. A missing page falls back to 0, a missing flag to
	 * false and a missing id to null.
	 */
	public SubscriptionLoader(Context context, Bundle args) {
		super(context);
		idToCheck = args.getString(ARG_ID_TO_CHECK);
		pageNumber = args.getInt(ARG_PAGE_NUMBER, 0);
		isInfinitive = args.getBoolean(ARG_IS_INFINITIVE, false);
	}

	@Override
	public BaseResponse<Subscriptions> loadInBackground() {
		BaseResponse<Subscriptions> response = null;
		ApiMethods api = new ApiMethods(getContext());
		// Both branches request the same page with size 25. Only the retry branch inspects
		// getException on the result.
		if (!isInfinitive)
			response = api.getSubscriptions(pageNumber, 25);
		else
			// retry until a response without an exception arrives
			while (response == null || response.getException() != null)
				response = api.getSubscriptions(pageNumber, 25);
		return response;
	}

	/**
	 * The load never uses idToCheck; it is kept on the loader so code holding the loader can read
	 * it after the result arrives.
	 */
	public String getIdToCheck() {
		return idToCheck;
	}

	/**
	 * The key constants here must match the ones the constructor reads, or those values fall back
	 * to their defaults.
	 */
	public static Bundle getArgs(String idToCheck, int pageNumber,
			boolean isInfinitive) {
		Bundle args = new Bundle();
		args.putString(ARG_ID_TO_CHECK, idToCheck);
		args.putInt(ARG_PAGE_NUMBER, pageNumber);
		args.putBoolean(ARG_IS_INFINITIVE, isInfinitive);
		return args;
	}
}
