// Library code under a short name: the fields of a notification being built for a channel.
package c.e.d;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

public class f_2 {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    public final Context context;
    public final String channelId;
    public ArrayList<NotificationCompat.Action> b = new ArrayList<>();
    public CharSequence d;
    public CharSequence e;
    public PendingIntent f;
    public int g;
    public RemoteViews m;
    public Notification r = new Notification();

    public f_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence a(CharSequence text) {
        if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
            return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return text;
    }
}
