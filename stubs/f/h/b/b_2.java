// Library code under a short name: the base of a function object, with the number of its arguments.
package f.h.b;

public abstract class b_2 {
    public final int arity;

    public b_2(int arity) {
        this.arity = arity;
    }
}
