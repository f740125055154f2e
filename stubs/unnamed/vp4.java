// Stand-in for vp4, the outside interface that the ad mapper's getVideoController() (code 17) returns through the binder.
package unnamed;

import android.os.IInterface;

public interface vp4 extends IInterface {
}
