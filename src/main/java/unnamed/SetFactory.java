/*
 * Returns from get the set given by module.g(), after passing it to g44.d; create wraps a given
 * o12.
 */
package unnamed;

import java.util.Set;

public final class SetFactory implements a44 {
    @Override
    public final Object get() {
        Set<j32<nd0>> set = module.g();
        g44.d(set);
        return set;
    }
    public SetFactory(o12 source){
        this.module = source;
    }
    public final o12 module;

    public static SetFactory create(o12 source) {
        return new SetFactory(source);
    }

}
