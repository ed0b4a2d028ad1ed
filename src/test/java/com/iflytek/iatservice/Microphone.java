package com.iflytek.iatservice;

import com.iflytek.msc.ToneSpeech;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Test microphone: plays a spoken text (the stand-in speech) into ShadowAudioRecord, then silence,
 * or holds back everything after the speech until released.
 */
public class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private final byte[] speech;
    private int pos = 0;
    /**
     * release() is not synchronized, so held is volatile for the reading thread to see it.
     */
    private volatile boolean held;

    private Microphone(String text, boolean holdAfterSpeech) {
        this.speech = ToneSpeech.encode(text, 100, 100);
        this.held = holdAfterSpeech;
    }

    /** Speaks text, then gives silence. */
    public static Microphone speak(String text) {
        Microphone mic = new Microphone(text, false);
        // Replaces any earlier source for all later recordings.
        ShadowAudioRecord.setSource(mic);
        return mic;
    }

    /** Speaks text, then gives nothing until release(). */
    public static Microphone speakAndHold(String text) {
        Microphone mic = new Microphone(text, true);
        ShadowAudioRecord.setSource(mic);
        return mic;
    }

    /** True once all the speech was read. */
    public synchronized boolean spoken() {
        return pos >= speech.length;
    }

    public void release() {
        held = false;
    }

    @Override
    public synchronized int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
        // n is 0 once all the speech was read.
        int n = Math.min(size, speech.length - pos);
        if (n > 0) {
            System.arraycopy(speech, pos, audioData, offset, n);
            pos += n;
            return n;
        }
        // While held, a read returns 0 bytes instead of blocking, so no audio arrives until
        // release().
        if (held)
            return 0;
        // After that, every read is filled to its full size with zero bytes, that is, silence.
        java.util.Arrays.fill(audioData, offset, offset + size, (byte) 0);
        return size;
    }
}
