/*
 * Declares c_2, an empty checked exception subclass with no fields or methods.
 */
package c.b.d;

/**
 * Holds c_2, the checked exception that z0.e declares.
 */
public class i {
    public static class c_2 extends Exception {
    }
}
