/*
 * Main screen: sets a toolbar as the action bar and hosts SmsFragment in content_frame. Its
 * options menu opens the group, account and help activities.
 */
package ng.cloudware.client.sms4all;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class HomeActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_noactionbar);
        // The toolbar must be installed as the support action bar before fragments call
        // getSupportActionBar on this activity.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // After a recreation the fragment manager restores the existing fragment, so one is added
        // only when the frame is empty, which avoids stacking a second SmsFragment.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new SmsFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The intent carries no action, so a GroupFragment reading it stays in DEFAULT mode
            // and does not return a selection.
            case R.id.action_contacts:
                Intent intent = new Intent(this, GroupActivity.class);
                startActivity(intent);
                return true;

            case R.id.action_account:
                intent = new Intent(this, AccountActivity.class);
                startActivity(intent);
                return true;

            case R.id.action_help:
                intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
