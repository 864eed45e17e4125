// Library code under a short name: posts and cancels notifications for a context.
package c.e.d;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class i {
    public static final Object f = new Object();
    public static c_2 g;

    public final Context a_4;
    public final NotificationManager b_4;

    public i(Context context) {
        a_4 = context;
        b_4 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A notification to cancel. */
    public static class a {
        public final String packageName;
        public final int id;
        public final String tag;

        public a(String packageName, int id, String tag) {
            this.packageName = packageName;
            this.id = id;
            this.tag = tag;
        }
    }

    /** Runs cancel tasks (message 0) on the main thread. */
    public static class c_2 {
        public final Handler c_4;

        public c_2(Context context) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            c_4 = new Handler(Looper.getMainLooper(), message -> {
                a task = (a) message.obj;
                manager.cancel(task.tag, task.id);
                return true;
            });
        }
    }
}
