/*
 * Wraps a native synthesis engine reached through static JNI calls. The constructor registers this
 * object as the engine's callback, initEngine opens the raw resource and creates the engine, and
 * speak starts synthesis with a listener. While it synthesizes, the engine calls onReadRequest to
 * pull resource bytes, which are read from the stream and copied back. It calls onAudioData to
 * push audio on to the listener. initEngine must run before speak so that reader is set.
 */
package unnamed;

import android.content.Context;

import com.iflytek.speechcloud.tts.Aisound5;

public class AisoundEngine implements AisoundCallback {
    private ResourceStream reader;
    private SynthesisAudioListener callback;
    private int offset;

    public AisoundEngine() {
        Aisound5.setAisoundCallbak(this);
    }

    public int initEngine(Context context, int resourceid) {
        // The path is null, so only the resource id is used; a resid of 0 or less leaves the
        // stream unset.
        this.reader = new ResourceStream(context, resourceid, null);
        LogUtil.debug("TTS_AisoundEngine", "init res dir = " + resourceid);
        return Aisound5.JniCreate("");
    }

    public int speak(String text, int speed, int volume, int idx, int rate, int participantid,
                     SynthesisAudioListener listener) {
        offset = 0;
        callback = listener;
        return Aisound5.JniSpeak(text, speed, volume, idx, rate, participantid);
    }

    public void release() {
        if (reader != null) {
            reader.close();
        }
        Aisound5.JniDestory();
    }

    @Override
    public void onReadRequest(int pos, int readcount) {
        if (reader != null) {
            byte[] data = reader.readAt(pos, readcount);
            if (data != null) {
                Aisound5.JniReadResCopy(data, data.length);
            }
        }
    }

    @Override
    public void onAudioData(int length, byte[] data) {
        if (callback != null) {
            callback.onAudioData(data, offset);
        }
    }

    public int stop() {
        return Aisound5.JniStop();
    }
}
