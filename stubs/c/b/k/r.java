// Library code under a short name: a notification's extras.
package c.b.k;

import android.app.Notification;
import android.os.Bundle;

public class r {

    public static Bundle R(Notification notification) {
        return notification.extras;
    }
}
