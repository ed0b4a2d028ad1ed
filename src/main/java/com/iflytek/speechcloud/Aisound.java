/*
 * Writes a start line to the log when launched, then closes itself at once without showing
 * anything.
 */
package com.iflytek.speechcloud;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class Aisound extends Activity {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.d("Tts_Aisound", "Aisound Start");
        finish();
    }
}
