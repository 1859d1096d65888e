/*
 * start creates a HandlerThread and queues initEgl on it; onRequestUpdateTexture queues one
 * draw-and-swap per call; stop queues releaseEgl and ends the thread. Every EGL call runs on that
 * one thread, where the context stays current from init until release, so the callback's GL
 * drawing lands on the texture. The public methods are synchronized on the instance, so they don't
 * race over mThread and mHandler.
 */
package tv.danmaku.cc.media.player;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;

import tv.danmaku.cc.media.player.log.CCLog;

/**
 * Draws software-decoded frames into a SurfaceTexture: a GL thread with an EGL window surface on
 * the texture runs the callback's drawing for each requested frame, then posts it.
 */
public class Soft2TextureRender {
    private static final String TAG = "Soft2TextureRender";

    public interface Callback {
        void onRedrawTexture(int width, int height);
    }

    private final SurfaceTexture mSurfaceTexture;
    private final Callback mCallback;
    private HandlerThread mThread;
    private Handler mHandler;
    private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;

    public Soft2TextureRender(SurfaceTexture surfaceTexture, Callback callback) {
        mSurfaceTexture = surfaceTexture;
        mCallback = callback;
    }

    /**
     * A second start while running is ignored, so only one GL thread exists per renderer.
     */
    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        mThread = new HandlerThread(TAG);
        mThread.start();
        // The handler is bound to the GL thread's looper, so tasks run there one at a time in
        // posting order: init first, then draws.
        mHandler = new Handler(mThread.getLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initEgl();
            }
        });
    }

    public synchronized void stop() {
        if (mThread == null) {
            return;
        }
        // releaseEgl is posted before quitSafely, which still runs messages already queued, so
        // pending draws run and then the release, after which the thread ends.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseEgl();
            }
        });
        mThread.quitSafely();
        // Nulling the handler makes later onRequestUpdateTexture calls return at once; start can
        // then make a fresh thread.
        mThread = null;
        mHandler = null;
    }

    /**
     * Width and height are final so the posted task captures the values of this request.
     */
    public synchronized void onRequestUpdateTexture(final int width, final int height) {
        if (mHandler == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The surface stays EGL_NO_SURFACE when initEgl failed or after release, so those
                // draws are skipped instead of swapping on nothing.
                if (mSurface == EGL14.EGL_NO_SURFACE) {
                    return;
                }
                mCallback.onRedrawTexture(width, height);
                // Swapping posts the drawn frame to the SurfaceTexture's consumer.
                EGL14.eglSwapBuffers(mDisplay, mSurface);
            }
        });
    }

    private void initEgl() {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version at index 0 and the minor at index 1. A null
        // texture counts as a failure here, which leaves the surface unset so every draw is
        // skipped.
        if (mSurfaceTexture == null || !EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            CCLog.e(TAG, "no EGL display");
            return;
        }

        // Asks for 8-bit red, green and blue with OpenGL ES 2 support; EGL_NONE ends the attribute
        // list.
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // At most one config is asked for; a count of 0 means nothing matched.
        if (!EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
            CCLog.e(TAG, "no EGL config");
            return;
        }

        // Client version 2 matches the ES2 renderable bit asked for in the config.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mContext = EGL14.eglCreateContext(mDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        mSurface = EGL14.eglCreateWindowSurface(mDisplay, configs[0], mSurfaceTexture, new int[] {EGL14.EGL_NONE}, 0);
        // Made current once on the GL thread; it stays current for every later draw since no other
        // thread uses it.
        EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
    }

    private void releaseEgl() {
        if (mDisplay == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        // Unbinds the context and surface first so they aren't current while being destroyed.
        EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (mSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(mDisplay, mSurface);
        }
        if (mContext != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroyContext(mDisplay, mContext);
        }
        EGL14.eglTerminate(mDisplay);
        // Resetting to the sentinels makes a second release return early.
        mDisplay = EGL14.EGL_NO_DISPLAY;
        mContext = EGL14.EGL_NO_CONTEXT;
        mSurface = EGL14.EGL_NO_SURFACE;
    }
}
