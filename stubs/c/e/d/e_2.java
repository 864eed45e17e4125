// Library code under a short name: a notification action.
package c.e.d;

import android.app.PendingIntent;

public class e_2 {
    public final int icon;
    public final CharSequence title;
    public final PendingIntent actionIntent;

    public e_2(int icon, CharSequence title, PendingIntent actionIntent) {
        this.icon = icon;
        this.title = title;
        this.actionIntent = actionIntent;
    }
}
