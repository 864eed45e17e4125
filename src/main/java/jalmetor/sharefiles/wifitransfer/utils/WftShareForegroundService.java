/*
 * Foreground service that either starts or resumes the app's FTP server behind an ongoing
 * notification, or suspends the server and removes the notification, depending on the boolean
 * "serverConstant" extra of each start intent. The server and the serverRunning flag are static
 * fields of MainActivity, so this service and the activity share that state, and the server must
 * already be assigned before a start request arrives. On the start path the service creates the
 * notification channel (API 26+), assembles the notification for the running platform level and
 * moves the service to the foreground. The notification's Stop action sends an intent back to this
 * same service with the extra set to false, which takes the suspend path.
 */
package jalmetor.sharefiles.wifitransfer.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import c.e.d.NotificationActionExtras;
import c.e.d.NotificationBuilder;
import c.e.d.NotificationCompatBuilder;
import c.e.d.NotificationManagerCompat;

import jalmetor.sharefiles.wifitransfer.MainActivity;
import jalmetor.sharefiles.wifitransfer.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.FtpException;

public final class WftShareForegroundService extends Service {
    /**
     * Reading this lazy value for the first time runs MainActivityFactory and constructs a
     * MainActivity; the instance is only null-checked, never used for the server.
     */
    public final Lazy<MainActivity> mainActivity = LazyKt.lazy(MainActivityFactory.INSTANCE);
    /**
     * The same id names the channel created on API 26+ and the channel the builder posts to, so
     * the two must stay identical for the notification to be shown there.
     */
    public final String channelId = "ForegroundServiceChannel";
    /**
     * Assigned only on API 26+ when the channel is created; it stays null on older levels.
     */
    public NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as the system can pass when it restarts a service, ends in a
        // NullPointerException rather than being ignored.
        if (intent == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Both branches test hasExtra first, so an intent without the extra matches neither branch
        // and changes nothing; getBooleanExtra's false default alone would make it look like a
        // stop request.
        if (intent.hasExtra("serverConstant") && intent.getBooleanExtra("serverConstant", false)) {
            MainActivity.serverRunning = true;
            Boolean bool = null;
            if (this.mainActivity.getValue() == null) {
                throw null;
            }
            FtpServer server = MainActivity.ftpServer;
            if (server != null) {
                bool = server.isStopped();
            }
            // bool stays null only when MainActivity.ftpServer is null, so a start request before
            // the server is assigned throws a NullPointerException here.
            if (bool == null) {
                Intrinsics.throwNpe();
                throw null;
            } else if (bool.booleanValue()) {
                if (server != null) {
                    try {
                        // A stopped server is started fresh, and any FtpException is rethrown
                        // unchecked, which aborts onStartCommand before the notification is built.
                        server.start();
                    } catch (FtpException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                // The server is not stopped here, so it is either suspended or already running.
                // Example: after a Stop tap has called suspend(), isStopped is false and
                // isSuspended is true, so resume() runs. A running server is left alone.
                bool = null;
                if (server != null) {
                    bool = server.isSuspended();
                }
                if (bool == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else if (bool.booleanValue()) {
                    if (server != null) {
                        server.resume();
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels only exist from API 26, so older levels rely on the priority set on the
                // builder instead.
                NotificationChannel notificationChannel = new NotificationChannel(this.channelId, "Foreground Service Channel", NotificationManager.IMPORTANCE_HIGH);
                this.notificationManager = getSystemService(NotificationManager.class);
                if (this.notificationManager != null) {
                    this.notificationManager.createNotificationChannel(notificationChannel);
                }
            }
            // Tapping Stop delivers this intent back to onStartCommand with the extra false, which
            // reaches the suspend branch below.
            Intent stopIntent = new Intent(this, WftShareForegroundService.class);
            stopIntent.putExtra("serverConstant", false);
            PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, 0);
            PendingIntent openPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
            NotificationBuilder builder = new NotificationBuilder(this, this.channelId);
            // Channel importance only applies from API 26, so older levels take their ranking from
            // this builder priority.
            builder.priority = NotificationCompat.PRIORITY_MAX;
            // Title and text are capped in length by the builder helper before they are stored.
            builder.contentTitle = NotificationBuilder.limitCharSequenceLength(getBaseContext().getString(R.string.wft_app_name));
            builder.contentText = NotificationBuilder.limitCharSequenceLength(getBaseContext().getString(R.string.wft_active));
            builder.notification.icon = R.drawable.fr_app_icon;
            builder.contentIntent = openPendingIntent;
            // Clearing auto-cancel keeps the notification in place when the user taps it to open
            // MainActivity.
            builder.notification.flags &= ~Notification.FLAG_AUTO_CANCEL;
            NotificationCompat.Action stopAction = new NotificationCompat.Action(0, getResources().getString(R.string.stop), stopPendingIntent);
            builder.actions.add(stopAction);
            NotificationCompatBuilder compatBuilder = new NotificationCompatBuilder(builder);
            int sdkInt = Build.VERSION.SDK_INT;
            Notification notification;
            // Assemble the notification the way the compat builder does for each platform level
            if (sdkInt >= Build.VERSION_CODES.O) {
                notification = compatBuilder.platformBuilder.build();
            } else if (sdkInt >= Build.VERSION_CODES.N) {
                notification = compatBuilder.platformBuilder.build();
                if (compatBuilder.groupAlertBehavior != NotificationCompat.GROUP_ALERT_ALL) {
                    // Only a grouped notification is touched: a summary when only children alert,
                    // a child when only the summary alerts.
                    if (notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0 && compatBuilder.groupAlertBehavior == NotificationCompat.GROUP_ALERT_CHILDREN) {
                        compatBuilder.removeSoundAndVibration(notification);
                    }
                    if (notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0 && compatBuilder.groupAlertBehavior == NotificationCompat.GROUP_ALERT_SUMMARY) {
                        compatBuilder.removeSoundAndVibration(notification);
                    }
                }
            } else if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21–23 the extras go onto the platform builder before build, and any
                // custom remote views, including the heads-up view, replace the built ones
                // afterwards.
                compatBuilder.platformBuilder.setExtras(compatBuilder.extras);
                notification = compatBuilder.platformBuilder.build();
                RemoteViews contentView = compatBuilder.contentView;
                if (contentView != null) {
                    notification.contentView = contentView;
                }
                RemoteViews bigContentView = compatBuilder.bigContentView;
                if (bigContentView != null) {
                    notification.bigContentView = bigContentView;
                }
                RemoteViews headsUpContentView = compatBuilder.headsUpContentView;
                if (headsUpContentView != null) {
                    notification.headsUpContentView = headsUpContentView;
                }
                if (compatBuilder.groupAlertBehavior != NotificationCompat.GROUP_ALERT_ALL) {
                    if (notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0 && compatBuilder.groupAlertBehavior == NotificationCompat.GROUP_ALERT_CHILDREN) {
                        compatBuilder.removeSoundAndVibration(notification);
                    }
                    if (notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0 && compatBuilder.groupAlertBehavior == NotificationCompat.GROUP_ALERT_SUMMARY) {
                        compatBuilder.removeSoundAndVibration(notification);
                    }
                }
            } else if (sdkInt < Build.VERSION_CODES.KITKAT_WATCH) {
                RemoteViews bigContentView;
                if (sdkInt >= Build.VERSION_CODES.KITKAT) {
                    // On API 19 the per-action extras are packed into a sparse array and stored in
                    // the extras bundle, so they travel with the notification.
                    SparseArray<Bundle> actionExtras = NotificationActionExtras.buildActionExtrasMap(compatBuilder.actionExtrasList);
                    if (actionExtras != null) {
                        compatBuilder.extras.putSparseParcelableArray("android.support.actionExtras", actionExtras);
                    }
                    compatBuilder.platformBuilder.setExtras(compatBuilder.extras);
                    notification = compatBuilder.platformBuilder.build();
                    RemoteViews contentView = compatBuilder.contentView;
                    if (contentView != null) {
                        notification.contentView = contentView;
                    }
                    bigContentView = compatBuilder.bigContentView;
                    if (bigContentView != null) {
                        notification.bigContentView = bigContentView;
                    }
                } else {
                    // Below API 19 the extras are merged after the build. Only keys the built
                    // notification lacks are copied: if the compat extras hold "a" and "b" and the
                    // notification already has "a", only "b" is added and the existing "a" is
                    // kept.
                    notification = compatBuilder.platformBuilder.build();
                    Bundle extras = NotificationCompat.getExtras(notification);
                    Bundle missingExtras = new Bundle(compatBuilder.extras);
                    for (String key : compatBuilder.extras.keySet()) {
                        if (extras.containsKey(key)) {
                            missingExtras.remove(key);
                        }
                    }
                    extras.putAll(missingExtras);
                    // The action extras are written into the built notification's own extras
                    // bundle, because no bundle was given to the platform builder on this path.
                    SparseArray<Bundle> actionExtras = NotificationActionExtras.buildActionExtrasMap(compatBuilder.actionExtrasList);
                    if (actionExtras != null) {
                        NotificationCompat.getExtras(notification).putSparseParcelableArray("android.support.actionExtras", actionExtras);
                    }
                    RemoteViews contentView = compatBuilder.contentView;
                    if (contentView != null) {
                        notification.contentView = contentView;
                    }
                    bigContentView = compatBuilder.bigContentView;
                    if (bigContentView != null) {
                        notification.bigContentView = bigContentView;
                    }
                }
            } else {
                // API 20 takes the same steps as API 21–23, except that there is no heads-up view
                // to copy.
                compatBuilder.platformBuilder.setExtras(compatBuilder.extras);
                notification = compatBuilder.platformBuilder.build();
                RemoteViews contentView = compatBuilder.contentView;
                if (contentView != null) {
                    notification.contentView = contentView;
                }
                RemoteViews bigContentView = compatBuilder.bigContentView;
                if (bigContentView != null) {
                    notification.bigContentView = bigContentView;
                }
                if (compatBuilder.groupAlertBehavior != NotificationCompat.GROUP_ALERT_ALL) {
                    if (notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0 && compatBuilder.groupAlertBehavior == NotificationCompat.GROUP_ALERT_CHILDREN) {
                        compatBuilder.removeSoundAndVibration(notification);
                    }
                    if (notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0 && compatBuilder.groupAlertBehavior == NotificationCompat.GROUP_ALERT_SUMMARY) {
                        compatBuilder.removeSoundAndVibration(notification);
                    }
                }
            }
            // The builder's own content view is applied last, so it overrides any content view set
            // in the level-specific branches.
            RemoteViews customContentView = compatBuilder.builder.contentView;
            if (customContentView != null) {
                notification.contentView = customContentView;
            }
            // Promotes the service to the foreground with id 1234567, tying the service's priority
            // to this visible notification.
            startForeground(1234567, notification);
        } else if (intent.hasExtra("serverConstant") && !intent.getBooleanExtra("serverConstant", false)) {
            // Suspending rather than stopping keeps the server in a state that the next start
            // request resumes through the isSuspended branch.
            MainActivity.serverRunning = false;
            if (this.mainActivity.getValue() == null) {
                throw null;
            }
            FtpServer server = MainActivity.ftpServer;
            if (server != null) {
                server.suspend();
            }
            NotificationManagerCompat notificationManagerCompat = new NotificationManagerCompat(this);
            // Cancels the notification with a null tag and id 12345; the foreground notification
            // posted above uses id 1234567 and is removed by stopForeground below.
            notificationManagerCompat.notificationManager.cancel(null, 12345);
            // On API 19 and below the same cancel is also queued to the side-channel manager. The
            // manager is created once under the shared lock, so concurrent callers reuse a single
            // instance.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                NotificationManagerCompat.CancelTask cancelTask = new NotificationManagerCompat.CancelTask(notificationManagerCompat.context.getPackageName(), 12345, null);
                synchronized (NotificationManagerCompat.lock) {
                    if (NotificationManagerCompat.sideChannelManager == null) {
                        NotificationManagerCompat.sideChannelManager = new NotificationManagerCompat.SideChannelManager(notificationManagerCompat.context.getApplicationContext());
                    }
                    NotificationManagerCompat.sideChannelManager.handler.obtainMessage(0, cancelTask).sendToTarget();
                }
            }
            // Passing true also removes the foreground notification; the service itself is not
            // stopped here.
            stopForeground(true);
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }
}
