// Library code under a short name: a lazy value from a function, and a notification's extras.
package c.b.k;

import android.app.Notification;
import android.os.Bundle;

import f.c_2;
import f.h.a.a;

import kotlin.Lazy;
import kotlin.LazyKt;

public class r {

    public static <T> c_2<T> l0(a<? extends T> initializer) {
        Lazy<T> lazy = LazyKt.lazy(initializer::a);
        return lazy::getValue;
    }

    public static Bundle R(Notification notification) {
        return notification.extras;
    }
}
