/*
 * Shows a 24-hour time picker dialog preset to the stored reminder time and hands the chosen hour
 * and minute to a TimePickerInterface when OK is pressed. Cancel marks the reminder as initialised
 * in ReminderUtils and closes the dialog.
 */
package com.jaldavel.newsreader.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.data.sharedpref.ReminderUtils;

public class TimePickerDialogFragment extends DialogFragment {

    /**
     * Receives the OK result. It must be set through setInterface before OK is pressed; otherwise
     * the button does nothing and the dialog stays open.
     */
    TimePickerInterface mInterface;

    public TimePickerInterface getInterface() {
        return mInterface;
    }

    public void setInterface(TimePickerInterface mInterface) {
        this.mInterface = mInterface;
    }

    Button mButtonCancel;
    Button mButtonOk;
    TimePicker mTimePicker;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_time_layout, container);
        getDialog().setTitle(R.string.dialog_title);
        mTimePicker = (TimePicker) view.findViewById(R.id.dialog_picker);
        mTimePicker.setIs24HourView(true);
        //Init Timepicker with last known time
        Bundle bundle = ReminderUtils.sharedInstance().getReminder(getActivity());
        int h = bundle.getInt("hour");
        int m = bundle.getInt("min");
        mTimePicker.setCurrentHour(h);
        mTimePicker.setCurrentMinute(m);

        mButtonCancel = (Button) view.findViewById(R.id.dialog_picker_cancel);
        mButtonOk = (Button) view.findViewById(R.id.dialog_picker_ok);
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterface != null) {
                    // The result uses the keys dialog_hour and dialog_minutes, which differ from
                    // the keys in the stored bundle.
                    Bundle b = new Bundle();
                    b.putInt("dialog_hour", mTimePicker.getCurrentHour());
                    b.putInt("dialog_minutes", mTimePicker.getCurrentMinute());
                    mInterface.onOkDialog(b);
                    dismiss();
                }
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Mark the reminder as initialised
                ReminderUtils.sharedInstance().setReminderInit(getActivity(), true);
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, the dismiss message is cleared before the view is destroyed, so
        // tearing down the view does not send it.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();

    }


    public interface TimePickerInterface {
        void onOkDialog(Bundle b);
    }
}
