package ng.cloudware.client.sms4all;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import api.SmsService;
import ng.cloudware.client.sms4all.data.AuthInfo;
import ng.cloudware.client.sms4all.util.GlobalUtils;

/** Test helpers: wait for background work and network callbacks, read list rows. */
final class Ui {
    private static SmsService service;
    private static int accounts;

    /**
     * The service stand-in, started once on a free port; the app is pointed at it before any
     * screen reads Constants.URL.
     */
    static synchronized SmsService service() throws IOException {
        if (service == null) {
            service = new SmsService(0);
            System.setProperty("sms4all.base", service.base());
        }
        return service;
    }

    /** A new account in the stand-in, stored as signed in. */
    static SmsService.Account signIn() throws IOException {
        SmsService.Account account = service().addAccount("user" + (++accounts) + "@example.com", "secret");
        GlobalUtils.persist(RuntimeEnvironment.getApplication(), "AUTH_INFO",
                new AuthInfo(account.id, account.hash, account.email), AuthInfo.class);
        return account;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > deadline)
                fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The text of a view in row i of a list, as its adapter draws it. */
    static String text(ListView list, int i, int id) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }
}
