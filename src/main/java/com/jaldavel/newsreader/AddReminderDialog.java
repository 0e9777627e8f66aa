/*
 * Lets the user pick a topic, a time and a vibrate flag for a reminder, starting either from a
 * Reminder passed to newInstance or from a fresh one. newInstance stores the reminder and action
 * as fragment arguments, and onCreateView reads them back. It then fills the spinner from the
 * database topics and presets the picker from the reminder's "H:M" hour string. Spinner selections
 * write the chosen topic's key and title into the reminder straight away. Time and vibrate are
 * copied only when OK is pressed, and the listener then receives the edited reminder.
 */
package com.jaldavel.newsreader;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.jaldavel.newsreader.adapter.DialogTopicsAdapter;
import com.jaldavel.newsreader.data.objects.Reminder;
import com.jaldavel.newsreader.data.objects.Topics;
import com.jaldavel.newsreader.data.sql.NGRDataBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AddReminderDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private DialogTopicsAdapter mDialogTopicsAdapter;
    private AddReminderListener topicListener;
    private Button mButtonOk, mButtonCancel;
    private HashMap<Topics, Boolean> mToProcess;
    private String key;
    private Spinner mSpinner;
    private CheckBox mCheckBox;
    ArrayList<Topics> mTopics;
    private Reminder mReminder;
    private TimePicker mTimePicker;
    private ReminderAction mAction;

    /**
     * Use this rather than the constructor, since onCreateView reads both values back from the
     * arguments Bundle; a null reminder is allowed and is replaced by a new one.
     */
    public static AddReminderDialog newInstance(Reminder reminder, ReminderAction action) {
        AddReminderDialog dialog = new AddReminderDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("reminder", reminder);
        bundle.putSerializable("reminder_action", action);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Window features must be requested before the dialog gets its content, and the view from
        // onCreateView is attached to it later.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.reminder_dialog, container);
        mReminder = (Reminder) getArguments().getSerializable("reminder");
        if (mReminder == null) {
            mReminder = new Reminder();
        }
        mTimePicker = (TimePicker) rootView.findViewById(R.id.reminder_timepicker);
        mTimePicker.setIs24HourView(true);
        mAction = (ReminderAction) getArguments().getSerializable("reminder_action");
        mSpinner = (Spinner) rootView.findViewById(R.id.add_reminder_spinner);
        mCheckBox = (CheckBox) rootView.findViewById(R.id.add_reminder_cb);
        mButtonOk = (Button) rootView.findViewById(R.id.buttonOk);
        mButtonCancel = (Button) rootView.findViewById(R.id.buttonCancel);
        mButtonOk.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
        mDialogTopicsAdapter = new DialogTopicsAdapter(getActivity(), 0);
        mTopics = NGRDataBase.sharedInstance(getActivity()).getAllTopicsExceptMeteo();
        // titles follows mTopics index for index, so a spinner position maps straight back to a
        // topic in onItemSelected.
        ArrayList<String> titles = new ArrayList<>(mTopics.size());
        for (int i = 0; i < mTopics.size(); i++) {
            titles.add(mTopics.get(i).getTitle());
        }
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, titles);
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(stringArrayAdapter);
        // A modified reminder starts on its own topic, so the spinner's first selection keeps it.
        for (int i = 0; i < mTopics.size(); i++) {
            // A new reminder has a null key, which leaves the spinner on its first item.
            if (mReminder.getKey() != null && mReminder.getKey().equals(mTopics.get(i).getKey())) {
                mSpinner.setSelection(i);
            }
        }
        mSpinner.setOnItemSelectedListener(this);
        mToProcess = new HashMap<>();
        if (mReminder.getHour() == null) {
            // The hour is built by plain concatenation with no zero padding, so 9:05 is stored as
            // "9:5".
            mReminder.setHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" +
                    Calendar.getInstance().get(Calendar.MINUTE));
        } else {
            // Splits at the first colon: "7:5" gives hour 7 from "7" and minute 5 from "5"; a
            // string with no colon makes substring throw.
            int hour = Integer.parseInt(mReminder.getHour().substring(0, mReminder.getHour().indexOf(":")));
            int minute = Integer.parseInt(mReminder.getHour().substring(mReminder.getHour().indexOf(":") + 1, mReminder.getHour().length()));
            mTimePicker.setCurrentHour(hour);
            mTimePicker.setCurrentMinute(minute);
        }
        mCheckBox.setChecked(mReminder.isVibrate());
        return rootView;
    }

    public void setListener(AddReminderListener listener) {
        topicListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Cancel leaves the time and vibrate fields as they were loaded, though a spinner pick has
        // already changed the key and title.
        if (view.getId() == R.id.buttonCancel) {
            dismiss();
            if (topicListener != null) {
                topicListener.onDismiss(mReminder, false);
            }
        } else if (view.getId() == R.id.buttonOk) {
            // Time and vibrate are copied only when a listener is set, using the same unpadded
            // "H:M" form that onCreateView parses.
            if (topicListener != null) {
                mReminder.setVibrate(mCheckBox.isChecked());
                mReminder.setHour(mTimePicker.getCurrentHour() + ":" + mTimePicker.getCurrentMinute());
                topicListener.onDismiss(mReminder, true);
            }
            dismiss();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Changes mReminder at once, before either OK or Cancel is pressed.
        mReminder.setKey(mTopics.get(position).getKey());
        mReminder.setTitle(mTopics.get(position).getTitle());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * switchedOn is true for OK and false for Cancel; both calls carry mReminder.
     */
    public interface AddReminderListener {
        public abstract void onDismiss(Reminder reminder, boolean switchedOn);
    }

    public enum ReminderAction {
        Add,
        Modify
    }

}
