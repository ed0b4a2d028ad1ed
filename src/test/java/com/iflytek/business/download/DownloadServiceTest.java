/*
 * Robolectric tests of the download service, driven the way the app drives it: DownloadController
 * turns a button press into a started-service intent, the test hands that intent to
 * DownloadService.onStart, and results are read from prefixed broadcasts, the notification with
 * tag "DownloadNotificationManager" and id 1003, and the files written. A local UpdateServer
 * serves a 300 KiB random file, with an adjustable per-chunk delay, a count of range requests and
 * stop/start for failures. Each test resets the singletons first.
 */
package com.iflytek.business.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import com.iflytek.business.download.impl.DownloadService;
import com.iflytek.speechcloud.MainService;
import com.iflytek.speechcloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import unnamed.DownloadController;
import unnamed.DownloadEnvironment;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.NotificationCenter;
import update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;
    private int port;
    private String baseUrl;
    private byte[] content;
    private File source;
    private DownloadService service;

    @Before
    public void setUp() throws Exception {
        // These four singletons keep their instance field across tests in one JVM; nulling it by
        // reflection makes each test build fresh ones against this test's application.
        for (Class<?> c : new Class[] { DownloadManager.class, DownloadEnvironment.class, DownloadController.class,
                NotificationCenter.class }) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        content = new byte[300 * 1024];
        new Random(7).nextBytes(content);
        source = File.createTempFile("speechcloud-new", ".apk");
        Files.write(source.toPath(), content);
        server = new UpdateServer("9.0", "新版本", "说明", source);
        // Port 0 lets the server choose a free port; it is kept so a test can restart the server
        // at the same address.
        port = server.start(0);
        baseUrl = "http://localhost:" + port + "/files/";
        // An intent whose action is the package name is made to bind to MainService's binder, so
        // any bind to it here gets a live service.
        Intent bind = new Intent(app.getPackageName()).setPackage(app.getPackageName());
        MainService main = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MainService.class), main.onBind(bind));
        service = Robolectric.buildService(DownloadService.class).create().get();
        // Marks external storage mounted and registers block counts for its directory, so
        // storage-state and free-space queries made during the test get these values.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    @After
    public void tearDown() throws Exception {
        service.onDestroy();
        server.stop();
    }

    /**
     * Delivers a numeric action code and a task id to the service as a start command with startId
     * 1.
     */
    private void command(int action, long id) {
        service.onStart(new Intent(app, DownloadService.class).putExtra("com.iflytek.download.action", action)
                .putExtra("id", id), 1);
    }

    /** The broadcasts of this action sent so far. */
    private java.util.List<Intent> sent(String action) {
        // Matches the full action exactly, and keeps the broadcasts in the order they were sent.
        java.util.ArrayList<Intent> found = new java.util.ArrayList<Intent>();
        try {
            for (Intent sent : shadowOf(app).getBroadcastIntents())
                if (sent.getAction().equals("com.iflytek.download." + action))
                    found.add(sent);
        } catch (java.util.ConcurrentModificationException e) {
            return sent(action); // the handler thread broadcast meanwhile; look again
        }
        return found;
    }

    /** Runs the main looper until count broadcasts with this action were sent (10 s at most). */
    private Intent waitFor(String action, int count) throws InterruptedException {
        // 1000 rounds of 10 ms make the 10 s limit; each round first runs pending main-looper work
        // so that callbacks posted there can proceed.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            java.util.List<Intent> found = sent(action);
            if (found.size() >= count)
                return found.get(0);
            Thread.sleep(10);
        }
        throw new AssertionError("no " + action);
    }

    private Intent waitFor(String action) throws InterruptedException {
        return waitFor(action, 1);
    }

    /** The next command sent to DownloadService (other started or bound services passed over). */
    private Intent nextCommand() {
        Intent intent;
        // Drains started-service intents in order, discarding those without the action extra; a
        // discarded intent is consumed and cannot be read again.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            if (intent.hasExtra("com.iflytek.download.action"))
                return intent;
        return null;
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification("DownloadNotificationManager", 1003);
    }

    /** The download notification once it is shown (or gone, for shown false), within 2 s. */
    private Notification waitNotification(boolean shown) throws InterruptedException {
        // Stops early once presence matches shown; after 200 tries it returns whatever is posted,
        // so the caller's assertion reports the timeout.
        for (int i = 0; i < 200 && (notification() != null) != shown; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return notification();
    }

    private File target(String name) {
        return new File(app.getCacheDir(), name);
    }

    /** The app's own download of url, started as its download button does; answers the task. */
    private DownloadTask startApp(String url, String runningOrError) throws Exception {
        DownloadController.getInstance(app).startDownloadApp("新版本", url);
        Intent start = nextCommand();
        // A URL without a record must make the controller send action 1.
        assertEquals(1, start.getIntExtra("com.iflytek.download.action", 0));
        service.onStart(start, 1);
        // The id comes from the first broadcast of the awaited action and is then looked up in
        // DownloadManager.
        return DownloadManager.getInstance().getTask(waitFor(runningOrError).getLongExtra("id", -1));
    }

    /** Hands the command the app sent to the service, then waits for count broadcasts of action. */
    private void runNextCommand(int action, String broadcast, int count) throws Exception {
        Intent command = nextCommand();
        // Checks which action the controller chose before running it; count lets a test wait past
        // broadcasts left by earlier steps.
        assertEquals(action, command.getIntExtra("com.iflytek.download.action", 0));
        service.onStart(command, 1);
        waitFor(broadcast, count);
    }

    @Test
    public void updateDownloadStartsOnceShowsProgressThenInstalls() throws Exception {
        // A 5 ms chunk delay keeps the download running long enough to see the ongoing
        // notification and make a second press.
        server.setChunkDelay(5);
        String url = baseUrl + source.getName();
        DownloadTask task = startApp(url, "running");
        Notification running = waitNotification(true);
        assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // A second press for the running URL must send no further command to the service.
        DownloadController.getInstance(app).startDownloadApp("新版本", url);
        assertNull(nextCommand());
        waitFor("finished");
        assertNull(waitNotification(false));
        // stopSelf may come after the finished broadcast, so this polls for up to 2 s.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++)
            Thread.sleep(10);
        assertTrue(shadowOf(service).isStoppedBySelf());
        File saved = new File(task.getFilePath());
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));

        // Once the file is complete, a press must open it with ACTION_VIEW and the APK MIME type
        // instead of downloading it.
        DownloadController.getInstance(app).startDownloadApp("新版本", url);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved.getPath(), install.getData().getPath());
    }

    @Test
    public void aThirdTaskOfATypeWaitsForAFreeSlot() throws Exception {
        server.setChunkDelay(10);
        // Three start commands for one URL with different target files; the first "waiting"
        // broadcast must be for the third file, and all three must finish with the full content.
        for (int i = 0; i < 3; i++)
            service.onStart(new Intent(app, DownloadService.class).putExtra("com.iflytek.download.action", 1)
                    .putExtra("url", baseUrl + source.getName()).putExtra("title", "新版本")
                    .putExtra("file_path", target("queued" + i + ".apk").getPath()), 1);
        Intent waiting = waitFor("waiting");
        assertEquals(target("queued2.apk").getPath(), waiting.getStringExtra("file_path"));
        waitFor("finished", 3);
        assertArrayEquals(content, Files.readAllBytes(target("queued2.apk").toPath()));
    }

    /** Starts the app's download slowly; answers its task once part of it has arrived. */
    private DownloadTask startSlowly() throws Exception {
        // 40 ms per chunk plus a 150 ms sleep leave the task part-way through when it is returned.
        server.setChunkDelay(40);
        DownloadTask task = startApp(baseUrl + source.getName(), "running");
        Thread.sleep(150);
        return task;
    }

    @Test
    public void pauseKeepsThePartAndTheNextPressResumesWithARange() throws Exception {
        DownloadTask task = startSlowly();
        File target = new File(task.getFilePath());
        // Action 2 must end in a "stopped" broadcast, stored status 4 and a partial file on disk.
        command(2, task.getId());
        waitFor("stopped");
        assertEquals(4, DownloadManager.getInstance().getTask(task.getId()).getStatus());
        assertTrue(target.length() > 0 && target.length() < content.length);
        server.setChunkDelay(0);
        // The next press must send action 4 and finish with exactly one range request, so the kept
        // bytes are reused.
        DownloadController.getInstance(app).startDownloadApp("新版本", task.getUrl());
        runNextCommand(4, "finished", 1);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        assertEquals(1, server.getRangeRequests());
    }

    @Test
    public void anIncompleteFinishedFileIsFetchedAgainFromTheStart() throws Exception {
        DownloadTask task = startApp(baseUrl + source.getName(), "finished");
        File target = new File(task.getFilePath());
        // With the finished file deleted, the next press must send action 6, give two "pendding"
        // broadcasts in all, and fetch again without any range request.
        assertTrue(target.delete());
        DownloadController.getInstance(app).startDownloadApp("新版本", task.getUrl());
        runNextCommand(6, "finished", 2);
        assertEquals(2, sent("pendding").size());
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        assertEquals(0, server.getRangeRequests());
    }

    @Test
    public void failureKeepsTheRecordAndItsNotificationRetries() throws Exception {
        // With the server stopped, the task must end in an "error" broadcast and status 5.
        server.stop();
        DownloadTask failed = startApp(baseUrl + source.getName(), "error");
        assertEquals(5, failed.getStatus());
        Intent open = null;
        // The notification may first appear without the final content intent, so this polls until
        // the saved intent has an action.
        for (int i = 0; i < 200 && (open == null || open.getAction() == null); i++) {
            Notification notice = waitNotification(true);
            open = shadowOf(notice.contentIntent).getSavedIntent();
            Thread.sleep(10);
        }
        assertEquals(DownloadInfoActivity.ACTION_DOWNLOAD_ERROR, open.getAction());
        assertEquals(failed.getId(), open.getLongArrayExtra(DownloadInfoActivity.EXTRA_ERROR_IDS)[0]);

        // The server restarts on the same port so the stored URL works again; the page's download
        // button must then send action 4.
        server.start(port);
        DownloadInfoActivity page = Robolectric.buildActivity(DownloadInfoActivity.class, open).setup().get();
        ((Button) page.findViewById(R.id.download_button)).performClick();
        runNextCommand(4, "finished", 1);
        assertArrayEquals(content, Files.readAllBytes(new File(failed.getFilePath()).toPath()));
    }

    @Test
    public void deleteRemovesRecordAndPartialFile() throws Exception {
        DownloadTask task = startSlowly();
        // Action 5 must remove both the stored record and the partly written file.
        command(5, task.getId());
        waitFor("removed");
        assertNull(DownloadManager.getInstance().getTask(task.getId()));
        assertFalse(new File(task.getFilePath()).exists());
    }
}
