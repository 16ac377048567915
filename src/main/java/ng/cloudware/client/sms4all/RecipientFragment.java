/*
 * Builds the recipient list for one Sms taken from the fragment arguments, then returns the
 * message and that list to the hosting activity as its result. Recipients come from typed
 * comma-separated numbers, the contact and call-log pickers, the group picker and a plain-text
 * file. Every picker is started with startActivityForResult, and onActivityResult merges what
 * comes back into the one shared RecipientAdapter. The layout buttons and the options menu start
 * the same pickers with the same request codes. onCreateView must run first, because it sets sms
 * and mAdapter, which the menu and result callbacks use.
 */
package ng.cloudware.client.sms4all;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ng.cloudware.client.sms4all.adapter.RecipientAdapter;
import ng.cloudware.client.sms4all.data.Contact;
import ng.cloudware.client.sms4all.data.Group;
import ng.cloudware.client.sms4all.data.Number;
import ng.cloudware.client.sms4all.data.Recipient;
import ng.cloudware.client.sms4all.data.Sms;
import ng.cloudware.client.sms4all.util.Constants;

public class RecipientFragment extends Fragment implements View.OnClickListener {

    private EditText mEditText;
    private ImageButton mButton;
    private ListView mListView;
    /**
     * Holds recipients of mixed kinds (Number, Contact, Group); its items become the
     * ExtraRecipients list in the activity result.
     */
    private RecipientAdapter mAdapter;
    private Activity mActivity;
    /**
     * The message being addressed; it is handed back unchanged, together with the recipients, when
     * the user sends.
     */
    private Sms sms;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        ((ActionBarActivity) mActivity).getSupportActionBar().setTitle(R.string.title_recipients);
        // sms is used below and in onCreateOptionsMenu without a null check, so the arguments must
        // carry a parcelable Sms under ExtraSms.
        sms = getArguments().getParcelable(Constants.KEY.ExtraSms);
        final View v = inflater.inflate(R.layout.fragment_recipient, container, false);

        mEditText = (EditText) v.findViewById(R.id.edit_numbers);
        mButton = (ImageButton) v.findViewById(R.id.button_add);
        mListView = (ListView) v.findViewById(android.R.id.list);

        // The ListView shows the empty view whenever the adapter has no items.
        mListView.setEmptyView(v.findViewById(android.R.id.empty));
        mAdapter = new RecipientAdapter(mActivity, R.layout.list_recipients);
        mListView.setAdapter(mAdapter);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNumberFromInput();
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as Done or Enter, commits the typed numbers; returning
                // true marks the action as handled.
                addNumberFromInput();
                return true;
            }
        });

        TextView tv = (TextView) v.findViewById(R.id.text_schedule);
        if (sms.isScheduled()) {
            // The time uses a 12-hour clock with an AM/PM marker and the date uses day, short
            // month name and four-digit year; both go into message_schedule in that order.
            SimpleDateFormat format = new SimpleDateFormat("hh:mma", Locale.getDefault());
            String time = format.format(sms.getScheduleDate());
            format = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
            String date = format.format(sms.getScheduleDate());
            String message = String.format(getString(R.string.message_schedule), time, date);
            tv.setText(message);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }

        // The fragment's own onClick handles these four buttons and starts the same pickers as the
        // menu items.
        v.findViewById(R.id.button_log).setOnClickListener(this);
        v.findViewById(R.id.button_contacts).setOnClickListener(this);
        v.findViewById(R.id.button_groups).setOnClickListener(this);
        v.findViewById(R.id.button_attach).setOnClickListener(this);

        // Group and file sources apply only to bulk messages; the matching menu items are removed
        // in onCreateOptionsMenu.
        if (!sms.isBulk()) {
            v.findViewById(R.id.button_groups).setVisibility(View.GONE);
            v.findViewById(R.id.button_attach).setVisibility(View.GONE);
        }

        // Without this call the fragment's menu callbacks below are never invoked.
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * Parses the edit box into Number recipients. "+" signs are stripped, the text is split on
     * commas and each piece is trimmed. Only non-empty, all-digit pieces are kept. For example,
     * "+123, 45 6, abc,,789" yields "123" and "789", while "45 6" is dropped because of its inner
     * space. Duplicates are not filtered here.
     */
    private void addNumberFromInput() {
        final String contacts = mEditText.getText().toString();
        if (!contacts.isEmpty()) {
            String[] numbers = contacts.replace("+", "").split(",");
            ArrayList<Number> lNumbers = new ArrayList<Number>();
            for (String n : numbers) {
                n = n.trim();
                // The empty check comes first because TextUtils.isDigitsOnly returns true for an
                // empty string.
                if (!n.isEmpty() && TextUtils.isDigitsOnly(n))
                    lNumbers.add(new Number(n));
            }
            mAdapter.addAll(lNumbers);
        }
        // The box is cleared even when nothing was valid, so rejected entries are discarded
        // without notice.
        mEditText.setText("");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_recipient, menu);

        // Keeps the menu consistent with the buttons hidden in onCreateView for non-bulk messages.
        if (!sms.isBulk()) {
            menu.removeItem(R.id.menu_groups);
            menu.removeItem(R.id.menu_file);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.menu_send:
                // Commits any text still in the box first, so numbers typed but not yet added
                // still count toward the recipient check.
                addNumberFromInput();
                final int recipients = mAdapter.getCount();
                if (recipients > 0) {
                    intent = new Intent();
                    intent.putExtra(Constants.KEY.ExtraSms, sms);
                    // These are the same keys that SmsFragment.onActivityResult reads for
                    // RequestSms.
                    intent.putParcelableArrayListExtra(Constants.KEY.ExtraRecipients, mAdapter.getItems());
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                } else {
                    Toast.makeText(mActivity, R.string.text_emptylist, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.menu_phonebook:
                intent = new Intent(Constants.ACTION.SelectContact);
                // Phonebook and call log share RequestContact, since both return a contact
                // list under "EXTRA_CONTACTS".
                startActivityForResult(intent, Constants.KEY.RequestContact);
                break;

            case R.id.menu_log:
                intent = new Intent(Constants.ACTION.SelectLog);
                startActivityForResult(intent, Constants.KEY.RequestContact);
                break;

            case R.id.menu_groups:
                intent = new Intent(Constants.ACTION.SelectGroup);
                startActivityForResult(intent, Constants.KEY.RequestGroup);
                break;

            case R.id.menu_file:
                // Opens a chooser for any app that can supply a text/plain file; the RequestFile
                // branch of onActivityResult reads the chosen file.
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("text/plain");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.text_intentchooser)), Constants.KEY.RequestFile);
                break;

            default:
                // Items this fragment does not own are left to the default handling.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // RequestCallLog is handled like RequestContact but is not started from this class.
            case Constants.KEY.RequestContact:
            case Constants.KEY.RequestCallLog:
                if (resultCode == Activity.RESULT_OK) {
                    // Both the contact and call-log pickers return their selection as a Contact
                    // list under ExtraContacts.
                    List<Contact> contacts = data.getParcelableArrayListExtra(Constants.KEY.ExtraContacts);
                    mAdapter.addAll(contacts);
                }
                break;

            case Constants.KEY.RequestGroup:
                if (resultCode == Activity.RESULT_OK) {
                    List<Group> groups = data.getParcelableArrayListExtra(Constants.KEY.ExtraGroup);
                    mAdapter.addAll(groups);
                }
                break;

            case Constants.KEY.RequestFile:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads one number per line. Each line loses its "+" signs and is trimmed, and
                    // only all-digit lines are kept. Commas are not split here, so a line
                    // "123,456" is dropped, unlike typed input. Numbers are added only after the
                    // whole file is read, so a read error adds none of them. The stream is closed
                    // in finally whether or not reading failed.
                    InputStream is = null;
                    try {
                        is = mActivity.getContentResolver().openInputStream(data.getData());
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String line;
                        final ArrayList<Recipient> numbers = new ArrayList<Recipient>();
                        while ((line = br.readLine()) != null) {
                            line = line.replace("+", "").trim();
                            if (!line.isEmpty() && TextUtils.isDigitsOnly(line))
                                numbers.add(new Number(line));
                        }
                        mAdapter.addAll(numbers);
                    } catch (IOException e) {
                        Log.e("RecipientFragment", "Error while opening/reading input file", e);
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                            Log.e("RecipientFragment", "Error while closing input file", e);
                        }
                    }
                }
                break;

            default:
                // Unknown request codes go to the default handling.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.button_log:
                intent = new Intent(Constants.ACTION.SelectLog);
                startActivityForResult(intent, Constants.KEY.RequestContact);
                break;

            case R.id.button_contacts:
                intent = new Intent(Constants.ACTION.SelectContact);
                startActivityForResult(intent, Constants.KEY.RequestContact);
                break;

            case R.id.button_groups:
                intent = new Intent(Constants.ACTION.SelectGroup);
                startActivityForResult(intent, Constants.KEY.RequestGroup);
                break;

            case R.id.button_attach:
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("text/plain");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.text_intentchooser)), Constants.KEY.RequestFile);
                break;

            default:
                break;
        }
    }
}
