package com.quanorex.android;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.Process;

import androidx.media.MediaBrowserServiceCompat;

import com.quanorex.android.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's part that Robolectric does not do by itself: it binds no service, decodes no audio
 * and starts no next activity. Nothing of the app's own is done here.
 */
public final class Device {

    /** The system's record of MusicService's session. */
    private static final List<ShadowMediaController> CONTROLLERS = new ArrayList<>();
    private static MediaMetadata metadata;

    private Device() {
    }

    /**
     * Creates MusicService, hands its binder to every bindService for it, and lets MediaPlayer
     * open any asset as one second of audio (the length of the bundled files).
     */
    public static MusicService bindMusicService() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        routeSession(service);
        return service;
    }

    /**
     * As the system's media session service does (Robolectric's drops both): hands controller
     * commands to the session's callback binder and the session's metadata to its controllers.
     */
    private static void routeSession(MusicService service) {
        Object session = getField(getField(service.getSessionToken().getExtraBinder(), "this$0"), "mSessionFwk");
        Object callback = getField(session, "mCbStub");
        Object token = service.getSessionToken().getToken();
        Object commands = getField(token, "mBinder");
        Object binder = getField(session, "mBinder");
        CONTROLLERS.clear();
        metadata = null;
        setField(token, "mBinder", proxy(ISessionController.class, (p, method, args) -> {
            for (Method m : callback.getClass().getMethods()) {
                if (args != null && m.getName().equalsIgnoreCase("on" + method.getName())
                        && m.getParameterCount() == args.length + 2) {
                    List<Object> full = new ArrayList<>(Arrays.asList(args));
                    full.addAll(1, Arrays.asList(Process.myPid(), Process.myUid()));
                    return m.invoke(callback, full.toArray());
                }
            }
            return method.invoke(commands, args);
        }));
        setField(session, "mBinder", proxy(ISession.class, (p, method, args) -> {
            if (method.getName().equals("setMetadata")) {
                metadata = (MediaMetadata) args[0];
                for (ShadowMediaController controller : CONTROLLERS) {
                    controller.setMetadata(metadata);
                    new ArrayList<>(controller.getCallbacks()).forEach(c -> c.onMetadataChanged(metadata));
                }
            }
            return method.invoke(binder, args);
        }));
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** MediaController's shadow for tests that play (add it to @Config). */
    @Implements(MediaController.class)
    public static class SessionController extends ShadowMediaController {

        @Implementation
        @Override
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            CONTROLLERS.add(this);
            setMetadata(metadata);
        }
    }

    /** Paces frames at 16 ms, or an endless animation never lets the looper idle. */
    public static void paceFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** Draws the activity's window every 16 ms for some time. */
    public static void drawFrames(Activity activity, long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(new Canvas());
        }
    }

    /** Builds the activity that the given one started last, as the device would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
