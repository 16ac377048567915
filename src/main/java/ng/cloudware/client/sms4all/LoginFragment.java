/*
 * Sign-in form: on Sign in, it hashes the password, sends it with the email to the auth URL and
 * shows progress on the button. On success it stores an AuthInfo built from the returned user id,
 * the hash and the email, then starts HomeActivity. Sign up opens the registration page in a
 * WebFragment, using the same detach-and-back-stack swap as the help screen.
 */
package ng.cloudware.client.sms4all;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import ng.cloudware.client.sms4all.data.AuthInfo;
import ng.cloudware.client.sms4all.util.Constants;
import ng.cloudware.client.sms4all.util.GlobalUtils;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class LoginFragment extends Fragment implements View.OnClickListener {
    private EditText mUserEdit, mPassEdit;
    private ActionProcessButton mLoginButton;
    private Activity mActivity;

    /**
     * The activity is kept from onAttach because the login callback and onResume use it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_login, container, false);

        mUserEdit = (EditText) v.findViewById(R.id.edit_username);
        mPassEdit = (EditText) v.findViewById(R.id.edit_password);
        mLoginButton = (ActionProcessButton) v.findViewById(R.id.button_signin);

        mLoginButton.setOnClickListener(this);
        v.findViewById(R.id.button_signup).setOnClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ActionBarActivity) mActivity).getSupportActionBar().setTitle(R.string.title_activity_auth);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button_signin:
                doLogin();
                break;

            case R.id.button_signup:
                Fragment fragment = new WebFragment();
                Bundle bundle = new Bundle();
                bundle.putString(Constants.KEY.ExtraUrl, getString(R.string.url_register));
                bundle.putString(Intent.EXTRA_TITLE, getString(R.string.text_register));
                fragment.setArguments(bundle);

                // Detaching and adding to the back stack lets Back reattach this form with its
                // fields still filled.
                getFragmentManager().beginTransaction()
                        .detach(this)
                        .add(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();
                break;

            default:
                break;
        }
    }

    private void doLogin() {
        // On the progress button, 1 shows the loading state, 100 the complete state and -1 the
        // error state. The button is disabled so a second tap cannot start another request.
        mLoginButton.setProgress(1);
        mLoginButton.setEnabled(false);

        final String username = mUserEdit.getText().toString();
        final String password = mPassEdit.getText().toString();
        // The MD5 digest of the password is hex-encoded into a 32-character lowercase string. That
        // string is what is sent and what is stored in AuthInfo.
        final String hash = new String(Hex.encodeHex(DigestUtils.md5(password)));

        Ion.with(getActivity())
                .load(Constants.URL.Auth)
                .addQuery("email", username)
                .addQuery("password", hash)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // The button is re-enabled for every outcome, including success.
                        mLoginButton.setEnabled(true);
                        int message = R.string.text_error;

                        if (result != null) {
                            // Only a numeric login_status of 1 counts as success. A reply without
                            // it, or with any other value, shows the bad-credentials text, while a
                            // null result keeps the generic error.
                            if (result.has("login_status") && result.get("login_status").getAsInt() == 1) {

                                // This id becomes the userid query parameter of later requests,
                                // such as those in GroupFragment.
                                String userId = result.get("cloudsms_developer_id").getAsString();
                                AuthInfo authInfo = new AuthInfo(userId, hash, username);

                                GlobalUtils.persist(mActivity, Constants.KEY.AuthInfo, authInfo, AuthInfo.class);

                                mLoginButton.setProgress(100);
                                startActivity(new Intent(mActivity.getApplicationContext(), HomeActivity.class));
                                // Returning here skips the toast and the error state, leaving the
                                // button at complete.
                                return;
                            } else {
                                message = R.string.text_badauth;
                            }
                        }
                        Toast.makeText(getActivity(), getString(message), Toast.LENGTH_LONG).show();
                        mLoginButton.setProgress(-1);
                    }
                });
    }
}
