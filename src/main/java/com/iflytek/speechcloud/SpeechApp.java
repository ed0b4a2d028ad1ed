/*
 * Sets up logging and the config store when the process starts, and builds launch parameters from
 * the app id and the manifest channel.
 */
package com.iflytek.speechcloud;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import unnamed.AppLog;
import unnamed.ConfigStore;
import unnamed.SpeechParams;
import unnamed.LogUtil;

public class SpeechApp extends Application { 
	 /**
	  * Any failure reading CHANNEL_ID, such as absent meta-data, is caught, and the string is
	  * returned with the app id only.
	  */
	 public static String buildLaunchParams(Context appContext) {

	        SpeechParams params = new SpeechParams();
	        params.put("appid", getAppId(appContext));
	    	try {
	    		ApplicationInfo appInfo = appContext.getPackageManager()
	    				.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
	    		String channelId = appInfo.metaData.get("CHANNEL_ID").toString();//获取渠道信息 
	    		params.put("channelid",channelId);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	        AppLog.log(params.toString());
	        return params.toString();
	    }
	 public static String getAppId(Context appContext) {
	        return appContext.getString(R.string.app_id);
	    }
	 @Override
	    public void onCreate() {
	       
	        // Runs before any activity or service of the app is created, so both are ready for
	        // them.
	        LogUtil.setEnabled(true);
	        ConfigStore.init(this);
	        AppLog.log("SpeechService", "SpeechApp create");
	        super.onCreate();
	    }
}
