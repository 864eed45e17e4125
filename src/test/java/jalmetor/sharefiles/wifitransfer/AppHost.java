/*
 * Plays a user and the system through one sharing session. It taps the power button, accepts the
 * storage dialog and the permission prompt, then hands each queued service start to a
 * WftShareForegroundService it builds itself, since Robolectric does not run started services on
 * its own. With sharing on, it prints the address shown, the foreground notification and the
 * served directory, then sleeps so outside FTP clients can connect. Afterwards it taps again and
 * prints the suspended state. One service controller, created by the first delivered start and
 * kept in a field, receives every later start.
 */
package jalmetor.sharefiles.wifitransfer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import jalmetor.sharefiles.wifitransfer.utils.WftShareForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs MainActivity in Robolectric as the system and a user would, and keeps the FTP
 * server serving for -Dseconds=N (default 60). Not a test: the test run leaves it out.
 * mvn -q test -Dtest=AppHost -Dseconds=60
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<WftShareForegroundService> service;

    @Test
    public void run() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("MainActivity started; tapping the power button");
        activity.findViewById(R.id.btn_turn_on).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Dialog shown: " + activity.getString(R.string.storage) + "; answering " + activity.getString(R.string.grant));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle the main looper so the work queued by the Grant button has run, including the
        // permission request that is read next.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("System prompt for " + String.join(", ", request.requestedPermissions) + ": allowed");
        // Robolectric grants nothing by itself, so the permission is granted before the result is
        // reported; the single PERMISSION_GRANTED entry matches the one permission requested.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        deliverServiceStarts();

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        System.out.println("Screen: " + ((TextView) activity.findViewById(R.id.tv_ip)).getText());
        System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        int seconds = Integer.parseInt(System.getProperty("seconds", "60"));
        System.out.println("Serving " + Environment.getExternalStorageDirectory() + " on port 2020 (e.g. ftp://127.0.0.1:2020/) for " + seconds + " s");
        // The server answers from its own threads while this one sleeps; the long multiply keeps
        // large values exact, e.g. 3,000,000 s would overflow an int as 3,000,000,000 ms.
        Thread.sleep(seconds * 1000L);

        System.out.println("Tapping the power button again");
        activity.findViewById(R.id.btn_turn_on).performClick();
        // The second tap queues another start, delivered here to the same service so its
        // notification state can be printed.
        deliverServiceStarts();
        System.out.println("Sharing: " + MainActivity.serverRunning + "; server suspended: " + MainActivity.ftpServer.isSuspended()
                + "; notification shown: " + (shadowOf(service.get()).getLastForegroundNotification() != null));
        // The server is static on MainActivity, so it is stopped here or it would go on listening
        // on port 2020 after the run.
        MainActivity.ftpServer.stop();
    }

    /** The system's part: delivers each service start the app requested. */
    private void deliverServiceStarts() {
        // Drains the queue in request order; getNextStartedService gives null once every start has
        // been taken.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(WftShareForegroundService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }
}
