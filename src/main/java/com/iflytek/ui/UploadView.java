/*
 * Sends typed text to AudioUploader and shows the outcome. A drawer holds an edit field and an
 * upload item wired to UploadViewClickListener, and prepareUpload copies the edit text into
 * preparedData. The command button uploads that data under the key and name given at construction,
 * or closes the dialog when nothing is prepared. As the upload's SpeechListener, the view shows
 * the returned answer as text or the error's description, and re-enables the button after an
 * error.
 */
package com.iflytek.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.AudioUploader;
import unnamed.LocaleStrings;
import unnamed.SpeechException;
import unnamed.SpeechListener;
import unnamed.UploadViewClickListener;

/**
 * The upload dialog's view: a drawer with the text to upload and its upload item, a command button
 * that uploads the prepared data with AudioUploader, and the status or answer.
 */
public class UploadView extends DialogView implements View.OnClickListener, SpeechListener {
	private final String key;
	private final String name;
	private final TextView statusText;
	private final LinearLayout drawerPanel;
	private final EditText dataEdit;
	private final Button commandButton;
	/**
	 * Null means nothing to upload; set by prepareUpload and cleared once an upload is started, so
	 * each prepared copy is sent once.
	 */
	private byte[] preparedData = null;

	public UploadView(Context context, String key, String name) {
		super(context);
		this.key = key;
		this.name = name;
		setBackgroundColor(Color.WHITE);
		statusText = new TextView(context);
		statusText.setTextColor(Color.BLACK);
		addView(statusText);
		drawerPanel = new LinearLayout(context);
		drawerPanel.setOrientation(VERTICAL);
		addView(drawerPanel);
		dataEdit = new EditText(context);
		dataEdit.setTextColor(Color.BLACK);
		drawerPanel.addView(dataEdit);
		TextView uploadItem = new TextView(context);
		uploadItem.setText(LocaleStrings.getStatus(7));
		uploadItem.setOnClickListener(new UploadViewClickListener(this));
		drawerPanel.addView(uploadItem);
		commandButton = new Button(context);
		commandButton.setText(LocaleStrings.getTip(2));
		commandButton.setOnClickListener(this);
		addView(commandButton);
	}

	public static void prepareUpload(UploadView view) {
		// Encoded with the platform default charset; empty text still gives a non-null empty
		// array, which the command button then uploads.
		view.preparedData = view.dataEdit.getText().toString().getBytes();
	}

	public static View getDrawerPanel(UploadView view) {
		return view.drawerPanel;
	}

	public static Button getCommandButton(UploadView view) {
		return view.commandButton;
	}

	public void setExpanded(boolean expanded) {
		drawerPanel.setVisibility(expanded ? VISIBLE : GONE);
	}

	@Override
	public void onClick(View v) {
		// Without prepared data the button acts as a close button.
		if (preparedData == null) {
			dismiss();
			return;
		}
		statusText.setText(LocaleStrings.getStatus(7));
		// Stays disabled until onError re-enables it; a successful answer leaves it disabled.
		commandButton.setEnabled(false);
		new AudioUploader().upload(getContext(), this, key, name, preparedData);
		preparedData = null;
	}

	public void onEvent(int eventType, Bundle bundle) {
	}

	public void onAudio(byte[] answer) {
		// The answer bytes are decoded with the platform default charset.
		statusText.setText(new String(answer));
	}

	public void onError(SpeechException error) {
		commandButton.setEnabled(true);
		// A null error only re-enables the button and leaves the old status text.
		if (error != null)
			statusText.setText(Html.fromHtml(error.describe(true)));
	}
}
