/*
 * Robolectric tests of the message screens: HomeActivity's history list, ComposeActivity's checks
 * and recipient list, and the trip of a composed message back to HomeActivity for sending.
 * Messages are seeded through SugarRecord. Results come back from ComposeActivity through
 * receiveResult, or deliver hands them straight to the list fragment. The static started and
 * composing fields hold the intent and controller from the last compose call, so a test that reads
 * them must call compose first.
 */
package ng.cloudware.client.sms4all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.internal.widget.ActionBarContextView;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;

import api.SmsService;
import ng.cloudware.client.sms4all.data.Group;
import ng.cloudware.client.sms4all.data.Number;
import ng.cloudware.client.sms4all.data.Recipient;
import ng.cloudware.client.sms4all.data.Sms;

/** Message history, compose, recipients, send, delete and forward. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * The signed-in account, whose credit, groups and sent messages the tests set and read.
     */
    private SmsService.Account account;
    private static Intent started;
    private static ActivityController<ComposeActivity> composing;

    @Before
    public void setUp() throws Exception {
        account = Ui.signIn();
    }

    /**
     * Stores a message with the given status, stamped age milliseconds before now, so tests can
     * fix the list order; ages 60000 and 1000 put the 1000 one first.
     */
    private static Sms saved(String text, Sms.Status status, long age) {
        Sms sms = new Sms();
        sms.setMessage(text);
        sms.setStatus(status);
        sms.setTimeStamp(new Date(System.currentTimeMillis() - age));
        SugarRecord.save(sms);
        return sms;
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The condition requires the main layout to be visible before the list is used.
        Ui.until(() -> home.findViewById(R.id.layout_main).getVisibility() == View.VISIBLE);
        return home;
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    /** ComposeActivity as SmsFragment starts it, with sender and message typed and Send tapped. */
    private static ComposeActivity compose(HomeActivity home, String message) {
        menu(home, R.id.action_new);
        // The compose intent is kept so that sendMarksSavesAndReports can pass the result back
        // under it.
        started = shadowOf(home).getNextStartedActivityForResult().intent;
        // Built through a controller so that the activity can be recreated later, as in a
        // rotation.
        composing = Robolectric.buildActivity(ComposeActivity.class, started).setup();
        ComposeActivity compose = composing.get();
        type(compose, R.id.edit_sender, "Shop1");
        type(compose, R.id.edit_message, message);
        return compose;
    }

    private static void deliver(HomeActivity home, Sms sms, Recipient... recipients) {
        // Packs a message and recipients under the extra keys and hands them to the home list
        // fragment's onActivityResult, bypassing ComposeActivity.
        Intent data = new Intent().putExtra("EXTRA_SMS", sms)
                .putParcelableArrayListExtra("EXTRA_RECIPIENTS", new ArrayList<>(Arrays.asList(recipients)));
        home.getSupportFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(12344, Activity.RESULT_OK, data);
    }

    @Test
    public void historyListsNewestFirstWithStatus() {
        saved("older", Sms.Status.SENT, 60000);
        saved("newer", Sms.Status.NOT_SENT, 1000);
        ListView list = list(home(), R.id.list_message);
        // The newer message, 1 second old, is row 0, ahead of the 60-second one.
        assertEquals("newer", Ui.text(list, 0, R.id.text_message));
        assertEquals("Not sent", Ui.text(list, 0, R.id.text_status));
        assertEquals("Sent", Ui.text(list, 1, R.id.text_status));
    }

    @Test
    public void composeChecksInputCountsPagesAndSchedules() {
        ComposeActivity compose = compose(home(), "");
        // Sending with an empty message shows the empty-compose toast.
        compose.findViewById(R.id.button_send).performClick();
        assertEquals(compose.getString(R.string.text_emptycompose), ShadowToast.getTextOfLatestToast());

        // With 161 characters typed, the character-count item reads 161/2: the count, then the
        // number of pages.
        type(compose, R.id.edit_message, new String(new char[161]).replace('\0', 'a'));
        assertEquals("161/2", shadowOf(compose).getOptionsMenu().findItem(R.id.action_characters).getTitle().toString());

        compose.findViewById(R.id.button_schedule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating while the picker shows checks that scheduling still works after a
        // configuration change.
        compose = composing.recreate().get(); // rotated while the date picker shows
        compose.findViewById(R.id.button_schedule).performClick();
        // Idling brings up the first dialog; the two OK taps below confirm it and then the dialog
        // that follows, after which the schedule line shows.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView schedule = (TextView) compose.findViewById(R.id.text_schedule);
        assertEquals(View.VISIBLE, schedule.getVisibility());
        assertTrue(schedule.getText().toString().startsWith("Scheduled for "));
    }

    @Test
    public void recipientsKeepValidNumbersAndImportFiles() throws Exception {
        ComposeActivity compose = compose(home(), "Hello");
        ((Spinner) compose.findViewById(R.id.spinner_type)).setSelection(1);
        // With no recipients yet, menu_send shows the empty-list toast.
        compose.findViewById(R.id.button_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        menu(compose, R.id.menu_send);
        assertEquals(compose.getString(R.string.text_emptylist), ShadowToast.getTextOfLatestToast());

        // Only two of the four comma-separated entries, one of them empty, become rows.
        type(compose, R.id.edit_numbers, "+2348031234567, abc,,0803");
        compose.findViewById(R.id.button_add).performClick();
        ListView list = list(compose, android.R.id.list);
        assertEquals(2, list.getCount());

        File file = File.createTempFile("numbers", ".txt");
        // The file's three lines add one row, taking the count from 2 to 3.
        Files.write(file.toPath(), "+2348030000001\nnot a number\n0803\n".getBytes());
        compose.findViewById(R.id.button_attach).performClick();
        // The intent started by the attach button is answered with the file's Uri, as a file
        // picker would.
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(3, list.getCount());

        // Row 0's remove button drops it from the list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_remove).performClick();
        assertEquals(2, list.getCount());
        menu(compose, R.id.menu_send);
        // menu_send returns RESULT_OK with the two remaining recipients.
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
        assertEquals(2, shadowOf(compose).getResultIntent().getParcelableArrayListExtra("EXTRA_RECIPIENTS").size());
    }

    @Test
    public void sendMarksSavesAndReports() {
        account.credit = 10;
        HomeActivity home = home();
        ComposeActivity compose = compose(home, "Hello");
        compose.findViewById(R.id.button_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The numbers are typed, but add is not tapped; the report dialog still names 0803.
        type(compose, R.id.edit_numbers, "2348031234567,0803");
        menu(compose, R.id.menu_send);
        // Feeds ComposeActivity's result back to HomeActivity under the intent it was started
        // with.
        shadowOf(home).receiveResult(started, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());

        ListView list = list(home, R.id.list_message);
        Ui.until(() -> "Sent".equals(Ui.text(list, 0, R.id.text_status)));
        // One send saves one message, marked Sent, and the credit goes from 10 to 9.
        assertEquals(1, SugarRecord.count(Sms.class));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("0803"));
        assertEquals(9, account.credit);

        Sms sms = new Sms();
        sms.setMessage("Too dear");
        sms.setSenderId("Shop1");
        // With no credit left, the send brings the message_97 toast and is saved as Not sent,
        // making two stored messages.
        account.credit = 0;
        deliver(home, sms, new Number("2348031234567"));
        Ui.until(() -> "Not sent".equals(Ui.text(list, 0, R.id.text_status)));
        assertEquals(home.getString(R.string.message_97), ShadowToast.getTextOfLatestToast());
        assertEquals(2, SugarRecord.count(Sms.class));
    }

    @Test
    public void bulkSendReachesGroupMembers() {
        account.credit = 10;
        // A group of two numbers.
        account.groups.put("Friends", new LinkedHashSet<>(Arrays.asList("2348030000001", "2348030000002")));
        HomeActivity home = home();
        Sms sms = new Sms();
        sms.setMessage("Party");
        sms.setSenderId("Shop1");
        sms.setBulk(true);
        Group group = new Group();
        group.setName("Friends");
        deliver(home, sms, group);
        Ui.until(() -> !account.messages.isEmpty());
        // A bulk send to the group name reaches both members in one service message.
        assertEquals(2, account.messages.get(0).to.size());
    }

    /** Long-presses row 0 and taps row 1, if asked, in the action mode. */
    private static ListView check(HomeActivity home, boolean both) {
        ListView list = list(home, R.id.list_message);
        // Calls the long-click listener directly to start the action mode on row 0; row 1 can then
        // be tapped to join the selection.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        if (both)
            list.performItemClick(null, 1, 1);
        return list;
    }

    @Test
    public void deleteRemovesCheckedMessages() {
        saved("one", Sms.Status.SENT, 2000);
        saved("two", Sms.Status.SENT, 1000);
        HomeActivity home = home();
        ListView list = check(home, true);
        // The action mode title counts the checked rows.
        assertEquals("2 selected", ((ActionBarContextView) home.findViewById(R.id.action_mode_bar)).getTitle().toString());
        // AsyncTask background work is held in a paused executor, so the test decides when it
        // runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ((ActionMode.Callback) list.getAdapter()).onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        // Delete, triggered on the adapter acting as the action-mode callback, asks first; OK
        // confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The held background work runs only now, after the main looper has idled.
        background.runAll();
        // The rows change only on the main thread, where the list is told of them.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        Ui.until(() -> list.getCount() == 0);
        // Both seeded messages are also gone from storage.
        assertEquals(0, SugarRecord.count(Sms.class));
    }

    @Test
    public void forwardOpensComposeFilled() {
        Sms sms = saved("Pass it on", Sms.Status.SENT, 1000);
        // Saved a second time so that the stored copy is bulk.
        sms.setBulk(true);
        SugarRecord.save(sms);
        HomeActivity home = home();
        ListView list = check(home, false);
        ((ActionMode.Callback) list.getAdapter()).onActionItemClicked(null, new RoboMenuItem(R.id.action_forward));
        // Forward starts ComposeActivity for a result, and that intent opens a compose screen with
        // the message and type filled in.
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Pass it on", ((EditText) compose.findViewById(R.id.edit_message)).getText().toString());
        // The spinner's selected Boolean is TRUE, which is the bulk type.
        assertEquals(Boolean.TRUE, ((Spinner) compose.findViewById(R.id.spinner_type)).getSelectedItem());
    }
}
