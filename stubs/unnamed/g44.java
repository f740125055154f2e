// Stand-in for g44, the outside null check that SetFactory passes the module's set to: null is refused.
package unnamed;

public final class g44 {
    public static void d(Object value) {
        if (value == null) throw new NullPointerException();
    }
}
