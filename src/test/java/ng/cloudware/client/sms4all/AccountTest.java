/*
 * Robolectric tests for the account and help screens. The account test taps rows of the preference
 * list: row 0 gives the balance, row 1 redeems a voucher and row 2 sets the sender ID. Each answer
 * is read back as a dialog, a toast or a stored preference. The help test checks that a row opens
 * a dialog with its text and that row 3 loads a page in a WebView.
 */
package ng.cloudware.client.sms4all;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import api.SmsService;

/** Account and help. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static ListView rows(android.app.Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** Taps an edit field of the account screen, types and confirms. */
    private static void edit(AccountActivity activity, int position, String text) {
        // Clicking the row opens the EditTextPreference dialog; the text is then set on that
        // preference's own EditText before OK, as typing would.
        rows(activity).performItemClick(null, position, position);
        PreferenceFragment fragment = (PreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((EditTextPreference) fragment.getPreferenceScreen().getPreference(position)).getEditText().setText(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets posted callbacks run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The condition accepts a newest dialog that differs from before and is not a ProgressDialog,
     * so a progress dialog shown during the request is passed over; that dialog's message is
     * returned.
     */
    private static String awaitDialog(AlertDialog before) {
        Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void balanceVoucherAndSender() throws Exception {
        SmsService.Account account = Ui.signIn();
        account.credit = 25;
        Ui.service().addVoucher("4321", 50);
        AccountActivity activity = Robolectric.setupActivity(AccountActivity.class);

        rows(activity).performItemClick(null, 0, 0);
        // A credit of 25 comes back formatted as the balance text.
        assertEquals(activity.getString(R.string.text_balance, "25"), awaitDialog(null));

        AlertDialog balance = ShadowAlertDialog.getLatestAlertDialog();
        edit(activity, 1, "4321");
        // A voucher worth 50 on a balance of 25 reports 75.
        assertEquals(activity.getString(R.string.text_voucher, "75"), awaitDialog(balance));
        // Redeeming the same voucher again yields only a toast and leaves the credit at 75.
        edit(activity, 1, "4321");
        Ui.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(75, account.credit);

        edit(activity, 2, "Shop 1!");
        assertEquals(activity.getString(R.string.preference_sender_message), ShadowToast.getTextOfLatestToast());
        // Shop 1! is refused: a toast appears and the sender preference is stored as empty.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("sender", null));
        edit(activity, 2, "Shop1");
        // A valid sender is kept and prefilled in a newly opened ComposeActivity.
        ComposeActivity compose = Robolectric.setupActivity(ComposeActivity.class);
        assertEquals("Shop1", ((EditText) compose.findViewById(R.id.edit_sender)).getText().toString());
    }

    @Test
    public void helpShowsEntriesAndBankDetails() {
        HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);
        rows(activity).performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.help_send_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        rows(activity).performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) activity.findViewById(R.id.webview);
        assertEquals(activity.getString(R.string.preference_bank_url), shadowOf(web).getLastLoadedUrl());
    }
}
