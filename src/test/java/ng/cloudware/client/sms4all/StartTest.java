package ng.cloudware.client.sms4all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ng.cloudware.client.sms4all.data.AuthInfo;
import ng.cloudware.client.sms4all.data.Sms;
import ng.cloudware.client.sms4all.util.GlobalUtils;

/** The launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSignInForm() {
        AuthActivity auth = Robolectric.setupActivity(AuthActivity.class);
        assertNotNull(auth.findViewById(R.id.edit_username));
        assertNotNull(auth.findViewById(R.id.button_signin));
        assertEquals(auth.getString(R.string.title_activity_auth), auth.getSupportActionBar().getTitle());
    }

    @Test
    public void storedLoginOpensMessageList() {
        Sms sms = new Sms();
        sms.setMessage("Hello from the past");
        SugarRecord.save(sms);
        GlobalUtils.persist(org.robolectric.RuntimeEnvironment.getApplication(), "AUTH_INFO",
                new AuthInfo("1", "hash", "a@b.c"), AuthInfo.class);

        AuthActivity auth = Robolectric.setupActivity(AuthActivity.class);
        assertTrue(auth.isFinishing());
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        final ListView list = (ListView) home.findViewById(R.id.list_message);
        Ui.until(() -> list.getCount() == 1);
        assertEquals("Hello from the past", Ui.text(list, 0, R.id.text_message));
    }
}
