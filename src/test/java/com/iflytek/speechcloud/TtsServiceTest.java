/*
 * Tests TtsService both directly and through its binder, passing SynthesisRequests and capturing
 * output in a recording SynthesisCallback. ToneSpeech.decode turns the captured PCM back into
 * text, so the audio content itself can be asserted. A new service is created before each test and
 * destroyed after it. Other tests cover role switching from EngineSettings through TextToSpeech,
 * positional reads from a voice data file, error reporting, and stopping a synthesis from another
 * thread.
 */
package com.iflytek.speechcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.ListPreference;
import android.speech.tts.ITextToSpeechCallback;
import android.speech.tts.ITextToSpeechService;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;

import com.iflytek.msc.ToneSpeech;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TtsServiceTest {
    /**
     * Rebuilt by create() before every test and destroyed by destroy() after it.
     */
    private TtsService service;

    /** What the framework's callback would receive. */
    static class Received implements SynthesisCallback {
        /**
         * Every audioAvailable chunk is appended here in arrival order.
         */
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        /**
         * error stays 0 until error() is called; blocks counts audioAvailable calls.
         */
        int sampleRate, format, channels, error = 0, blocks = 0;
        /**
         * errorAfterStart records whether start() had already been called when an error arrived.
         */
        boolean started, done, errorAfterStart;
        /**
         * Runs inside the synthesis call on the first audio block, which lets a test act while
         * synthesis is in progress.
         */
        Runnable onFirstBlock;

        public int getMaxBufferSize() { return 8192; }
        public int start(int sampleRateInHz, int audioFormat, int channelCount) {
            sampleRate = sampleRateInHz; format = audioFormat; channels = channelCount; started = true;
            return TextToSpeech.SUCCESS;
        }
        public int audioAvailable(byte[] buffer, int offset, int length) {
            pcm.write(buffer, offset, length);
            // The post-increment makes blocks 0 only on the first call, so the hook runs at most
            // once.
            if (blocks++ == 0 && onFirstBlock != null)
                onFirstBlock.run();
            return TextToSpeech.SUCCESS;
        }
        public int done() { done = true; return TextToSpeech.SUCCESS; }
        /**
         * The no-argument form reports ERROR_SYNTHESIS.
         */
        public void error() { error(TextToSpeech.ERROR_SYNTHESIS); }
        public void error(int errorCode) { error = errorCode; errorAfterStart = started; }
        public boolean hasStarted() { return started; }
        /**
         * Counts as finished after done() or after any nonzero error code.
         */
        public boolean hasFinished() { return done || error != 0; }
        public void rangeStart(int markerInFrames, int start, int end) { }
    }

    @Before
    public void create() {
        service = Robolectric.buildService(TtsService.class).create().get();
    }

    @After
    public void destroy() {
        service.onDestroy();
    }

    /**
     * SynthesisRequest's setters are not public, so reflection sets the language, with empty
     * country and variant, and sets rate and pitch to 100.
     */
    private static SynthesisRequest request(String text, String lang) throws Exception {
        SynthesisRequest request = new SynthesisRequest(text, new Bundle());
        Method setLanguage = SynthesisRequest.class.getDeclaredMethod("setLanguage", String.class, String.class, String.class);
        setLanguage.setAccessible(true);
        setLanguage.invoke(request, lang, "", "");
        for (String setter : new String[] { "setSpeechRate", "setPitch" }) {
            Method m = SynthesisRequest.class.getDeclaredMethod(setter, int.class);
            m.setAccessible(true);
            m.invoke(request, 100);
        }
        return request;
    }

    /**
     * Runs synthesis synchronously on the test thread; the recorder is complete when this returns.
     */
    private Received speak(String text) throws Exception {
        Received received = new Received();
        service.onSynthesizeText(request(text, "zho"), received);
        return received;
    }

    @Test
    public void synthesizedSpeechDecodesToTheText() throws Exception {
        Received received = speak("你好世界");
        // The service is expected to produce 16 kHz, 16-bit, mono PCM and to call done().
        assertEquals(16000, received.sampleRate);
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, received.format);
        assertEquals(1, received.channels);
        assertTrue(received.done);
        byte[] pcm = received.pcm.toByteArray();
        // Decoding the whole buffer must return the original text.
        assertEquals("你好世界", ToneSpeech.decode(pcm, pcm.length));
        assertEquals(TextToSpeech.LANG_AVAILABLE, service.onIsLanguageAvailable("eng", "", ""));
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, service.onIsLanguageAvailable("fra", "FRA", ""));
    }

    @Test
    public void chosenRoleSwitchesTheVoiceWithoutBeingSpoken() throws Exception {
        // Baseline audio for comparison after the role changes.
        byte[] before = speak("语音").pcm.toByteArray();
        // Launched with role "4", the settings screen is expected to create a TextToSpeech and
        // wait for it to initialise before doing anything.
        EngineSettings settings = Robolectric.buildActivity(EngineSettings.class,
                new Intent().putExtra("role", "4")).setup().get();
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertFalse(settings.isFinishing());
        assertEquals(null, engine.getLastSpokenText());
        // Fires initialisation by hand; afterwards the screen speaks a switch command and
        // finishes.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(settings.isFinishing());
        ListPreference roles = (ListPreference) settings.findPreference("role");
        assertEquals(2, roles.getEntries().length);
        String switchText = engine.getLastSpokenText();
        // The spoken command must start with the role marker; the command text itself is the
        // failure message.
        assertTrue(switchText, switchText.startsWith("*role*role=4;"));

        // Feeding the command back to the service produces no audio but changes the voice, so
        // later audio differs yet still decodes to the same text.
        Received roleRequest = speak(switchText);
        assertEquals(0, roleRequest.pcm.size());
        byte[] after = speak("语音").pcm.toByteArray();
        assertFalse(java.util.Arrays.equals(before, after));
        assertEquals("语音", ToneSpeech.decode(after, after.length));

        // Launched without a role extra, the screen shows its chooser; picking the first entry
        // must set it as the summary.
        org.robolectric.android.controller.ActivityController<EngineSettings> shown =
                Robolectric.buildActivity(EngineSettings.class).setup();
        EngineSettings chooser = shown.get();
        ListPreference voice = (ListPreference) chooser.findPreference("role");
        voice.performClick(chooser.getPreferenceScreen());
        // Idling the main looper lets the dialog appear and lets the click be handled.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(voice.getEntries()[0], voice.getSummary());
        // Destroying the screen is expected to shut down its TextToSpeech instance.
        shown.pause().stop().destroy();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void voiceDataReadsFromAFileAsOften() throws Exception {
        java.io.File voice = java.io.File.createTempFile("voice", ".dat");
        java.nio.file.Files.write(voice.toPath(), new byte[] { 1, 2, 3, 4, 5, 6 });
        // readAt(offset, length) is positional: offset 3, length 2 returns bytes 4 and 5, then a
        // backward read at offset 1 returns 2 and 3.
        unnamed.ResourceStream stream = new unnamed.ResourceStream(service, 0, voice.getPath());
        assertTrue(java.util.Arrays.equals(new byte[] { 4, 5 }, stream.readAt(3, 2)));
        assertTrue(java.util.Arrays.equals(new byte[] { 2, 3 }, stream.readAt(1, 2)));
        stream.close();
    }

    @Test
    public void slowSpeechThroughTheBinderDecodesToTheText() throws Exception {
        // Binds as a framework client would, using the TTS service action.
        ITextToSpeechService binder = ITextToSpeechService.Stub.asInterface(
                service.onBind(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE)));
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        final IBinder token = new Binder();
        // A dynamic proxy stands in for the client callback: asBinder returns a fixed token and
        // every other call records its method name.
        ITextToSpeechCallback listener = (ITextToSpeechCallback) Proxy.newProxyInstance(
                ITextToSpeechCallback.class.getClassLoader(), new Class[] { ITextToSpeechCallback.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("asBinder"))
                            return token;
                        heard.add(method.getName());
                        return null;
                    }
                });
        IBinder caller = new Binder();
        // Callbacks for speak requests made with the same caller binder go to this listener.
        binder.setCallback(caller, listener);
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Played audio is captured from AudioTrack writes, which may arrive on the service's own
        // thread, hence the lock.
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            public void onAudioDataWritten(AudioTrack track, byte[] audio, AudioFormat format) {
                synchronized (played) {
                    played.write(audio, 0, audio.length);
                }
            }
        });
        Bundle params = new Bundle();
        params.putString("language", "zho");
        // Rate 80 slows the speech; the decoded text must still match.
        params.putInt("rate", 80);
        binder.speak(caller, "慢速", TextToSpeech.QUEUE_ADD, params, "slow");
        // speak is queued and runs asynchronously, so this polls for up to 1000 × 10 ms, or 10 s,
        // until onSuccess or onError arrives.
        for (int i = 0; i < 1000 && !heard.contains("onSuccess") && !heard.contains("onError"); i++)
            Thread.sleep(10);
        assertTrue(heard.toString(), heard.contains("onSuccess"));
        synchronized (played) {
            assertEquals("慢速", ToneSpeech.decode(played.toByteArray(), played.size()));
        }
    }

    @Test
    public void emptyTextAndUnknownLanguageAreErrors() throws Exception {
        // Empty text must fail with ERROR_SYNTHESIS.
        assertEquals(TextToSpeech.ERROR_SYNTHESIS, speak("").error);
        Received french = new Received();
        service.onSynthesizeText(request("bonjour", "fra"), french);
        // An unsupported language is expected to be reported as an error only after start() was
        // called.
        assertTrue(french.errorAfterStart);
    }

    @Test
    public void stopEndsALongText() throws Exception {
        final Received received = new Received();
        // The hook calls onStop from a separate thread and joins it, so stop runs while synthesis
        // is blocked in its first audio block.
        received.onFirstBlock = new Runnable() {
            public void run() {
                Thread stopper = new Thread(new Runnable() {
                    public void run() {
                        service.onStop();
                    }
                });
                stopper.start();
                try {
                    stopper.join();
                } catch (InterruptedException e) {
                }
            }
        };
        StringBuilder longText = new StringBuilder();
        // Forty characters; if stop cuts the synthesis short, fewer than 40 decode from the
        // captured audio.
        for (int i = 0; i < 40; i++)
            longText.append("长");
        service.onSynthesizeText(request(longText.toString(), "zho"), received);
        byte[] pcm = received.pcm.toByteArray();
        assertTrue(ToneSpeech.decode(pcm, pcm.length).length() < 40);
    }
}
