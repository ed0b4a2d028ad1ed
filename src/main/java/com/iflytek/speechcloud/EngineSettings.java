/*
 * Lets the user pick a speech role from a list filled by the resource manager, and pushes a
 * changed role to the engine when the screen closes. onCreate records the role held at entry and
 * starts the engine. onInit applies a role passed in the intent, then closes the screen. finish
 * compares the roles, speaks the role's config to switch it, then shuts the engine down.
 */
package com.iflytek.speechcloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import unnamed.TtsResourceManager;

public class EngineSettings extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener, TextToSpeech.OnInitListener {
    private TextToSpeech tts;
    private ListPreference roleList;
    private String previousRole = null;

    /**
     * 根据应用的SP配置信息，返回当前的发音人。
     *
     * @param context 应用上下文。
     * @return 返回当前选择的发音人。
     */
    public static String getCurrentRole(Context context){
        // Uses the same package-named file, mode 0, that onCreate binds the list to, with "3" as
        // the role when none is stored; the resource manager then maps the role to its engine
        // config.
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), 0);
        String role =pref.getString("role", "3");
        
        //根据当前的角色，获取对应的Res文件。
        TtsResourceManager resManager=TtsResourceManager.getInstance(context);
        String resFile=resManager.getEngineConfig(role);
        return resFile;
    }

    private void applyIntentRole() {
        String roleFromIntent = getIntent().getStringExtra("role");
        // A role that is missing or not among the entry values gives -1 and is ignored, but the
        // screen still closes.
        if (roleList.findIndexOfValue(roleFromIntent) != -1) {
            roleList.setValue(roleFromIntent);
        }
        // finish this activity when finished.
        finish();
    }

    /**
     * A role change is applied to the engine here, so it happens on every exit path, including the
     * one from applyIntentRole once the engine has initialised.
     */
    @Override
    public void finish() {
        String currentRole= roleList.getValue();
        // previousRole is the value at onCreate, so only a real change switches the role; an empty
        // current role skips the switch.
        if (tts != null && !TextUtils.isEmpty(currentRole) && !currentRole.equals(previousRole)) {
            // role has changed
            tts.setEngineByPackageName("com.iflytek.speechcloud");
            String res =getCurrentRole(this);
            //切换发音人。
            tts.speak("*role*"+getCurrentRole(this),TextToSpeech.QUEUE_FLUSH, null);
            Log.d("EngineSettings","[finish]change role: "+res);
        }
        if (tts != null) {
            tts.shutdown();            
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine starts asynchronously; onInit is called back later, and only then can the
        // intent role be applied.
        tts =new TextToSpeech(this,this);
       
        PreferenceManager prefMgr = getPreferenceManager();
        prefMgr.setSharedPreferencesName(getPackageName());
        prefMgr.setSharedPreferencesMode(0);
        addPreferencesFromResource(R.xml.voice_settings);

        ArrayList<CharSequence> entryList = new ArrayList<CharSequence>();
        ArrayList<CharSequence> entryValueList = new ArrayList<CharSequence>();

        // The empty array only fixes the type for toArray, which then allocates right-sized arrays
        // for both lists.
        String[] entries = new String[0];
        String[] entryValues;

        TtsResourceManager resManager=TtsResourceManager.getInstance(this);
        resManager.fillRoleLists(entryList, entryValueList);

        roleList = (ListPreference) findPreference("role");
        roleList.setOnPreferenceChangeListener(this);
        roleList.setEntries(entryList.toArray(entries));
        // This is read before the default below is applied. With no stored value and entries a, b,
        // previousRole stays empty and the value becomes a, so finish sees a change and switches
        // to a.
        previousRole = roleList.getValue();
        entryValues = entryValueList.toArray(entries);
        roleList.setEntryValues(entryValues);

        if (TextUtils.isEmpty(roleList.getValue()) && entryValues.length > 0) {
            roleList.setValue(entryValues[0]);
        }
    }

    /**
     * A role given in the intent is applied once the engine is up, since finish speaks through it.
     */
    @Override
    public void onInit(int status) {
        if (getIntent().getExtras() != null) {
            applyIntentRole();
        }
    }

    @Override
    protected void onDestroy() {
        // Also when the screen goes without finish (rotation, reclaim).
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference instanceof ListPreference) {
            ListPreference listPref = (ListPreference) preference;
            int idx = listPref.findIndexOfValue((String) newValue);
            listPref.setSummary(listPref.getEntries()[idx]);
        }
        // Returning true lets the list save the new value.
        return true;
    }
}
