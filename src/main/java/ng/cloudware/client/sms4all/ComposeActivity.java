/*
 * Hosts the compose screen. On first creation it puts a ComposeFragment in the content frame. If
 * the launching intent carries an Sms, that Sms is passed on as the fragment's arguments so the
 * form can be pre-filled.
 */
package ng.cloudware.client.sms4all;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

import ng.cloudware.client.sms4all.data.Sms;
import ng.cloudware.client.sms4all.util.Constants;

public class ComposeActivity extends ActionBarActivity {

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		FragmentManager fManager = getSupportFragmentManager();
		
		// After recreation the fragment manager restores the existing fragment, so adding only
		// when the frame is empty avoids a second copy.
		if(fManager.findFragmentById(R.id.content_frame)==null){
			
			Fragment fCompose = new ComposeFragment();
			Sms sms = getIntent().getParcelableExtra(Constants.KEY.ExtraSms);
			if(sms!=null){
				Bundle bundle = new Bundle();
				bundle.putParcelable(Constants.KEY.ExtraSms, sms);
				fCompose.setArguments(bundle);
			}
			fManager.beginTransaction().add(R.id.content_frame, fCompose).commit();
		}
		
	}
}
