/*
 * Robolectric tests of the voice input screens: SpeechActivity opened by recognizer intents, the
 * main menu's voice search, RecognizerViewWrapper in a plain activity, and SpeechPlayer alone.
 * Speech comes from Microphone through the shadowed AudioRecord, playback is observed through
 * ShadowAudioTrack listeners, and the shown RecognizerView is reached through its static
 * accessors. waitIdle runs the main looper until CloudRecognizer is idle or absent, and the @After
 * method uses it before destroying the engine so no session outlives its test.
 */
package com.iflytek.iatservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.speechcloud.R;
import com.iflytek.speechcloud.activity.SpeechMain;
import com.iflytek.ui.RecognizerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.CloudRecognizer;
import unnamed.PlaySource;
import unnamed.RecognizerResultListener;
import unnamed.RecognizerViewWrapper;
import unnamed.SpeechException;
import unnamed.SpeechOptions;
import unnamed.SpeechPlayer;

@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
    @After
    public void releaseEngine() throws Exception {
        waitIdle();
        if (CloudRecognizer.peekInstance() != null)
            CloudRecognizer.peekInstance().destroy();
    }

    private static void waitIdle() throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s; a missing instance counts as idle, and the
        // closing pause and looper run deliver callbacks posted as the recognizer finished.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (CloudRecognizer.peekInstance() == null || CloudRecognizer.peekInstance().isIdle())
                break;
            Thread.sleep(10);
        }
        Thread.sleep(30);
        ShadowLooper.idleMainLooper();
    }

    private static RecognizerView findView(View view) {
        // Depth-first search of the view tree, returning the first RecognizerView found or null.
        if (view instanceof RecognizerView)
            return (RecognizerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecognizerView found = findView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static RecognizerView shownView() {
        // Expects the recognizer view in the most recently shown dialog.
        return findView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static Activity listen(Intent intent) throws InterruptedException {
        // setup drives the activity to resumed; waitIdle then lets its recognition session run to
        // the end.
        Activity activity = Robolectric.buildActivity(SpeechActivity.class, intent).setup().get();
        waitIdle();
        return activity;
    }

    @Test
    public void spokenTextReturnsToTheCallerAndTheDialogCloses() throws Exception {
        Microphone.speak("打开");
        Activity activity = listen(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        // On a result the activity must finish, close its dialog and return RESULT_OK with the
        // text first in EXTRA_RESULTS.
        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("打开。", shadowOf(activity).getResultIntent()
                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
    }

    @Test
    public void silenceShowsTheErrorOrReturnsItsCode() throws Exception {
        Microphone.speak("");
        Activity shown = listen(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra("param", "vad_bos=300"));
        assertFalse(shown.isFinishing());
        RecognizerView view = shownView();
        // With the error shown the view must be in state 4 with its action button visible, and its
        // second child must show the describe(false) text of SpeechException(11, 30000).
        assertEquals(4, RecognizerView.getState(view));
        assertEquals(View.VISIBLE, RecognizerView.getActionButton(view).getVisibility());
        TextView tip = (TextView) ((ViewGroup) view).getChildAt(1);
        assertTrue(tip.getText().toString().contains(new SpeechException(11, 30000).describe(false)));
        // Dismissing the error dialog must finish the activity.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(shown.isFinishing());

        Microphone.speak("");
        // With show_error false the activity instead returns result code 1 with 6 in the PROMPT
        // extra.
        Activity quiet = listen(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra("param", "vad_bos=300").putExtra("show_error", false));
        assertEquals(1, shadowOf(quiet).getResultCode());
        assertEquals(6, shadowOf(quiet).getResultIntent().getIntExtra("android.speech.extra.PROMPT", 0));
    }

    @Test
    public void webSearchOpensTheText() throws Exception {
        Microphone.speak("天气");
        Activity activity = listen(new Intent(RecognizerIntent.ACTION_WEB_SEARCH));
        // ACTION_WEB_SEARCH must open the recognized text as an ACTION_VIEW whose URL carries it
        // in the wd query parameter.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("天气", view.getData().getQueryParameter("wd"));
    }

    @Test
    public void mainMenuVoiceSearchAsksForSettingsThenSearchesAndSpeaks() throws Exception {
        ActivityController<SpeechMain> controller = Robolectric.buildActivity(SpeechMain.class).setup();
        SpeechMain main = controller.get();
        ListView list = (ListView) main.findViewById(R.id.listview_main);
        // While this service is not the voice recognition service, the first menu item must show
        // the recognizer-settings prompt, and its positive button must open the settings package.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.search_tip_recognize_setting), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("com.android.settings", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        // With this service set as recognizer and the default TTS naming a package registered as a
        // system TTS service, the item must move on to the TTS prompt, whose button starts
        // TTS_SETTINGS.
        Settings.Secure.putString(main.getContentResolver(), "voice_recognition_service",
                "com.iflytek.speechcloud/com.iflytek.iatservice.SpeechService");
        Settings.Secure.putString(main.getContentResolver(), "tts_default_synth", "none.installed");
        android.content.pm.ResolveInfo other = new android.content.pm.ResolveInfo();
        other.serviceInfo = new android.content.pm.ServiceInfo();
        other.serviceInfo.packageName = "none.installed";
        other.serviceInfo.name = "none.installed.Tts";
        other.serviceInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        other.serviceInfo.applicationInfo.flags = android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.TTS_SERVICE"), other);
        list.performItemClick(null, 0, 0);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.search_tip_tts_setting), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

        // With this app as default TTS the item starts voice input for a result; the result is
        // handed back by hand, and the main screen must search the text and speak the TTS tip
        // followed by it.
        Settings.Secure.putString(main.getContentResolver(), "tts_default_synth", main.getPackageName());
        list.performItemClick(null, 0, 0);
        Intent voice = shadowOf(main).getNextStartedActivityForResult().intent;
        Microphone.speak("新闻");
        Activity input = listen(voice);
        shadowOf(main).receiveResult(voice, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals("新闻", search.getData().getQueryParameter("wd"));
        assertEquals(main.getString(R.string.search_tip_tts) + "新闻",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    /** The colour in the middle of what the volume meter shows. */
    private static int meterColour(RecognizerView view) {
        // Lays the meter out at 100 by 80, draws it into a bitmap and reads the centre pixel; the
        // test's NATIVE graphics mode is what draws real pixels.
        View meter = RecognizerView.getVolumeIndicator(view);
        meter.layout(0, 0, 100, 80);
        Bitmap shown = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        meter.draw(new Canvas(shown));
        return shown.getPixel(50, 40);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void doneButtonEndsRecordingAndTheResultStillComes() throws Exception {
        Microphone mic = Microphone.speakAndHold("完成");
        Activity activity = Robolectric.buildActivity(SpeechActivity.class,
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)).setup().get();
        RecognizerView view = shownView();
        // Polls up to 3 s for view state 2, then until the speech has been read, before sampling
        // the meter.
        for (int i = 0; i < 300 && RecognizerView.getState(view) != 2; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, RecognizerView.getState(view));
        for (int i = 0; i < 300 && !mic.spoken(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        // The meter colour while speaking is sampled; after the action button ends recording it
        // must differ, and the result must come even though the microphone still holds.
        int speaking = meterColour(view);
        RecognizerView.getActionButton(view).performClick();
        waitIdle();
        mic.release();
        assertNotEquals(speaking, meterColour(view));
        assertEquals("完成。", shadowOf(activity).getResultIntent()
                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
    }

    @Test
    public void replayAndRefetchUseTheRecording() throws Exception {
        Microphone.speak("重播");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final ArrayList<String> texts = new ArrayList<String>();
        // The wrapper is used directly with an app id; its listener collects the text of every
        // partial result.
        RecognizerViewWrapper wrapper = new RecognizerViewWrapper(host, "appid=test");
        wrapper.setListener(new RecognizerResultListener() {
            public void onResult(SpeechException error) {
            }

            public void onPartialResults(ArrayList results, boolean last) {
                for (Object o : results)
                    texts.add(((SpeechOptions) o).text);
            }
        });
        wrapper.setParams("sms", "asr_ptt=0", null);
        wrapper.show();
        waitIdle();
        // With these parameters the two characters arrive as two partial results.
        assertEquals("[重, 播]", texts.toString());
        RecognizerView view = shownView();
        View more = RecognizerView.getMorePanel(view);
        assertEquals(View.GONE, more.getVisibility());
        ((ViewGroup) RecognizerView.getActionButton(view).getParent()).getChildAt(2).performClick();
        assertEquals(View.VISIBLE, more.getVisibility());

        final AtomicInteger played = new AtomicInteger();
        // Sums the bytes written to AudioTrack; replay must write exactly the bytes in the
        // recognizer's audio queue, with the play button disabled until playback ends.
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.addAndGet(audio.length));
        int recorded = 0;
        for (Object block : CloudRecognizer.peekInstance().getAudioQueue())
            recorded += ((byte[]) block).length;
        RecognizerView.getPlayButton(view).performClick();
        assertFalse(RecognizerView.getPlayButton(view).isEnabled());
        for (int i = 0; i < 500 && !RecognizerView.getPlayButton(view).isEnabled(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(RecognizerView.getPlayButton(view).isEnabled());
        assertEquals(recorded, played.get());

        ((ViewGroup) more).getChildAt(1).performClick();
        waitIdle();
        assertEquals("[重, 播, 重, 播]", texts.toString());
    }

    @Test
    public void playAfterStopWaitsForTheStoppedThread() throws Exception {
        // Four 640-byte blocks; the listener notes the writing thread of each AudioTrack write and
        // blocks every writer until goOn opens.
        ConcurrentLinkedQueue<byte[]> audio = new ConcurrentLinkedQueue<byte[]>();
        for (int i = 0; i < 4; i++)
            audio.add(new byte[640]);
        final List<Thread> writers = Collections.synchronizedList(new ArrayList<Thread>());
        final CountDownLatch firstWrite = new CountDownLatch(1);
        final CountDownLatch goOn = new CountDownLatch(1);
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            writers.add(Thread.currentThread());
            firstWrite.countDown();
            try {
                goOn.await();
            } catch (InterruptedException e) {
            }
        });
        SpeechPlayer player = new SpeechPlayer(Robolectric.buildActivity(Activity.class).setup().get());
        player.play(new PlaySource(audio), null);
        firstWrite.await();
        Thread first = writers.get(0);
        // The first player thread is stopped while blocked in its first write, and goOn opens 200
        // ms later, so the second play is called while that thread is still blocked.
        player.stop();
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            goOn.countDown();
        }).start();
        assertTrue(player.play(new PlaySource(audio), null));
        for (int i = 0; i < 500 && writers.size() < 5; i++)
            Thread.sleep(10);
        Thread.sleep(100);
        // The stopped thread must have written only once and the second play all four blocks, five
        // writes in total.
        assertEquals(1, Collections.frequency(writers, first));
        assertEquals(5, writers.size());
    }
}
