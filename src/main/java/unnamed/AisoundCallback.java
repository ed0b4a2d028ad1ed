/*
 * Callbacks a synthesis engine uses to request resource bytes and to deliver audio.
 */
package unnamed;

public interface AisoundCallback {
    void onReadRequest(int pos, int count);

    void onAudioData(int length, byte[] data);
}
