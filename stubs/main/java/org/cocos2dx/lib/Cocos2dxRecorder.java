// Stand-in for the engine's voice recorder (cocos2d-x glue): AMR-NB through MediaRecorder.
package org.cocos2dx.lib;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public class Cocos2dxRecorder {
    private static final String TAG = "Cocos2dxRecorder";
    // AMR-NB bit rates of the modes MR475..MR122; MRDTX (8) uses the lowest.
    private static final int[] AMR_BIT_RATES = {4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200, 4750};
    private final Context mContext;
    private MediaRecorder mRecorder = null;

    public Cocos2dxRecorder(Context context) {
        mContext = context;
    }

    public void startRecorder(String path, int channels, int format) {
        stopRecorder();
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            MediaRecorder recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(channels);
            recorder.setAudioEncodingBitRate(AMR_BIT_RATES[format]);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            mRecorder = recorder;
        } catch (Exception e) {
            Log.e(TAG, "startRecorder: " + path, e);
        }
    }

    public void stopRecorder() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "stopRecorder", e);
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    /** The loudest amplitude since the last call (0..32767), 0 when not recording. */
    public int getPowerForRecord() {
        return mRecorder == null ? 0 : mRecorder.getMaxAmplitude();
    }
}
