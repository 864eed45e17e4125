// Library code under a short name: the failure of a null check.
package f.h.b;

public class a {

    public static void c() {
        throw new NullPointerException();
    }
}
