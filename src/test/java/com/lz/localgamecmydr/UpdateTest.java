/*
 * Each test sets the version and force flag the server offers, starts the app agreed and waits for
 * the start-up version checks. It then taps the dialog by its texts. The download service is
 * started by hand, notification actions are delivered straight to NotificationReceiver, and
 * notification texts are read by inflating their RemoteViews. Before each test the download
 * service is unbound and FileProvider's static cache is cleared; after each test the server goes
 * back to offering no version.
 */
package com.lz.localgamecmydr;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.lz.localgamecmydr.activity.BaseActivity;
import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.lzadutis.receiver.NotificationReceiver;
import com.lz.lzadutis.utils.LzAdDownListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update the server offers: the dialog (optional versions remembered when skipped, forced ones
 * not skippable), the download with its notification and the notification's actions, the install.
 */
public class UpdateTest extends AppTestBase {
    /**
     * The one permission the update download needs; tests either grant it or report it denied.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Each test's app starts without the download service running, and FileProvider forgets the
     * previous test's folders, which it keeps for the life of the process.
     */
    @Before
    public void freshProcessState() throws Exception {
        FileDownloader.getImpl().unBindService();
        // sCache is a private static field read by reflection, so if the support library renames
        // it, every test fails here in setup with NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void offerNoVersion() {
        // Resets the server so the next test's start sees no update; "1" marks an optional update,
        // which can be skipped, and "2" a forced one.
        server.newVersionName = null;
        server.forceUpdate = "1";
    }

    /** Starts the app with that version offered and waits for both start-up version checks. */
    private static IndexActivity startWithUpdate(String version, String forceUpdate) {
        server.newVersionName = version;
        server.forceUpdate = forceUpdate;
        IndexActivity activity = startAgreed().get();
        // Both start-up checks must have reached the server and the update dialog must be up;
        // settle then lets pending main-thread work finish before callers count dialogs.
        waitFor("the version checks", () -> sent("/VersionCheck.ashx", null) >= 2 && updateDialog() != null);
        settle(300);
        return activity;
    }

    /** The update dialog that is showing, or null. */
    private static Dialog updateDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog only counts if it is showing and its view tree holds the 立即更新 button text, so
        // any other dialog gives null.
        return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), "立即更新") != null ? d : null;
    }

    private static int showingDialogs() {
        // getShownDialogs keeps dialogs that were later dismissed, so only those still showing are
        // counted; after the skip, 0 means neither the old dialog nor a new one is up.
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d.isShowing() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aSkippedOptionalVersionIsNotOfferedAgain_aForcedOneCannotBeSkipped() {
        IndexActivity activity = startWithUpdate("9.0.1", "1");
        assertEquals(1, showingDialogs());
        tapInDialog("跳过此版本");
        // Skipping stores the skipped version name, and a later check offering that same optional
        // version shows nothing.
        assertEquals("9.0.1", prefs().getNewVerison());
        int checks = sent("/VersionCheck.ashx", null);
        activity.versionCheck();
        waitFor("another version check", () -> sent("/VersionCheck.ashx", null) > checks);
        settle(300);
        assertEquals(0, showingDialogs());

        // Same 9.0.1 version, now forced: the stored skip must not hide it, and the dialog has no
        // skip button.
        server.forceUpdate = "2";
        activity.versionCheck();
        waitFor("the forced update dialog", () -> updateDialog() != null);
        Dialog forced = updateDialog();
        assertNull(findText(forced.getWindow().getDecorView(), "跳过此版本"));
        // Back does not dismiss a forced update dialog.
        forced.onBackPressed();
        assertTrue(forced.isShowing());
    }

    @Test
    public void updateAsksForStorage_downloadsWithItsNotification_andInstallsOnceUnknownAppsAreAllowed() throws Exception {
        IndexActivity activity = startWithUpdate("9.1.0", "2");
        Application app = RuntimeEnvironment.getApplication();
        tapInDialog("立即更新");
        // Without the storage permission, the first tap only requests it, using REQUEST_SDCARD as
        // the request code.
        assertEquals(BaseActivity.REQUEST_SDCARD, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(STORAGE);
        Dialog dialog = updateDialog();
        // With the permission granted, the same tap starts the download; the dialog stays open and
        // switches to 正在下载.
        tapInDialog("立即更新");
        assertTrue(dialog.isShowing());
        assertTrue(findText(dialog.getWindow().getDecorView(), "正在下载") != null);
        // The download only proceeds once the service that FileDownloader asked for has been
        // started.
        runDownloadService(app);
        waitFor("the download to finish", () -> notificationText(app).contains("下载完成，点击安装"));

        // Once the download finishes, the app first asks for the unknown-apps permission for a
        // result; answering RESULT_OK is what makes it start the install intent.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(BaseActivity.REQUEST_INSTALL, settings.requestCode);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is shared through the app's own FileProvider authority; the URI's last segment
        // names the file in the external files dir, and that file must hold the body the download
        // wrote.
        assertEquals(activity.getPackageName() + ".fileprovider", install.getData().getAuthority());
        File apk = new File(activity.getExternalFilesDir(null), install.getData().getLastPathSegment());
        assertEquals("placeholder apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void storageDeniedExplainsOnce_thenOffersTheAppSettings() {
        IndexActivity activity = startWithUpdate("9.1.1", "2");
        PackageManager pm = activity.getPackageManager();
        // While a rationale is due, a denial only shows a toast; once it is not due (denied for
        // good), an alert leads to the app's settings page.
        shadowOf(pm).setShouldShowRequestPermissionRationale(STORAGE, true);
        activity.onRequestPermissionsResult(BaseActivity.REQUEST_SDCARD, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请先允许权限再下载！", ShadowToast.getTextOfLatestToast());

        shadowOf(pm).setShouldShowRequestPermissionRationale(STORAGE, false);
        activity.onRequestPermissionsResult(BaseActivity.REQUEST_SDCARD, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请在设置界面打开储存权限！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tapInDialog("去设置界面");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this package's details page through a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void theNotificationPauses_aSwipeDropsTheProgress_resumeFinishesAndInstalls() throws Exception {
        startWithUpdate("9.2.0", "1");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(STORAGE);
        // A slow network: the stand-in answers one request at a time, and is kept busy with one
        // whose body has not arrived yet.
        Socket slow = new Socket("127.0.0.1", Integer.parseInt(server.baseUrl().replaceAll(".*:", "")));
        OutputStream out = slow.getOutputStream();
        // A Content-Length of 1 with no body byte sent keeps the server waiting on this request;
        // the byte is written in finally, so the server is freed even when a wait fails.
        out.write("POST /slow HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 1\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int id;
        try {
            // Gives the server time to take up the slow request, so the app's download queues
            // behind it.
            Thread.sleep(300);
            tapInDialog("立即更新");
            // The update's notification is the only active one; its id is also the download's id
            // in FileDownloader, which the status checks after finally rely on.
            id = nm.getActiveNotifications()[0].getId();
            // Another download's notification, as the ad SDK starts one, keeps its own actions.
            new LzAdDownListener(app, "other", id + 1, id + 1, "0", null);
            // Cancelling the other notification leaves the update's as the only one that
            // notificationText reads.
            nm.cancel(id + 1);
            runDownloadService(app);
            // A pause before the service has taken the task up is lost.
            waitFor("the download under way", () -> FileDownloader.getImpl().getStatusIgnoreCompleted(
                    notificationIntent(app, id, "delete").getIntExtra("id", 0)) == FileDownloadStatus.started);
            // The pause lands while the slow request still blocks the server, so the download
            // cannot finish first.
            tapNotification(app, id, "pause");
            waitFor("the paused notification", () -> notificationText(app).contains("继续"));
        } finally {
            out.write('a');
            slow.close();
        }
        // Lets the freed server and FileDownloader's messages run before the status is read.
        settle(500);
        // Swiping the paused notification away drops the download's saved progress.
        assertEquals(FileDownloadStatus.paused, FileDownloader.getImpl().getStatusIgnoreCompleted(id));
        tapNotification(app, id, "delete");
        assertEquals(FileDownloadStatus.INVALID_STATUS, FileDownloader.getImpl().getStatusIgnoreCompleted(id));

        // Resuming after the progress was dropped must still carry the download through to the
        // finished text.
        tapNotification(app, id, "resume");
        waitFor("the download to finish", () -> notificationText(app).contains("下载完成，点击安装"));
        tapNotification(app, id, "install");
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        // Installing from the notification leaves no notification text behind.
        assertEquals("", notificationText(app));
    }

    /** Plays the system: starts the download service FileDownloader asked for. */
    private static void runDownloadService(Application app) {
        // getNextStartedService pops the intent FileDownloader used to start its service; create
        // and then startCommand run that service as the system would.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** The intent of the broadcast with that action on the notification with that id. */
    private static Intent notificationIntent(Context context, int requestCode, String action) {
        // FLAG_NO_CREATE only looks up a PendingIntent the app already made with this request
        // code, receiver and action, so the saved intent carries the app's extras, such as the
        // download id under "id".
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode,
                new Intent(context, NotificationReceiver.class).setAction(action), PendingIntent.FLAG_NO_CREATE);
        return shadowOf(pending).getSavedIntent();
    }

    /** Plays the system: delivers the notification's broadcast with that request code and action. */
    private static void tapNotification(Context context, int requestCode, String action) {
        // The receiver is called directly with the saved intent, then the main looper is run so
        // whatever it posted takes effect before the test checks.
        new NotificationReceiver().onReceive(context, notificationIntent(context, requestCode, action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the download notification shows; FileDownloader's messages reach the main thread a few ms late. */
    private static String notificationText(Context context) {
        // Runs 50 ms of main-looper time first, so late FileDownloader updates have reached the
        // notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StringBuilder sb = new StringBuilder();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Each notification's RemoteViews is inflated into a throwaway parent to read the
            // texts it would show.
            collect(n.contentView.apply(context, new FrameLayout(context)), sb);
        }
        return sb.toString();
    }

    /**
     * Depth first over visible views only, appending each TextView's text and a '|'; a hidden
     * group's children are skipped with it. Texts "A" then "B" give "A|B|", and no notifications
     * give "".
     */
    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
