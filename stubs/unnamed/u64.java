// Stand-in for u64, the outside parcel write helpers of the ad-mapper stub: an interface as its binder, a boolean
// as an int, a Parcelable behind a presence flag.
package unnamed;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class u64 {
    public static void c(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    public static void a(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    public static void g(Parcel parcel, Parcelable value) {
        parcel.writeTypedObject(value, 0);
    }
}
