package com.netease.gl.glidentify.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /** Names of the face capture's video and zip of frames in the capture folder. */
    public static final String CAPTURE_VIDEO = "face.mp4";
    public static final String CAPTURE_ZIP = "frames.zip";

    public static File getCaptureDir(Context context) {
        return new File(context.getFilesDir(), "glidentify");
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
