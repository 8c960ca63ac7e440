/*
 * Binder interface that delivers one result, an int code plus an optional Bundle, across
 * processes. The stub attaches itself under DESCRIPTOR, decodes incoming call transactions and
 * hands them to onReceiveResult. asInterface gives callers the stub itself when it lives in their
 * process, and a proxy around the remote binder otherwise. ParcelUtil reads the optional Bundle,
 * which is preceded by a presence flag.
 */
package resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {

    /**
     * Built by replacing each '$' with '.' at class load; stub and caller must agree on it, since
     * enforceInterface and queryLocalInterface match by this string.
     */
    public static final String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');

    void onReceiveResult(int resultCode, Bundle resultData);

    static abstract class ParcelUtil {
        private static <T extends Parcelable>
        T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
            // A zero flag means the writer sent no object, so null is returned without reading
            // further.
            int exists = in.readInt();
            if (exists != 0) {
                return creator.createFromParcel(in);
            }
            return null;
        }

    }

    public static abstract class IResultReceiverStub extends Binder implements IResultReceiver {

        public IResultReceiverStub() {
            // Registering here lets queryLocalInterface find this object for same-process callers.
            this.attachInterface(this, IResultReceiver.DESCRIPTOR);
        }

        public static IResultReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local match is used directly, skipping parceling.
            IInterface iface = binder.queryLocalInterface(IResultReceiver.DESCRIPTOR);
            if (iface != null && iface instanceof IResultReceiver) {
                return (IResultReceiver) iface;
            }
            return new IResultReceiverProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IResultReceiver.DESCRIPTOR;
            // Only codes in the user range carry the interface token. Codes outside that range,
            // such as the descriptor query below, skip the check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case FIRST_CALL_TRANSACTION:
                    // Read order, int then flagged Bundle, must match how the caller wrote the
                    // parcel.
                    int resultCode = data.readInt();
                    Bundle resultData = ParcelUtil.readNullableParcelable(data, Bundle.CREATOR);
                    this.onReceiveResult(resultCode, resultData);
                    return true;
            }
            // Other codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class IResultReceiverProxy implements IResultReceiver {

            private IBinder remote;

            IResultReceiverProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
            }

        }

    }

}
