/*
 * Declares seven generic operations on T values; e writes one value to a p1 output.
 */
package c.b.d;

public interface z0<T> {
    void a(T first, T second);

    boolean b(T value);

    boolean c(T first, T second);

    int d(T value);

    void e(T value, p1 output) throws i.c_2;

    void f(T value);

    int g(T value);
}
