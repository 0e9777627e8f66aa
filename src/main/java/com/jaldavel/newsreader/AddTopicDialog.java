/*
 * Dialog-fragment form of the topic picker, with a themed dialog and a listener told how it
 * closed. The view lists topics from paired key and title arrays and checks the ones already in
 * the database. Every check, uncheck or typed search topic is queued in mToProcess. OK writes the
 * queue to the database, notifies the listener with true, then dismisses; Cancel dismisses and
 * notifies with false without writing.
 */
package com.jaldavel.newsreader;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.jaldavel.newsreader.adapter.DialogTopicsAdapter;
import com.jaldavel.newsreader.data.objects.Topics;
import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsreader.data.sql.NGRDataBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dialog fragment listing the topics to check or uncheck, with an
 * EditText and a button to add a custom search topic.
 */
public class AddTopicDialog extends DialogFragment implements View.OnClickListener, DialogTopicsAdapter.DialogTopicInterface {

    private DialogTopicsAdapter mDialogTopicsAdapter;
    private AddTopicListener topicListener;
    private Button mButtonOk, mButtonCancel;
    private HashMap<Topics, Boolean> mToProcess;
    private String key;
    private EditText mEditText;
    private ImageButton mButton;
    private ListView mListView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // The dialog's theme follows the stored app theme.
        if (NGRSharedPreference.sharedInstance().getCurrentTheme()
                == NGRSharedPreference.ENUM_THEME.THEME_DARK) {
            dialog = new Dialog(getActivity(), R.style.AppBaseThemeDark);
        } else {
            dialog = new Dialog(getActivity(), R.style.AppBaseTheme);
        }
        // Taps outside no longer dismiss it, leaving the buttons and the Back key; closing with
        // Back calls no listener.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.topic_dialog, container);
        mEditText = (EditText) rootView.findViewById(R.id.dialog_topic_custo_entry);
        mEditText.setTextColor(getResources().getColor(R.color.color_text_black));
        mListView = (ListView) rootView.findViewById(R.id.topic_dialog_listview);
        mButton = (ImageButton) rootView.findViewById(R.id.dialog_topic_custo_add);
        getDialog().setTitle("Add Topic");
        mButtonOk = (Button) rootView.findViewById(R.id.buttonOk);
        mButtonCancel = (Button) rootView.findViewById(R.id.buttonCancel);
        mButtonOk.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
        mDialogTopicsAdapter = new DialogTopicsAdapter(getActivity(), 0);
        String[] topics_key = getActivity().getResources().getStringArray(R.array.topic_letter_array_meteo);
        String[] topics_title = getActivity().getResources().getStringArray(R.array.topic_array_meteo);
        ArrayList<Topics> topics = new ArrayList<Topics>(topics_key.length);
        // Keys and titles pair by index, so the title array must hold at least as many items as
        // the key array.
        for (int i = 0; i < topics_key.length; i++) {
            Topics topic = new Topics();
            topic.setTitle(topics_title[i]);
            topic.setKey(topics_key[i]);
            topic.setSearch(false);
            topics.add(topic);
        }
        // Pending changes keyed by topic, true to add and false to delete; the last change for an
        // equal topic wins.
        mToProcess = new HashMap<Topics, Boolean>();
        mDialogTopicsAdapter.setItems(topics);
        // Pre-checks the topics that are already saved.
        mDialogTopicsAdapter.setCheckedItems(NGRDataBase.sharedInstance(getActivity()).getAllTopics());
        mDialogTopicsAdapter.setTopicInterface(this);
        mListView.setAdapter(mDialogTopicsAdapter);
        mButton.setOnClickListener(this);
        return rootView;
    }

    public void setListener(AddTopicListener listener) {
        topicListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_topic_custo_add) {
            if (mEditText != null && mEditText.getText() != null) {
                // A non-empty entry becomes a search topic whose key and title are the typed text;
                // it is only queued and is stored only if OK follows.
                if (mEditText.getText().toString().length() > 0) {
                    String topicString = mEditText.getText().toString();
                    Topics topic = new Topics();
                    topic.setSearch(true);
                    topic.setTitle(topicString);
                    topic.setKey(topicString);
                    mToProcess.put(topic, true);
                    mEditText.setText("");
                    Toast.makeText(getActivity(), getString(R.string.search_saved_toast, topicString), Toast.LENGTH_SHORT).show();
                    // Drops the keyboard once the entry is taken.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                }
            }
        } else if (view.getId() == R.id.buttonCancel) {
            dismiss();
            if (topicListener != null) {
                topicListener.onDismiss(false);
            }
        } else if (view.getId() == R.id.buttonOk) {
            // The database writes happen before onDismiss(true), so the listener already sees the
            // updated topics.
            processTopics();
            if (topicListener != null) {
                topicListener.onDismiss(true);
            }
            dismiss();
        }
    }

    private void processTopics() {
        // Entries go to addTopics when true and to deleteTopic otherwise, including null; HashMap
        // gives no order between them.
        for (HashMap.Entry<Topics, Boolean> entry : mToProcess.entrySet()) {
            if (entry.getValue() != null && entry.getValue()) {
                NGRDataBase.sharedInstance(getActivity()).addTopics(entry.getKey());
            } else {
                NGRDataBase.sharedInstance(getActivity()).deleteTopic(entry.getKey());

            }
        }
    }

    @Override
    public void addTopic(Topics topic) {
        // Adapter callback registered through setTopicInterface; removeTopic below queues the
        // opposite change for the same key.
        mToProcess.put(topic, true);
    }

    @Override
    public void removeTopic(Topics topic) {
        mToProcess.put(topic, false);
    }

    public interface AddTopicListener {
        public abstract void onDismiss(boolean switchedOn);
    }
}
