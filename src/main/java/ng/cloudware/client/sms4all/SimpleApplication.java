/*
 * Application class that sets up Sugar ORM through SugarApp, then starts a Mint session.
 */
package ng.cloudware.client.sms4all;

import com.orm.SugarApp;
import com.splunk.mint.Mint;

public class SimpleApplication extends SugarApp {
	@Override
	public void onCreate() {
		super.onCreate();
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
	}
}
