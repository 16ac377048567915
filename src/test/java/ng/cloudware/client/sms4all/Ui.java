package ng.cloudware.client.sms4all;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Test helpers: wait for background work and network callbacks, read list rows. */
final class Ui {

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
