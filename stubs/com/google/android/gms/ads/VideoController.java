package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: the video of an ad. The
 * stand-in's ads have no video.
 */
public class VideoController {

    /** Whether the ad has a video. */
    public boolean a() {
        return false;
    }

    /** With no video there are no video events, so the callbacks are not kept. */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {

        /** Called when the video ends. */
        public void a() {
        }
    }
}
