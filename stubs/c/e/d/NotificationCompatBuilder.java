// Stand-in for AndroidX core internals that the service reaches and the library keeps private:
// builds a platform Notification.Builder from a NotificationBuilder.
package c.e.d;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

public class NotificationCompatBuilder {
    public final Notification.Builder platformBuilder;
    public final NotificationBuilder builder;
    public RemoteViews contentView;
    public RemoteViews bigContentView;
    public final List<Bundle> actionExtrasList = new ArrayList<>();
    public final Bundle extras = new Bundle();
    public int groupAlertBehavior;
    public RemoteViews headsUpContentView;

    public NotificationCompatBuilder(NotificationBuilder builder) {
        this.builder = builder;
        platformBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(builder.context, builder.channelId)
                : new Notification.Builder(builder.context);
        Notification n = builder.notification;
        // AndroidX also copies when, sound, vibration, lights, extras, style and each action's
        // extras and remote inputs; this stub copies only these fields and each action's icon,
        // title and intent.
        platformBuilder.setSmallIcon(n.icon)
                .setContentTitle(builder.contentTitle)
                .setContentText(builder.contentText)
                .setContentIntent(builder.contentIntent)
                .setPriority(builder.priority)
                .setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        for (NotificationCompat.Action action : builder.actions) {
            platformBuilder.addAction(action.icon, action.title, action.actionIntent);
        }
    }

    public void removeSoundAndVibration(Notification notification) {
        notification.sound = null;
        notification.vibrate = null;
        notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
    }
}
