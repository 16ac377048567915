/*
 * Renders Boolean spinner items itself instead of through their toString: each value picks a label
 * and a left icon, and the drop-down list reuses the same rendering.
 */
package ng.cloudware.client.sms4all.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ng.cloudware.client.sms4all.R;

/**
 * The message type spinner: false is a single message, true a bulk one.
 */
public class SmsTypeAdapter extends ArrayAdapter<Boolean> {

    public SmsTypeAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // The layout resource passed in must be a single TextView, because the base view is cast
        // to one.
        TextView v = (TextView) super.getView(position, convertView, parent);
        boolean bulk = getItem(position);
        v.setText(bulk ? R.string.text_bulk : R.string.text_single);
        v.setCompoundDrawablesWithIntrinsicBounds(bulk ? R.drawable.select_bulk : R.drawable.select_sms, 0, 0, 0);
        return v;
    }

    @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Sharing getView keeps the open list and the closed spinner looking alike.
        return getView(position, convertView, parent);
    }
}
