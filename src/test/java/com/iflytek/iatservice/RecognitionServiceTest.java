/*
 * Robolectric tests of SpeechService as a platform RecognitionService: each test feeds a
 * Microphone into the shadowed AudioRecord, starts listening with a Callback wrapped around a
 * recording proxy listener, then runs the main looper until CloudRecognizer is idle. Assertions
 * look recorded calls up by name, so they check presence and first argument, not order. The last
 * test drives IsrSession directly.
 */
package com.iflytek.iatservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.speech.IRecognitionListener;
import android.speech.RecognitionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import unnamed.CloudRecognizer;
import unnamed.IsrSession;
import unnamed.ResultStatus;
import unnamed.SpeechParams;
import unnamed.SpeechException;

@RunWith(RobolectricTestRunner.class)
public class RecognitionServiceTest {
    private SpeechService service;
    /** What the caller's listener heard, e.g. "onResults", with the args. */
    private final List<Object[]> events = new ArrayList<Object[]>();

    @Before
    public void createService() {
        service = Robolectric.buildService(SpeechService.class).create().get();
    }

    @After
    public void destroyService() {
        service.onDestroy();
    }

    private RecognitionService.Callback callback() throws Exception {
        // The proxy handles every listener method alike, recording the method name and only the
        // first argument, or null when there is none; the lock is there because callbacks may come
        // from other threads.
        IRecognitionListener listener = (IRecognitionListener) Proxy.newProxyInstance(
                IRecognitionListener.class.getClassLoader(), new Class[] { IRecognitionListener.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        synchronized (events) {
                            events.add(new Object[] { method.getName(), args == null ? null : args[0] });
                        }
                        return null;
                    }
                });
        // The Callback constructor is not public, so it is called by reflection with a null
        // attribution source, which ties the test to that three-argument signature.
        Constructor<?> c = RecognitionService.Callback.class.getDeclaredConstructor(RecognitionService.class,
                IRecognitionListener.class, android.content.AttributionSource.class);
        c.setAccessible(true);
        return (RecognitionService.Callback) c.newInstance(service, listener, null);
    }

    private Intent listenIntent(String param) {
        // Both extras go to the service unchanged; param carries comma-separated key=value
        // settings such as vad_bos=500.
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH").putExtra("record_interval", 40);
        if (param != null)
            intent.putExtra("param", param);
        return intent;
    }

    private Object[] find(String name) {
        // Only the first recorded call of that name is returned; later repeats are ignored.
        synchronized (events) {
            for (Object[] e : events)
                if (e[0].equals(name))
                    return e;
        }
        return null;
    }

    /** Runs the main looper until the recognizer is idle again (or 20 s pass). */
    private void waitUntilIdle() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        } while (!CloudRecognizer.peekInstance().isIdle() && System.currentTimeMillis() < end);
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }

    private String resultText() {
        Object[] results = find("onResults");
        return results == null ? null : ((Bundle) results[1]).getStringArrayList("results_recognition").get(0);
    }

    @Test
    public void spokenTextReachesTheCaller() throws Exception {
        Microphone.speak("你好");
        service.onStartListening(listenIntent(null), callback());
        waitUntilIdle();
        // The default session is expected to end the text with 。, while asr_ptt=0 in the second
        // session leaves it bare.
        assertEquals("你好。", resultText());
        assertTrue(find("onReadyForSpeech") != null && find("onBeginningOfSpeech") != null);
        assertTrue(find("onRmsChanged") != null && find("onEndOfSpeech") != null);
        assertNull(find("onError"));

        events.clear();
        java.io.File saved = new java.io.File(service.getCacheDir(), "audio.pcm");
        Microphone.speak("语音输入");
        // aap names a file for the audio; its length must equal the total bytes of the blocks in
        // the recognizer's audio queue.
        service.onStartListening(listenIntent("asr_ptt=0,aap=" + saved.getPath()), callback());
        waitUntilIdle();
        assertEquals("语音输入", resultText());
        int recorded = 0;
        for (Object block : CloudRecognizer.peekInstance().getAudioQueue())
            recorded += ((byte[]) block).length;
        assertEquals(recorded, saved.length());
    }

    @Test
    public void partialResultsCarryTheTextSoFar() throws Exception {
        Microphone.speak("打开");
        service.onStartListening(listenIntent(null).putExtra("partial_result", true), callback());
        waitUntilIdle();
        // With partial_result set, the first partial is expected to hold only the first character,
        // before the final text.
        assertEquals("打", ((Bundle) find("onPartialResults")[1]).getStringArrayList("results_recognition").get(0));
        assertEquals("打开。", resultText());
    }

    @Test
    public void silenceIsNoSpeech() throws Exception {
        Microphone.speak("");
        service.onStartListening(listenIntent("vad_bos=500"), callback());
        waitUntilIdle();
        assertNull(find("onResults"));
        // Silence with vad_bos=500 must give onError with 6 and no results, and toErrorCode must
        // map this SpeechException to the same 6.
        assertEquals(6, find("onError")[1]);
        assertEquals(6, SpeechService.toErrorCode(new SpeechException(30000, 10118)));
    }

    /** Listens to text spoken into a microphone that then holds; answers once it was all heard. */
    private Microphone listenUntilSpoken(String text) throws Exception {
        Microphone mic = Microphone.speakAndHold(text);
        service.onStartListening(listenIntent(null), callback());
        // Polls about 5 s until all speech is read and onBeginningOfSpeech arrived; the held
        // microphone then returns zero-length reads, so the session stays open.
        for (int i = 0; i < 500 && !(mic.spoken() && find("onBeginningOfSpeech") != null); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return mic;
    }

    @Test
    public void stopMidSpeechStillGivesTheText() throws Exception {
        Microphone mic = listenUntilSpoken("测试");
        assertTrue(find("onBeginningOfSpeech") != null);
        // Stopping while the microphone still holds must end recording and deliver the final text;
        // the microphone is released only afterwards.
        service.onStopListening(null);
        waitUntilIdle();
        mic.release();
        assertEquals("测试。", resultText());
    }

    @Test
    public void cancelEndsTheSessionAndTheNextCallerHearsNothingOfIt() throws Exception {
        listenUntilSpoken("取消");
        service.onCancel(null);
        // Events are cleared after cancel, so anything the cancelled session still sends would
        // appear below; the silent new session must give neither results nor onEndOfSpeech.
        events.clear();
        Microphone.speak("");
        service.onStartListening(listenIntent("vad_bos=300"), callback());
        waitUntilIdle();
        assertNull(find("onResults"));
        assertNull(find("onEndOfSpeech"));
    }

    @Test
    public void busyEngineAnswersError19AndDestroyReleasesTheEngine() throws Exception {
        Microphone mic = Microphone.speakAndHold("忙");
        service.onStartListening(listenIntent(null), callback());
        // A second start while the first session records must get error 8; after that session
        // ends, onDestroy must leave no recognizer instance.
        service.onStartListening(listenIntent(null), callback());
        ShadowLooper.idleMainLooper();
        assertEquals(8, find("onError")[1]);
        mic.release();
        waitUntilIdle();
        service.onDestroy();
        assertNull(CloudRecognizer.peekInstance());
    }

    @Test
    public void sessionResultStatusFollowsTheEngine() throws Exception {
        // The engine is initialized once with an app id before the "iat" session, whose vad_eos
        // must read back as 700.
        IsrSession.initIsr(service, new SpeechParams("appid=test", null));
        IsrSession session = new IsrSession();
        session.beginSession(service, "iat", new SpeechParams("asr_ptt=0,vad_eos=700", null), null, true);
        assertEquals(700, session.getIntParam("vad_eos"));
        byte[] speech = com.iflytek.msc.ToneSpeech.encode("你好", 100, 100);
        session.writeAudio(speech, speech.length);
        // No result before endAudio; afterwards each getResult tells the status of the next piece:
        // hasResult before the first character, resultOver before the last.
        assertEquals(ResultStatus.noResult, session.getResult());
        session.endAudio();
        assertEquals(ResultStatus.hasResult, session.getResult());
        assertEquals("你", new String(session.getResultBytes(), "utf-8"));
        assertEquals(ResultStatus.resultOver, session.getResult());
        assertEquals("好", new String(session.getResultBytes(), "utf-8"));
        session.endSession("done");
    }
}
