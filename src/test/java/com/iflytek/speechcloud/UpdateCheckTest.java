/*
 * Tests the update check of the SpeechVersion screen against a local UpdateServer. Each test
 * stores a server address under update_server_url and builds the screen. It then clicks the third
 * list row to start a check and polls until the check's thread either shows a dialog or starts an
 * activity. A newer server version must open DownloadInfoActivity with the title, content and file
 * URL as extras; the same version must show the no-update dialog; a refused connection must show
 * the network error and leave last_version_check_time unset. Dismissing the progress dialog must
 * cancel the check, and the @After method stops the server and ends any looper other than the main
 * one that shown dialogs run on.
 */
package com.iflytek.speechcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.business.download.DownloadInfoActivity;
import com.iflytek.speechcloud.activity.SpeechVersion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private UpdateServer server;
    /**
     * Opened by name with mode 0 (private); the tests write update_server_url into it and read
     * last_version_check_time back, so the screen under test must use this same file.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.iflytek.speechcloud", 0);

    @After
    public void stopServer() throws Exception {
        // Null when a test has already stopped its own server, as
        // unreachableServerSaysNetworkError does.
        if (server != null)
            server.stop();
        // the answer dialogs run on the check's own looper: end it with the test
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Once a dialog is attached, its decor view's handler is bound to the looper that
            // showed it; dialogs shown from the main looper are left alone.
            android.os.Handler handler = dialog.getWindow().getDecorView().getHandler();
            if (handler != null && handler.getLooper() != android.os.Looper.getMainLooper())
                handler.getLooper().quitSafely();
        }
    }

    private void startServer(String version) throws Exception {
        // A 1024-byte file of zeros is enough, because the tests only check that the offered URL
        // names it, never its contents.
        File apk = File.createTempFile("speechcloud", ".apk");
        Files.write(apk.toPath(), new byte[1024]);
        server = new UpdateServer(version, "新版本 " + version, "修复问题\n提升识别率", apk);
        // Port 0 lets the system pick a free port, and the chosen one goes into the stored URL.
        int port = server.start(0);
        // commit writes synchronously, so the URL is in place before checkNow builds the screen.
        prefs.edit().putString("update_server_url", "http://localhost:" + port).commit();
    }

    private SpeechVersion checkNow() {
        SpeechVersion screen = Robolectric.buildActivity(SpeechVersion.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview_version);
        // Clicking position 2 (the third row) starts the check; the progress dialog showing right
        // after confirms that row was hit.
        list.performItemClick(null, 2, 2);
        assertTrue(screen.progressDialog.isShowing());
        return screen;
    }

    /** Waits for the check's own thread to show a dialog or start an activity. */
    private Object waitForAnswer(SpeechVersion screen) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s; each round idles the main looper so work posted
        // by the check's thread runs.
        for (int i = 0; i < 1000; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            // A started activity wins over dialogs; peek leaves the intent queued for later
            // assertions.
            Intent started = shadowOf(screen).peekNextStartedActivity();
            if (started != null)
                return started;
            // Any shown dialog other than the progress dialog counts as the answer, so a test must
            // not show another dialog first.
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog != screen.progressDialog)
                    return dialog;
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void newerVersionOpensTheUpdatePage() throws Exception {
        // 9.0.0 must be newer than the installed versionName for the server to answer
        // status=update.
        startServer("9.0.0");
        SpeechVersion screen = checkNow();
        Intent intent = (Intent) waitForAnswer(screen);
        assertEquals(DownloadInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("新版本 9.0.0", intent.getStringExtra("update_title"));
        assertEquals("修复问题\n提升识别率", intent.getStringExtra("update_content"));
        // The URL ends in /files/ plus the temp file's name, which createTempFile gave the .apk
        // suffix.
        assertTrue(intent.getStringExtra("update_url").endsWith(".apk"));
        assertTrue(prefs.getLong("last_version_check_time", 0) > 0);
        // The dismissal of the progress dialog is posted to the main looper, so it is idled once
        // more before the check.
        ShadowLooper.idleMainLooper();
        assertFalse(screen.progressDialog.isShowing());

        // Building the page from the same intent checks that it displays the title extra.
        DownloadInfoActivity page = Robolectric.buildActivity(DownloadInfoActivity.class, intent).setup().get();
        assertEquals("新版本 9.0.0", ((TextView) page.findViewById(R.id.update_title)).getText().toString());
    }

    @Test
    public void sameVersionSaysNoUpdate() throws Exception {
        // Sending the installed versionName makes compareVersions give 0, so the server answers
        // status=none.
        String current = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.iflytek.speechcloud", 0).versionName;
        startServer(current);
        SpeechVersion screen = checkNow();
        AlertDialog dialog = (AlertDialog) waitForAnswer(screen);
        assertEquals(screen.getString(R.string.no_update_dialog_content), shadowOf(dialog).getMessage().toString());
        assertTrue(prefs.getLong("last_version_check_time", 0) > 0);
    }

    @Test
    public void dismissingTheProgressCancelsTheCheck() throws Exception {
        // Accepts connections on localhost but never replies, so the check keeps waiting; backlog
        // 5.
        java.net.ServerSocket silent = new java.net.ServerSocket(0, 5, java.net.InetAddress.getByName("localhost"));
        prefs.edit().putString("update_server_url", "http://localhost:" + silent.getLocalPort()).commit();
        SpeechVersion screen = checkNow();
        // accept returns only once the check has connected, so the request is in flight before the
        // dismissal.
        java.net.Socket asked = silent.accept();
        screen.progressDialog.dismiss();
        ShadowLooper.idleMainLooper();
        asked.close(); // an unanswered check would now report a network error
        silent.close();
        // Gives any late answer 500 ms to be posted, then idles the main looper to show it.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // The single shown dialog is the progress dialog itself: no error or update dialog
        // followed the cancel.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void unreachableServerSaysNetworkError() throws Exception {
        startServer("9.0.0");
        // Stopping frees the port, so the check's connection is refused; server is cleared so
        // stopServer does not close it again.
        server.stop();
        server = null;
        SpeechVersion screen = checkNow();
        AlertDialog dialog = (AlertDialog) waitForAnswer(screen);
        assertEquals(screen.getString(R.string.net_err_dialog_content), shadowOf(dialog).getMessage().toString());
        // A failed check leaves the last check time at its default of 0.
        assertEquals(0, prefs.getLong("last_version_check_time", 0));
    }
}
