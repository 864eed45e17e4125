// Library code under a short name: builds a platform Notification.Builder from an f_2.
package c.e.d;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

public class g_2 {
    public final Notification.Builder a;
    public final f_2 b;
    public RemoteViews c_4;
    public RemoteViews d;
    public final List<Bundle> e = new ArrayList<>();
    public final Bundle f = new Bundle();
    public int g;
    public RemoteViews h_2;

    public g_2(f_2 builder) {
        b = builder;
        a = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(builder.context, builder.channelId)
                : new Notification.Builder(builder.context);
        Notification n = builder.r;
        a.setSmallIcon(n.icon)
                .setContentTitle(builder.d)
                .setContentText(builder.e)
                .setContentIntent(builder.f)
                .setPriority(builder.g)
                .setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        for (NotificationCompat.Action action : builder.b) {
            a.addAction(action.icon, action.title, action.actionIntent);
        }
    }

    public void a(Notification notification) {
        notification.sound = null;
        notification.vibrate = null;
        notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
    }
}
