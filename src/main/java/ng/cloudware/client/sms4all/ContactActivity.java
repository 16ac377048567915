/*
 * Hosts a ContactFragment in FragmentHostActivity's single content frame.
 */
package ng.cloudware.client.sms4all;

import android.support.v4.app.Fragment;

public class ContactActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		return new ContactFragment();
	}
}
