/*
 * An ArrayAdapter of Group rows with no overrides, so each row's text comes from Group.toString,
 * which is the name.
 */
package ng.cloudware.client.sms4all.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import ng.cloudware.client.sms4all.data.Group;

/**
 * Lists groups by name.
 */
public class GroupAdapter extends ArrayAdapter<Group> {

    public GroupAdapter(Context context, int resource) {
        super(context, resource);
    }
}
