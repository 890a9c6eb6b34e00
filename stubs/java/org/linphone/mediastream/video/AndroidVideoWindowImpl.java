/*
 * Stand-in for the Linphone SDK's video window (org.linphone.mediastream.video.AndroidVideoWindowImpl),
 * written for this project from its callers. Keeps the rendering and preview views and the listener;
 * the project never initialises it, so the listener is never called.
 */
package org.linphone.mediastream.video;

import android.view.SurfaceView;

public class AndroidVideoWindowImpl {

    public interface VideoWindowListener {
        void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

        void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
    }

    private final SurfaceView rendering;
    private final SurfaceView preview;
    private final VideoWindowListener listener;

    public AndroidVideoWindowImpl(SurfaceView rendering, SurfaceView preview, VideoWindowListener listener) {
        this.rendering = rendering;
        this.preview = preview;
        this.listener = listener;
    }
}
