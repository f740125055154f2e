// Stand-in for yn0, the outside object wrapper passed through the ad-mapper binder; a.c1 wraps a received binder.
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public interface yn0 extends IInterface {
    abstract class a {
        public static yn0 c1(IBinder binder) {
            return binder == null ? null : () -> binder;
        }
    }
}
