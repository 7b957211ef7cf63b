/*
 * Shows a dialog with a title, body text and two inputs for a name and a description, built from
 * the arguments given to newInstance. Pressing OK or Cancel records the choice in save and hands
 * both input texts plus that flag to the hosting activity through MyDialogClose. The dialog does
 * not dismiss itself; closing it is left to the activity that receives the callback.
 */
package com.telbevel.grzybiarzekspert.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telbevel.grzybiarzekspert.Interfaces.MyDialogClose;
import com.telbevel.grzybiarzekspert.R;

/**
 * 
 * dialog box with custom input
 *
 */
public class MyDialogFragment extends DialogFragment {

	private String title;
	private String bodyText;
	private TextView body;
	private EditText nameInput;
	private EditText descriptionInput;
	private boolean save = false;
	private int resourceId;

	/**
	 * Values go into an arguments bundle rather than fields so they survive when the system
	 * recreates the fragment through its no-argument constructor.
	 */
	public static MyDialogFragment newInstance(String title, String bodyText, int resourceId) {
		MyDialogFragment f = new MyDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("bodyText", bodyText);
		bundle.putInt("resourceId", resourceId);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			title = args.getString("title");
			bodyText = args.getString("bodyText");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_route_save, container, false);
		nameInput = (EditText) view.findViewById(R.id.mydialog_input1);
		descriptionInput = (EditText) view.findViewById(R.id.mydialog_input2);
		body = (TextView) view.findViewById(R.id.mydialog_body);
		body.setText(bodyText);
		getDialog().setTitle(title);
		OnClickListener mListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.mydialog_cancel:
					save = false;
					break;
				case R.id.mydialog_ok:
					save = true;
					break;
				}
				// Both buttons report back, so the activity gets Cancel as save false and still
				// receives whatever was typed.
				callback();
			}
		};
		Button ok = (Button) view.findViewById(R.id.mydialog_ok);
		Button cancel = (Button) view.findViewById(R.id.mydialog_cancel);
		ok.setOnClickListener(mListener);
		cancel.setOnClickListener(mListener);
		return view;
	}

	/**
	 * Back to caller with name, description and save flag
	 */
	public void callback() {
		String name = nameInput.getText().toString();
		String desc = descriptionInput.getText().toString();
		// pass to parent activity
		MyDialogClose callback;
		Activity a = getActivity();
		// An activity that does not implement MyDialogClose gets no callback, and the dialog then
		// stays open.
		if (a instanceof MyDialogClose) {
			callback = (MyDialogClose) a;
			callback.onDialogClose(name, desc, save);
		}
	}
}
