/*
 * Shows a themed alert dialog with one text field; confirming stores the typed text as a filtered
 * source through FilteredSourcePreference and tells the listener whether anything was saved. The
 * listener only hears either outcome if setListener was called before a button is pressed.
 */
package com.jaldavel.newsreader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.jaldavel.newsreader.data.sharedpref.FilteredSourcePreference;
import com.jaldavel.newsreader.data.sharedpref.NGRSharedPreference;

public class AddFilteredSearchDialog extends DialogFragment {

    private EditText mEditText;
    private AddFilterSourceListener filterSourceListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder's theme follows the stored app theme, dark or default.
        AlertDialog.Builder mBuilder;
        if (NGRSharedPreference.sharedInstance().getCurrentTheme()
                == NGRSharedPreference.ENUM_THEME.THEME_DARK) {
            mBuilder = new AlertDialog.Builder(getActivity(), R.style.AppBaseThemeDark);
        } else {
            mBuilder = new AlertDialog.Builder(getActivity(), R.style.AppBaseTheme);
        }
        mBuilder.setPositiveButton(R.string.pref_reminder_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Blank text, or a fragment no longer attached to an activity, skips both the save
                // and the listener, but the dialog still closes.
                if (getActivity() != null
                        && mEditText.getText() != null
                        && !mEditText.getText().toString().isEmpty()) {
                    FilteredSourcePreference.sharedInstance()
                            .addFilteredSource(getActivity(), mEditText.getText().toString());
                    if (filterSourceListener != null) {
                        filterSourceListener.onDismiss(true);
                    }
                }
                dialog.dismiss();
            }
        });
        mBuilder.setNegativeButton(R.string.pref_reminder_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (filterSourceListener != null) {
                    filterSourceListener.onDismiss(false);
                }
                dialog.dismiss();
            }
        });
        LayoutInflater inflater;
        inflater = LayoutInflater.from(getContext());
        View rootView;
        // Inflated with no parent, because the builder attaches the view itself through setView.
        rootView = inflater.inflate(R.layout.add_filter_dialog, null);
        mEditText = (EditText) rootView.findViewById(R.id.dialog_filter_custo_entry);
        // Text is forced to black whichever theme is active.
        mEditText.setTextColor(getResources().getColor(R.color.color_text_black));
        mBuilder.setView(rootView);
        return mBuilder.create();
    }

    public void setListener(AddFilterSourceListener listener) {
        filterSourceListener = listener;
    }

    /**
     * onDismiss gets true only after a source was saved, and false on Cancel.
     */
    public interface AddFilterSourceListener {
        public void onDismiss(boolean b);
    }
}
