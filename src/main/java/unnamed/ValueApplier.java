/*
 * Calls r with the stored key and value on the argument, cast to g01, and returns that argument.
 */
package unnamed;

public final class ValueApplier implements rj3 {

    @Override
    public final Object a(Object obj) {
        String str = this.key;
        nw0 val = this.value;
        g01 target = (g01) obj;
        target.r(str, val);
        return target;
    }

    public ValueApplier(String str, nw0 val) {
        this.key  = str;
        this.value = val;
    }

    public final String key;
    public final nw0 value;
}
