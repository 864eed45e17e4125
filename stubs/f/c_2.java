// Library code under a short name: a value computed on first use.
package f;

public interface c_2<T> {

    T getValue();
}
