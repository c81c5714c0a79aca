/*
 * Fetches the user's message folders, either once or, in infinite mode, repeatedly until a
 * response with no exception and at least one folder arrives or the load is cancelled.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.MessageFolders;

public class MessageFoldersLoader extends SimpleLoader<MessageFolders> {
	public final static int ID = 484256;
	public final static int ID_UPDATE_DATA = 484257;
	/**
	 * Private key, so infinite mode can be switched on only through getArgs below.
	 */
	private static final String ARGS_IS_INFINITIVE_LOADING = "IS_INFINITIVE_LOADING";
	private final boolean isInfinitiveLoading;

	public MessageFoldersLoader(Context context, Bundle args) {
		super(context);
		// A null Bundle or a missing key gives single-shot loading.
		if (args != null)
			isInfinitiveLoading = args.getBoolean(ARGS_IS_INFINITIVE_LOADING, false);
		else
			isInfinitiveLoading = false;
	}

	@Override
	public BaseResponse<MessageFolders> loadInBackground() {
		final ApiMethods api = new ApiMethods(getContext());
		BaseResponse<MessageFolders> result;
		// Single-shot mode returns the first response as is, including an error or an empty folder
		// list.
		if (!isInfinitiveLoading)
			result = api.getMessagesFolders();
		else {
			// Repeats immediately with no delay or limit until there is no exception and at least
			// one folder, or until the load is cancelled.
			do {
				result = api.getMessagesFolders();
			} while (!isLoadInBackgroundCanceled() && (result.getException() != null || result.getData() == null || result.getData().getListSize() <= 0));
		}
		return result;
	}

	/**
	 * Builds the Bundle the constructor reads; true selects the retrying mode.
	 */
	public static Bundle getArgs(boolean isInfinitiveLoading) {
		final Bundle args = new Bundle();
		args.putBoolean(ARGS_IS_INFINITIVE_LOADING, isInfinitiveLoading);
		return args;
	}
}
