/*
 * Holds one int constant, assigned once in a static initializer.
 */
package unnamed;

public final class LayoutIds {

    public final static int layoutId;

    static {
        layoutId = 2131820544;
    }
}
