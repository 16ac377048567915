/*
 * Robolectric tests of sign-in and session loss against the service from the api package. Each
 * test drives a real AuthActivity or AccountActivity, then inspects started intents, toasts and
 * the AuthInfo stored under the AUTH_INFO key through GlobalUtils. Accounts are added to the
 * service per test, and one test stops the service so that a request fails.
 */
package ng.cloudware.client.sms4all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import api.SmsService;
import ng.cloudware.client.sms4all.data.AuthInfo;
import ng.cloudware.client.sms4all.util.GlobalUtils;

/** Sign in, register and session expiry, against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Ui.service();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the launcher, fills both fields and taps sign in; callers then check the outcome.
     */
    private AuthActivity signIn(String email, String password) {
        AuthActivity auth = Robolectric.setupActivity(AuthActivity.class);
        ((EditText) auth.findViewById(R.id.edit_username)).setText(email);
        ((EditText) auth.findViewById(R.id.edit_password)).setText(password);
        auth.findViewById(R.id.button_signin).performClick();
        return auth;
    }

    @Test
    public void signInStoresLoginAndOpensMessages() throws Exception {
        SmsService.Account account = Ui.service().addAccount("new@example.com", "pass1");
        AuthActivity auth = signIn("new@example.com", "pass1");
        Ui.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // A successful sign-in starts HomeActivity and stores the account's id in AuthInfo.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(account.id, GlobalUtils.retrieve(auth, "AUTH_INFO", AuthInfo.class).getId());
    }

    @Test
    public void refusedOrUnansweredSignInToasts() throws Exception {
        Ui.service().addAccount("old@example.com", "right");
        // A wrong password gets the bad-auth toast.
        signIn("old@example.com", "wrong");
        Ui.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.text_badauth), ShadowToast.getTextOfLatestToast());

        // The toast record is cleared so that the next check sees only the new toast.
        ShadowToast.reset();
        // With the service stopped the request fails and the generic error toast shows; the
        // finally block restarts the service so later tests find it running.
        Ui.service().stop();
        try {
            signIn("old@example.com", "right");
            Ui.until(() -> ShadowToast.getLatestToast() != null);
        } finally {
            Ui.service().start();
        }
        assertEquals(app.getString(R.string.text_error), ShadowToast.getTextOfLatestToast());
        // A failed sign-in leaves no AuthInfo stored.
        assertNull(GlobalUtils.retrieve(app, "AUTH_INFO", AuthInfo.class));
    }

    @Test
    public void signUpShowsRegisterPage() {
        AuthActivity auth = Robolectric.setupActivity(AuthActivity.class);
        auth.findViewById(R.id.button_signup).performClick();
        // Idling runs the pending fragment change so that the WebView can be found.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView web = (WebView) auth.findViewById(R.id.webview);
        assertNotNull(web);
        assertEquals(auth.getString(R.string.url_register), shadowOf(web).getLastLoadedUrl());
        assertEquals(auth.getString(R.string.text_register), auth.getSupportActionBar().getTitle());
    }

    @Test
    public void invalidUserWipesLoginAndReopensSignIn() {
        // A stored login whose user id the service does not know leads to the invalid-user path.
        GlobalUtils.persist(app, "AUTH_INFO", new AuthInfo("unknown", "x", "gone@example.com"), AuthInfo.class);
        AccountActivity account = Robolectric.setupActivity(AccountActivity.class);
        ListView list = (ListView) account.findViewById(android.R.id.list);
        // Tapping the balance row sends a request as that unknown user.
        list.performItemClick(null, 0, 0);
        Ui.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        // AuthActivity is started with CLEAR_TASK, so no older screen stays behind it, and the
        // stored login is gone.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(GlobalUtils.retrieve(app, "AUTH_INFO", AuthInfo.class));
    }
}
