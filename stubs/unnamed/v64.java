// Stand-in for v64, the outside Binder base of the ad-mapper stub: it takes the interface descriptor, checks it
// on each incoming transaction and hands the transaction to X7.
package unnamed;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class v64 extends Binder {
    private final String descriptor;

    public v64(String descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface(descriptor);
        return X7(code, data, reply, flags);
    }

    public abstract boolean X7(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
}
