package c.a.a.a;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.os.IResultReceiver;

/**
 * Only a binder is written to the parcel. The copy built on the other side forwards b(...) calls
 * back through it.
 */
@SuppressLint({"BanParcelableUsage"})
public class b implements Parcelable {
    public static final Parcelable.Creator<b> CREATOR = new Parcelable.Creator<b>() {

        @Override // android.os.Parcelable.Creator
        public b createFromParcel(Parcel in) {
            return new b(in);
        }

        @Override // android.os.Parcelable.Creator
        public b[] newArray(int size) {
            return new b[size];
        }
    };
    final boolean b;
    final Handler c_4;
    IResultReceiver d;

    // Carries one result to c_4, so a(...) runs on that handler's thread instead of the caller's.
    class c_2 implements Runnable {
        final int b;
        final Bundle c;

        c_2(int resultCode, Bundle resultData) {
            this.b = resultCode;
            this.c = resultData;
        }

        @Override
        public void run() {
            b.this.a(this.b, this.c);
        }
    }

    // Binder end of the pair. Incoming results go to a(...), posted on c_4 when it is set,
    // otherwise run on the calling thread.
    class b_2 extends IResultReceiver.Stub {
        b_2() {
        }

        @Override
        public void send(int resultCode, Bundle resultData) {
            Handler handler = b.this.c_4;
            if (handler != null) {
                handler.post(new c_2(resultCode, resultData));
            } else {
                b.this.a(resultCode, resultData);
            }
        }
    }

    public b(Handler handler) {
        this.b = true;
        this.c_4 = handler;
    }

    // Empty by default. Subclasses override it to receive results.
    protected void a(int resultCode, Bundle resultData) {
    }

    // When b is true the result is delivered in this process. Otherwise it goes through d, and a
    // RemoteException is dropped. With d null nothing is delivered.
    public void b(int resultCode, Bundle resultData) {
        if (this.b) {
            Handler handler = this.c_4;
            if (handler != null) {
                handler.post(new c_2(resultCode, resultData));
            } else {
                a(resultCode, resultData);
            }
            return;
        }
        IResultReceiver receiver = this.d;
        if (receiver != null) {
            try {
                receiver.send(resultCode, resultData);
            } catch (RemoteException e) {
            }
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel out, int flags) {
        // Locked so that concurrent parcelling creates only one b_2, and every parcel carries the
        // same binder.
        synchronized (this) {
            if (this.d == null) {
                this.d = new b_2();
            }
            out.writeStrongBinder(this.d.asBinder());
        }
    }

    // Unparcelled instances always have b false and no handler, so b(...) always forwards through
    // d.
    b(Parcel in) {
        this.b = false;
        this.c_4 = null;
        this.d = IResultReceiver.Stub.asInterface(in.readStrongBinder());
    }
}
