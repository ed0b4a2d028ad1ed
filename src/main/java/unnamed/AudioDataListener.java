/*
 * Callback contract delivering audio chunks by offset and length, then a final result.
 */
package unnamed;

public interface AudioDataListener {
    // 音频数据返回
    void onAudioData(byte[] data, int offset, int length);
    // 结果返回
    void onResult(SpeechException result);
}
