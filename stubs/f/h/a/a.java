// Library code under a short name: a function of no arguments.
package f.h.a;

public interface a<R> {

    R a();
}
