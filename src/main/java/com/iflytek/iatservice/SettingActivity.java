/*
 * Shows the settings screen and saves the preferences from the preferences XML resource into the
 * shared preferences file named below.
 */
package com.iflytek.iatservice;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.iflytek.speechcloud.R;

public class SettingActivity extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("iFlytekSpeechService");
		addPreferencesFromResource(R.xml.preferences);		
	}
	
	
}
