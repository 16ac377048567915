/*
 * Robolectric tests of the groups screen, driven through its options menu, row taps, context menu
 * and dialogs, and checked against the signed-in account's group map. One test takes a group
 * through create, add numbers, rename and delete. The other shows that an unknown stored user is
 * sent back to sign-in with the login wiped.
 */
package ng.cloudware.client.sms4all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.LinkedHashSet;

import api.SmsService;
import ng.cloudware.client.sms4all.data.AuthInfo;
import ng.cloudware.client.sms4all.util.GlobalUtils;

/** The groups screen against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /** Types into the latest dialog's field, if it has one, and taps OK. */
    private static void answer(String text) {
        // Acts on the newest dialog only, so each call must follow the action that opened its
        // dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is cast to EditText, so a dialog that takes text must use the field as
        // its whole view.
        if (text != null)
            ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Long-presses a row and picks an item of its menu. */
    private static void contextItem(GroupActivity activity, int id, final int position) {
        // Skips the long press: the activity gets a context-menu item whose menu info carries the
        // row position, as a real long press would supply.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(id) {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
    }

    @Test
    public void groupsAreListedCreatedFilledRenamedAndDeleted() throws Exception {
        SmsService.Account account = Ui.signIn();
        account.groups.put("Old", new LinkedHashSet<>(Arrays.asList("2348030000001")));
        GroupActivity activity = Robolectric.setupActivity(GroupActivity.class);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The one preset group, Old, is listed before any change.
        Ui.until(() -> list.getCount() == 1);

        shadowOf(activity).clickMenuItem(R.id.action_new);
        answer("New");
        Ui.until(() -> list.getCount() == 2);
        // New is listed first, so row 0 is used for its later steps.
        assertEquals("New", Ui.text(list, 0, 0));
        assertTrue(account.groups.containsKey("New"));

        list.performItemClick(null, 0, 0);
        // Tapping a group asks for numbers; two comma-separated entries, one with a plus and a
        // space, both join the group.
        answer("+234 8031234567, 2348037654321");
        Ui.until(() -> account.groups.get("New").size() == 2);

        contextItem(activity, R.id.action_rename, 0);
        answer("Renamed");
        Ui.until(() -> "Renamed".equals(Ui.text(list, 0, 0)));
        // The renamed group keeps both numbers.
        assertEquals(2, account.groups.get("Renamed").size());

        // Row 1 is Old, and deleting it leaves only Renamed.
        contextItem(activity, R.id.action_delete, 1);
        // The delete confirmation has no text field, so only OK is tapped.
        answer(null);
        Ui.until(() -> list.getCount() == 1);
        assertEquals("[Renamed]", account.groups.keySet().toString());
    }

    @Test
    public void unknownUserIsSentToSignIn() throws Exception {
        Ui.service();
        // An AuthInfo whose user id the service does not know.
        GlobalUtils.persist(RuntimeEnvironment.getApplication(), "AUTH_INFO", new AuthInfo("unknown", "x", "x"), AuthInfo.class);
        Robolectric.setupActivity(GroupActivity.class);
        Ui.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(AuthActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(GlobalUtils.retrieve(RuntimeEnvironment.getApplication(), "AUTH_INFO", AuthInfo.class));
    }
}
