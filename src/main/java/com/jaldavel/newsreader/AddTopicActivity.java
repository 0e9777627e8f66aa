/*
 * Activity form of the topic picker, listing topics built from two string-array resources. Those
 * already in the database are checked, and the user can also type a custom search topic. Checks,
 * unchecks and custom entries are only queued in mToProcess, keyed by topic. OK writes the queue
 * to the database and closes; Cancel or the Up button closes without writing.
 */
package com.jaldavel.newsreader;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.jaldavel.newsreader.adapter.DialogTopicsAdapter;
import com.jaldavel.newsreader.data.objects.Topics;
import com.jaldavel.newsreader.data.sql.NGRDataBase;

import java.util.ArrayList;
import java.util.HashMap;

public class AddTopicActivity extends BaseActivity implements View.OnClickListener, DialogTopicsAdapter.DialogTopicInterface {

    private DialogTopicsAdapter mDialogTopicsAdapter;
    private Button mButtonOk;
    /**
     * Pending changes, where true means add and false means delete; a later change for an equal
     * topic replaces the earlier one, so checking and then unchecking ends as a delete.
     */
    private HashMap<Topics, Boolean> mToProcess;
    private String key;
    private EditText mEditText;
    private ImageButton mButton;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_dialog);
        mEditText = (EditText) findViewById(R.id.dialog_topic_custo_entry);
        mEditText.setTextColor(getResources().getColor(R.color.color_text_black));
        mListView = (ListView) findViewById(R.id.topic_dialog_listview);
        mButton = (ImageButton) findViewById(R.id.dialog_topic_custo_add);

        // Must follow setContentView, since it looks up the toolbar and title view, and must
        // precede setTitle and getSupportActionBar, which rely on the title view and toolbar it
        // installs.
        inflated();

        setTitle(getString(R.string.topics));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mButtonOk = (Button) findViewById(R.id.buttonOk);
        mButtonOk.setOnClickListener(this);
        findViewById(R.id.buttonCancel).setOnClickListener(this);
        mDialogTopicsAdapter = new DialogTopicsAdapter(this, 0);
        String[] topics_key = getResources().getStringArray(R.array.topic_letter_array_meteo);
        String[] topics_title = getResources().getStringArray(R.array.topic_array_meteo);
        ArrayList<Topics> topics = new ArrayList<Topics>(topics_key.length);
        // Keys and titles are paired by index, so the title array needs at least as many entries
        // as the key array.
        for (int i = 0; i < topics_key.length; i++) {
            Topics topic = new Topics();
            topic.setTitle(topics_title[i]);
            topic.setKey(topics_key[i]);
            topic.setSearch(false);
            topics.add(topic);
        }
        mToProcess = new HashMap<Topics, Boolean>();
        mDialogTopicsAdapter.setItems(topics);
        // Marks the topics already stored as checked, so the list starts from the saved state.
        mDialogTopicsAdapter.setCheckedItems(NGRDataBase.sharedInstance(getApplicationContext()).getAllTopics());
        mDialogTopicsAdapter.setTopicInterface(this);
        mListView.setAdapter(mDialogTopicsAdapter);
        mButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up behaves like Back and discards the queued changes.
                onBackPressed();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_topic_custo_add) {
            if (mEditText != null && mEditText.getText() != null) {
                // Empty text is ignored. The typed string becomes both key and title, is flagged
                // as a search, and is only queued, so Cancel still drops it.
                if (mEditText.getText().toString().length() > 0) {
                    String topicString = mEditText.getText().toString();
                    Topics topic = new Topics();
                    topic.setSearch(true);
                    topic.setTitle(topicString);
                    topic.setKey(topicString);
                    mToProcess.put(topic, true);
                    mEditText.setText("");
                    Toast.makeText(getApplicationContext(), getString(R.string.search_saved_toast, topicString), Toast.LENGTH_SHORT).show();
                    // Hides the keyboard left open by typing in the field.
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                }
            }
        } else if (view.getId() == R.id.buttonCancel) {
            finish();
        } else if (view.getId() == R.id.buttonOk) {
            processTopics();
            finish();

        }
    }

    private void processTopics() {
        // HashMap order is unspecified, so adds and deletes may run in any order; a null value
        // falls to the delete branch.
        for (HashMap.Entry<Topics, Boolean> entry : mToProcess.entrySet()) {
            if (entry.getValue() != null && entry.getValue()) {
                NGRDataBase.sharedInstance(getApplicationContext()).addTopics(entry.getKey());
            } else {
                NGRDataBase.sharedInstance(getApplicationContext()).deleteTopic(entry.getKey());

            }
        }
    }

    @Override
    public void addTopic(Topics topic) {
        // Adapter callback registered through setTopicInterface, queuing the checked topic for
        // addition.
        mToProcess.put(topic, true);
    }

    @Override
    public void removeTopic(Topics topic) {
        // Queues the unchecked topic for deletion, replacing any pending add for an equal topic.
        mToProcess.put(topic, false);
    }

    public interface AddTopicListener {
        public abstract void onDismiss(boolean switchedOn);
    }
}
