/*
 * Shows the stored reminders in a list, lets the user add or edit one through AddReminderDialog,
 * and deletes the selected ones from a contextual action mode. Reminders are read from NGRDataBase
 * into mReminders and pushed to AddedReminderAdapter on each refresh. A ScheduleClient is created
 * and bound in onStart and unbound in onStop. Alarms are set or cancelled through it only after
 * onScheduleClientBinded has raised the bound flag, so changes made before that callback touch the
 * database but not the alarms. The toolbar fetched in onActivityCreated is hidden while the action
 * mode is open and shown again after it ends.
 */
package com.jaldavel.newsreader.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.jaldavel.newsreader.AddReminderDialog;
import com.jaldavel.newsreader.BaseActivity;
import com.jaldavel.newsreader.NewsGoogleReaderApp;
import com.jaldavel.newsreader.R;
import com.jaldavel.newsreader.adapter.AddedReminderAdapter;
import com.jaldavel.newsreader.data.objects.Reminder;
import com.jaldavel.newsreader.data.sql.NGRDataBase;
import com.jaldavel.newsreader.service.ScheduleClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class RemindersFragment extends Fragment implements AddedReminderAdapter.OnItemSelectedListener, View.OnClickListener, AddReminderDialog.AddReminderListener, ScheduleClient.ScheduleClientListener, AddedReminderAdapter.OnReminderClickListener {
    /**
     * Non-null only while the contextual action bar is open. onItemSelectedListener uses it to
     * decide whether to start or finish the mode, and onDestroyActionMode resets it.
     */
    private ActionMode mActionMode;

    private ListView mReminderListview;
    private Button mAddReminderButton;
    private Toolbar toolbar;
    //Adapter
    private AddedReminderAdapter mReminderAdapter;
    /**
     * Latest list loaded by refreshDataFromDb. onReminderClickListener indexes it by row position,
     * so it has to match what the adapter shows.
     */
    private ArrayList<Reminder> mReminders;
    // Client for the service that schedules the reminder alarms.
    private ScheduleClient scheduleClient;
    /**
     * Set only by onScheduleClientBinded and cleared in onStop. It guards each alarm call so none
     * is sent before the bind callback or after the unbind.
     */
    private boolean serviceBinded;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reminder, container, false);
        mReminderListview = (ListView) view.findViewById(R.id.reminderListView);
        mAddReminderButton = (Button) view.findViewById(R.id.reminderAddButton);
        mAddReminderButton.setOnClickListener(this);
        // Reports a screen view named after this class each time the view is created.
        Tracker t = ((NewsGoogleReaderApp) getActivity().getApplication()).getTracker();
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The adapter gets both listeners before it is attached to the list, and it is filled from
        // the database straight away.
        mReminderAdapter = new AddedReminderAdapter(getActivity(), 0);
        mReminderAdapter.setSelectedListener(this);
        mReminderAdapter.setReminderClickListener(this);
        mReminderListview.setAdapter(mReminderAdapter);
        mReminderAdapter.setReminders(mReminders);
        refreshDataFromDb();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept so the action mode callback can hide and later reshow it.
        toolbar = ((BaseActivity) getActivity()).getToolbar();
    }

    private void refreshDataFromDb() {
        // Replaces the whole list with a fresh database read and redraws it. This runs on view
        // creation and after each saved dialog.
        mReminders = NGRDataBase.sharedInstance(getActivity()).getAllReminders();
        mReminderAdapter.setReminders(mReminders);
        mReminderAdapter.notifyDataSetChanged();
    }

    //############ ACTION MODE ##############//
    @Override
    public void onItemSelectedListener(int position) {
        // Toggles the tapped row, then keeps the action mode in step with the selection count. The
        // first selection starts the mode, removing the last one finishes it, and in between the
        // title shows the count; for example, two checked rows give "2 selected".
        mReminderAdapter.toggleSelection(position);
        boolean hasCheckedItems = mReminderAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            mActionMode.setTitle(String.valueOf(mReminderAdapter
                    .getSelectedCount()) + " selected");
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.reminderAddButton) {
            // A null reminder with the Add action opens an empty dialog, and its result comes back
            // through onDismiss.
            AddReminderDialog addReminderDialog = AddReminderDialog.newInstance(null, AddReminderDialog.ReminderAction.Add);
            addReminderDialog.setListener(this);
            addReminderDialog.show(getChildFragmentManager(), "AddReminderDialog");
        }
    }

    @Override
    public void onDismiss(Reminder reminder, boolean isSaved) {
        // Nothing happens on cancel. On save, the reminder is inserted and the list reloaded. The
        // new row id is then copied onto the reminder before it goes to the schedule client, so
        // the alarm carries the stored id. If the service is not bound yet, only the database
        // changes.
        if (isSaved) {
            //Save to database
            long id = NGRDataBase.sharedInstance(getActivity()).addReminder(reminder);
            //Refresh ListView of Reminder
            refreshDataFromDb();
            //Set Alarm for real
            reminder.setId(id);
            ((NewsGoogleReaderApp) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("notif").setAction("init_notif").build());
            if (serviceBinded) {
                scheduleClient.setAlarmForNotification(reminder);
            }
        }
    }

    @Override
    public void onScheduleClientBinded() {
        serviceBinded = true;
    }


    @Override
    public void onReminderClickListener(int position) {
        // Ignores a position outside the current list, for example a tap that arrives after a
        // reload has shrunk it.
        if (mReminders == null || mReminders.size() <= position) {
            return;
        }
        Reminder r = mReminders.get(position);
        // Opens the same dialog in Modify mode, prefilled with the tapped reminder. It also
        // reports back through onDismiss.
        AddReminderDialog addReminderDialog = AddReminderDialog.newInstance(r, AddReminderDialog.ReminderAction.Modify);
        addReminderDialog.setListener(this);
        addReminderDialog.show(getChildFragmentManager(), "AddReminderDialog");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled, as a back press. Any other item returns false.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.addmeteo, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the fragment starts, create the schedule client and bind its service.
        scheduleClient = new ScheduleClient(getActivity(), this);
        scheduleClient.doBindService();
    }

    @Override
    public void onStop() {
        super.onStop();
        //When the fragment stops, ensure the service is unbound, also while the bind is pending.
        if (scheduleClient != null) {
            scheduleClient.doUnbindService();
            serviceBinded = false;
        }
    }

    /**
     * Action Mode Class
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning true shows the delete menu. The activity toolbar is hidden while the bar
            // is open.
            mode.getMenuInflater().inflate(R.menu.deletemeteo, menu);
            // hide the Toolbar
            toolbar.setVisibility(View.GONE);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode,
                                           MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    // retrieve selected items and delete them out
                    SparseBooleanArray selected = mReminderAdapter.getSelectedIds();

                    // Walks the selected positions from highest to lowest. SparseBooleanArray
                    // keeps its keys in ascending order, and removing a row shifts the rows after
                    // it, so going backwards keeps each remaining key pointing at the right item.
                    // Entries whose value is false are skipped.
                    for (int i = (selected.size() - 1); i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            Reminder r = mReminderAdapter.getItem(selected.keyAt(i));
                            //Remove reminder from database
                            NGRDataBase.sharedInstance(getActivity()).deleteReminder(r);
                            //Cancel Future Alarm
                            if (serviceBinded) {
                                scheduleClient.cancelAlarmForNotification(r);
                            }
                            // track event
                            ((NewsGoogleReaderApp) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("notif").setAction("cancel_notif").build());
                            mReminderAdapter.remove(r);
                        }
                    }
                    // Finishing the mode triggers onDestroyActionMode, which clears the selection.
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears all checks and the mode field so the next selection starts a new mode.
            mReminderAdapter.removeSelection();
            mActionMode = null;
            // reshow the Toolbar
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (toolbar == null)
                        return;
                    toolbar.setVisibility(View.VISIBLE);
                }
            }, 325);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode,
                                           Menu menu) {
            // Nothing is changed on prepare, so false tells the framework that no update was made.
            return false;
        }
    }
}
