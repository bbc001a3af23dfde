/*
 * Exercises the device-facing SoulSdk calls under Robolectric: exception upload to a local HTTP
 * server, sharing, web pages, mail, notifications scheduled through WorkManager, clipboard,
 * vibration and the version string. Uploads are sent to the soul.exception.url system property,
 * which server() sets and tearDown clears. Started activities and the first notification are read
 * back from the shadows.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import androidx.work.*;
import androidx.work.testing.*;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.util.*;
import android.view.ViewGroup;
import android.webkit.WebView;
import org.cocos2dx.javascript.Soul.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    AppActivity a;
    List<String> posts = new ArrayList<>();

    @Before public void setUp() {
        a = Robolectric.buildActivity(AppActivity.class).setup().get();
        // A SynchronousExecutor makes WorkManager run enqueued work on the calling thread, so
        // states can be checked right after each call.
        WorkManagerTestInitHelper.initializeTestWorkManager(a, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /**
     * Clears the upload URL so a later test does not post to a server that has already stopped.
     */
    @After public void tearDown() { System.clearProperty("soul.exception.url"); }

    HttpServer server() throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            posts.add(new String(x.getRequestBody().readAllBytes(), "UTF-8"));
            // Content length 2 matches the two bytes of "ok", which the SDK logs as err_result.
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("ok".getBytes());
            x.close();
        });
        s.start();
        System.setProperty("soul.exception.url", "http://127.0.0.1:" + s.getAddress().getPort() + "/e");
        return s;
    }

    Intent started() { return shadowOf(a).getNextStartedActivity(); }

    /**
     * Reads the notification with id 0, or null when none has been posted.
     */
    Notification shown() { return shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0); }

    @Test public void postException() throws Exception {
        HttpServer s = server();
        org.cocos2dx.lib.Cocos2dxLocalStorage.setItem("lv", "3");
        SoulSdk.postException("evt", "boom1", "at x");
        // The server stops before posts is read, so the upload must have finished inside
        // postException.
        s.stop(0);
        Map<String, String> f = new HashMap<>();
        // Splits the form body into fields and URL-decodes each value. The local storage item lv
        // shows up in user_data.
        for (String p : posts.get(0).split("&")) f.put(p.split("=")[0], URLDecoder.decode(p.split("=")[1], "UTF-8"));
        assertEquals("com.mmoon.mrxczjd.meta", f.get("client_id"));
        assertEquals("1.0.0", f.get("version"));
        assertEquals("Android", f.get("type"));
        assertEquals("{\"message\":\"boom1\",\"stack\":\"at x\"}", f.get("exception"));
        assertEquals("{\"lv\":\"3\"}", f.get("user_data"));
        assertTrue(ShadowLog.getLogsForTag("SoulSdk").stream().anyMatch(l -> l.msg.equals("err_result: ok")));
    }

    @Test public void repeatedMessageNotPostedAgain() throws Exception {
        HttpServer s = server();
        SoulSdk.postException("evt", "boom2", "");
        // The same message sent twice must produce a single post.
        SoulSdk.postException("evt", "boom2", "");
        s.stop(0);
        assertEquals(1, posts.size());
    }

    @Test public void uploadErrorSwallowed() throws Exception {
        // The port now refuses connections, and the test passes only if postException lets no
        // exception out.
        server().stop(0);
        SoulSdk.postException("evt", "boom3", "");
    }

    @Test public void shareImage() throws Exception {
        File f = new File(a.getFilesDir(), "shot.png");
        // An empty file is enough, since only the shared URI is checked.
        new FileOutputStream(f).close();
        SoulSdk.ShareImage(f.getPath());
        // The started intent is a chooser wrapping the ACTION_SEND intent.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The file provider maps the app's files directory under the files path of the package's
        // authority.
        assertEquals("content://com.mmoon.mrxczjd.meta.fileprovider/files/shot.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test(expected = FileNotFoundException.class) public void shareMissingImage() throws Exception {
        // A missing file makes ShareImage throw FileNotFoundException.
        SoulSdk.ShareImage(new File(a.getFilesDir(), "none.png").getPath());
    }

    @Test public void shareText() {
        SoulSdk.ShareText("hi");
        Intent i = started();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        assertEquals("hi", ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test public void reviewFailureLogged() {
        SoulSdk.userJudge();
        // The review request fails here. Idling the main looper lets its callbacks run, and the
        // error is expected in the log twice.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowLog.getLogsForTag("SoulSdk").stream().filter(l -> l.msg.startsWith("-1: Review Error")).count());
    }

    @Test public void webPagesAndEmail() {
        SoulSdk.toWebGame("https://g.example/");
        Intent w = started();
        // toWebGame opens SoulWebView, whose WebView must have loaded the given URL.
        assertEquals("https://g.example/", shadowOf((WebView) ((ViewGroup) Robolectric.buildActivity(SoulWebView.class, w).setup().get().findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
        SoulSdk.showPrivacy("https://p.example/");
        Intent p = started();
        // showPrivacy opens PrivacyActivity with the URL as the intent's data.
        assertEquals(PrivacyActivity.class.getName(), p.getComponent().getClassName());
        assertEquals("https://p.example/", p.getDataString());
        SoulSdk.showEmail("a@b.example");
        // showEmail wraps a mailto intent in a chooser.
        assertEquals("mailto:a@b.example", ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test public void sendNotification() {
        SoulSdk.sendNotification("msg", "title");
        assertEquals("title", shown().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("msg", shown().extras.getString(Notification.EXTRA_TEXT));
    }

    WorkInfo work(String tag) throws Exception { return WorkManager.getInstance(a).getWorkInfosByTag(tag).get().get(0); }

    @Test public void notificationAfterDelay() throws Exception {
        // With a delay of 60 and the tag w1, nothing shows until the test driver marks the delay
        // met. The work then succeeds at once and posts its notification.
        SoulSdk.addNotification("later", "t", 60, "w1");
        assertNull(shown());
        WorkManagerTestInitHelper.getTestDriver(a).setInitialDelayMet(work("w1").getId());
        assertEquals(WorkInfo.State.SUCCEEDED, work("w1").getState());
        assertEquals("later", shown().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test public void workCancelledByTag() throws Exception {
        SoulSdk.addNotification("x", "t", 60, "w2");
        // cancelWork cancels by the tag given to addNotification.
        SoulSdk.cancelWork("w2");
        assertEquals(WorkInfo.State.CANCELLED, work("w2").getState());
    }

    @Test public void workerPostsNotification() {
        // SoulWork reads body and title from its input data.
        Data in = new Data.Builder().putString("body", "b").putString("title", "t").build();
        assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder.from(a, SoulWork.class).setInputData(in).build().doWork());
        assertEquals("t", shown().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test public void clipboardVibrateVersion() {
        SoulSdk.copyTextToClipboard("code");
        assertEquals("code", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        SoulSdk.vibrate();
        // vibrate runs for 300 ms.
        assertEquals(300, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("1.0.0", SoulSdk.getVersion());
    }
}
