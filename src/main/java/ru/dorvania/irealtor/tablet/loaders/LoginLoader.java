/*
 * Signs an existing user in or registers a new one in the background, and caches the delivered
 * response so a restarted loader hands back the same result without a new request. The loader id
 * chooses the path: EXISTING_USER_LOADER_ID logs in with email and password and then fetches the
 * user's data, while NEWS_USER_LOADER_ID auto-registers with email and name. Any other id, or a
 * missing password or name, yields null.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.UserData;

public class LoginLoader extends AsyncTaskLoader<BaseResponse<UserData>> {

	/**
	 * Last response passed to deliverResult; onStartLoading redelivers it instead of loading
	 * again.
	 */
	private BaseResponse<UserData> result = null;

	public static final int DEFAULT = 0;
	public static final int EXISTING_USER_LOADER_ID = 25643723;
	public static final int NEWS_USER_LOADER_ID = 145643;
	public static final String EMAIL_ARG = "EMAIL_ARG";
	public static final String PASSWORD_ARG = "PASSWORD_ARG";

	public static final String NAME_ARG = "NAME_ARG";

	private final String email;
	private final String password;
	private final String name;

	/**
	 * Leaves every credential null, so loadInBackground returns null under either id.
	 */
	public LoginLoader(Context context) {
		super(context);
		email = null;
		password = null;
		name = null;
	}

	public LoginLoader(Context context, Bundle arg) {
		super(context);
		email = arg.getString(EMAIL_ARG);
		password = arg.getString(PASSWORD_ARG);
		name = arg.getString(NAME_ARG);
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.content.Loader#onStartLoading()
	 */
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// The cached result is reused only when no content change is pending; takeContentChanged
		// also clears that flag, so one change causes exactly one reload.
		if (result != null && !takeContentChanged()) {
			if (result != null)
				deliverResult(result);
		} else {
			forceLoad();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.content.AsyncTaskLoader#loadInBackground()
	 */
	@Override
	public BaseResponse<UserData> loadInBackground() {
		final ApiMethods api = new ApiMethods(getContext());
		BaseResponse<UserData> result = null;
		if (getId() == EXISTING_USER_LOADER_ID && password != null) {
			// логинимся как существующий пользователь
			final BaseResponse<DataResponse> login = api.login(email, password);
			// A failed login becomes an error response: the login's own exception when there is
			// one, otherwise an IrealtorException built from the response's data.
			if (login.getException() != null || !login.getData().isGoodResponse()) {
				// не удалось залогиниться
				if (login.getException() != null)
					result = new BaseResponse<UserData>(login.getException());
				else if (!login.getData().isGoodResponse())
					result = new BaseResponse<UserData>(new IrealtorException(4, login.getData().getData()));
			} else {
				// получаем данные о пользователе
				result = api.getUserData();
				// The fetched user data is given the email used to log in; this is skipped when
				// the data is null.
				if (result.getData() != null)
					result.getData().setEmail(email);
			}
		} else if (getId() == NEWS_USER_LOADER_ID && name != null) {
			result = api.autoRegister(email, name);
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.content.Loader#deliverResult(java.lang.Object)
	 */
	@Override
	public void deliverResult(BaseResponse<UserData> data) {
		super.deliverResult(data);
		// Cached after delivery so a later onStartLoading can hand it out again.
		result = data;
	}

	/**
	 * Each helper fills only the keys its path needs; the absent key reads as null in the
	 * constructor.
	 */
	public static Bundle getExistingUserArgs(String email, String password) {
		final Bundle args = new Bundle();
		args.putString(EMAIL_ARG, email);
		args.putString(PASSWORD_ARG, password);
		return args;
	}

	public static Bundle getNewUserArgs(String email, String userName) {
		final Bundle args = new Bundle();
		args.putString(EMAIL_ARG, email);
		args.putString(NAME_ARG, userName);
		return args;
	}
}
