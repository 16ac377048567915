/*
 * Fills a multiple-choice list from one content-provider query, made when the hosting activity is
 * created, and the intent's action picks the call log or the phone numbers table. Each row becomes
 * a Contact kept in mAdapter, so list positions match adapter positions. Tapping a row only
 * refreshes the subtitle count. The done item gathers the checked positions, wraps the matching
 * Contacts in a result intent and finishes the activity.
 */
package ng.cloudware.client.sms4all;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ng.cloudware.client.sms4all.data.Contact;
import ng.cloudware.client.sms4all.util.Constants;

/**
 * Picks numbers from the phonebook (SELECT_CONTACT) or the call log (SELECT_LOG) and returns
 * them as Contacts under EXTRA_CONTACTS, as GroupFragment's picker mode returns groups.
 */
public class ContactFragment extends ListFragment {
    /**
     * Holds the rows in query order; onOptionsItemSelected maps checked list positions back to
     * these items.
     */
    private ArrayAdapter<Contact> mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new ArrayAdapter<Contact>(getActivity(), R.layout.list_group_multi) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                Contact contact = getItem(position);
                // A row with no name shows the number alone; otherwise the name sits above the
                // number on a second line.
                v.setText(contact.getName() == null ? contact.getNumber() : contact.getName() + "\n" + contact.getNumber());
                return v;
            }
        };

        // Any action other than SelectLog, including none, lists the phonebook.
        boolean log = Constants.ACTION.SelectLog.equals(getActivity().getIntent().getAction());
        // Both projections put the name in column 0 and the number in column 1, which the read
        // loop relies on.
        Cursor cursor = log
                ? getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                        new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER}, null, null, CallLog.Calls.DEFAULT_SORT_ORDER)
                : getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                        null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // A null cursor leaves the list empty.
        if (cursor != null) {
            while (cursor.moveToNext())
                mAdapter.add(new Contact(cursor.getString(0), cursor.getString(1)));
            // Closed once every row has been copied into the adapter, which keeps no link to the
            // cursor.
            cursor.close();
        }

        // Multiple choice is what makes getCheckedItemPositions report every ticked row.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        setListAdapter(mAdapter);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(log ? R.string.button_log : R.string.button_contacts);
        setHasOptionsMenu(true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The subtitle shows the running count of ticked rows, for example 3 after ticking three
        // rows.
        String selection = String.format(getString(R.string.subtitle_selection), l.getCheckedItemCount());
        ((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(selection);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_group, menu);
        // The group menu is reused with its new entry dropped; action_done is the item handled
        // below.
        menu.removeItem(R.id.action_new);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_done)
            return super.onOptionsItemSelected(item);

        // The array can hold false entries for rows ticked and then unticked, so each value is
        // checked before its key is used.
        SparseBooleanArray pos = getListView().getCheckedItemPositions();
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        for (int i = 0; i < pos.size(); i++) {
            if (pos.valueAt(i))
                contacts.add(mAdapter.getItem(pos.keyAt(i)));
        }
        // With nothing ticked an empty list is still returned under RESULT_OK.
        Intent data = new Intent();
        data.putParcelableArrayListExtra(Constants.KEY.ExtraContacts, contacts);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
        return true;
    }
}
