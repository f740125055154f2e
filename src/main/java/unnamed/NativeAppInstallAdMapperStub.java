/*
 * Answers binder transactions for the interface named in the constructor by calling getters and
 * setters that this abstract class leaves to a subclass. X7 picks the call by transaction code,
 * from 2 to 22. For a getter it writes a no-exception marker and then the value into the reply
 * parcel. For a setter it first reads the needed strong binders from the request parcel and
 * converts each through yn0.a.c1. A true return means the code was handled, and codes outside that
 * range return false.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class NativeAppInstallAdMapperStub extends v64 implements h21 {
    /**
     * Passes the interface descriptor string to the superclass constructor.
     */
    public NativeAppInstallAdMapperStub() {
        super("com.google.android.gms.ads.internal.mediation.client.INativeAppInstallAdMapper");
    }

    /**
     * Dispatches one transaction: i is the code, parcel the request and parcel2 the reply, and i2
     * is not read. Each handled case writes the no-exception marker before any result, so the
     * reply reads as a success followed by the value.
     */
    @Override
    public final boolean X7(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        switch (i) {
            case 2:
                String text1 = b();
                parcel2.writeNoException();
                parcel2.writeString(text1);
                return true;
            case 3:
                // The list goes out through writeList, so each element must be a type that Parcel
                // can write.
                List list = h();
                parcel2.writeNoException();
                parcel2.writeList(list);
                return true;
            case 4:
                String text2 = g();
                parcel2.writeNoException();
                parcel2.writeString(text2);
                return true;
            case 5:
                ct0 data = r();
                parcel2.writeNoException();
                u64.c(parcel2, data);
                return true;
            case 6:
                String text3 = c();
                parcel2.writeNoException();
                parcel2.writeString(text3);
                return true;
            case 7:
                double number = s();
                parcel2.writeNoException();
                parcel2.writeDouble(number);
                return true;
            case 8:
                String text4 = x();
                parcel2.writeNoException();
                parcel2.writeString(text4);
                return true;
            case 9:
                String text5 = q();
                parcel2.writeNoException();
                parcel2.writeString(text5);
                return true;
            case 10:
                // Takes no arguments and returns nothing, so the reply holds only the marker.
                n();
                parcel2.writeNoException();
                return true;
            case 11:
                // Reads one strong binder from the request and converts it before passing it on;
                // codes 12 and 16 do the same.
                D(yn0.a.c1(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            case 12:
                a0(yn0.a.c1(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            case 13:
                boolean flag1 = G();
                parcel2.writeNoException();
                u64.a(parcel2, flag1);
                return true;
            case 14:
                boolean flag2 = T();
                parcel2.writeNoException();
                u64.a(parcel2, flag2);
                return true;
            case 15:
                Bundle extras = getExtras();
                parcel2.writeNoException();
                u64.g(parcel2, extras);
                return true;
            case 16:
                J(yn0.a.c1(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            case 17:
                vp4 videoController = getVideoController();
                parcel2.writeNoException();
                u64.c(parcel2, videoController);
                return true;
            case 18:
                yn0 wrapper1 = O();
                parcel2.writeNoException();
                u64.c(parcel2, wrapper1);
                return true;
            case 19:
                vs0 content = d();
                parcel2.writeNoException();
                u64.c(parcel2, content);
                return true;
            case 20:
                yn0 wrapper2 = L();
                parcel2.writeNoException();
                u64.c(parcel2, wrapper2);
                return true;
            case 21:
                yn0 wrapper3 = f();
                parcel2.writeNoException();
                u64.c(parcel2, wrapper3);
                return true;
            case 22:
                // The three binders are read in parameter order, so the sender must write them in
                // that same order.
                H(yn0.a.c1(parcel.readStrongBinder()), yn0.a.c1(parcel.readStrongBinder()), yn0.a.c1(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            default:
                // Unknown codes write nothing to the reply.
                return false;
        }
    }
}
