/*
 * Activity that only displays the function_explain layout, with no logic beyond setting that
 * content view.
 */
package com.iflytek.speechcloud.activity;

import android.app.Activity;
import android.os.Bundle;

import com.iflytek.speechcloud.R;

/**
 * 功能介绍
 */
public class SpeechFunction extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function_explain);
    }
}
