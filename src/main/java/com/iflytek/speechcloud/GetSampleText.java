/*
 * Answers a sample-text request. It reads the language, country and variant extras for the log,
 * returns the English sample under "sampleText" when the language is "eng" and the Chinese sample
 * for any other or missing language, then closes.
 */
package com.iflytek.speechcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 获取Tts引擎语音合成示例文本
 *
 */
public class GetSampleText extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intentRet = new Intent();
        String language="";
        String country="";
        String var="";

        Intent intent=getIntent();
        if(intent!=null&&intent.getExtras()!=null){
            language=intent.getExtras().getString("language");        
            country=intent.getExtras().getString("country");
            var=intent.getExtras().getString("variant");
        } 
        
        Log.d("TTSSampleText","GetSampleText__lang="+language+";country="+country+"; var="+var+";");
        
        String sampleText=null;
        // Calling equals on the literal means a null language from a missing extra falls to the
        // Chinese text.
        if("eng".equals(language)){
            sampleText=getString(R.string.sample_text_en);
        }else{
            sampleText=getString(R.string.sample_text_cn);
        }       
        intentRet.putExtra("sampleText", sampleText);
        // Result code 0 is the value of Activity.RESULT_CANCELED.
        setResult(0,intentRet);
		finish();
	}
}
