/*
 * Checks that an instance of b survives a Parcel round trip. The copy read back must be a
 * different object, yet sending code 7 and a bundle through it must reach the original's
 * onReceiveResult on the handler thread the original was built with.
 */
package c.a.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ResultReceiverTest {

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile String got;

    @Test
    public void parcelledCopyDeliversToOriginalOnItsHandlerThread() throws Exception {
        HandlerThread thread = new HandlerThread("receiver");
        thread.start();
        // The test expects the result on this handler's looper thread, whose name "receiver" is
        // part of the asserted string.
        b original = new b(new Handler(thread.getLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                got = Thread.currentThread().getName() + " " + resultCode + " " + resultData.getString("k");
                done.countDown();
            }
        };
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // The parcel is rewound to its start before reading; otherwise createFromParcel would read
        // past the written data.
        parcel.setDataPosition(0);
        b copy = b.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertNotSame(original, copy);
        Bundle data = new Bundle();
        data.putString("k", "v");
        copy.send(7, data);
        // The latch bounds the wait if no result arrives, and got is volatile so the test thread
        // sees the value set on the receiver thread.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("receiver 7 v", got);
        thread.quitSafely();
    }
}
