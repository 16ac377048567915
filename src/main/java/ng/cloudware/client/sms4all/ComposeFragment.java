/*
 * Lets the user write a message, pick a sender ID and a single or bulk type, and then send now or
 * schedule. Both paths build an Sms and replace this fragment with a RecipientFragment on the back
 * stack. Scheduling runs as a fixed chain: the schedule button seeds mScheduleDate and opens a
 * date dialog, onDateSet opens a time dialog, and onTimeSet builds the Sms, each step writing into
 * that shared Calendar. An action bar item shows the running character and page count.
 */
package ng.cloudware.client.sms4all;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

import ng.cloudware.client.sms4all.adapter.SmsTypeAdapter;
import ng.cloudware.client.sms4all.data.Sms;
import ng.cloudware.client.sms4all.util.Constants;

public class ComposeFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener {
	
	private Activity mActivity;
	private EditText mMessage;
	private EditText mSender;
	private Spinner mSpinner;
	/**
	 * Null until the schedule button is pressed; onDateSet and onTimeSet rely on it having been
	 * set there.
	 */
	private Calendar mScheduleDate;
	
	/**
	 * Assigned in onCreateOptionsMenu, which must run before updateCharCounter is called.
	 */
	private MenuItem mChars;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		View v = inflater.inflate(R.layout.fragment_compose, container, false);
		mMessage = (EditText)v.findViewById(R.id.edit_message);
		mSender = (EditText)v.findViewById(R.id.edit_sender);
		mSpinner = (Spinner)v.findViewById(R.id.spinner_type);
		
		// The items are the bulk flag, false at position 0 and true at position 1, which the
		// argument handling and the (Boolean) casts of the selection depend on.
		SmsTypeAdapter sAdapter = new SmsTypeAdapter(mActivity, R.layout.list_smstype);
		sAdapter.add(false);
		sAdapter.add(true);
		mSpinner.setAdapter(sAdapter);
		
		v.findViewById(R.id.button_schedule).setOnClickListener(this);
		v.findViewById(R.id.button_send).setOnClickListener(this);
		
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// Pre-filled from the saved sender preference, or empty if none is saved.
		String senderId = sPrefs.getString(getString(R.string.preference_sender_key), "");
		mSender.setText(senderId);
		
		Bundle bundle = getArguments();
		// Arguments are only set when an Sms is present, so sms is taken as non-null here.
		if(bundle!=null){
			Sms sms = bundle.getParcelable(Constants.KEY.ExtraSms);
			mSpinner.setSelection(sms.isBulk()?1:0);
			mMessage.setText(sms.getMessage());
		}
		
		setHasOptionsMenu(true);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.title_activity_compose);
	}
	
	private void updateCharCounter(){
		int count = mMessage.length();
		int pages = 1;
		// Up to 160 characters is one page; beyond that the page count is count/152 rounded up,
		// e.g. 161 gives 2 and 305 gives 3.
		if(count>160) pages = (int)Math.ceil(count/152.0);
		mChars.setTitle(String.format("%d/%d", count, pages));
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_compose, menu);
		mChars = menu.findItem(R.id.action_characters);
		updateCharCounter();
		// The watcher is attached only after mChars is assigned, so its updates always have a menu
		// item to write to.
		mMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateCharCounter();
			}
		});
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		mScheduleDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mScheduleDate.set(Calendar.MINUTE, minute);
		Sms sms = new Sms();
		sms.setBulk((Boolean)mSpinner.getSelectedItem());
		sms.setMessage(mMessage.getText().toString());
		sms.setScheduled(true);
		sms.setScheduleDate(mScheduleDate.getTime());
		sms.setSenderId(mSender.getText().toString());
		Bundle bundle = new Bundle();
		bundle.putParcelable(Constants.KEY.ExtraSms, sms);
		Fragment rFragment = new RecipientFragment();
		rFragment.setArguments(bundle);
		// Detaching keeps this fragment and its inputs in the manager, so going back reverses the
		// transaction and returns to the filled form.
		getFragmentManager().beginTransaction().detach(ComposeFragment.this).add(R.id.content_frame, rFragment).addToBackStack(null).commit();
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Only the date fields change; the hour and minute from the button's default carry over
		// and seed the time picker.
		mScheduleDate.set(year, monthOfYear, dayOfMonth);
		int hour = mScheduleDate.get(Calendar.HOUR_OF_DAY);
		int minute = mScheduleDate.get(Calendar.MINUTE);
		new ScheduleFragment().setDialog(new TimePickerDialog(mActivity, ComposeFragment.this, hour, minute, false)).show(getFragmentManager(), null);
	}
	
	private boolean canProceed(){
		// Both the sender and the message must be non-empty; a toast explains any refusal.
		boolean cannotProceed = TextUtils.isEmpty(mSender.getText());
		cannotProceed = cannotProceed || TextUtils.isEmpty(mMessage.getText());
		if(cannotProceed)Toast.makeText(mActivity, R.string.text_emptycompose, Toast.LENGTH_SHORT).show();
		return !cannotProceed;
	}
	
	@Override
	public void onClick(View v) {
		Fragment rFragment;
		switch(v.getId()){
			case R.id.button_schedule:
				if(canProceed()){
					// Default to the start of the next hour and show the date picker
					mScheduleDate = Calendar.getInstance();
					// With lenient fields, hour 23 plus one becomes 24 and rolls over to 0 of the
					// next day.
					mScheduleDate.setLenient(true);
					mScheduleDate.set(Calendar.HOUR_OF_DAY, mScheduleDate.get(Calendar.HOUR_OF_DAY)+1);
					mScheduleDate.set(Calendar.MINUTE, 0);
					int year = mScheduleDate.get(Calendar.YEAR);
					int month = mScheduleDate.get(Calendar.MONTH);
					int day = mScheduleDate.get(Calendar.DAY_OF_MONTH);
					new ScheduleFragment().setDialog(new DatePickerDialog(mActivity, ComposeFragment.this, year, month, day)).show(getFragmentManager(), null);
				}
				break;
			case R.id.button_send:
				if(canProceed()){
					Sms sms = new Sms();
					sms.setBulk((Boolean)mSpinner.getSelectedItem());
					sms.setMessage(mMessage.getText().toString());
					// Unscheduled messages leave the schedule date unset.
					sms.setScheduled(false);
					sms.setSenderId(mSender.getText().toString());
					Bundle bundle = new Bundle();
					bundle.putParcelable(Constants.KEY.ExtraSms, sms);
					rFragment = new RecipientFragment();
					rFragment.setArguments(bundle);
					getFragmentManager().beginTransaction().detach(ComposeFragment.this).add(R.id.content_frame, rFragment).addToBackStack(null).commit();
				}
				break;
		}
	}
	
	public static class ScheduleFragment extends DialogFragment{
		
		/**
		 * Kept only in this field and not in saved state, so a rebuilt fragment has none.
		 */
		private Dialog dialog;
		
		/**
		 * Returns this so the dialog can be set and shown in one chain.
		 */
		public ScheduleFragment setDialog(Dialog d){
			dialog = d;
			return this;
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Rebuilt after a rotation, it has no picker left: it closes, and Schedule starts again
			if(dialog==null){
				// Turning off dialog mode stops the fragment from trying to show the null dialog
				// it returns.
				setShowsDialog(false);
				dismiss();
			}
			return dialog;
		}
	}
	
}
