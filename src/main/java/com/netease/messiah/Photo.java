/*
 * Lets native game code obtain a photo from the gallery or the camera and receive it back as a
 * JPEG file path with its width and height. The native side calls initPath and then selectPhoto.
 * selectPhoto waits for the photo permission if needed, then shows a dialog that launches the
 * picker or the camera. onActivityResult receives the result and either saves a downsampled copy
 * directly or passes it through the Crop library first. Every path ends in OnGetPhotoPathCallback,
 * and an empty path with 0x0 means failure or cancel. All of these steps share the single instance
 * and the static activity.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.netease.game.MessiahNativeActivity;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Photo {
    /**
     * Static so that initPath and the dialog listeners can reach it. It is set by the constructor
     * and shared by every instance.
     */
    private static Activity m_activity = null;
    /**
     * Set by the constructor, so a later construction replaces it. Static methods such as initPath
     * dereference it without a null check.
     */
    public static Photo instance = null;
    /**
     * Directory for the final photo-N.jpg files; it stays null until initPath runs.
     */
    private String m_pick_root = null;
    /**
     * Fixed camera output file and crop output file. Both stay null unless initPath enables the
     * class, and the onActivityResult branches read them.
     */
    private File m_captureFile = null;
    private File m_cropFile = null;
    /**
     * False until initPath succeeds; selectPhoto reports failure immediately while it is false.
     */
    private boolean m_enable = false;
    /**
     * Chooses between saving the image directly (true) and sending it to the cropper first
     * (false). doSelectPhoto sets this to true before each pick.
     */
    private boolean m_asSquare = true;
    private boolean m_withoutClip = false;
    /**
     * Upper bounds for decoding and the final saved size; only setMaxClipSize changes them.
     */
    private int m_maxWidth = 2048;
    private int m_maxHeight = 2048;
    /**
     * Request code that onActivityResult uses to recognise the camera's result.
     */
    private int REQUEST_CAPTURE = 4096;
    /**
     * Incremented before each pick, so the first result is saved as photo-2.jpg, the next as
     * photo-3.jpg, and so on.
     */
    private int m_no = 1;

    /**
     * Only one deferred request is kept; a second selectPhoto while waiting overwrites the type.
     */
    private boolean m_hasPendingSelect = false;

    private int m_pendingSelectType = 1;

    static {
        // The libraries load when the class is first initialised, which happens before either
        // native method of this class can run.
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("Game");
    }

    public Photo(Activity activity) {
        m_activity = activity;
        instance = this;
        Log.d("Messiah Photo", String.format("Photo REQUEST_CAPTURE: %d", REQUEST_CAPTURE));
        // The policy is changed only on Android N or later, and only for apps that target N or
        // later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            if (m_activity.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.N) {
                detectFileUriExposure();
            }
        }
    }

    /**
     * Returns null and only logs if no Photo has been constructed yet.
     */
    public static Photo getInstance() {
        Log.d("Messiah Photo", "getInstance");
        if (instance == null) {
            Log.d("Messiah Photo", "instance is null");
        }
        return instance;
    }

    // Installs a VM policy built before any detection is enabled, so file:// URIs are not reported.
    public void detectFileUriExposure() {
        StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(vmPolicyBuilder.build());
        vmPolicyBuilder.detectFileUriExposure();
    }

    public static native void NativeRegisterClass();

    /**
     * Must run after the libraries load so the native side can register this class.
     */
    public void initialize() {
        NativeRegisterClass();
    }

    private Uri getUriFromFile(File file) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(m_activity.getApplicationContext(), "com.netease.mhxyzxqy.provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Needs the constructor to have run first, because it writes through instance and reads the
     * static activity. Any directory that cannot be created leaves m_enable false and the file
     * fields null.
     */
    public static void initPath(String sdcard_path) {
        instance.m_enable = true;
        instance.m_pick_root = sdcard_path + "/" + "LocalData/capture_img";
        Log.d("Messiah Photo", String.format("Photo m_pick_root: %s", instance.m_pick_root));
        File dir_file;
        // From Android R the camera file goes to the public Pictures directory, while the final
        // photos still go under m_pick_root.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            dir_file = new File(instance.m_pick_root);
        } else {
            dir_file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        if( !dir_file.exists() ) {
            dir_file.mkdirs();
            if( !dir_file.exists() ) {
                instance.m_enable = false;
                Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", dir_file.getPath()));
            }
        }
        // The crop output lives in the cache directory, so that directory must exist too.
        if( !m_activity.getCacheDir().exists() ) {
            m_activity.getCacheDir().mkdirs();
            if (!m_activity.getCacheDir().exists()) {
                instance.m_enable = false;
                Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", m_activity.getCacheDir().getPath()));
            }
        }
        if (instance.m_enable) {
            instance.m_captureFile = new File(dir_file, "messiah_capture.jpg");
            instance.m_cropFile = new File(m_activity.getCacheDir(), "cropped");
            Log.d("Messiah Photo", String.format("Photo capture file: %s", instance.m_captureFile.getPath()));
        }
    }

    /**
     * Non-positive values are ignored, which keeps the previous limits (2048x2048 by default).
     */
    public void setMaxClipSize(int width, int height) {
        if (width > 0 && height > 0) {
            m_maxWidth = width;
            m_maxHeight = height;
        }
    }

    /**
     * A type of 1 picks from the library; any other value uses the camera. When the permission is
     * not yet granted, the request is stored and later resumed by onPhotoPermissionResult.
     */
    public void selectPhoto(final int type) {
        Log.d("Messiah Photo", String.format("Photo selectPhoto"));
        if (!m_enable) {
            OnGetPhotoPathCallback("", 0, 0);
            return;
        }
        if (!MessiahNativeActivity.requestPhotoPermission(type != 1)) {
            Log.d("Messiah Photo", String.format("Photo requestPhotoPermission pending."));
            m_pendingSelectType = type;
            m_hasPendingSelect = true;
            return;
        }

        doSelectPhoto(type);
    }

    /**
     * Does nothing unless a selectPhoto call is waiting. A denial reports failure to native code.
     */
    public void onPhotoPermissionResult(boolean granted) {
        if (!m_hasPendingSelect) {
            return;
        }
        m_hasPendingSelect = false;
        int type = m_pendingSelectType;
        if (!granted) {
            Log.d("Messiah Photo", String.format("Photo requestPhotoPermission fail."));
            OnGetPhotoPathCallback("", 0, 0);
            return;
        }

        doSelectPhoto(type);
    }

    /**
     * Resets the mode flags, builds a non-cancelable dialog, and shows it on the UI thread. Each
     * button leads to either an activity result or a failure callback.
     */
    private void doSelectPhoto(final int type) {
        // Done here rather than after saving, so every pick attempt gets its own file name.
        m_no++;
        m_asSquare = false;
        m_withoutClip = true;
        final AlertDialog.Builder builder = new AlertDialog.Builder(m_activity, R.style.MessiahAlertDialogStyle).setTitle(R.string.messiah_pick_image).setIcon(R.drawable.ic_launcher).setCancelable(false);
        if (type == 1) {
            builder.setPositiveButton(R.string.messiah_pick_from_library, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("Messiah Photo", String.format("Photo messiah_pick_from_library"));
                    Crop.pickImage(Photo.m_activity);
                }
            });
        } else {
            builder.setPositiveButton(R.string.messiah_pick_from_camera, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Passing this URI as the "output" extra (the MediaStore.EXTRA_OUTPUT key)
                    // makes the camera write the full image into m_captureFile. If no activity
                    // resolves the capture intent, the pick fails at once.
                    Uri imageUri = getUriFromFile(m_captureFile);
                    Intent imgCaptureToPhotoAlbum = new Intent("android.media.action.IMAGE_CAPTURE");
                    if (imgCaptureToPhotoAlbum.resolveActivity(m_activity.getPackageManager()) != null) {
                        imgCaptureToPhotoAlbum.putExtra("output", imageUri);
                        Log.d("Messiah Photo", String.format("Photo messiah_pick_from_camera: %d", REQUEST_CAPTURE));
                        try {
                            m_activity.startActivityForResult(imgCaptureToPhotoAlbum, REQUEST_CAPTURE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            OnGetPhotoPathCallback("", 0, 0);
                        }
                    } else {
                        OnGetPhotoPathCallback("", 0, 0);
                    }
                }
            });
        }
        builder.setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OnGetPhotoPathCallback("", 0, 0);
            }
        });
        // Old files are deleted first because onActivityResult treats the existence of
        // m_captureFile as proof that the camera wrote a new image; a leftover file would pass
        // that check.
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (m_cropFile.exists()) {
                    m_cropFile.delete();
                }
                if (m_captureFile.exists()) {
                    m_captureFile.delete();
                }
                builder.create().show();
            }
        });
    }

    /**
     * Doubles the factor until both scaled sides fit the request, stopping early if either side
     * would drop to 1 pixel or less. Example: 5000x3000 with 2048x2048 gives 2 (2500 is still over
     * 2048), then 4 (1250x750), and returns 4. A non-positive request returns 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (reqWidth <= 0 || reqHeight <= 0) return 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        while ((height / inSampleSize) > reqHeight || (width / inSampleSize) > reqWidth) {
            if (height / inSampleSize <= 1 || width / inSampleSize <= 1) break;
            inSampleSize *= 2;
        }
        Log.d("Messiah Photo", String.format("inSampleSize: %d", inSampleSize));
        return inSampleSize;
    }

    /**
     * Reads only the image bounds and fixes the crop aspect to the image's own width and height.
     */
    public static Crop cropWithAspect(Context con, Uri srcUri, Crop crop) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream imageStream = con.getContentResolver().openInputStream(srcUri);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();
        return crop.withAspect(options.outWidth, options.outHeight);
    }

    /**
     * Makes two passes: the first reads only bounds to choose inSampleSize, the second decodes
     * pixels. The stream is reopened because the first pass consumed it. The result is null if the
     * data cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context con, Uri imageUri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream imageStream = con.getContentResolver().openInputStream(imageUri);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        imageStream = con.getContentResolver().openInputStream(imageUri);
        Bitmap img = BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();
        return img;
    }

    /**
     * Same two-pass decode as above, capped by the given size. It returns null when no
     * downsampling is needed, so callers keep using the original URI.
     */
    public static Bitmap tryDownsampleBitmapFromUri(Context con, Uri imageUri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream imageStream = con.getContentResolver().openInputStream(imageUri);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        if (options.inSampleSize <= 1) {
            return null;
        }
        options.inJustDecodeBounds = false;
        imageStream = con.getContentResolver().openInputStream(imageUri);
        Bitmap img = BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();
        return img;
    }

    private static Bitmap rotateImageIfRequired(Bitmap img, Uri selectedImage) throws IOException {
        ExifInterface ei = new ExifInterface(selectedImage.getPath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    private static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // The source is recycled, so callers must use only the returned bitmap afterwards.
        source.recycle();
        return rotatedBitmap;
    }

    /**
     * Returns false only for request codes it does not own, or when a direct-save decode yields
     * null. Every other outcome returns true.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent result) {
        Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode));
        if (requestCode == REQUEST_CAPTURE) {
            Log.d("Messiah Photo", String.format("Photo REQUEST_CAPTURE %d",resultCode));
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri photoFileUri;
                    // m_cropFile is null when initPath never enabled the class.
                    if (!m_captureFile.exists() || m_cropFile == null) {
                        OnGetPhotoPathCallback("", 0, 0);
                        return true;
                    }
                    if (m_withoutClip) {
                        photoFileUri = getUriFromFile(m_captureFile);
                        Bitmap bmp = decodeSampledBitmapFromUri(m_activity, photoFileUri, m_maxWidth, m_maxHeight);
                        if (null == bmp) return false;
                        bmp = rotateImageIfRequired(bmp, Uri.fromFile(m_captureFile));

                        String filename = String.format("photo-%d.jpg", m_no);
                        File f = new File(m_pick_root, filename);
                        // An existing file with this name is deleted; otherwise its parent
                        // directory is created if it is missing.
                        if (f.exists()) {
                            f.delete();
                        } else {
                            File p = f.getParentFile();
                            if (!p.exists()) {
                                p.mkdirs();
                            }
                        }

                        String filepath = f.getAbsolutePath();
                        int bmpWidth = bmp.getWidth();
                        int bmpHeight = bmp.getHeight();
                        Log.d("Messiah Photo", String.format("Origin: %d %d %d", bmpWidth, bmpHeight, bmp.getByteCount()));
                        // Scaling to the bitmap's own size can return the same object. The equals
                        // check stops bmp from being recycled while newBmp still needs it.
                        Bitmap newBmp = Bitmap.createScaledBitmap(bmp, bmpWidth, bmpHeight, true);
                        if (null != bmp && !bmp.equals(newBmp) && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                        FileOutputStream out = new FileOutputStream(f);
                        newBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        if (null != newBmp && !newBmp.isRecycled()) {
                            newBmp.recycle();
                        }
                        // The channel size is read before close and gives the bytes written so
                        // far.
                        Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", filepath,
                                bmpWidth, bmpHeight,
                                100, out.getChannel().size()));
                        out.close();
                        // The callback runs before the camera file is deleted.
                        OnGetPhotoPathCallback(filepath, bmpWidth, bmpHeight);
                        if (m_captureFile.exists()) {
                            m_captureFile.delete();
                        }
                    } else {
                        photoFileUri = getUriFromFile(m_captureFile);
                        // Images larger than 4096 on a side are rewritten into m_captureFile as
                        // PNG. The crop source then becomes that smaller copy.
                        Bitmap bmp = tryDownsampleBitmapFromUri(m_activity, photoFileUri, 4096, 4096);
                        if (null != bmp) {
                            if (m_captureFile.exists()) {
                                m_captureFile.delete();
                            }
                            FileOutputStream out = new FileOutputStream(m_captureFile);
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                            if (null != bmp && !bmp.isRecycled()) {
                                bmp.recycle();
                            }
                            out.close();
                            photoFileUri = getUriFromFile(m_captureFile);
                        }
                        Uri croppedUri = getUriFromFile(m_cropFile);
                        if (null != photoFileUri && null != croppedUri) {
                            Crop crop = Crop.of(photoFileUri, croppedUri);
                            if (null != crop) {
                                if (m_asSquare) {
                                    crop = crop.asSquare();
                                } else {
                                    // With m_asSquare false, the crop aspect equals the source
                                    // image's own proportions.
                                    crop = cropWithAspect(m_activity, photoFileUri, crop);
                                }
                            }
                            if (null != crop) {
                                crop.start(m_activity);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    OnGetPhotoPathCallback("", 0, 0);
                }
            } else {
                OnGetPhotoPathCallback("", 0, 0);
            }

        } else if (requestCode == Crop.REQUEST_PICK) {
            try {
                // A null result intent covers a picker that returned no data.
                if (resultCode != Activity.RESULT_OK || m_cropFile == null || result == null) {
                    OnGetPhotoPathCallback("", 0, 0);
                    return true;
                }
                // Unlike the camera branch, the picked image is saved without EXIF rotation.
                if (m_withoutClip) {
                    Uri selectedImage = result.getData();
                    Bitmap bmp = decodeSampledBitmapFromUri(m_activity, selectedImage, m_maxWidth, m_maxHeight);
                    if (null == bmp) return false;

                    String filename = String.format("photo-%d.jpg", m_no);
                    File f = new File(m_pick_root, filename);
                    if (f.exists()) {
                        f.delete();
                    } else {
                        File p = f.getParentFile();
                        if (!p.exists()) {
                            p.mkdirs();
                        }
                    }

                    String filepath = f.getAbsolutePath();
                    int bmpWidth = bmp.getWidth();
                    int bmpHeight = bmp.getHeight();
                    Log.d("Messiah Photo", String.format("Origin: %d %d %d", bmpWidth, bmpHeight, bmp.getByteCount()));
                    Bitmap newBmp = Bitmap.createScaledBitmap(bmp, bmpWidth, bmpHeight, true);
                    if (null != bmp && !bmp.equals(newBmp) && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    FileOutputStream out = new FileOutputStream(f);
                    newBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    if (null != newBmp && !newBmp.isRecycled()) {
                        newBmp.recycle();
                    }
                    Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", filepath,
                            bmpWidth, bmpHeight,
                            100, out.getChannel().size()));
                    out.close();
                    OnGetPhotoPathCallback(filepath, bmpWidth, bmpHeight);
                } else {
                    // The picked URI is cropped directly unless it is over 4096 on a side, in
                    // which case the PNG copy in m_captureFile is cropped instead.
                    Uri photoFileUri = result.getData();
                    Bitmap bmp = tryDownsampleBitmapFromUri(m_activity, photoFileUri, 4096, 4096);
                    if (null != bmp) {
                        if (m_captureFile.exists()) {
                            m_captureFile.delete();
                        }
                        FileOutputStream out = new FileOutputStream(m_captureFile);
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                        if (null != bmp && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                        out.close();
                        photoFileUri = getUriFromFile(m_captureFile);
                    }
                    Uri croppedUri = getUriFromFile(m_cropFile);
                    if (null != photoFileUri && null != croppedUri) {
                        Crop crop = Crop.of(photoFileUri, croppedUri);
                        if (null != crop) {
                            if (m_asSquare) {
                                crop = crop.asSquare();
                            } else {
                                crop = cropWithAspect(m_activity, photoFileUri, crop);
                            }
                        }
                        if (null != crop) {
                            crop.start(m_activity);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                OnGetPhotoPathCallback("", 0, 0);
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            Log.d("Messiah Photo", String.format("Photo REQUEST_CROP %d",resultCode));
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The cropper writes its output to m_cropFile, and this URI points there.
                    final Uri resultUri = Crop.getOutput(result);
                    Bitmap bmp = decodeSampledBitmapFromUri(m_activity, resultUri, m_maxWidth, m_maxHeight);
                    // An undecodable crop ends handling with true but without a callback.
                    if (null == bmp) return true;

                    String filename = String.format("photo-%d.jpg", m_no);
                    File f = new File(m_pick_root, filename);
                    if (f.exists()) {
                        f.delete();
                    } else {
                        File p = f.getParentFile();
                        if (!p.exists()) {
                            p.mkdirs();
                        }
                    }

                    String filepath = f.getAbsolutePath();
                    int bmpWidth = bmp.getWidth();
                    int bmpHeight = bmp.getHeight();
                    Log.d("Messiah Photo", String.format("Origin: %d %d %d", bmpWidth, bmpHeight, bmp.getByteCount()));
                    // Each side is clamped on its own, so an oversized side is squeezed without
                    // preserving the aspect ratio.
                    bmpWidth = Math.min(bmpWidth, m_maxWidth);
                    bmpHeight = Math.min(bmpHeight, m_maxHeight);
                    // JPEG quality falls from 100 toward 70 as the image area grows from 256x256 to the max clip size
                    int quality = 100;
                    if (m_maxWidth > 256 && m_maxHeight > 256) {
                        // Example with the 2048x2048 limits and a 1024x1024 result:
                        // 0.3/(4194304-65536)*(65536-1048576)+1 is about 0.929, giving 92. Areas
                        // under 65536 clamp to 100.
                        quality = (int)(Math.min(1.0, Math.max(0.7, 0.3 / (m_maxWidth * m_maxHeight - 65536.0) * (65536.0 - bmpWidth * bmpHeight) + 1.0)) * 100);
                    }
                    // As in the other branches, bmp is recycled only when scaling produced a new
                    // object.
                    Bitmap newBmp = Bitmap.createScaledBitmap(bmp, bmpWidth, bmpHeight, true);
                    if (null != bmp && !bmp.equals(newBmp) && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    FileOutputStream out = new FileOutputStream(f);
                    newBmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    if (null != newBmp && !newBmp.isRecycled()) {
                        newBmp.recycle();
                    }
                    Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", filepath,
                            bmpWidth, bmpHeight,
                            quality, out.getChannel().size()));
                    out.close();
                    OnGetPhotoPathCallback(filepath, bmpWidth, bmpHeight);
                    // Both temporary files are removed only after native code has received the
                    // path.
                    if (m_captureFile.exists()) {
                        m_captureFile.delete();
                    }
                    if (m_cropFile.exists()) {
                        m_cropFile.delete();
                    }
                } catch (Exception e) {
                    // Unlike the other branches, an exception here is only printed and produces no
                    // callback.
                    e.printStackTrace();
                }
            } else if (resultCode == Crop.RESULT_ERROR) {
                // A crop error is only logged, and any other result code is ignored; neither sends
                // a callback.
                Log.d("Messiah Photo", String.format("Photo Crop Error: " + Crop.getError(result).getMessage()));
            }
        } else {
            // Lets the caller pass results it does not own to other handlers.
            return false;
        }
        return true;
    }

    /**
     * Receives the saved file's absolute path and size, or an empty path with 0x0 for failure and
     * cancel.
     */
    public static native void OnGetPhotoPathCallback(String path, int width, int height);
}
