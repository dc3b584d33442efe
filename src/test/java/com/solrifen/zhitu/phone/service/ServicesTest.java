/*
 * Runs the app's background services and its network receiver inside Robolectric. Each test starts
 * a service with its own Intent and then reads what it left behind: files under ApiUrls paths,
 * broadcasts recorded on the application's shadow, a notification, a started activity, or the
 * static AppFlags. Services whose work finishes after the start call are checked through waitFor
 * conditions, not right away. setUp takes a new application for each test. AppFlags and
 * UpdateApkService.apkUrl are static, so they outlive one test, and the tests that read them set
 * them first.
 */
package com.solrifen.zhitu.phone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.solrifen.zhitu.phone.AppRunner;
import com.solrifen.zhitu.phone.application.ZhituApplication;
import com.solrifen.zhitu.phone.entity.Image;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.ApiUrls;
import unnamed.AppBootstrap;
import unnamed.AppFlags;

/** The background services and the network receiver, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppRunner {
    /**
     * The running application, cast so the tests can reach its image queues, category list and
     * start methods directly.
     */
    private ZhituApplication app;

    @Before
    public void setUp() throws Exception {
        app = (ZhituApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void imgDownServiceDownloadsQueuedImagesIntoImageDir() {
        // One image the server serves and one it does not, so a single run covers both the kept
        // file and the dropped one.
        app.pendingImages.add(new Image("files/img/opt1.png", 4));
        app.pendingImages.add(new Image("files/img/missing.gif", 4));
        app.startImageDownload();

        // startImageDownload only records the service start on the shadow. The test pops that
        // Intent and runs it itself. handleIntent runs the service's work on this thread, so the
        // checks below need no waiting.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ImgDownService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(ImgDownService.class, started).create().handleIntent();

        File image = new File(ApiUrls.imageDir + "files/img/opt1.png");
        // A non-empty file at imageDir plus the same relative path shows that the relative URL is
        // reused as the local file path.
        assertTrue(image.length() > 0);
        // the server has no such file: nothing is kept under its name
        assertFalse(new File(ApiUrls.imageDir + "files/img/missing.gif").exists());
        // After the run the queue is empty, and that includes the image that failed.
        assertTrue(app.imageDownloadQueue.isEmpty());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The shadow keeps every broadcast of the test in order, so only the last one is checked
        // as the service's closing broadcast.
        assertEquals("com.solrifen.zhitu.phone.Img_Down_Ok_Action", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void zhiTuServicePostsTheOldCallAndBroadcastsTheReply() throws Exception {
        Intent intent = new Intent(app, ZhiTuService.class);
        // ServiceFlag picks which call ZhiTuService makes. The reply comes back as a broadcast,
        // with the courseId copied onto it.
        intent.putExtra("ServiceFlag", "Course_Resources_Service_Flag");
        intent.putExtra("courseId", "101");
        Robolectric.buildIntentService(ZhiTuService.class, intent).create().handleIntent();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent reply = sent.get(sent.size() - 1);
        assertEquals("com.solrifen.zhitu.phone.Course_Resources_Action", reply.getAction());
        assertEquals("101", reply.getStringExtra("courseId"));
        // backFromServer carries the server's JSON reply as a string. Here it names the path that
        // was posted and the courseId that was sent with it.
        JSONObject back = new JSONObject(reply.getStringExtra("backFromServer"));
        assertEquals("pad.selectedCourse.do", back.getString("path"));
        assertEquals("101", back.getString("courseId"));
    }

    @Test
    public void zhiTuServiceLoadsTheSubjectsIntoTheCategories() throws Exception {
        Intent intent = new Intent(app, ZhiTuService.class);
        intent.putExtra("ServiceFlag", "More_Course_category_Service_Flag");
        Robolectric.buildIntentService(ZhiTuService.class, intent).create().handleIntent();

        // The categories are filled in after handleIntent returns, so the test waits for them
        // instead of checking at once.
        waitFor(() -> !app.categories.isEmpty());
        assertNotNull(app.categories.get(0).name);
        // Each category url must be an absolute http address, not a relative path.
        assertTrue(app.categories.get(0).url.startsWith("http"));
    }

    @Test
    public void updateApkServiceDownloadsTheApkAndStartsTheInstall() throws Exception {
        // Mounted external storage is set before the service starts, so it takes its download
        // path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // apkUrl is a static field, so a URL set here stays for later tests in the same run unless
        // another test sets it again.
        UpdateApkService.apkUrl = ApiUrls.baseUrl + "files/apk/update.apk";
        // A plain Service, not an IntentService: startCommand(0, 1) passes flags 0 and start id 1
        // to onStartCommand. The download ends later, so the test waits for the install activity
        // to start.
        Robolectric.buildService(UpdateApkService.class, new Intent(app, UpdateApkService.class)).create().startCommand(0, 1);

        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The install Intent carries a file URI. Its parent must be apkSaveDir, and 20480 is the
        // full size expected for update.apk, so a short write fails the length check.
        assertEquals(new File(ApiUrls.apkSaveDir).getPath(), apk.getParent());
        assertEquals(20480, apk.length());
    }

    @Test
    public void updateApkServiceTellsOfAFailedDownload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The URL points at a file that is not an apk, and this test expects that download to be
        // reported as failed.
        UpdateApkService.apkUrl = ApiUrls.baseUrl + "files/apk/none.txt";
        Robolectric.buildService(UpdateApkService.class, new Intent(app, UpdateApkService.class)).create().startCommand(0, 1);

        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The failure shows in notification 0 under the "android.text" extra. String.valueOf turns
        // a missing text into "null" instead of throwing, so the condition stays false until the
        // message arrives.
        waitFor(() -> "下载失败，请重新尝试。".equals(String.valueOf(
                shadowOf(nm).getNotification(0).extras.getCharSequence("android.text"))));
        // A failed download must not open the installer, so no activity has been started.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void networkReceiverRegisteredAtStartSetsTheFlag() {
        // AppFlags is static and outlives one test's application: redo the start's registration for this one
        AppFlags.receiverRegistered = false;
        // With the flag cleared, init registers the receiver again, this time on this test's
        // application.
        AppBootstrap.getInstance().init(app, app);

        Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // "networkInfo" is the extra key that ConnectivityManager.EXTRA_NETWORK_INFO names. The
        // shadow describes a Wi-Fi network that is disconnected but available.
        lost.putExtra("networkInfo", ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Wi-Fi goes while mobile data (the active network) stays: still online.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtras(lost));
        // Broadcasts are delivered on the main looper, so it is idled before each check of the
        // flag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppFlags.networkConnected);
        app.sendBroadcast(lost);
        shadowOf(Looper.getMainLooper()).idle();
        // The same lost-Wi-Fi info, sent as a connectivity broadcast, still leaves the flag set
        // while the shadow reports an active network.
        assertTrue(AppFlags.networkConnected);

        // The last network goes: offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The active network is now null, so the same broadcast turns the flag off.
        app.sendBroadcast(lost);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppFlags.networkConnected);
        // The Wi-Fi radio on, with no access point in reach, is no connection.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppFlags.networkConnected);

        Intent back = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        back.putExtra("networkInfo", ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The active network is still null here, so a CONNECTED info in the broadcast alone is
        // enough to set the flag again.
        app.sendBroadcast(back);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppFlags.networkConnected);
    }
}
