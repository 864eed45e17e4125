// Stand-in for AndroidX core internals that the service reaches and the library keeps private:
// posts and cancels notifications for a context.
package c.e.d;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NotificationManagerCompat {
    public static final Object lock = new Object();
    public static SideChannelManager sideChannelManager;

    public final Context context;
    public final NotificationManager notificationManager;

    public NotificationManagerCompat(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A notification to cancel. */
    public static class CancelTask {
        public final String packageName;
        public final int id;
        public final String tag;

        public CancelTask(String packageName, int id, String tag) {
            this.packageName = packageName;
            this.id = id;
            this.tag = tag;
        }
    }

    /** Runs cancel tasks (message 0) on the main thread. */
    public static class SideChannelManager {
        public final Handler handler;

        public SideChannelManager(Context context) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            handler = new Handler(Looper.getMainLooper(), message -> {
                CancelTask task = (CancelTask) message.obj;
                manager.cancel(task.tag, task.id);
                return true;
            });
        }
    }
}
