/*
 * Shows the account preferences and wires three of them to actions: tapping the balance entry
 * fetches the balance over HTTP with Ion, entering a voucher PIN submits it to the voucher
 * endpoint, and editing the sender ID is checked locally. Both network actions read the stored
 * AuthInfo for the user id and block the screen with a progress dialog until the JSON reply
 * arrives. Both then handle the reply the same way: a dialog on success, a login request for an
 * unknown user, or a toast for anything else.
 */
package ng.cloudware.client.sms4all;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import ng.cloudware.client.sms4all.data.AuthInfo;
import ng.cloudware.client.sms4all.util.Constants;
import ng.cloudware.client.sms4all.util.GlobalUtils;

public class AccountFragment extends PreferenceFragment{

	/**
	 * Host activity cached in onCreate; the callbacks use it for dialogs and toasts once a request
	 * returns.
	 */
	private Activity mActivity;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		
		// With readAgain false, the XML defaults are written only if they were never applied
		// before, so values the user edited survive.
		PreferenceManager.setDefaultValues(mActivity, R.xml.preference_account, false);
        addPreferencesFromResource(R.xml.preference_account);
		
		findPreference(getString(R.string.preference_balance_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Indeterminate and non-cancelable, so the user cannot start another action until
				// the callback dismisses it.
				final ProgressDialog progress = ProgressDialog.show(mActivity, null, getString(R.string.button_loading), true, false);
				AuthInfo auth = GlobalUtils.retrieve(mActivity, Constants.KEY.AuthInfo, AuthInfo.class);
				Ion.with(AccountFragment.this)
		        .load(Constants.URL.AccountBalance)
		        .addQuery("userid", auth.getId())
		        .asJsonObject()
		        .setCallback(new FutureCallback<JsonObject>() {
		            @Override
		            public void onCompleted(Exception e, JsonObject result) {
		            	// Dismissed first so the dialog closes on every outcome, including a
		            	// failed request where result is null.
		            	progress.dismiss();
		            	// Starts as the generic error and is replaced by the server's status text,
		            	// so any status other than the handled ones is toasted as sent, e.g. a
		            	// status of "blocked" toasts "blocked".
		            	String message = getString(R.string.text_error);
		            	boolean is_error = true;
		            	if(result!=null&&result.has("status")){
		            		message = result.get("status").getAsString();
		            		if(message.equals("ok")){
		            			is_error = false;
		            			// An "ok" reply must also carry a "credit" field, whose text fills
		            			// the balance message.
		            			String balance = result.get("credit").getAsString();
		            			message = String.format(getString(R.string.text_balance), balance);
		            			new AlertDialog.Builder(mActivity).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
		            			.setMessage(message).create().show();
		            		}else if(message.equals("invalid user")){
		            			// An unknown user gets the login request instead of an error
		            			// toast.
		            			GlobalUtils.badgeLoginRequest(mActivity);
		            			is_error = false;
		            		}
		            	}
		            	if(is_error)Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
		            }
		        });
				
				// true marks the click as handled.
				return true;
			}
		});
		
		findPreference(getString(R.string.preference_voucher_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Same blocking dialog as the balance request, dismissed in the callback.
				final ProgressDialog progress = ProgressDialog.show(mActivity, null, getString(R.string.button_loading), true, false);
				AuthInfo auth = GlobalUtils.retrieve(mActivity, Constants.KEY.AuthInfo, AuthInfo.class);
				Ion.with(AccountFragment.this)
		        .load(Constants.URL.LoadVoucher)
		        .addQuery("userid", auth.getId())
		        .addQuery("voucher_pin", newValue.toString())
		        .asJsonObject()
		        .setCallback(new FutureCallback<JsonObject>() {
		            @Override
		            public void onCompleted(Exception e, JsonObject result) {
		            	progress.dismiss();
		            	String message = getString(R.string.text_error);
		            	boolean is_error = true;
		            	if(result!=null&&result.has("status")){
		            		message = result.get("status").getAsString();
		            		// A success status carries the new figure after a comma, e.g.
		            		// "success,500" splits so that index 1 is "500", which fills the
		            		// voucher message.
		            		if(message.startsWith("success")){
		            			is_error = false;
		            			String balance = message.split(",")[1];
		            			message = String.format(getString(R.string.text_voucher), balance);
		            			new AlertDialog.Builder(mActivity).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
		            			.setMessage(message).create().show();
		            		}else if(message.equals("invalid user")){
		            			GlobalUtils.badgeLoginRequest(mActivity);
		            			is_error = false;
		            		}
		            	}
		            	if(is_error)Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
		            }
		        });
				// Returning false keeps the entered PIN from being saved as the preference value;
				// the request has already been sent regardless.
				return false;
			}
		});
		
		findPreference(getString(R.string.preference_sender_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Only the trimmed text is checked, while returning true saves newValue untrimmed;
				// e.g. "Shop 1" fails on the inner space, " Shop1 " passes, and an empty string
				// passes because the pattern uses *.
				String sender = newValue.toString().trim();
				String pattern = "^[a-zA-Z0-9]*$";
				if(sender.matches(pattern)){
					return true;
				}else{
					Toast.makeText(mActivity, R.string.preference_sender_message, Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		});
		
	}
	
	@Override
	public void onResume() {
		// The title is set again on every resume; the cast requires the host to be an
		// ActionBarActivity.
		super.onResume();
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.title_activity_account);
	}
}
