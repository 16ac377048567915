/*
 * Base for screens that show one fragment: subclasses supply it through createFragment, and
 * onCreate adds it to the content frame under an up button.
 */
package ng.cloudware.client.sms4all;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

/**
 * Hosts one fragment in activity_fragment under an up button, as ComposeActivity does.
 */
public abstract class FragmentHostActivity extends ActionBarActivity {

	protected abstract Fragment createFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		FragmentManager fManager = getSupportFragmentManager();

		// After a rotation the restored fragment is already in the frame, so a new one is made
		// only on first creation.
		if(fManager.findFragmentById(R.id.content_frame)==null){
			fManager.beginTransaction().add(R.id.content_frame, createFragment()).commit();
		}
	}
}
