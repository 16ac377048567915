/*
 * Shows the user's contact groups loaded from the server and lets the user create, rename and
 * delete groups or add phone numbers to one. When the host activity's intent carries the
 * select-group action, it instead lets the user tick several groups and returns them as the
 * activity result. onCreateView fixes the mode, wires the list and calls onRefresh for the first
 * load. The menu, row taps and the long-press menu each fill a Payload from a dialog and hand it
 * to doGroupAction. That method sends one request and, when the status text matches, patches the
 * adapter in place rather than reloading the list.
 */
package ng.cloudware.client.sms4all;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.ArrayList;

import ng.cloudware.client.sms4all.adapter.GroupAdapter;
import ng.cloudware.client.sms4all.data.AuthInfo;
import ng.cloudware.client.sms4all.data.Group;
import ng.cloudware.client.sms4all.util.Constants;
import ng.cloudware.client.sms4all.util.GlobalUtils;

/**
 * The NewApi suppression covers the getCheckedItemCount call in the select-mode click handler,
 * which is guarded by an SDK check with a manual count as the fallback.
 */
@SuppressLint("NewApi")
public class GroupFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {
    private Activity mActivity;
    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListView;
    private TextView mEmpty;
    private GroupAdapter mAdapter;
    private ProgressBar mProgress;
    /**
     * Starts as DEFAULT and is switched only in onCreateView. It then decides the list's choice
     * mode, the row layout and which menu item onCreateOptionsMenu drops.
     */
    private Mode mMode = Mode.DEFAULT;

    /**
     * Holds the parameters of one request. action and group are set before every doGroupAction
     * call, numbers only for ADD_NUMBERS and newName only for RENAME_GROUP; any other field stays
     * null.
     */
    private static class Payload {
        private enum Action {
            ADD_GROUP("add_group"),
            ADD_NUMBERS("add_num_to_group"),
            RENAME_GROUP("rename"),
            DELETE_GROUP("remove");

            private final String name;


            private Action(String s) {
                name = s;
            }

            /**
             * The returned text is sent as the "action" query parameter, so RENAME_GROUP goes out
             * as "rename".
             */
            @Override
            public String toString() {
                return name;
            }
        }

        private Action action;
        private Group group;
        private String numbers;
        private String newName;
    }

    private enum Mode {
        DEFAULT,
        SELECT_GROUP
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();

        View v = inflater.inflate(R.layout.fragment_group, container, false);

        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.layout_swipe);
        mSwipeLayout.setColorSchemeResources(R.color.red_error, R.color.yellow_normal,
                R.color.green_complete, R.color.blue_normal);
        mSwipeLayout.setOnRefreshListener(this);

        mListView = (ListView) v.findViewById(android.R.id.list);
        mEmpty = (TextView) v.findViewById(android.R.id.empty);
        mListView.setEmptyView(mEmpty);

        // Select mode depends only on the host activity's intent action, which is read once per
        // view creation.
        if (Constants.ACTION.SelectGroup.equals(mActivity.getIntent().getAction())) {
            mMode = Mode.SELECT_GROUP;
            // Multiple choice keeps per-row checked state, which action_done later collects.
            mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            ((ActionBarActivity) mActivity).getSupportActionBar().setSubtitle(R.string.title_groups);
            // In select mode a tap only toggles the check and refreshes the subtitle count; with
            // three rows ticked, the subtitle is subtitle_selection formatted with 3.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int checkedCount = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        checkedCount = mListView.getCheckedItemCount();
                    } else {
                        // The array can keep entries whose value is false for rows that were
                        // unticked, so only true values are counted.
                        SparseBooleanArray pos = mListView.getCheckedItemPositions();
                        for (int i = 0; i < pos.size(); i++) {
                            if (pos.valueAt(i)) {
                                checkedCount++;
                            }
                        }
                    }
                    String selection = String.format(getString(R.string.subtitle_selection), checkedCount);
                    ((ActionBarActivity) mActivity).getSupportActionBar().setSubtitle(selection);
                }
            });
        } else {
            // In default mode a tap opens the add-numbers dialog, and a long press opens the
            // rename/delete context menu.
            mListView.setOnItemClickListener(this);
            registerForContextMenu(mListView);
        }
        // The multi-choice row layout is used only in select mode.
        mAdapter = new GroupAdapter(mActivity,
                mMode == Mode.SELECT_GROUP ? R.layout.list_group_multi : android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);

        mProgress = (ProgressBar) v.findViewById(R.id.progress_init);

        setHasOptionsMenu(true);
        // Loads on creation. mProgress stays visible and the swipe layout stays hidden until the
        // first response arrives, whatever its outcome.
        onRefresh();

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_group, menu);

        // The menu resource holds both items, and one is removed per mode, so select mode offers
        // only Done and default mode only New.
        if (mMode == Mode.SELECT_GROUP) {
            menu.removeItem(R.id.action_new);
        } else if (mMode == Mode.DEFAULT) {
            menu.removeItem(R.id.action_done);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_done:
                // Keys are adapter positions. Values can be false for rows ticked and then
                // unticked, so the loop adds only rows whose value is true.
                SparseBooleanArray pos = mListView.getCheckedItemPositions();
                Intent data = new Intent();
                ArrayList<Group> groups = new ArrayList<Group>();
                for (int i = 0; i < pos.size(); i++) {
                    if (pos.valueAt(i)) {
                        groups.add(mAdapter.getItem(pos.keyAt(i)));
                    }
                }
                data.putParcelableArrayListExtra(Constants.KEY.ExtraGroup, groups);
                mActivity.setResult(Activity.RESULT_OK, data);
                mActivity.finish();
                return true;

            case R.id.action_new:

                // The payload is filled and sent only when OK is pressed; Cancel closes the dialog
                // and sends nothing.
                final Payload payload = new Payload();
                final EditText input = new EditText(mActivity);
                input.setHint(R.string.hint_newgroup);

                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.text_newgroup)
                        .setView(input)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                Group group = new Group();
                                // The name is taken exactly as typed, including an empty string,
                                // and sent as group_name.
                                group.setName(input.getText().toString());
                                payload.action = Payload.Action.ADD_GROUP;
                                payload.group = group;
                                doGroupAction(payload);
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRefresh() {

        // The user id from the AuthInfo stored under Constants.KEY.AuthInfo is the only query
        // parameter.
        AuthInfo authInfo = GlobalUtils.retrieve(mActivity, Constants.KEY.AuthInfo, AuthInfo.class);
        Ion.with(this)
                .load(Constants.URL.GetGroups)
                .addQuery("userid", authInfo.getId())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // The generic error text stays in place when result is null, for example
                        // after a network or parse failure reported in e.
                        String message = getString(R.string.text_error);

                        if (result != null) {
                            if (result.has("status")) {
                                // On success, "status" holds the group names as Base64 tokens
                                // joined by commas, and an empty string means the user has no
                                // groups.
                                message = result.get("status").getAsString();
                                // The adapter is cleared only on a status reply, so a failed
                                // refresh keeps the rows already shown.
                                mAdapter.clear();
                                if (!message.isEmpty()) {
                                    String[] groups = message.split(",");
                                    for (String g : groups) {
                                        Group group = new Group();
                                        // Each token is decoded and turned into a String with the
                                        // platform default charset.
                                        String name = new String(Base64.decode(g, Base64.DEFAULT));
                                        group.setName(name);
                                        mAdapter.add(group);
                                    }
                                }
                            } else if (result.has("failed_status")) {
                                // Only the "invalid user" failure triggers the login prompt; for
                                // any failure, message keeps the generic error text.
                                if (result.get("failed_status").getAsString().equals("invalid user")) {
                                    GlobalUtils.badgeLoginRequest(mActivity);
                                }
                            }
                        }

                        // These steps run for every outcome, so the swipe spinner always stops and
                        // the first-load progress bar gives way to the list.
                        mSwipeLayout.setRefreshing(false);
                        mProgress.setVisibility(View.GONE);
                        mSwipeLayout.setVisibility(View.VISIBLE);
                        // mEmpty is visible only while the adapter is empty, so this text shows
                        // only when no rows were loaded.
                        mEmpty.setText(message);
                    }
                });
    }

    /**
     * Sends one group action for the current user and shows a modal progress dialog until the
     * reply arrives. The adapter changes only after the server confirms, and every outcome ends in
     * a toast.
     */
    private void doGroupAction(final Payload payload) {

        final ProgressDialog progress = ProgressDialog.show(mActivity, null, "Please wait...");
        AuthInfo authInfo = GlobalUtils.retrieve(mActivity, Constants.KEY.AuthInfo, AuthInfo.class);
        Builders.Any.B builder = Ion.with(this)
                .load(Constants.URL.Contacts)
                .addQuery("userid", authInfo.getId())
                .addQuery("action", payload.action.toString())
                .addQuery("group_name", payload.group.getName());

        // Only these two actions take an extra parameter; ADD_GROUP and DELETE_GROUP send just the
        // group name.
        if (payload.action == Payload.Action.RENAME_GROUP) {
            builder.addQuery("new_name", payload.newName);
        } else if (payload.action == Payload.Action.ADD_NUMBERS) {
            builder.addQuery("num_to_add", payload.numbers);
        }

        builder.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {

                // The dialog is dismissed before anything else, so it closes even when the reply
                // is null.
                progress.dismiss();
                String message = getString(R.string.text_error);

                if (result != null) {
                    if (result.has("status")) {
                        message = result.get("status").getAsString();
                        // Success is detected by matching text in the status. For example,
                        // ADD_GROUP with a status containing "success" inserts the new group at
                        // the top, while any other text leaves the list as it is but is still
                        // toasted.
                        switch (payload.action) {
                            case ADD_GROUP:
                                if (message.contains("success")) {
                                    mAdapter.insert(payload.group, 0);
                                }
                                break;
                            case RENAME_GROUP:
                                if (message.contains("done")) {
                                    // The Group is the same object the adapter holds, so changing
                                    // its name and notifying redraws the row in place.
                                    payload.group.setName(payload.newName);
                                    mAdapter.notifyDataSetChanged();
                                }
                                break;
                            case DELETE_GROUP:
                                if (message.contains("removed") || message.equals("group deleted")) {
                                    // payload.group was taken from the adapter in
                                    // onContextItemSelected, so remove targets that row.
                                    mAdapter.remove(payload.group);
                                }
                                break;
                            // ADD_NUMBERS lands here: the list has no member count to update, so
                            // only the toast reports the outcome.
                            default:
                                break;
                        }
                    } else if (result.has("failed_status")) {
                        if (result.get("failed_status").getAsString().equals("invalid user")) {
                            GlobalUtils.badgeLoginRequest(mActivity);
                        }
                    }
                }

                // The toast shows the server's status text, or the generic error when there was
                // none.
                Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final Payload payload = new Payload();
        // The group is captured when the row is tapped, so the dialog's OK acts on that row even
        // if the list refreshes in between.
        final Group group = mAdapter.getItem(position);

        final EditText input = new EditText(mActivity);
        // Multi-line input lets the user enter several numbers, and line breaks and commas are
        // sent as typed.
        input.setSingleLine(false);
        input.setHint(R.string.hint_addcontacts);

        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.text_addcontacts)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Spaces and plus signs are stripped before sending, so "+1 23 45" becomes
                        // "12345".
                        payload.numbers = input.getText().toString().replace(" ", "").replace("+", "");
                        payload.action = Payload.Action.ADD_NUMBERS;
                        payload.group = group;
                        doGroupAction(payload);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        mActivity.getMenuInflater().inflate(R.menu.context_group, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the long-pressed row, which registerForContextMenu in default mode
        // makes available.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final Group group = mAdapter.getItem(info.position);

        final Payload payload = new Payload();
        payload.group = group;

        switch (item.getItemId()) {

            case R.id.action_rename:

                final EditText input = new EditText(mActivity);
                input.setText(group.getName());
                input.setHint(R.string.hint_renamegroup);
                // The old name is pre-filled and fully selected, so typing replaces it outright.
                input.selectAll();

                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.action_rename)
                        .setView(input)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                payload.newName = input.getText().toString();
                                payload.action = Payload.Action.RENAME_GROUP;
                                doGroupAction(payload);
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
                return true;

            case R.id.action_delete:

                // The confirmation text is hint_deletegroup formatted with the group's name.
                String message = String.format(getString(R.string.hint_deletegroup), group.getName());

                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.action_delete)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                payload.action = Payload.Action.DELETE_GROUP;
                                doGroupAction(payload);
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }
}
