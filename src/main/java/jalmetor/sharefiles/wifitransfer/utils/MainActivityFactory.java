/*
 * A zero-argument Kotlin function, shared as the singleton INSTANCE, that builds a new
 * MainActivity on each invoke so a lazy holder can create one on demand.
 */
package jalmetor.sharefiles.wifitransfer.utils;

import jalmetor.sharefiles.wifitransfer.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MainActivityFactory extends Lambda<MainActivity> implements Function0<MainActivity> {
    public static final MainActivityFactory INSTANCE = new MainActivityFactory();

    public MainActivityFactory() {
        super(0);
    }

    @Override
    public MainActivity invoke() {
        return new MainActivity();
    }
}
