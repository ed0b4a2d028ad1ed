/*
 * Passes synthesized audio from the engine to the service's current synthesis callback, if there
 * is one.
 */
package unnamed;

import com.iflytek.speechcloud.TtsService;

public class TtsOutputCallback implements SynthesisAudioListener {
    final TtsService service;

    public TtsOutputCallback(TtsService ttsService) {
        this.service = ttsService;
    }

    @Override
    public void onAudioData(byte[] data, int offset) {
        if (TtsService.getSynthesisCallback(this.service) != null) {
            LogUtil.debug("TTS_TtsService", "onOutPutCallBack-----LEN=" + data.length);
            // The whole array is sent starting at index 0, and the offset takes no part.
            TtsService.getSynthesisCallback(this.service).audioAvailable(data, 0, data.length);
        }
    }
}
