package unnamed;

/**
 * Receives a block of synthesized PCM audio.
 */
public interface AudioDataListener2 {
    void onAudioData(byte[] data, int offset);
}
