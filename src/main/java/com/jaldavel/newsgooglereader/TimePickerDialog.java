/*
 * A DialogPreference whose dialog content is a 24-hour TimePicker, preset from the reminder
 * Bundle's "hour" and "min" values. When the dialog closes with a positive result, the preference
 * key and the picked hour and minute go to the listener given through setListener; any other close
 * does nothing.
 */
package com.jaldavel.newsgooglereader;

import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.jaldavel.newsgooglereader.data.sharedpref.ReminderUtils;

/**
 * The reminder time preference: a dialog with a 24-hour TimePicker opened at the stored time. OK
 * hands the picked time to the listener.
 */
public class TimePickerDialog extends DialogPreference {

    public interface Listener {
        void setTime(String key, int hour, int minute);
    }

    private Listener mListener;
    private TimePicker mPicker;

    public TimePickerDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected View onCreateDialogView() {
        mPicker = new TimePicker(getContext());
        mPicker.setIs24HourView(true);
        // A new picker is made on every opening and the stored time is read again each time, so a
        // choice that was cancelled never carries over.
        Bundle b = ReminderUtils.sharedInstance().getReminder(getContext());
        mPicker.setCurrentHour(b.getInt("hour"));
        mPicker.setCurrentMinute(b.getInt("min"));
        return mPicker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // A cancel, or a listener that was never set, drops the picked time; nothing in this class
        // stores it.
        if (positiveResult && mListener != null) {
            mListener.setTime(getKey(), mPicker.getCurrentHour(), mPicker.getCurrentMinute());
        }
    }
}
