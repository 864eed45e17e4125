/*
 * Exercises MainActivity, its FTP server and WftShareForegroundService under Robolectric, checking
 * the screen, the dialogs, the permission flow, the notification, the menu intents and real FTP
 * transfers against port 2020 on the loopback address. Robolectric does not run requested service
 * starts, so tests pull them from the application's started-service queue and feed them to a
 * ServiceController through deliver. A controller is reused when a test needs the same service
 * instance twice. The server and the sharing flag are static on MainActivity and outlive any
 * activity, so stopServer resets them after each test.
 */
package jalmetor.sharefiles.wifitransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.wifi.transfer.TransferFtplet;
import com.facebook.ads.NativeAdLayout;
import jalmetor.sharefiles.wifitransfer.utils.WftShareForegroundService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.ConnectionConfig;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.impl.FtpServerContext;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WifiTransferTest {
    /**
     * Its shadow holds the queues of started services and activities and the granted permissions
     * that the tests read and change.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        // Stops only a server that is still running, then clears both statics so the next test
        // does not meet a server still listening on port 2020 or a stale sharing flag.
        if (MainActivity.ftpServer != null && !MainActivity.ftpServer.isStopped()) {
            MainActivity.ftpServer.stop();
        }
        MainActivity.ftpServer = null;
        MainActivity.serverRunning = false;
    }

    private MainActivity launch() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static AlertDialog latestDialog() {
        // Dialogs are shown through posted work, so the looper is idled before the latest one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click lets work the button posts, such as the dismiss and any request
        // it makes, run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int drawableOf(View view) {
        // Gives the drawable resource the background was inflated from, so the on and off images
        // can be compared by id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Taps the power button with the permission granted and delivers the service start. */
    private ServiceController<WftShareForegroundService> startSharing(MainActivity activity) {
        // With the permission already held the tap starts sharing at once, skipping the storage
        // dialog that the other tests answer by hand.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_turn_on).performClick();
        // Null makes deliver build a new service, so each test that calls this gets a fresh
        // service instance.
        return deliver(null);
    }

    /** Delivers the next service start the app asked for, to the given service or a new one. */
    private ServiceController<WftShareForegroundService> deliver(ServiceController<WftShareForegroundService> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        // Fails the test when the app queued no start since the last one taken; each call consumes
        // exactly one queued start.
        assertNotNull(intent);
        if (service == null) {
            service = Robolectric.buildService(WftShareForegroundService.class, intent).create();
        }
        // Returns the controller so callers can pass it back in and reach the same service for
        // later starts.
        return service.withIntent(intent).startCommand(0, 1);
    }

    @Test
    public void openAppShowsToolbarPowerButtonAndCreatesServer() {
        MainActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        assertEquals(activity.getString(R.string.caps_app_name), activity.getSupportActionBar().getTitle().toString());
        assertEquals(activity.getString(R.string.caps_app_name), toolbar.getTitle().toString());
        assertEquals(R.drawable.on, drawableOf(activity.findViewById(R.id.btn_turn_on)));
        assertEquals(View.GONE, activity.findViewById(R.id.rel_ip).getVisibility());

        // The server is created at launch but not started.
        assertTrue(MainActivity.ftpServer.isStopped());
        ConnectionConfig config = ((DefaultFtpServer) MainActivity.ftpServer).getServerContext().getConnectionConfig();
        // Anonymous login with at most one login and one thread, so only one client at a time is
        // served.
        assertTrue(config.isAnonymousLoginEnabled());
        assertEquals(1, config.getMaxLogins());
        assertEquals(1, config.getMaxThreads());
    }

    @Test
    public void bannerAdInflatesIntoContainerAndReloadsAfterFifteenMinutes() {
        MainActivity activity = launch();
        NativeAdLayout container = activity.findViewById(R.id.native_banner_ad_container);
        assertEquals(1, container.getChildCount());
        LinearLayout banner = (LinearLayout) container.getChildAt(0);
        // The stub ad carries no texts, so the title stays empty and the call to action is hidden.
        assertEquals("", ((TextView) banner.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals(View.INVISIBLE, banner.findViewById(R.id.native_ad_call_to_action).getVisibility());
        assertEquals(1, ((ViewGroup) banner.findViewById(R.id.ad_choices_container)).getChildCount());

        // Advancing main-looper time by 15 minutes runs the scheduled reload; comparing the last
        // child checks that a new banner was inflated, without assuming the old one was removed.
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
        assertNotSame(banner, container.getChildAt(container.getChildCount() - 1));
    }

    @Test
    public void storageDialogCancelDoesNothingAndGrantStartsSharing() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_turn_on).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.storage),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Cancel must neither request the permission nor queue a service start.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(app).peekNextStartedService());

        activity.findViewById(R.id.btn_turn_on).performClick();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 1 is the code this test expects the activity to use; AppHost reads the code
        // from the recorded request instead.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(MainActivity.serverRunning);
        // A true serverConstant extra asks the service to start sharing;
        // serviceStartResumesSuspendedServer shows false suspending it.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("serverConstant", false));
    }

    @Test
    public void startSharingServesExternalStorageOverFtp() throws IOException {
        File shared = new File(Environment.getExternalStorageDirectory(), "shared.txt");
        // Written before launch, in the external storage root, so the listing and the download
        // below can find it on the served side.
        Files.write(shared.toPath(), "shared".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = launch();
        ServiceController<WftShareForegroundService> service = startSharing(activity);

        String address = ((TextView) activity.findViewById(R.id.tv_ip)).getText().toString();
        assertTrue(address, address.matches("ftp://[0-9.]*:2020"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_ip).getVisibility());
        assertEquals(R.drawable.off, drawableOf(activity.findViewById(R.id.btn_turn_on)));
        assertNotNull(activity.findViewById(R.id.img_transfer).getAnimation());
        FtpServerContext context = ((DefaultFtpServer) MainActivity.ftpServer).getServerContext();
        // The ftplet is registered under its class name.
        assertTrue(context.getFtpletContainer().getFtplet(TransferFtplet.class.getName()) instanceof TransferFtplet);

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.wft_app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.wft_active), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.fr_app_icon, notification.getSmallIcon().getResId());
        // The notification's first action is the stop action that
        // notificationStopSuspendsServerAndRemovesNotification feeds back to the service.
        assertEquals(app.getString(R.string.stop), notification.actions[0].title.toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        FTPClient ftp = login();
        // Binary type so the bytes come back unchanged, with no line-ending conversion.
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        assertTrue(ftp.storeFile("upload.txt", new ByteArrayInputStream("upload".getBytes(StandardCharsets.UTF_8))));
        List<String> names = Arrays.asList(ftp.listNames());
        assertTrue(names.toString(), names.contains("shared.txt") && names.contains("upload.txt"));
        ByteArrayOutputStream download = new ByteArrayOutputStream();
        assertTrue(ftp.retrieveFile("shared.txt", download));
        ftp.logout();
        ftp.disconnect();
        assertEquals("shared", download.toString(StandardCharsets.UTF_8.name()));
        // The upload landing in the external storage root shows that this directory is the
        // server's root.
        assertEquals("upload", new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "upload.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void tapWhileSharingSuspendsAndNextTapResumesSameServer() throws IOException {
        // Built through a controller, rather than setupActivity, so the activity can be recreated
        // while sharing.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ServiceController<WftShareForegroundService> service = startSharing(controller.get());
        // Kept to check by identity that the resume below reuses this server and does not create a
        // new one.
        Object server = MainActivity.ftpServer;
        // A rotation while sharing keeps the running server
        MainActivity activity = controller.recreate().get();

        // The tap reaches the recreated activity and suspends the server rather than stopping it:
        // the address row is hidden, the button shows the on image and the animation is cleared.
        activity.findViewById(R.id.btn_turn_on).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rel_ip).getVisibility());
        assertEquals(R.drawable.on, drawableOf(activity.findViewById(R.id.btn_turn_on)));
        assertNull(activity.findViewById(R.id.img_transfer).getAnimation());
        assertTrue(MainActivity.ftpServer.isSuspended());
        // The suspend queued a start; delivering it to the same service must drop the foreground
        // state and its notification.
        deliver(service);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertNull(shadowOf(service.get()).getLastForegroundNotification());

        activity.findViewById(R.id.btn_turn_on).performClick();
        deliver(service);
        assertSame(server, MainActivity.ftpServer);
        assertFalse(MainActivity.ftpServer.isSuspended());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // A successful connection shows that the resumed server accepts clients again.
        login().disconnect();
    }

    @Test
    public void refusedOrEmptyAnswerShowsSettingsDialogThatOpensSettingsOrReportsRefusal() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_turn_on).performClick();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // A denied answer brings up the settings dialog instead of starting sharing.
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.app_storage),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package, as package:<name>.
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());

        List<Boolean> results = new ArrayList<>();
        // Replaces the activity's callback so that every reported result is recorded in order.
        activity.permissionCallback = results::add;
        // An empty result array, as Android gives when the request is interrupted, is handled like
        // a refusal.
        activity.onRequestPermissionsResult(1, permissions, new int[0]);
        assertTrue(latestDialog().isShowing());
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Exactly one false: the refusal is reported once, and nothing starts.
        assertEquals(Arrays.asList(false), results);
        assertFalse(MainActivity.serverRunning);
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void menuRatesMoreAppsAndShares() {
        MainActivity activity = launch();
        // Idle so any posted options-menu creation has run before the toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu();

        menu.performIdentifierAction(R.id.rate, 0);
        // Each menu action starts one activity, consumed in order, so every check reads the intent
        // its own action started.
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(app.getString(R.string.rate_app_text)), rate.getData());

        menu.performIdentifierAction(R.id.more_apps, 0);
        assertEquals(Uri.parse(app.getString(R.string.more_apps)), shadowOf(app).getNextStartedActivity().getData());

        menu.performIdentifierAction(R.id.share, 0);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app.getString(R.string.share_app_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notificationStopSuspendsServerAndRemovesNotification() {
        ServiceController<WftShareForegroundService> service = startSharing(launch());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();

        // Feeds the stop action's saved intent back to the same service, as the system would on a
        // tap; a new start id follows the first delivery's 1.
        service.withIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertFalse(MainActivity.serverRunning);
        // Stop suspends rather than stops the server, so sharing can later be resumed.
        assertTrue(MainActivity.ftpServer.isSuspended());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
    }

    @Test
    public void serviceIntentWithoutExtraChangesNothing() {
        ServiceController<WftShareForegroundService> service = startSharing(launch());
        // A start without the serverConstant extra must leave the server, the sharing flag and the
        // foreground state as they were.
        service.withIntent(new Intent(app, WftShareForegroundService.class)).startCommand(0, 2);
        assertTrue(MainActivity.serverRunning);
        assertFalse(MainActivity.ftpServer.isStopped() || MainActivity.ftpServer.isSuspended());
        assertFalse(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void serviceStartResumesSuspendedServer() throws IOException {
        ServiceController<WftShareForegroundService> service = startSharing(launch());
        Intent start = new Intent(app, WftShareForegroundService.class);
        // The copy keeps start itself free of extras; false suspends the running server.
        service.withIntent(new Intent(start).putExtra("serverConstant", false)).startCommand(0, 2);
        assertTrue(MainActivity.ftpServer.isSuspended());

        // True resumes the same server and brings the notification back; start ids 2 and 3 follow
        // in order.
        service.withIntent(start.putExtra("serverConstant", true)).startCommand(0, 3);
        assertTrue(MainActivity.serverRunning);
        assertFalse(MainActivity.ftpServer.isSuspended());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        login().disconnect();
    }

    static FTPClient login() throws IOException {
        FTPClient ftp = new FTPClient();
        // Ten-second limits make a test fail rather than hang when nothing listens on port 2020.
        ftp.setConnectTimeout(10_000);
        ftp.setDefaultTimeout(10_000);
        ftp.connect("127.0.0.1", 2020);
        // Anonymous login is enabled, so the password given is not checked against any account.
        assertTrue(ftp.login("anonymous", "guest"));
        // Passive mode makes the client open each data connection to the server.
        ftp.enterLocalPassiveMode();
        return ftp;
    }
}
