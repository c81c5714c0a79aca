/*
 * Bound service that, on each bind, builds a new IrealtorAccountAuthenticator on the application
 * context and returns that authenticator's binder to the system.
 */
package ru.dorvania.irealtor.tablet.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class IrealtorAuthenticatorService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		IrealtorAccountAuthenticator authenticator = new  IrealtorAccountAuthenticator(
                getApplicationContext());
		return authenticator.getIBinder();
	}

}
