/*
 * Dialog-fragment form of the topic picker: it shows predefined topics from two parallel string
 * arrays, starts with the topics stored in NGRDataBase checked, and accepts free-text searches.
 * The adapter callbacks addTopic and removeTopic only queue changes in mToProcess, and OK writes
 * them through processTopics. Both buttons dismiss the dialog and report the outcome to an
 * optional AddTopicListener given through setListener.
 */
package com.jaldavel.newsgooglereader;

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

import com.jaldavel.newsgooglereader.adapter.DialogTopicsAdapter;
import com.jaldavel.newsgooglereader.data.objects.Topics;
import com.jaldavel.newsgooglereader.data.sharedpref.NGRSharedPreference;
import com.jaldavel.newsgooglereader.data.sql.NGRDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddTopicDialog extends DialogFragment implements View.OnClickListener, DialogTopicsAdapter.DialogTopicInterface {
	
	private Button mButtonOk;
	private Button mButtonCancel;
	private DialogTopicsAdapter mDialogTopicsAdapter;
	private HashMap<Topics, Boolean> mToProcess;
	private EditText mEditText;
	private ListView mListView;
	private ImageButton mButton;
	private String key;
	/**
	 * Optional callback; when it is null, the buttons just dismiss the dialog.
	 */
	private AddTopicListener topicListener;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		// The dialog theme follows the theme saved in NGRSharedPreference: the dark style for
		// THEME_DARK and the base style for any other value.
		if (NGRSharedPreference.sharedInstance().getCurrentTheme() == NGRSharedPreference.ENUM_THEME.THEME_DARK) {
			dialog = new Dialog(getActivity(),R.style.AppBaseThemeDark);
		} else {
			dialog = new Dialog(getActivity(),R.style.AppBaseTheme);
		}
		
		// Touches outside the dialog do not dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.topic_dialog, container);
		mEditText = (EditText) view.findViewById(R.id.dialog_topic_custo_entry);
		mEditText.setTextColor(getResources().getColor(R.color.color_text_black));
		mListView = (ListView) view.findViewById(R.id.topic_dialog_listview);
		mButton = (ImageButton) view.findViewById(R.id.dialog_topic_custo_add);
		getDialog().setTitle("Add Topic");
		
		mButtonOk = (Button) view.findViewById(R.id.buttonOk);
		mButtonCancel = (Button) view.findViewById(R.id.buttonCancel);
		mButtonOk.setOnClickListener(this);
		mButtonCancel.setOnClickListener(this);
		mDialogTopicsAdapter = new DialogTopicsAdapter(getActivity(), 0);
		String [] topicsKey = getActivity().getResources().getStringArray(R.array.topic_letter_array_meteo);
		String [] topicsName = getActivity().getResources().getStringArray(R.array.topic_array_meteo);
		ArrayList<Topics> items = new ArrayList<Topics>(topicsKey.length);
		for (int i = 0; i < topicsKey.length; i++) {
			Topics t = new Topics();
			t.setTitle(topicsName[i]);
			t.setKey(topicsKey[i]);
			// No item gets a weather flag here, because setMeteo is not called.
			t.setSearch(false);
			
			items.add(t);
		}
		
		mToProcess = new HashMap<Topics, Boolean>();
		
		mDialogTopicsAdapter.setItems(items);
		// Stored topics start checked in the list.
		mDialogTopicsAdapter.setCheckedItems(NGRDataBase.sharedInstance(getActivity()).getAllTopics());
		mDialogTopicsAdapter.setTopicInterface(this);
		mListView.setAdapter(mDialogTopicsAdapter);
		mButton.setOnClickListener(this);
		
		return view;
	}
	
	
	
	public interface AddTopicListener {
		void onDismiss(boolean accepted);
	}

	public void setListener(AddTopicListener listener) {
		topicListener = listener;
	}


	public void onClick(View v) {
		if (v.getId() == R.id.dialog_topic_custo_add) {
			// Blank input is skipped; otherwise the text becomes the title and key of a search
			// topic queued for adding, the field is cleared, a toast confirms it and the keyboard
			// is hidden.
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
				Toast.makeText(getActivity(), getString(R.string.search_saved_toast, topicText), Toast.LENGTH_SHORT).show();
				
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			}
			
			
		} else if (v.getId() == R.id.buttonCancel) {
			// Cancel drops the queued changes and reports false to the listener, if one is set.
			dismiss();
			if (topicListener != null) {
				topicListener.onDismiss(false);
			}
		} else if (v.getId() == R.id.buttonOk) {
			// Changes are written first, so the database already holds them when the listener is
			// told true.
			processTopics();
			if (topicListener != null) {
				topicListener.onDismiss(true);
			}
			dismiss();
		}
		
	}
	
	// pending changes: true adds the topic, anything else deletes it
	private void processTopics() {
		for (Map.Entry<Topics,Boolean> entry : mToProcess.entrySet()) {
			
			if (entry.getValue() != null
					&& entry.getValue().booleanValue() == true) {
				NGRDataBase.sharedInstance(getActivity()).addTopics(entry.getKey());
			} else {
				NGRDataBase.sharedInstance(getActivity()).deleteTopic(entry.getKey());				
			}
		}
	}	
	
	
	
	public void addTopic(Topics t) {
		// Every check queues an add, even for a topic already stored, so OK calls addTopics for it
		// again.
		mToProcess.put(t, true);
	}



	public void removeTopic(Topics t) {
		// Every uncheck queues a delete; a later check of an equal Topics replaces the false with
		// true.
		mToProcess.put(t, false);
	}

}
