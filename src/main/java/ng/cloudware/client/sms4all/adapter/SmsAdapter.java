/*
 * Shows stored SMS messages in a multi-choice list and handles the action bar for selected rows.
 * getViewImpl fills each row through a cached Holder: message text, relative time, a status label
 * coloured by delivery state, and an icon for bulk or single messages. Delete asks for
 * confirmation, then deleteMessages removes the matching database rows on a background thread and
 * removes them from the adapter on the UI thread. Forward opens ComposeActivity with the first
 * selected message, started from the owning fragment.
 */
package ng.cloudware.client.sms4all.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.manuelpeinado.multichoiceadapter.extras.actionbarcompat.MultiChoiceArrayAdapter;
import com.orm.SugarRecord;

import java.util.Set;

import ng.cloudware.client.sms4all.ComposeActivity;
import ng.cloudware.client.sms4all.R;
import ng.cloudware.client.sms4all.data.Sms;
import ng.cloudware.client.sms4all.util.Constants;

/**
 * Adapter for {@link ng.cloudware.client.sms4all.data.Sms}
 */
public class SmsAdapter extends MultiChoiceArrayAdapter<Sms> {

    /** id of layout used for view instantiation */
    private int resource;
    /**
     * The fragment starts ComposeActivity, so the forward result is delivered to the fragment's
     * onActivityResult.
     */
    private Fragment parent;

    public SmsAdapter(Fragment parent, Bundle savedInstanceState, Context context, int resource) {
        super(savedInstanceState, context, resource, 0);

        this.resource = resource;
        this.parent =parent;
    }

    @Override public View getViewImpl(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Holder holder;

        // A new view has its child views looked up once and stored as a Holder in its tag. A
        // recycled view reuses that Holder instead of calling findViewById again.
        if(v == null){
            v = LayoutInflater.from(getContext()).inflate(resource, parent, false);

            holder = new Holder();
            //noinspection ResourceType
            holder.message = (TextView) v.findViewById(R.id.text_message);
            holder.time = (TextView) v.findViewById(R.id.text_time);
            holder.status = (TextView) v.findViewById(R.id.text_status);
            holder.type = (ImageView) v.findViewById(R.id.image_type);

            v.setTag(holder);
        }else {
            holder = (Holder) v.getTag();
        }

        Sms sms = getItem(position);
        holder.message.setText(sms.getMessage());
        // The timestamp is converted to milliseconds and shown relative to the current time.
        holder.time.setText(DateUtils.getRelativeTimeSpanString(getContext(), sms.getTimeStamp().getTime()));

        Resources r = getContext().getResources();
        // PENDING and any status not listed share the default branch: opaque dark grey text with
        // the pending label.
        switch (sms.getStatus()){
            case SENT:
                holder.status.setTextColor(r.getColor(R.color.green_complete));
                holder.status.setText(R.string.text_sent);
                break;
            case NOT_SENT:
                holder.status.setTextColor(r.getColor(R.color.red_error));
                holder.status.setText(R.string.text_notsent);
                break;
            case PENDING:
            default:
                holder.status.setTextColor(0xFF202020);
                holder.status.setText(R.string.text_pending);
        }

        if(sms.isBulk()){
            holder.type.setImageResource(R.drawable.select_bulk);
        }else{
            holder.type.setImageResource(R.drawable.select_sms);
        }

        return v;
    }

    /**
     * Performs deletion on a background thread; the rows leave the list on the UI thread
     */
    private void deleteMessages(final Sms[] messages){
        // Rows are matched by message text and timestamp in milliseconds, so every stored row with
        // the same text and time is deleted together.
        new AsyncTask<Void, Void, Void>(){
            @Override protected Void doInBackground(Void... voids) {
                for(Sms sms : messages){
                    SugarRecord.deleteAll(Sms.class, "MESSAGE=? AND TIME_STAMP=?", sms.getMessage(), String.valueOf(sms.getTimeStamp().getTime()));
                }

                return null;
            }

            @Override protected void onPostExecute(Void aVoid) {
                // Automatic notification is turned off so that each remove does not refresh the
                // list. A single notifyDataSetChanged follows the loop.
                setNotifyOnChange(false);
                for(Sms sms : messages)
                    remove(sms);
                notifyDataSetChanged();
            }
        }.execute();
    }


    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean success = false;
        // The checked entries are list positions held as Longs, and they are cast to int to fetch
        // items.
        final Set<Long> selection =  getCheckedItems();

        switch (item.getItemId()){
            case R.id.action_delete:
                success = true;

                String message;

                // For several rows the count is formatted into the plural string, for example 3
                // selected gives hint_discardmessages with 3. One row uses the singular text.
                if(selection.size() > 1){
                    message = String.format(getContext().getString(R.string.hint_discardmessages),
                            selection.size());
                }else{
                    message = getContext().getString(R.string.hint_discardmessage);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(message);
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // No just closes the dialog and keeps the selection.
                    @Override public void onClick(DialogInterface dialog, int which) { /* do nothing */ }
                })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                // The positions are turned into Sms objects when Yes is tapped,
                                // before finishActionMode clears the selection.
                                Sms [] items = new Sms[selection.size()];

                                int i = 0;
                                for(long position : selection)
                                    items[i++] = getItem((int) position);

                                deleteMessages(items);
                                finishActionMode();
                                // The toast appears as soon as the task is started, not when the
                                // background delete finishes.
                                Toast.makeText(getContext(), R.string.text_discardsuccess, Toast.LENGTH_LONG).show();
                            }
                        })
                        .show();
                break;
            case R.id.action_forward:
                 /*forward sms*/
                Intent intent = new Intent(getContext(), ComposeActivity.class);
                // Only the first position from the selection's iterator is forwarded, and any
                // other checked rows are ignored.
                intent.putExtra(Constants.KEY.ExtraSms, getItem(selection.iterator().next().intValue()));
                parent.startActivityForResult(intent, Constants.KEY.RequestSms);
                finishActionMode();

                success = true;
                break;
        }
        // Returns true for delete and forward, and false for any other item.
        return success;
    }

    @Override public String getActionModeTitle(int checkedCount) {
        return String.format(getContext().getString(R.string.subtitle_selection), checkedCount);
    }

    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.list_sms, menu);
        return true;
    }

    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the action mode that the menu was not changed.
        return false;
    }



    /**
     * UI element holder
     * used to improve performance
     */
    private static class Holder{
        TextView message;
        TextView time;
        TextView status;
        ImageView type;
    }
}
