package ng.cloudware.client.sms4all;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;

import java.util.Arrays;
import java.util.LinkedHashSet;

import api.SmsService;

/** Phonebook, call-log and group pickers, from the recipients screen. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /** The recipients screen of a bulk message. */
    private static ComposeActivity recipients() {
        ComposeActivity compose = Robolectric.setupActivity(ComposeActivity.class);
        ((EditText) compose.findViewById(R.id.edit_sender)).setText("Shop1");
        ((EditText) compose.findViewById(R.id.edit_message)).setText("Hello");
        ((Spinner) compose.findViewById(R.id.spinner_type)).setSelection(1);
        compose.findViewById(R.id.button_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return compose;
    }

    /** Rows of name and number. */
    private static BaseCursor rows(final String... cells) {
        return new BaseCursor() {
            int row = -1;

            @Override public boolean moveToNext() {
                return ++row < cells.length / 2;
            }

            @Override public String getString(int column) {
                return cells[row * 2 + column];
            }

            @Override public void close() {
            }
        };
    }

    /**
     * Taps a picker button, opens the activity the manifest names for its intent, checks the
     * given rows once it lists `count`, taps Done and hands the result back.
     */
    private static ListView pick(ComposeActivity compose, int button, int count, int... checked) throws Exception {
        compose.findViewById(button).performClick();
        Intent intent = shadowOf(compose).getNextStartedActivityForResult().intent;
        String name = compose.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        ActionBarActivity picker = (ActionBarActivity) Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), new Intent(intent)).setup().get();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        Ui.until(() -> list.getCount() == count);
        for (int position : checked)
            list.performItemClick(null, position, position);
        assertEquals(checked.length + " selected", picker.getSupportActionBar().getSubtitle().toString());
        shadowOf(picker).clickMenuItem(R.id.action_done);
        shadowOf(compose).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return (ListView) compose.findViewById(android.R.id.list);
    }

    private static void pickPerson(int button, Uri uri) throws Exception {
        ComposeActivity compose = recipients();
        shadowOf(compose.getContentResolver()).setCursor(uri, rows("Ada", "2348031111111", "Bola", "2348032222222"));
        ListView list = pick(compose, button, 2, 1);
        assertEquals(1, list.getCount());
        assertEquals("Bola", Ui.text(list, 0, R.id.text_name));
        assertEquals("2348032222222", Ui.text(list, 0, R.id.text_type));
    }

    @Test
    public void phonebookPickerReturnsContacts() throws Exception {
        pickPerson(R.id.button_contacts, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
    }

    @Test
    public void callLogPickerReturnsContacts() throws Exception {
        pickPerson(R.id.button_log, CallLog.Calls.CONTENT_URI);
    }

    @Test
    public void groupPickerReturnsGroups() throws Exception {
        SmsService.Account account = Ui.signIn();
        account.groups.put("Team", new LinkedHashSet<>(Arrays.asList("2348030000001")));
        account.groups.put("Family", new LinkedHashSet<String>());
        ListView list = pick(recipients(), R.id.button_groups, 2, 0, 1);
        assertEquals(2, list.getCount());
        assertEquals("Group", Ui.text(list, 0, R.id.text_type));
        assertEquals("Group", Ui.text(list, 1, R.id.text_type));
    }
}
