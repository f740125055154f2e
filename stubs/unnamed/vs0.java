// Stand-in for vs0, the outside interface that the ad mapper's d() (code 19) returns through the binder.
package unnamed;

import android.os.IInterface;

public interface vs0 extends IInterface {
}
