/*
 * Shows a dialog with a 24-hour time picker preset to the stored reminder time, and on OK passes
 * the chosen hour and minute to a registered listener in a Bundle. Call setInterface before the
 * user can tap OK. Without a listener, OK does nothing and the dialog stays open. Cancel never
 * calls the listener; it only marks the reminder as initialised through ReminderUtils and closes
 * the dialog.
 */
package com.jaldavel.newsgooglereader.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.jaldavel.newsgooglereader.R;
import com.jaldavel.newsgooglereader.data.sharedpref.ReminderUtils;

public class TimePickerDialogFragment extends DialogFragment {
	
	public interface TimePickerInterface {
		public void onOkDialog(Bundle b);
	}
	
	TimePickerInterface mInterface;
	
	TimePicker            mTimePicker;
	Button                mButtonCancel, mButtonOk;
	
	public TimePickerDialogFragment() {
	}
	
	public TimePickerInterface getInterface() {
		return mInterface;
	}

	public void setInterface(TimePickerInterface anInterface) {
		this.mInterface = anInterface;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.date_time_layout, container);
		
		getDialog().setTitle(R.string.dialog_title);
		
		mTimePicker = (TimePicker) v.findViewById(R.id.dialog_picker);
		mTimePicker.setIs24HourView(true);
		// Bundle.getInt returns 0 for a missing key, so with no stored "hour" or "min" the picker
		// starts at 00:00.
		Bundle b = ReminderUtils.sharedInstance().getReminder(getActivity());
		int h = b.getInt("hour");
		int m = b.getInt("min");
		mTimePicker.setCurrentHour(h);
	    mTimePicker.setCurrentMinute(m);
		
		mButtonCancel = (Button) v.findViewById(R.id.dialog_picker_cancel);
		mButtonOk     = (Button) v.findViewById(R.id.dialog_picker_ok);
		
		mButtonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener the click is ignored, and dismiss is skipped too.
				if(mInterface!=null) {
					Bundle b = new Bundle();
					// The keys written here differ from the "hour"/"min" keys read above, so the
					// receiver must read "dialog_hour" and "dialog_minutes".
					b.putInt("dialog_hour", mTimePicker.getCurrentHour());
					b.putInt("dialog_minutes", mTimePicker.getCurrentMinute());
					
					mInterface.onOkDialog(b);
					TimePickerDialogFragment.this.dismiss();
				}
			}
		});
		
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReminderUtils.sharedInstance().setReminderInit(getActivity(), true);
				TimePickerDialogFragment.this.dismiss();
			}
		});
		
		return v;
	}
	


	@Override
	public void onDestroyView() {
	    // For a retained fragment, clearing the dismiss message before the view is torn down stops
	    // that teardown from sending a dismiss for the dialog.
	    if (getDialog() != null && getRetainInstance()) {
	        getDialog().setDismissMessage(null);
	    }
	    super.onDestroyView();
	}

}
