/*
 * Lists stored Sms records newest first and sends newly composed messages. onCreateView loads the
 * records from Sugar on a background task with adapter notifications off, then refreshes the list
 * once and reveals the layout. The new-message menu item starts ComposeActivity. Its result, an
 * Sms plus its recipients, is inserted at the top of the list and passed to doSendMessage.
 * doSendMessage sends an Ion request to Constants.URL.SendSms and, from the JSON reply, marks the
 * Sms SENT or NOT_SENT, saves it and tells the user the outcome.
 */
package ng.cloudware.client.sms4all;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.orm.SugarRecord;
import com.orm.query.Select;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import ng.cloudware.client.sms4all.adapter.SmsAdapter;
import ng.cloudware.client.sms4all.data.AuthInfo;
import ng.cloudware.client.sms4all.data.Group;
import ng.cloudware.client.sms4all.data.Recipient;
import ng.cloudware.client.sms4all.data.Sms;
import ng.cloudware.client.sms4all.util.Constants;
import ng.cloudware.client.sms4all.util.GlobalUtils;

/**
 * Covers the SimpleDateFormat instances below that are created without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class SmsFragment extends Fragment {
    private ListView mListView;
    private SmsAdapter mAdapter;
    private Activity mActivity;
    private ProgressBar mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        final View v = inflater.inflate(R.layout.fragment_sms, container, false);

        mProgress = (ProgressBar) v.findViewById(R.id.progress_init);
        mListView = (ListView) v.findViewById(R.id.list_message);
        mListView.setEmptyView(v.findViewById(R.id.text_empty));

        mAdapter = new SmsAdapter(this, savedInstanceState, mActivity, R.layout.list_sms);
        mAdapter.setAdapterView(mListView);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // With notifications off, each add in doInBackground does not redraw the list;
                // onPostExecute sends a single notifyDataSetChanged.
                mAdapter.setNotifyOnChange(false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Descending timestamp order puts the newest message first, matching the insert at
                // position 0 in onActivityResult.
                final Iterator<Sms> iterator = Select.from(Sms.class).orderBy("TIME_STAMP DESC").iterator();
                while (iterator.hasNext()) {
                    final Sms sms = iterator.next();
                    mAdapter.add(sms);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mAdapter.notifyDataSetChanged();
                mProgress.setVisibility(View.GONE);
                // The progress bar is swapped for the main layout only after loading finishes.
                v.findViewById(R.id.layout_main).setVisibility(View.VISIBLE);
            }
        }.execute();

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_sms, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_new:
                final Intent intent = new Intent(getActivity(), ComposeActivity.class);
                // The result is handled under RequestSms in onActivityResult.
                startActivityForResult(intent, Constants.KEY.RequestSms);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.KEY.RequestSms:
                if (resultCode == Activity.RESULT_OK) {
                    Sms sms = data.getParcelableExtra(Constants.KEY.ExtraSms);
                    List<Recipient> recipients = data.getParcelableArrayListExtra(Constants.KEY.ExtraRecipients);
                    // The new Sms appears at the top at once; the send callback later changes its
                    // status and refreshes the list.
                    mAdapter.insert(sms, 0);
                    doSendMessage(sms, recipients);
                }
                break;

            default:
                break;
        }
        // The default handling runs for every request code, including RequestSms.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Splits recipients into two comma-joined strings. Each Group's toString is Base64-encoded
     * without line wraps; every other recipient's toString is used as it is. The trailing comma is
     * then removed. For example, Number "123", Group "A" and Number "456" give numbers "123,456"
     * and groups "QQ==".
     */
    private void doSendMessage(final Sms sms, List<Recipient> recipients) {
        StringBuilder nBuilder = new StringBuilder();
        StringBuilder gBuilder = new StringBuilder();
        for (Recipient r : recipients) {
            if (r instanceof Group)
                gBuilder.append(new String(Base64.encode(r.toString().getBytes(), Base64.NO_WRAP))).append(",");
            else
                nBuilder.append(r).append(",");
        }
        if (nBuilder.length() > 0)
            nBuilder.deleteCharAt(nBuilder.length() - 1);
        if (gBuilder.length() > 0)
            gBuilder.deleteCharAt(gBuilder.length() - 1);

        final String groups = gBuilder.toString();
        final String numbers = nBuilder.toString();
        // The stored AuthInfo supplies the user id and the hash, which is sent under the
        // "password" query key.
        final AuthInfo authInfo = GlobalUtils.retrieve(mActivity, Constants.KEY.AuthInfo, AuthInfo.class);

        final Builders.Any.B b = Ion.with(this).load(Constants.URL.SendSms).addQuery("userid", authInfo.getId())
                .addQuery("password", authInfo.getHash()).addQuery("sender", sms.getSenderId()).addQuery("message", sms.getMessage())
                .addQuery("destination", numbers);
        // group_name is sent only for bulk messages; otherwise the groups string is built but not
        // used.
        if (sms.isBulk())
            b.addQuery("group_name", groups);

        if (sms.isScheduled()) {
            // The server gets the schedule in 24-hour "d MMM yyyy HH:mm" form, unlike the 12-hour
            // form used for display.
            final String later = new SimpleDateFormat("d MMM yyyy HH:mm").format(sms.getScheduleDate());
            b.addQuery("later", later);
        }

        b.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // text_error remains the message when there is no result, or when the reply has
                // neither a "00" status nor a failed_status.
                String message = getString(R.string.text_error);

                if (result != null) {
                    // A status of "00" counts as success. The Sms is marked SENT, stamped with the
                    // current time, saved and redrawn, and a dialog reports the outcome. The
                    // return skips the NOT_SENT path below.
                    if (result.has("status") && result.get("status").getAsString().equals("00")) {
                        sms.setStatus(Sms.Status.SENT);
                        sms.setTimeStamp(new Date());
                        SugarRecord.save(sms);
                        mAdapter.notifyDataSetChanged();

                        final int failCount = result.get("failed_count").getAsInt();
                        final String failNumbers = result.get("failed_numbers").getAsString();

                        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        if (sms.isScheduled()) {
                            SimpleDateFormat format = new SimpleDateFormat("hh:mma");
                            final String time = format.format(sms.getScheduleDate());
                            format = new SimpleDateFormat("d MMM yyyy");
                            String date = format.format(sms.getScheduleDate());
                            message = String.format(getString(R.string.message_schedule_success), time, date);
                        } else {
                            message = getString(R.string.message_send_success);
                        }
                        // Partial failures are appended with commas spaced out, so "1,2" is shown
                        // as "1, 2".
                        if (failCount > 0)
                            message += String.format(getString(R.string.message_schedule_fail), failCount, failNumbers.replace(",", ", "));
                        builder.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                        return;

                    } else if (result.has("failed_status")) {
                        // Known failed_status codes are replaced with string resources; any other
                        // code is shown to the user as the raw value.
                        message = result.get("failed_status").getAsString();
                        switch (message) {
                            case "96":
                                message = getString(R.string.message_96);
                                break;

                            case "97":
                                message = getString(R.string.message_97);
                                break;

                            case "98":
                                message = getString(R.string.message_98);
                                // For "98" and "99", a login request is raised and the callback
                                // returns at once. No toast is shown, and the Sms status and
                                // timestamp are not changed or saved.
                                GlobalUtils.badgeLoginRequest(mActivity);
                                return;

                            case "99":
                                message = getString(R.string.message_98);
                                GlobalUtils.badgeLoginRequest(mActivity);
                                return;

                            case "100":
                                message = getString(R.string.message_100);
                                break;

                            default:
                                break;
                        }
                    }
                }

                // The failure path marks the message NOT_SENT, shows the message as a toast, and
                // saves the Sms with the current time.
                sms.setStatus(Sms.Status.NOT_SENT);
                mAdapter.notifyDataSetChanged();
                Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                sms.setTimeStamp(new Date());
                SugarRecord.save(sms);
            }
        });
    }
}
