package jalmetor.sharefiles.wifitransfer.utils;

import jalmetor.sharefiles.wifitransfer.MainActivity;

import f.h.a.a;
import f.h.b.b_2;

public final class MainActivityFactory extends b_2 implements a<MainActivity> {
    public static final MainActivityFactory INSTANCE = new MainActivityFactory();

    public MainActivityFactory() {
        super(0);
    }

    /**
     * Each call builds a new MainActivity, and the shared INSTANCE itself holds no state.
     */
    @Override // f.h.a.a
    public MainActivity a() {
        return new MainActivity();
    }
}
