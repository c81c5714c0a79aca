/*
 * Account authenticator screen that, when created, only shows the row_region layout; it reads no
 * input and sets no result.
 */
package ru.dorvania.irealtor.tablet.account;

import android.accounts.AccountAuthenticatorActivity;
import android.os.Bundle;

import ru.dorvania.irealtor.R;

public class IrealtorAccountActivity extends AccountAuthenticatorActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.row_region);
		
	}
}
