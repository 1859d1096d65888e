// The device's screen capture, which Robolectric lacks: system UI's consent screen, whose OK answer
// holds a media projection token (so MediaProjectionManager.getMediaProjection gives a projection,
// whose virtual display Robolectric's display manager makes), and the video encoder behind
// MediaRecorder's surface: stop() writes at the output path an MP4 of the recorded time (main
// looper clock) with the video size it was given (SampleVideo's header, blank media data).
package stubs.engine;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.io.UncheckedIOException;

import stubs.cc.SampleVideo;

public class ScreenCapture {

    /** System UI's answer to the screen capture consent: OK holds the projection's token; other answers none. */
    public static Intent answer(Intent asked, int code) {
        MediaProjectionManager projections = RuntimeEnvironment.getApplication().getSystemService(MediaProjectionManager.class);
        if (code != Activity.RESULT_OK || !projections.createScreenCaptureIntent().filterEquals(asked)) {
            return null;
        }
        Binder token = new Binder();
        token.attachInterface(new IMediaProjection.Default() {
            @Override
            public IBinder asBinder() {
                return token;
            }
        }, IMediaProjection.class.getName());
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
    }

    /** The video encoder of a surface recording: what it recorded is written when it stops. */
    @Implements(MediaRecorder.class)
    public static class ShadowRecorder extends ShadowMediaRecorder {
        private long started;

        @Implementation
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void stop() {
            boolean recording = getState() == STATE_RECORDING && getVideoSource() == MediaRecorder.VideoSource.SURFACE;
            super.stop();
            try {
                if (recording) {
                    SampleVideo.write(getOutputPath(), (int) (SystemClock.uptimeMillis() - started), getVideoWidth(), getVideoHeight());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
