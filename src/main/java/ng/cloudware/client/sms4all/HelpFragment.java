/*
 * Shows a help screen built from the preference_help XML. Tapping the bank preference swaps this
 * fragment for a WebFragment showing the bank URL under the bank title, and Back returns here.
 * onResume sets the help title each time the screen comes to the front.
 */
package ng.cloudware.client.sms4all;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import ng.cloudware.client.sms4all.util.Constants;

public class HelpFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_help);

        // The preference with this key must exist in preference_help, since the result of
        // findPreference is used directly.
        findPreference(getString(R.string.preference_bank_key)).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        Fragment fragment = new WebFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.KEY.ExtraUrl, getString(R.string.preference_bank_url));
                        bundle.putString(Intent.EXTRA_TITLE, getString(R.string.preference_bank));
                        fragment.setArguments(bundle);

                        // Detaching instead of replacing keeps this fragment in the manager.
                        // Adding to the back stack lets Back undo the transaction, removing the
                        // web page and reattaching this fragment in content_frame.
                        getFragmentManager().beginTransaction()
                                .detach(HelpFragment.this)
                                .add(R.id.content_frame, fragment)
                                .addToBackStack(null)
                                .commit();

                        // Returning true marks the click as handled.
                        return true;
                    }
                }
        );
    }

    @Override
    public void onResume() {
        // This runs again when the fragment is reattached after Back, so the help title is
        // restored each time.
        super.onResume();
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_help);
    }
}
