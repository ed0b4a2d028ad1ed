/*
 * Drives the classes of package unnamed, SpeechUser, AudioUploader, ServiceClient, UploadView and
 * LocalEngine, under Robolectric. Calls and Heard record what the listeners are told. waitFor and
 * recognize poll in 10 ms steps and idle the main looper each time, so callbacks posted there run.
 * The tests cover sign-in and sign-out, with the error types for a missing user or password, and
 * the upload and download of user words. They also cover the upload view's drawer and status, and
 * grammar recognition, including a second start while the first is busy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.iatservice.Microphone;
import com.iflytek.ui.UploadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Records what a SpeechListener is told, and on which thread. */
    static class Calls implements SpeechListener {
        /**
         * Holds each onAudio payload as a string in the default charset; the upload test reads the
         * data's id from it.
         */
        final ArrayList<Object> seen = new ArrayList<Object>();
        /**
         * Starts true and is ANDed in onError, so a single call off the main thread leaves it
         * false for good.
         */
        boolean onMainThread = true;
        boolean finished = false;
        SpeechException error;

        public void onEvent(int eventType, Bundle bundle) {
        }

        /**
         * The only callback that sets finished; on success the tests expect it with a null
         * exception, as they assert right after waitFor.
         */
        public void onError(SpeechException e) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            error = e;
            finished = true;
        }

        public void onAudio(byte[] audio) {
            seen.add(new String(audio));
        }
    }

    private static void waitFor(Calls calls) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s, then fails through assertTrue if onError never
        // came.
        for (int i = 0; i < 500 && !calls.finished; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(calls.finished);
    }

    @Test
    public void signInAndOut() throws Exception {
        SpeechUser user = SpeechUser.getInstance();
        Calls calls = new Calls();
        assertTrue(user.login(app, "alice", "secret", "server_url=localhost", calls));
        waitFor(calls);
        assertNull(calls.error);
        assertTrue(calls.onMainThread);
        assertEquals(LoginState.Logined, user.getLoginState());
        // A second login while already signed in answers false at once; its listener is never
        // waited on.
        assertFalse(user.login(app, "alice", "secret", null, new Calls()));
        assertTrue(user.logout());
        assertEquals(LoginState.Unlogin, user.getLoginState());

        Calls noUser = new Calls();
        // An empty user name; the outcome is checked only through the listener's error type and
        // the unchanged Unlogin state.
        user.login(app, "", "secret", null, noUser);
        waitFor(noUser);
        assertEquals(23, noUser.error.getType());
        assertEquals(LoginState.Unlogin, user.getLoginState());
        Calls noPassword = new Calls();
        user.login(app, "alice", "", null, noPassword);
        waitFor(noPassword);
        assertEquals(24, noPassword.error.getType());
    }

    @Test
    public void uploadAnswersAnIdAndRefusesEmptyData() throws Exception {
        Calls calls = new Calls();
        new AudioUploader().upload(app, calls, "userwords", "name=contacts", "张三\n李四".getBytes("utf-8"));
        waitFor(calls);
        assertNull(calls.error);
        // The upload's answer arrives through onAudio; for "name=contacts" it is "contacts".
        assertEquals("contacts", calls.seen.get(0));
        // Downloading with the same name must give back exactly the uploaded UTF-8 bytes.
        assertEquals("张三\n李四", new String(new ServiceClient().download(app, new SpeechParams("name=contacts", null)), "utf-8"));

        Calls empty = new Calls();
        new AudioUploader().upload(app, empty, "userwords", "name=none", new byte[0]);
        waitFor(empty);
        assertEquals(13, empty.error.getType());
    }

    @Test
    public void uploadViewUploadsThePreparedText() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UploadView view = new UploadView(host, "userwords", "name=words");
        // Child 0 of the drawer is the text field and child 1 is the button that starts the upload
        // and hides the drawer.
        ViewGroup drawer = (ViewGroup) UploadView.getDrawerPanel(view);
        TextView typed = (TextView) drawer.getChildAt(0);
        typed.setText("打开 关闭");
        assertEquals(Color.BLACK, typed.getCurrentTextColor());
        drawer.getChildAt(1).performClick();
        assertEquals(View.GONE, drawer.getVisibility());
        TextView status = (TextView) view.getChildAt(0);
        // Status 7 shows while the upload runs; the loop then waits up to about 5 s for it to
        // change.
        assertEquals(LocaleStrings.getStatus(7), status.getText().toString());
        for (int i = 0; i < 500 && status.getText().toString().equals(LocaleStrings.getStatus(7)); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // When the upload has finished, the status shows the name given in "name=words".
        assertEquals("words", status.getText().toString());
    }

    /** Listens to a grammar recognition. */
    static class Heard implements LocalRecognizerListener {
        /**
         * Collects the text of every SpeechOptions item from every result call, in order.
         */
        final ArrayList<String> texts = new ArrayList<String>();
        SpeechException error;
        boolean ended = false;
        boolean begun = false;

        public void beginOfSpeech() {
            begun = true;
        }

        /**
         * As in Calls, error is the only end signal; a success is expected to come through it with
         * null.
         */
        public void error(SpeechException e) {
            error = e;
            ended = true;
        }

        public void result(ArrayList results, int total, int index, int totalIndex) {
            for (Object o : results)
                texts.add(((SpeechOptions) o).text);
        }

        public void endOfSpeech() {
        }
    }

    private static Heard recognize(String grammar) throws InterruptedException {
        Heard heard = new Heard();
        LocalEngine.getInstance().startRecognition(grammar, "vad_eos=300", heard);
        // Unlike waitFor, this returns after about 10 s even if error never came, so callers check
        // the outcome themselves.
        for (int i = 0; i < 1000 && !heard.ended; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return heard;
    }

    @Test
    public void grammarRecognitionMatchesOnlyItsPhrases() throws Exception {
        Microphone.speak("打开");
        Heard heard = recognize("打开|关闭");
        assertEquals("打开", heard.texts.get(0));
        assertNull(heard.error);

        Microphone mic = Microphone.speakAndHold("你好");
        Heard busyFirst = new Heard();
        LocalEngine engine = LocalEngine.getInstance();
        // This first recognition, heard by busyFirst, is left running while mic is held.
        engine.startRecognition("打开|关闭", null, busyFirst);
        Heard busy = new Heard();
        // A start while another runs is refused with false at once; its error, type 19, arrives
        // only after the main looper is idled.
        assertFalse(engine.startRecognition("打开|关闭", null, busy));
        ShadowLooper.idleMainLooper();
        assertEquals(19, busy.error.getType());
        // Waits up to about 5 s for the first recognition to report the beginning of speech before
        // stopping it.
        for (int i = 0; i < 500 && !busyFirst.begun; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Stop first, then release the microphone; the first recognition must then end with error
        // type 10 and no text.
        engine.stop();
        mic.release();
        for (int i = 0; i < 1000 && !busyFirst.ended; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(10, busyFirst.error.getType());
        assertTrue(busyFirst.texts.isEmpty());
        assertTrue(engine.destroy());
    }
}
