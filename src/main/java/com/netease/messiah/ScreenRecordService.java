/*
 * Runs a foreground service that records the device screen into an MP4 file. The service goes
 * foreground in onCreate, and each start intent must carry the projection consent result (code and
 * data intent) plus an output path. onStartCommand turns these into a MediaProjection, mirrors the
 * screen onto a MediaRecorder surface through a virtual display, and starts encoding.
 * cleanupRecording is the single teardown path. It runs on setup failure and from onDestroy, and
 * stopSelf reaches it both from failures and from the projection's stop callback.
 */
package com.netease.messiah;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.netease.game.MessiahNativeActivity;

import java.io.IOException;

public class ScreenRecordService extends Service {
    private static final String TAG = "ScreenRecordService";
    private static final String CHANNEL_ID = "screen_record_channel";
    private static final int NOTIFICATION_ID = 2333;
    /**
     * Intent extra keys the caller fills: the result code and data intent go to getMediaProjection
     * unchanged, and the path goes to MediaRecorder.setOutputFile.
     */
    public static final String EXTRA_RESULT_CODE = "resultCode";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_OUTPUT_PATH = "outputPath";

    private MediaProjection mMediaProjection;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;
    /**
     * Becomes true only after MediaRecorder.start succeeds and is cleared in cleanupRecording;
     * onStartCommand checks it to ignore repeat starts.
     */
    private boolean mIsRecording;

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        Notification notification = createNotification();
        // The service goes foreground before any projection is requested, because recent Android
        // versions only hand out a MediaProjection to a service already running in the foreground
        // with the media projection type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent and cannot restore the projection, so the
        // service stops. A second start while recording would replace live objects and is ignored.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (mIsRecording) {
            return START_STICKY;
        }

        // A missing result code defaults to 0 and is passed on without any check here; only a
        // missing data intent is rejected.
        int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0);
        Intent data = intent.getParcelableExtra(EXTRA_DATA);
        String outputFile = intent.getStringExtra(EXTRA_OUTPUT_PATH);

        if (data == null) {
            Log.e(TAG, "onStartCommand: data intent is null");
            stopSelf();
            return START_NOT_STICKY;
        }

        MediaProjectionManager projectionManager =
                (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        mMediaProjection = projectionManager.getMediaProjection(resultCode, data);

        if (mMediaProjection == null) {
            Log.e(TAG, "onStartCommand: getMediaProjection returned null");
            stopSelf();
            return START_NOT_STICKY;
        }

        // From API 34 a projection needs a callback before its virtual display is made; when the
        // projection stops (the user ends the capture), the service stops too.
        mMediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopSelf();
            }
        }, null);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // MediaRecorder needs this order of calls: video source before output format, encoder and
        // size after the format, and prepare last.
        mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setVideoSize(screenWidth, screenHeight);
            mMediaRecorder.setVideoFrameRate(30);
            // The bit rate is four bits per pixel per second; for example 1080 x 2400 gives
            // 2,592,000 pixels and 10,368,000 bps.
            mMediaRecorder.setVideoEncodingBitRate(screenWidth * screenHeight * 4);
            mMediaRecorder.setOutputFile(outputFile);
            mMediaRecorder.prepare();

            // The recorder's input surface exists only after prepare, so the virtual display is
            // created between prepare and start; auto-mirror makes it copy the default display.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(
                    "ScreenRecord",
                    screenWidth, screenHeight, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mMediaRecorder.getSurface(), null, null);

            mMediaRecorder.start();
            mIsRecording = true;
            Log.d(TAG, "onStartCommand: recording started, output=" + outputFile);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "onStartCommand: failed to start recording", e);
            cleanupRecording();
            stopSelf();
            return START_NOT_STICKY;
        }

        // A sticky restart comes back with a null intent, which the check at the top of
        // onStartCommand turns into an immediate stop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        cleanupRecording();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stops the recorder first so the MP4 file is finalized, then releases the display and stops
     * the projection. Each field is nulled, so a second call does nothing.
     */
    private void cleanupRecording() {
        if (mMediaRecorder != null) {
            try {
                // stop throws if the recorder never started or captured no frames; the exception
                // is caught so that reset and release still run.
                mMediaRecorder.stop();
            } catch (Exception e) {
                Log.e(TAG, "cleanupRecording: error stopping MediaRecorder", e);
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        mIsRecording = false;
        Log.d(TAG, "cleanupRecording: recording stopped");
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26, so older versions skip creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, "录屏", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("录屏进行中");
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    private Notification createNotification() {
        // Tapping the ongoing notification opens MessiahNativeActivity; FLAG_IMMUTABLE is required
        // for PendingIntents on newer Android targets.
        Intent intent = new Intent(this, MessiahNativeActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID);

        return builder
                .setContentTitle("录屏中")
                .setContentText("正在录制屏幕内容")
                .setSmallIcon(android.R.drawable.ic_menu_camera)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }
}
