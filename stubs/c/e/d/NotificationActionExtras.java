// Stand-in for AndroidX core internals that the service reaches and the library keeps private:
// the extras of each notification action, by index.
package c.e.d;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.List;

public class NotificationActionExtras {

    public static SparseArray<Bundle> buildActionExtrasMap(List<Bundle> actionExtras) {
        SparseArray<Bundle> array = null;
        for (int index = 0; index < actionExtras.size(); index++) {
            Bundle extras = actionExtras.get(index);
            if (extras != null) {
                if (array == null) {
                    array = new SparseArray<>();
                }
                array.put(index, extras);
            }
        }
        return array;
    }
}
