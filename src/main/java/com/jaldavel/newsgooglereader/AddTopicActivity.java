/*
 * Screen where the user picks news topics: it lists the predefined topics from two parallel string
 * arrays, starts with the topics already stored in NGRDataBase checked, and accepts free-text
 * searches. Checks and unchecks arrive from DialogTopicsAdapter through addTopic and removeTopic
 * and only record pending changes in mToProcess. Nothing reaches the database until the OK button
 * runs processTopics, while Cancel or Up leave without writing.
 */
package com.jaldavel.newsgooglereader;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.jaldavel.newsgooglereader.adapter.DialogTopicsAdapter;
import com.jaldavel.newsgooglereader.data.objects.Topics;
import com.jaldavel.newsgooglereader.data.sql.NGRDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddTopicActivity extends RootSherlockFragmentActivity implements View.OnClickListener, DialogTopicsAdapter.DialogTopicInterface {
	
	private Button mButtonOk;
	private DialogTopicsAdapter mDialogTopicsAdapter;
	/**
	 * Pending changes keyed by topic: true means add and false means delete; lookups rely on the
	 * equals and hashCode of Topics.
	 */
	private HashMap<Topics, Boolean> mToProcess;
	private EditText mEditText;
	private ListView mListView;
	private ImageButton mButton;
	private String key;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_dialog);
		mEditText = (EditText) findViewById(R.id.dialog_topic_custo_entry);
		mEditText.setTextColor(getResources().getColor(R.color.color_text_black));
		mListView = (ListView) findViewById(R.id.topic_dialog_listview);
		mButton = (ImageButton) findViewById(R.id.dialog_topic_custo_add);
		getSupportActionBar().setTitle("Topics");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		mButtonOk = (Button) findViewById(R.id.buttonOk);
		mButtonOk.setOnClickListener(this);
		findViewById(R.id.buttonCancel).setOnClickListener(this);
		mDialogTopicsAdapter = new DialogTopicsAdapter(this, 0);
		String [] topicsKey = getResources().getStringArray(R.array.topic_letter_array_meteo);
		// Names are read with the same index as keys, so this array must be at least as long as
		// the key array.
		String [] topicsName = getResources().getStringArray(R.array.topic_array_meteo);
		ArrayList<Topics> items = new ArrayList<Topics>(topicsKey.length);
		for (int i = 0; i < topicsKey.length; i++) {
			Topics t = new Topics();
			t.setTitle(topicsName[i]);
			t.setKey(topicsKey[i]);
			t.setSearch(false);
			// Only the entry whose key equals "meteo", ignoring case, is flagged as a weather
			// topic.
			t.setMeteo(topicsKey[i].equalsIgnoreCase("meteo"));
			
			items.add(t);
		}
		
		mToProcess = new HashMap<Topics, Boolean>();
		
		mDialogTopicsAdapter.setItems(items);
		// Topics already stored are passed to the adapter so their rows start checked.
		mDialogTopicsAdapter.setCheckedItems(NGRDataBase.sharedInstance(getApplicationContext()).getAllTopics());
		mDialogTopicsAdapter.setTopicInterface(this);
		mListView.setAdapter(mDialogTopicsAdapter);
		mButton.setOnClickListener(this);
		
		
	}
	
	
	
	public interface AddTopicListener {
		void onDismiss(boolean accepted);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
			// The Up button acts like Back; any other item returns false and stays unhandled here.
			case android.R.id.home: onBackPressed(); handled=true; break;
			
		}
		
		return handled;
	}



	public void onClick(View v) {
		if (v.getId() == R.id.dialog_topic_custo_add) {
			// Empty text is ignored; otherwise the text serves as both title and key of a search
			// topic, which is queued like a checked topic and written only on OK.
			if (mEditText != null 
					&& mEditText.getText() != null
					&& mEditText.getText().toString().length() > 0) {
				String topicText = mEditText.getText().toString();
				Topics t = new Topics();
				t.setSearch(true);
				t.setTitle(topicText);
				t.setKey(topicText);
				mToProcess.put(t, true);
				mEditText.setText("");
				Toast.makeText(getApplicationContext(), getString(R.string.search_saved_toast, topicText), Toast.LENGTH_SHORT).show();
				
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard using the window token of the entry field.
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			}
			
			
		} else if (v.getId() == R.id.buttonCancel) {
			finish();
		} else if (v.getId() == R.id.buttonOk) {
			// Pending changes are written before finish so they are stored by the time the screen
			// closes.
			processTopics();
			finish();
		}
		
	}
	
	// pending changes: true adds the topic, anything else deletes it
	private void processTopics() {
		for (Map.Entry<Topics,Boolean> entry : mToProcess.entrySet()) {
			
			if (entry.getValue() != null
					&& entry.getValue().booleanValue() == true) {
				NGRDataBase.sharedInstance(getApplicationContext()).addTopics(entry.getKey());
			} else {
				NGRDataBase.sharedInstance(getApplicationContext()).deleteTopic(entry.getKey());				
			}
		}
	}	
	
	
	
	public void addTopic(Topics t) {
		// A stored topic checked again after an uncheck only takes back its removal.
		if (NGRDataBase.sharedInstance(getApplicationContext()).getTopicForKey(this, t.getKey()) != null) {
			mToProcess.remove(t);
		} else {
			mToProcess.put(t, true);
		}
	}



	public void removeTopic(Topics t) {
		// Unchecking always queues a delete, even for a topic that was never stored; checking it
		// again before OK replaces or removes this entry through addTopic.
		mToProcess.put(t, false);
	}

}
