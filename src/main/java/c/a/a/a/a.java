package c.a.a.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface that b writes to a parcel: one one-way call carrying a result code and its
 * data.
 */
public interface a extends IInterface {

    void b(int resultCode, Bundle resultData) throws RemoteException;

    // Receiving side: unparcels each incoming transaction and calls b(...) on this object.
    abstract class a_2 extends Binder implements a {
        static final String DESCRIPTOR = "c.a.a.a.a";
        static final int TRANSACTION_b = IBinder.FIRST_CALL_TRANSACTION;

        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        // The local object when the binder lives in this process, otherwise a proxy to it.
        public static a a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof a) {
                return (a) local;
            }
            return new a_3(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code != TRANSACTION_b) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int resultCode = data.readInt();
            Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
            b(resultCode, resultData);
            return true;
        }
    }

    // Sending side for a binder in another process.
    class a_3 implements a {
        private final IBinder remote;

        a_3(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void b(int resultCode, Bundle resultData) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(a_2.DESCRIPTOR);
                data.writeInt(resultCode);
                if (resultData != null) {
                    data.writeInt(1);
                    resultData.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                remote.transact(a_2.TRANSACTION_b, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }
    }
}
