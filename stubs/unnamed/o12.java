// Stand-in for o12, the outside module whose g() gives the set that SetFactory provides.
package unnamed;

import java.util.Set;

public interface o12 {
    Set<j32<nd0>> g();
}
