/*
 * Hosts a recognizer dialog for apps that start speech recognition through an intent, then hands
 * back the recognized text. onCreate turns intent extras into the dialog's flags, mode, engine and
 * parameters and shows it. onPartialResults appends each piece of text to resultText. onResult
 * then opens a web search with that text, delivers it to the caller, or reports an error code.
 * Dismissing the dialog finishes the activity.
 */
package com.iflytek.iatservice;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.speechcloud.R;
import com.iflytek.speechcloud.SpeechApp;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.RecognizerResultListener;
import unnamed.RecognizerViewWrapper;
import unnamed.SpeechException;
import unnamed.SpeechOptions;

public class SpeechActivity extends Activity implements RecognizerResultListener, DialogInterface.OnDismissListener{
	/**
	 * Text gathered across onPartialResults calls; it is cleared at creation and after each
	 * delivery, so the next session starts empty.
	 */
	private String resultText="";
	private void sendBackResult() {
	    ArrayList strings = new ArrayList();
	    strings.add(this.resultText);
	    // A PendingIntent supplied by the caller takes priority over the activity result; either
	    // way the list holds one string, the whole gathered text.
	    PendingIntent pendingIntent = getIntent().getParcelableExtra("android.speech.extra.RESULTS_PENDINGINTENT");
	    
	    if (pendingIntent != null)
	      sendResultsToPendingIntent(strings, pendingIntent, getIntent().getBundleExtra("android.speech.extra.RESULTS_PENDINGINTENT_BUNDLE"));
	    else {
	      Intent intent = new Intent();
	      Log.d("DMS", "sendBackResult:"+strings);
	      intent.putStringArrayListExtra("android.speech.extra.RESULTS", strings);
	      setResult(RESULT_OK, intent);
	    }
	    this.resultText = "";
	  }
	public static void openWebSearch(Context context, String query)
	 {
	   // The query is URI-encoded before it is appended, so "a b" becomes "a%20b".
	   Uri uri = Uri.parse("http://www.baidu.com/s?wd=" + Uri.encode(query));
	   context.startActivity(new Intent("android.intent.action.VIEW", uri));
	 }
	private void sendResultsToPendingIntent(ArrayList<String> strings, PendingIntent pendingIntent, Bundle extras)
	 {
	   // A bundle from the caller is reused when given, so its own extras travel along with
	   // "query" and the results list.
	   if (extras == null)
	     extras = new Bundle();
	   extras.putString("query", strings.get(0));
	   extras.putStringArrayList("android.speech.extra.RESULTS", strings);
	   Intent intent = new Intent().putExtras(extras);
	   try
	   {
	     // A cancelled PendingIntent is swallowed, and the results are then not delivered.
	     pendingIntent.send(this, 0, intent);
	   }
	   catch (PendingIntent.CanceledException e)
	   {
	   }
	 }
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs whenever the dialog closes, including after a result was handled; the finish
		// override makes the second call harmless.
		finish();
		
	}

	@Override
	public void onPartialResults(ArrayList results,
			boolean isLast) {
		// Each element is cast to SpeechOptions; null or empty text is skipped and the rest is
		// joined with no separator, so "hel" then "lo" gives "hello".
		Iterator<?> iterator = results.iterator();
		SpeechOptions result;
		while (true)
		{
			if (!iterator.hasNext())
				return;
			result = (SpeechOptions)iterator.next();
			String str = result.text;
			Log.d("server", "ActivityonResults()");
			if (!TextUtils.isEmpty(str))
				this.resultText = (this.resultText + str);
		}
	}

	@Override
	public void onResult(SpeechException error) {
		if (error == null)
		{
			String action = getIntent().getAction();
			// Web search and long-press search launches open a browser search instead of returning
			// a result.
			if (("android.speech.action.WEB_SEARCH".equals(action)) || ("android.intent.action.SEARCH_LONG_PRESS".equals(action)))
			{
				openWebSearch(this, this.resultText);
				finish();
			}
			else
			{
				sendBackResult();
				finish();
			}
		}
		else
		{
			// When show_error is true this method leaves the activity open, and it finishes only
			// through onDismiss.
			boolean show_error = getIntent().getBooleanExtra("show_error", true);
			if (!show_error)
			{
				int ecode = SpeechService.toErrorCode(error);
				Intent intent = new Intent();
				// The mapped error code is returned under the PROMPT extra with result code 1
				// rather than RESULT_OK.
				intent.putExtra("android.speech.extra.PROMPT", ecode);
				setResult(1, intent);
				finish();
			}
		}
	}
	
	@Override
	public void finish()
	 {
	   // onResult and onDismiss can both call finish for the same session; this check turns the
	   // second call into a no-op.
	   if (isFinishing())
	     return;
	   super.finish();
	 }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        this.resultText="";
        Intent intent=getIntent();
        // Engine and caller parameters come from SpeechService's static helpers, so this activity
        // and the service read the intent extras the same way.
        String param = SpeechApp.buildLaunchParams(this);
        RecognizerViewWrapper recognizerView = new RecognizerViewWrapper(this, param);
  	   
  	   	// Read with the same default of true that onResult uses, so both places see the same
  	   	// value.
  	   	boolean showError = intent.getBooleanExtra("show_error", true);
  	   	recognizerView.setFlags(showError, true);
  	   	recognizerView.setListener(this);
  	   	recognizerView.setOnDismissListener(this);
  	   	int mode = SpeechService.getRecordInterval(intent);
  	   	recognizerView.setMode(mode);
        String engine = SpeechService.extractEngine(intent);
  	    String callerParams = SpeechService.buildCallerParams(this, intent);
  	    String action = intent.getAction();
  	    if(("android.speech.action.WEB_SEARCH".equals(action)) || ("android.intent.action.SEARCH_LONG_PRESS".equals(action)))
  	    {
	      // Search launches with no caller parameters get asr_ptt=0; any parameters that were
	      // built are kept unchanged.
	      if (TextUtils.isEmpty(callerParams))
	       callerParams = "asr_ptt=0";
  	    }
  	    recognizerView.setParams(engine, callerParams, null);
  	    recognizerView.show();
    }
	
}
