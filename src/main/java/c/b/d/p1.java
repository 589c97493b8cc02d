package c.b.d;

/**
 * The output that z0.e writes a value to.
 */
public interface p1 {
}
