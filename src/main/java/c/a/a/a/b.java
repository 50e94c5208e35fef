package c.a.a.a;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.os.IResultReceiver;

/**
 * Only a binder is written to the parcel. The copy built on the other side forwards send(...) calls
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
    final boolean local;
    final Handler handler;
    IResultReceiver receiver;

    // Carries one result to handler, so onReceiveResult(...) runs on that handler's thread instead of the caller's.
    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            b.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }

    // Binder end of the pair. Incoming results go to onReceiveResult(...), posted on handler when it is set,
    // otherwise run on the calling thread.
    class ResultBinder extends IResultReceiver.Stub {
        ResultBinder() {
        }

        @Override
        public void send(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                b.this.onReceiveResult(resultCode, resultData);
            }
        }
    }

    public b(Handler handler) {
        this.local = true;
        this.handler = handler;
    }

    // Empty by default. Subclasses override it to receive results.
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    // When local is true the result is delivered in this process. Otherwise it goes through receiver, and a
    // RemoteException is dropped. With receiver null nothing is delivered.
    public void send(int resultCode, Bundle resultData) {
        if (this.local) {
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
            return;
        }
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
        // Locked so that concurrent parcelling creates only one ResultBinder, and every parcel carries the
        // same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ResultBinder();
            }
            out.writeStrongBinder(this.receiver.asBinder());
        }
    }

    // Unparcelled instances always have local false and no handler, so send(...) always forwards through
    // receiver.
    b(Parcel in) {
        this.local = false;
        this.handler = null;
        this.receiver = IResultReceiver.Stub.asInterface(in.readStrongBinder());
    }
}
