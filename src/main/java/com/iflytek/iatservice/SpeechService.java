/*
 * Implements the platform RecognitionService on top of a Recognizer that is created in onCreate
 * and released in onDestroy. onStartListening resets the result text, registers the client
 * callback on one RecognitionCallbackAdapter and starts recognition. onStopListening and onCancel
 * forward to the recognizer, and cancel detaches the callback first. Static helpers read intent
 * extras such as the record interval, partial-result flag, engine and caller parameters, and
 * SpeechActivity uses them too. Further static accessors expose resultText and partialResults from
 * outside the instance and build the result Bundle.
 */
package com.iflytek.iatservice;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.text.TextUtils;

import com.iflytek.speechcloud.SpeechApp;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.RecognitionCallbackAdapter;
import unnamed.Recognizer;
import unnamed.SpeechParams;
import unnamed.SpeechException;

public class SpeechService extends RecognitionService {

	private String resultText="";
	private boolean partialResults=false;
	private Recognizer recognizer=null;
	/**
	 * One adapter per service instance, reused across sessions; only its callback changes from one
	 * session to the next.
	 */
	private RecognitionCallbackAdapter recognitionListener =new RecognitionCallbackAdapter(this,null);
	/**
	 * Static, so it holds the task list from the latest buildCallerParams call made by any caller.
	 */
	private static List runningTasks=null;
	@Override
	public Resources getResources() {
		return super.getResources();
	}

	@Override
	protected void onCancel(Callback arg0) {
		// The callback is detached first, so the adapter holds no reference to the cancelled
		// client during or after cancel.
		RecognitionCallbackAdapter.setCallback(this.recognitionListener, null);
		this.recognizer.cancel();

	}
	 public static int getRecordInterval(Intent intent)
	 {
	   // 150 is the default both when the extra is missing and when there is no intent.
	   if (intent != null)
	     return intent.getIntExtra("record_interval", 150);
	   return 150;
	 }


	 // Maps the engine's error type to the error code reported to the caller
	 public static int toErrorCode(SpeechException error)
	 {
	   // Types not listed, such as 14, 16 or 18, fall through to the default of 4.
	   switch (error.getType())
	   {
	   case 1:
		   return 2;  
	   case 11:
		   return 6;
	   case 19:
		   return 8;
	   case 2:
	   case 3:
	   case 6:
		   return 1;
	   case 5:
	   case 10:
		   return 7;
	   case 7:
	   case 8:
	   case 12:
	   case 13:
	   case 15:
	   case 17:
		   return 5;
	   case 9:
		   return 3;
	   case 4:
		   return 9;
	   }
	   return 4;
	 }
	 public static Bundle buildResultBundle(String text) {
		  return buildResults(text);
		}
	  public static String buildCallerParams(Context context, Intent intent)
	  {
	    SpeechParams params = null;
	    if (intent != null)
	    {
	      String param = null;
	      if (intent.hasExtra("param"))
	    	  param=intent.getStringExtra("param");
	      // A missing "param" extra passes null into SpeechParams.
	      params = new SpeechParams(param, null);
	      // calling_package is stored as callapp.tag exactly as given, while the other callapp
	      // fields describe the foreground app found below, which can be a different app.
	      String package_tag = intent.getStringExtra("calling_package");
	      AppLog.debug("SpeechService", "package_tag:" + package_tag);
	      
	      // Identify the app currently in the foreground
	      String package_name="";
		  try
		  {
			  ActivityManager activityManager =(ActivityManager)context.getSystemService("activity");
			  // Only the first entry, the most recent task, is used; if the lookup throws,
			  // package_name stays empty.
			  runningTasks=activityManager.getRunningTasks(100);
			  AppLog.debug("SpeechService", "tasksize:" + runningTasks.size());
		      ActivityManager.RunningTaskInfo info =(ActivityManager.RunningTaskInfo)runningTasks.get(0);
		      ComponentName topActivity = info.topActivity;
		      package_name=topActivity.getPackageName();
		  }
		  catch(Exception e)
		  {
		  		e.printStackTrace();
		  }
		  AppLog.info("SpeechService", "package_name:"+ package_name);
	      try
	      {
	    	  // If either lookup throws, no callapp fields are added, because every put comes
	    	  // after both lookups.
	    	  PackageInfo package_info=context.getPackageManager().getPackageInfo(package_name,0);
	    	  ApplicationInfo application_info=context.getPackageManager().getApplicationInfo(package_name,0);
	    	  params.put("callapp.tag", package_tag);
	    	  params.put("callapp.ver.name",package_info.versionName);
	    	  // versionCode is stored as text, so 42 becomes "42".
	    	  params.put("callapp.ver.code", package_info.versionCode+"");
	    	  params.put("callapp.pkg", application_info.packageName);
	    	  params.put("callapp.path", application_info.dataDir);
	    	  params.put("callapp.name", application_info.loadLabel(context.getPackageManager()).toString());
	      }
	      catch (Exception e) {
	          e.printStackTrace();
	      }
	      AppLog.info("SpeechService", "[extractEngine]param:" + params);
	    }
	    return params.toString();
	  }
	 
	@Override
	public void onCreate() {
		super.onCreate();
		// Created once per service instance; every session reuses it until onDestroy.
		this.recognizer = Recognizer.create(this, SpeechApp.buildLaunchParams(this));
	}

	@Override
	public void onDestroy() {
		// The null check lets onDestroy cope with a recognizer that was never created, and
		// clearing the field afterwards drops the reference.
		if (this.recognizer != null)
		{
		  this.recognizer.destroy();
		  this.recognizer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStartListening(Intent intent, Callback callback) {
		// Reset so that text from an earlier session does not carry into this one.
		this.resultText="";
		this.partialResults=getPartialResults(intent);
		// The callback is registered before start so the earliest events have a target.
		RecognitionCallbackAdapter.setCallback(this.recognitionListener, callback);
		this.recognizer.setRecordInterval(getRecordInterval(intent));
		// Caller parameters are rebuilt on every start, so the foreground app is looked up again
		// for each session.
		this.recognizer.start(this.recognitionListener, extractEngine(intent), buildCallerParams(this, intent), null);
	}
	public static String getResultText(SpeechService service)
	 {
	   return service.resultText;
	 }
 
	 public static String appendResultText(SpeechService service, Object text)
	 {
	   // String concatenation is used, so a null text appends the literal "null".
	   service.resultText = (service.resultText + text);
	   return service.resultText;
	 }
 
	 public static String setResultText(SpeechService service, String text)
	 {
	   service.resultText = text;
	   return text;
	 }
	 
	 private static Bundle buildResults(String text)
	 {
		   Bundle bundle = new Bundle();
		   ArrayList results = new ArrayList();
		   results.add(text);
		   // results_recognition is the key the platform SpeechRecognizer uses for the list of
		   // results; here the list has exactly one entry.
		   bundle.putStringArrayList("results_recognition", results);
		   return bundle;
	 }
	 public static boolean getPartialResults(Intent intent)
	 {
	   // Partial results stay off unless the caller sets partial_result to true.
	   if (intent != null)
	     return intent.getBooleanExtra("partial_result", false);
	   return false;
	 }
	 public static boolean isPartialResults(SpeechService service)
	 {
	   return service.partialResults;
	 }
	 public static String extractEngine(Intent intent)
	 {
	  // Order of choice: a non-empty engine extra, then vsearch for WEB_SEARCH actions, then sms.
	  // A WEB_SEARCH intent without an engine gives vsearch, and any other intent without one
	  // gives sms.
	  String engine = "sms";
	  if (intent != null)
	  {	 
	      engine = intent.getStringExtra("engine");	    
	      if ((TextUtils.isEmpty(engine)) && ("android.speech.action.WEB_SEARCH".equals(intent.getAction())))
	     	  engine = "vsearch";
	      if (TextUtils.isEmpty(engine))
		      engine = "sms";
	  }
	  AppLog.info("SpeechService", "[extractEngine]engine:" + engine);
	  return engine;
	}
	@Override
	protected void onStopListening(Callback arg0) {
		// Unlike onCancel, this keeps the callback registered, so later recognizer events still
		// have a target.
		this.recognizer.stopListening();
		
	}
}
