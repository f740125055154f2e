// Stand-in for ct0, the outside interface that the ad mapper's r() (code 5) returns through the binder.
package unnamed;

import android.os.IInterface;

public interface ct0 extends IInterface {
}
