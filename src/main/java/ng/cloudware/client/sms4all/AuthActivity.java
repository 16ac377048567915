/*
 * Launches sign-in by hosting a LoginFragment, but when a stored AuthInfo is found it starts
 * HomeActivity and finishes itself instead.
 */
package ng.cloudware.client.sms4all;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ng.cloudware.client.sms4all.data.AuthInfo;
import ng.cloudware.client.sms4all.util.Constants;
import ng.cloudware.client.sms4all.util.GlobalUtils;

/**
 * The launcher: the sign-in form, or the message list when a login is stored.
 */
public class AuthActivity extends FragmentHostActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launcher turns off the up button that FragmentHostActivity.onCreate has just
		// enabled.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		if(GlobalUtils.retrieve(this, Constants.KEY.AuthInfo, AuthInfo.class)!=null){
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		}
	}

	@Override
	protected Fragment createFragment() {
		return new LoginFragment();
	}
}
