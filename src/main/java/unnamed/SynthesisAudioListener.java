/*
 * Receives synthesized audio bytes, with an offset, from the engine.
 */
package unnamed;

public interface SynthesisAudioListener {
    void onAudioData(byte[] data, int offset);
}
