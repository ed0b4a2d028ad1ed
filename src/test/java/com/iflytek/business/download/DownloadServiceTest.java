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
import unnamed.DownloadManager2;
import unnamed.DownloadTask;
import unnamed.NotificationCenter;
import update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;
    private String baseUrl;
    private byte[] content;
    private File source;
    private DownloadService service;

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class[] { DownloadManager2.class, DownloadEnvironment.class, DownloadController.class,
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
        baseUrl = "http://localhost:" + server.start(0) + "/files/";
        Intent bind = new Intent(app.getPackageName()).setPackage(app.getPackageName());
        MainService main = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MainService.class), main.onBind(bind));
        service = Robolectric.buildService(DownloadService.class).create().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    @After
    public void tearDown() throws Exception {
        service.onDestroy();
        server.stop();
    }

    private Intent add(String url, File target) {
        return new Intent(app, DownloadService.class).putExtra("com.iflytek.download.action", 1)
                .putExtra("url", url).putExtra("file_path", target.getPath()).putExtra("title", "新版本")
                .putExtra("foreground", true).putExtra("delete_db", false);
    }

    private void command(int action, long id) {
        service.onStart(new Intent(app, DownloadService.class).putExtra("com.iflytek.download.action", action)
                .putExtra("id", id), 1);
    }

    /** The broadcasts of this action sent so far. */
    private java.util.List<Intent> sent(String action) {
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
        for (int i = 0; i < 200 && (notification() != null) != shown; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return notification();
    }

    private File target(String name) {
        return new File(app.getCacheDir(), name);
    }

    @Test
    public void addDownloadsTheWholeFileWithProgress() throws Exception {
        server.setChunkDelay(5);
        File target = target("whole.apk");
        service.onStart(add(baseUrl + source.getName(), target), 1);
        waitFor("running");
        Notification running = waitNotification(true);
        assertNotNull(running);
        assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent finished = waitFor("finished");
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        assertEquals(target.getPath(), finished.getStringExtra("file_path"));
        assertNull(waitNotification(false));
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++)
            Thread.sleep(10);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aThirdTaskOfATypeWaitsForAFreeSlot() throws Exception {
        server.setChunkDelay(10);
        for (int i = 0; i < 3; i++)
            service.onStart(add(baseUrl + source.getName(), target("queued" + i + ".apk")), 1);
        Intent waiting = waitFor("waiting");
        assertEquals(target("queued2.apk").getPath(), waiting.getStringExtra("file_path"));
        waitFor("finished", 3);
        assertArrayEquals(content, Files.readAllBytes(target("queued2.apk").toPath()));
    }

    /** Starts a slow download into target; answers its id once part of it has arrived. */
    private long startSlowly(File target) throws Exception {
        server.setChunkDelay(40);
        service.onStart(add(baseUrl + source.getName(), target), 1);
        long id = waitFor("running").getLongExtra("id", -1);
        Thread.sleep(150);
        return id;
    }

    @Test
    public void pauseThenResumeContinuesWithARange() throws Exception {
        File target = target("resume.apk");
        long id = startSlowly(target);
        command(2, id);
        waitFor("stopped");
        assertTrue(target.length() > 0 && target.length() < content.length);
        server.setChunkDelay(0);
        command(4, id);
        waitFor("finished");
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        assertEquals(1, server.getRangeRequests());
    }

    @Test
    public void restartFetchesAFinishedFileAgainFromTheStart() throws Exception {
        File target = target("again.apk");
        service.onStart(add(baseUrl + source.getName(), target), 1);
        long id = waitFor("finished").getLongExtra("id", -1);
        command(6, id);
        waitFor("finished", 2);
        assertEquals(2, sent("pendding").size());
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        assertEquals(0, server.getRangeRequests());
    }

    @Test
    public void missingFileEndsInErrorAndFailureNotification() throws Exception {
        service.onStart(add(baseUrl + "missing.apk", target("missing.apk")).putExtra("visibility", true), 1);
        Intent error = waitFor("error");
        assertTrue(error.getIntExtra("error_code", 0) != 0);
        Intent open = null;
        for (int i = 0; i < 200 && (open == null || open.getAction() == null); i++) {
            Notification failed = waitNotification(true);
            open = shadowOf(failed.contentIntent).getSavedIntent();
            Thread.sleep(10);
        }
        assertEquals(DownloadInfoActivity.ACTION_DOWNLOAD_ERROR, open.getAction());
        long[] ids = open.getLongArrayExtra(DownloadInfoActivity.EXTRA_ERROR_IDS);
        assertEquals(error.getLongExtra("id", -2), ids[0]);

        DownloadInfoActivity page = Robolectric.buildActivity(DownloadInfoActivity.class, open).setup().get();
        ((Button) page.findViewById(R.id.download_button)).performClick();
        Intent retry = nextCommand();
        assertEquals(4, retry.getIntExtra("com.iflytek.download.action", 0));
        assertEquals(ids[0], retry.getLongExtra("id", -1));
    }

    @Test
    public void deleteRemovesRecordAndPartialFile() throws Exception {
        File target = target("delete.apk");
        long id = startSlowly(target);
        command(5, id);
        waitFor("removed");
        assertNull(DownloadManager2.getInstance().getTask(id));
        assertFalse(target.exists());
    }

    @Test
    public void updateDownloadStartsOnceThenInstalls() throws Exception {
        server.setChunkDelay(5);
        String url = baseUrl + source.getName();
        DownloadController controller = DownloadController.getInstance(app);
        controller.startDownloadApp("新版本", url);
        Intent start = nextCommand();
        assertEquals(1, start.getIntExtra("com.iflytek.download.action", 0));
        service.onStart(start, 1);
        waitFor("running");
        controller.startDownloadApp("新版本", url);
        assertNull(nextCommand());
        waitFor("finished");
        File saved = new File(DownloadManager2.getInstance().getTaskByUrl(url).getFilePath());
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));

        controller.startDownloadApp("新版本", url);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved.getPath(), install.getData().getPath());
    }
}
