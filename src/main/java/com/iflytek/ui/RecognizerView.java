/*
 * Drives a Recognizer and shows its progress in a status line, a tip line, a volume indicator and
 * a button row. Showing the dialog starts listening. The action button either stops listening or
 * retries, depending on the state field, and static helpers let outside listener classes move that
 * state (speech begin, end, error) and reach the widgets. When the recognizer keeps recorded audio
 * in a CloudRecognizer queue, a hidden panel offers playing that audio back with SpeechPlayer or
 * sending it for recognition again without recording.
 */
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.CloudRecognizer;
import unnamed.LocaleStrings;
import unnamed.MoreToggleClickListener;
import unnamed.NetSettingsClickListener;
import unnamed.PlaySource;
import unnamed.Recognizer;
import unnamed.RecognizerButtonListener;
import unnamed.RecognizerResultListener;
import unnamed.RecognizerViewListener;
import unnamed.RecoveryAction;
import unnamed.SpeechException;
import unnamed.SpeechPlayer;

/**
 * The recognition dialog's view: it records when shown, follows the level, and shows the status,
 * the errors and their recovery buttons. State: 0 idle, 1 listening, 2 speaking, 3 waiting for the
 * result, 4 error.
 */
public class RecognizerView extends DialogView implements View.OnClickListener {
	/**
	 * Created once from the init params; engine, params and grammar go with each start call
	 * instead.
	 */
	private final Recognizer recognizer;
	/**
	 * Set to null on cancel, so getListener returns null from then on.
	 */
	private RecognizerResultListener listener = null;
	/**
	 * Engine name used when setParams is never called.
	 */
	private String engine = "sms";
	private String params = null;
	private String grammar = null;
	/**
	 * Changed only by onClick, reset, startListening, refetch and the static speech and error
	 * callbacks.
	 */
	private int state = 0;
	private final TextView statusText;
	private final TextView tipText;
	private final VolumeIndicator volumeIndicator;
	private final Button actionButton;
	private final Button cancelButton;
	private final Button moreButton;
	private final Button netSetButton;
	private final LinearLayout morePanel;
	private final Button playButton;
	private final Button refetchButton;
	private final SpeechPlayer player;

	public RecognizerView(Context context, String initParams) {
		super(context);
		recognizer = Recognizer.create(context, initParams);
		player = new SpeechPlayer(context);
		setBackgroundColor(Color.WHITE);
		setPadding(16, 16, 16, 16);
		statusText = addText(20);
		tipText = addText(14);
		volumeIndicator = new VolumeIndicator(context);
		// Full width and a fixed 80 pixels tall.
		addView(volumeIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, 80));
		LinearLayout buttons = new LinearLayout(context);
		addView(buttons);
		// Creation order is the on-screen order: action, network settings, more, cancel.
		actionButton = addButton(buttons, LocaleStrings.getTip(5));
		netSetButton = addButton(buttons, LocaleStrings.getTip(6));
		netSetButton.setOnClickListener(new NetSettingsClickListener(this));
		moreButton = addButton(buttons, LocaleStrings.getTip(7));
		moreButton.setOnClickListener(new MoreToggleClickListener(this));
		cancelButton = addButton(buttons, LocaleStrings.getTip(4));
		morePanel = new LinearLayout(context);
		addView(morePanel);
		playButton = addButton(morePanel, LocaleStrings.getTip(10));
		refetchButton = addButton(morePanel, LocaleStrings.getTip(11));
		// The playback panel starts hidden; only the more button's listener or setMoreVisible
		// opens it.
		morePanel.setVisibility(GONE);
		// Puts the widgets into their idle texts before the first show, so every widget above must
		// already exist.
		reset();
	}

	/**
	 * Casts to CloudRecognizer to reach its audio queue; a null queue hides the more button in
	 * reset and showError.
	 */
	private ConcurrentLinkedQueue audioQueue() {
		return ((CloudRecognizer) recognizer).getAudioQueue();
	}

	private TextView addText(int size) {
		TextView text = new TextView(getContext());
		text.setTextSize(size);
		text.setTextColor(Color.BLACK);
		addView(text);
		return text;
	}

	private Button addButton(LinearLayout parent, String label) {
		Button button = new Button(getContext());
		button.setText(label);
		button.setOnClickListener(this);
		parent.addView(button);
		return button;
	}

	public void setMode(int mode) {
		// The mode is passed straight through as the recorder interval.
		recognizer.setRecordInterval(mode);
	}

	public void setListener(RecognizerResultListener listener) {
		this.listener = listener;
	}

	public void setParams(String engine, String params, String grammar) {
		this.engine = engine;
		this.params = params;
		this.grammar = grammar;
	}

	/**
	 * Back to idle: no error shown, the action button offers a new try.
	 */
	public void reset() {
		state = 0;
		statusText.setText(LocaleStrings.getStatus(0));
		tipText.setText(LocaleStrings.getTip(12));
		actionButton.setText(LocaleStrings.getTip(8));
		netSetButton.setVisibility(GONE);
		// "More" is offered only when recorded audio is kept for replay.
		moreButton.setVisibility(audioQueue() != null ? VISIBLE : GONE);
		// Level 0 selects the first volume frame.
		volumeIndicator.meter.setVolume(0);
	}

	@Override
	public void onShow(Dialog dialog) {
		super.onShow(dialog);
		// Recording starts as soon as the dialog shows, so setParams and setListener must be
		// called before showing.
		startListening();
	}

	private void startListening() {
		state = 1;
		statusText.setText(LocaleStrings.getStatus(2));
		tipText.setText(LocaleStrings.getTip(13));
		actionButton.setText(LocaleStrings.getTip(5));
		netSetButton.setVisibility(GONE);
		moreButton.setVisibility(GONE);
		morePanel.setVisibility(GONE);
		// Each session gets a new RecognizerViewListener bound to this view.
		recognizer.start(new RecognizerViewListener(this), engine, params, grammar);
	}

	/**
	 * Skips listening and goes straight to state 3, because the audio is already recorded.
	 */
	private void refetch(ConcurrentLinkedQueue audio) {
		state = 3;
		statusText.setText(LocaleStrings.getStatus(3));
		morePanel.setVisibility(GONE);
		recognizer.startWithAudio(new RecognizerViewListener(this), audio, engine, params, grammar);
	}

	@Override
	public void onClick(View v) {
		if (v == actionButton) {
			// While listening or speaking, the button ends recording and waits for the result; in
			// state 3 a click does nothing.
			if (state == 1 || state == 2) {
				state = 3;
				statusText.setText(LocaleStrings.getStatus(3));
				recognizer.stopListening();
			} else if (state == 0 || state == 4) {
				startListening();
			}
		} else if (v == cancelButton) {
			listener = null;
			recognizer.cancel();
			player.stop();
			dismiss();
		} else if (v == playButton) {
			// The play button is disabled only when play reports that playback started.
			if (player.play(new PlaySource(audioQueue()), new RecognizerButtonListener(this)))
				playButton.setEnabled(false);
		} else if (v == refetchButton) {
			// Stops any playback before the same queue is sent for recognition again.
			player.stop();
			refetch(audioQueue());
		}
	}

	/**
	 * Static accessors take the view as an argument, which gives outside listener classes access
	 * to its private state.
	 */
	public static int getState(RecognizerView view) {
		return view.state;
	}

	public static void onSpeechBegin(RecognizerView view) {
		view.state = 2;
	}

	/**
	 * End of speech moves the view to waiting and zeroes the meter.
	 */
	public static void onSpeechEnd(RecognizerView view) {
		view.state = 3;
		view.statusText.setText(LocaleStrings.getStatus(3));
		view.volumeIndicator.meter.setVolume(0);
	}

	public static VolumeIndicator getVolumeIndicator(RecognizerView view) {
		return view.volumeIndicator;
	}

	public static boolean isActive(RecognizerView view) {
		return view.isShowing();
	}

	/**
	 * Shows the error and the buttons its recovery action offers, unless errors are not to be
	 * shown.
	 */
	public static void showError(RecognizerView view, SpeechException error) {
		// With errors hidden, an error returns the view to idle instead of entering state 4.
		if (!view.showError) {
			view.reset();
			return;
		}
		view.state = 4;
		view.statusText.setText(LocaleStrings.getStatus(5));
		view.tipText.setText(Html.fromHtml(error.describe(true)));
		// Relabelled for retry; in state 4 a click restarts listening.
		view.actionButton.setText(LocaleStrings.getTip(9));
		RecoveryAction action = error.getAction();
		view.netSetButton.setVisibility(action == RecoveryAction.NETSET ? VISIBLE : GONE);
		view.moreButton.setVisibility(view.audioQueue() != null ? VISIBLE : GONE);
		// A CANCEL recovery hides the action button, leaving cancel as the only way out; other
		// actions keep retry visible.
		view.actionButton.setVisibility(action == RecoveryAction.CANCEL ? GONE : VISIBLE);
		view.volumeIndicator.meter.setVolume(0);
	}

	public static RecognizerResultListener getListener(RecognizerView view) {
		return view.listener;
	}

	public static void setMoreVisible(RecognizerView view, boolean visible) {
		view.morePanel.setVisibility(visible ? VISIBLE : GONE);
	}

	public static View getMorePanel(RecognizerView view) {
		return view.morePanel;
	}

	public static void openNetSettings(RecognizerView view) {
		Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		// NEW_TASK is required when startActivity is called from a context that is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		view.getContext().startActivity(intent);
	}

	public static Button getNetSetButton(RecognizerView view) {
		return view.netSetButton;
	}

	public static Button getActionButton(RecognizerView view) {
		return view.actionButton;
	}

	public static Button getPlayButton(RecognizerView view) {
		return view.playButton;
	}
}
