/*
 * Static helpers that open system settings screens for input and speech output. They also check
 * whether this app's package is the enabled speech recognizer and the default speech synthesizer.
 * Launch failures are printed and swallowed. The checks read secure settings and match a fixed
 * package prefix.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;

/**
 * 用户设置类
 */
public class SpeechSettings {
    /**
     * 开启输入法设置界面
     */
    public static void openInputSettings(Context context) {
        try {
            Intent intent = new Intent();
            if (isIcsOrLater()) {
                // Android 4.0 及以上
                intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$InputMethodAndLanguageSettingsActivity"));
            } else {
                intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.VoiceInputOutputSettings"));
            }
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Falls back to the voice input/output settings action when the component could not be
            // started.
            try {
                Intent intent = new Intent();
                intent.setAction("com.android.settings.VOICE_INPUT_OUTPUT_SETTINGS");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isIcsOrLater() {
        // True from API 14 up, since HONEYCOMB_MR2 is API 13.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    /**
     * 判断语音合成是否可用
     */
    public static boolean isTtsEnabled(Context context, TextToSpeech tts) {
        boolean result = false;
        String enables;
        try {
            enables = Settings.Secure.getString(context.getContentResolver(), "tts_enabled_plugins");
            // Before 4.0 the app must appear in the enabled plugin list; from 4.0 on, this step
            // passes.
            if (!isIcsOrLater()) {
                if (enables != null && !TextUtils.isEmpty(enables) && enables.contains("com.iflytek.speechcloud")) {
                    result = true;
                }
            } else {
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed settings read returns false at once.
            return false;
        }
        try {
            String defaultTts = tts.getDefaultEngine();//默认语音引擎
            // Both checks must hold, so a true result stays true only if the default engine starts
            // with the package prefix. A null default engine throws and lands in the catch, which
            // returns the earlier result.
            result = result && defaultTts.startsWith("com.iflytek.speechcloud");
        } catch (Exception ex) {
            // 取默认引擎失败时沿用前面的判断结果
            ex.printStackTrace();
            return result;
        }
        Log.d("TTS", "TTSENABLES:" + enables);
        return result;
    }

    /**
     * 开启语音合成设置界面
     */
    public static void openTtsSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 判断语音识别是否可用
     */
    public static boolean isVoiceRecognitionEnabled(Context context) {
        boolean result = false;
        try {
            String enables = Settings.Secure.getString(context.getContentResolver(), "voice_recognition_service");
            // A missing setting yields null, so contains throws and the catch returns false.
            result = enables.contains("com.iflytek.speechcloud");
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

}
