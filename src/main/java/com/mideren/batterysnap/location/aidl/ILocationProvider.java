/*
 * Declares a binder interface that fetches a Location for a snapshot id, given a timeout and flags
 * that forbid GPS or network, together with its local Stub and remote Proxy. A caller turns an
 * IBinder into an ILocationProvider through Stub.asInterface. In the same process it gets the Stub
 * implementation itself; otherwise it gets a Proxy that writes the arguments into a Parcel and
 * calls transact. The remote Stub's onTransact reads them back in the same order, calls the
 * implemented getLocation, and writes either the Location or a null marker into the reply.
 */
package com.mideren.batterysnap.location.aidl;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ILocationProvider extends IInterface {
    Location getLocation(int idSnapshot, int timeout,
            boolean forbidGps, boolean forbidNetwork)
            throws RemoteException;

    public static abstract class Stub extends Binder implements
            ILocationProvider {
        /**
         * The Proxy writes this as the interface token and enforceInterface checks it, so both
         * sides must use the identical string.
         */
        private static final String DESCRIPTOR = "com.mideren.batterysnap.location.aidl.ILocationProvider";

        static final int TRANSACTION_getLocation = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILocationProvider asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so calls skip
            // parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ILocationProvider) {
                return (ILocationProvider) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            // Answers the framework's descriptor query with the interface token.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_getLocation: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                // Reads must follow the Proxy's write order: idSnapshot, timeout, then both
                // booleans as ints (non-zero is true).
                _arg0 = data.readInt();
                int _arg1;
                _arg1 = data.readInt();
                boolean _arg2;
                _arg2 = (0 != data.readInt());
                boolean _arg3;
                _arg3 = (0 != data.readInt());
                Location _result = this.getLocation(_arg0, _arg1, _arg2,
                        _arg3);
                // The reply starts with an exception header, which the Proxy consumes with
                // readException before it reads the result.
                reply.writeNoException();
                // A leading int flags the result: 1 followed by the Location parcel, or 0 for
                // null. The Proxy reads it back the same way.
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ILocationProvider {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public Location getLocation(int idSnapshot, int timeout,
                    boolean forbidGps,
                    boolean forbidNetwork) throws RemoteException {
                // Both parcels come from the pool, and the finally block recycles them even when
                // transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Location _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(idSnapshot);
                    _data.writeInt(timeout);
                    _data.writeInt(((forbidGps) ? (1) : (0)));
                    _data.writeInt(((forbidNetwork) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_getLocation, _data,
                            _reply, 0);
                    // Rethrows an exception recorded in the reply header, and returns normally
                    // when the header says there is none.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = Location.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
