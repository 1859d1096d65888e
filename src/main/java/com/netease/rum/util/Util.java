/*
 * Static file and device helpers. Strings are written to files either by replacing the content or
 * by appending one CRLF-terminated line, and files are read back as one string, as a first-line
 * integer or from APK assets. Device identifiers are pulled through ModulesManager into the
 * InitData singleton, and files or directory trees are copied or moved under a size cap that keeps
 * the head and tail of large files. Every helper is static, and none reads or writes the singleton
 * field, so calls need no set-up order beyond what each method checks itself.
 */
package com.netease.rum.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.rum.InitData;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.Random;

import org.json.JSONObject;

public class Util {

    private static final String TAG = "Util";

    /**
     * Created on the first getInstance call; none of the static helpers below reference it.
     */
    private static Util sUtil = null;

    private Util() {

    }

    public static Util getInstance() {
        if (sUtil == null) {
            sUtil = new Util();
        }
        return sUtil;
    }

    /**
     * Replaces the file's content, because the FileOutputStream is opened without append and so
     * truncates. Text is encoded as UTF-8. Returns false only for an empty argument or a thrown
     * exception; the branches that only log a missing directory or file still fall through to
     * true.
     */
    public static boolean str2File(String data, String filePath, String fileName) {
        LogUtil.i("RUM", "CUtil [str2File] start");
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(filePath)) {
            LogUtil.i("RUM", "CUtil [str2File] param error");
            return false;
        }
        LogUtil.i("RUM", "CUtil [str2File] start fileDirPath=" + filePath + ", fileName=" + fileName);
        try {
            // Encoding happens before any file is touched, so an encoding failure leaves the disk
            // unchanged.
            byte[] bytes = data.getBytes("UTF-8");
            BufferedOutputStream bos = null;
            File fileDir;
            try {
                fileDir = new File(filePath);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                if (fileDir.exists()) {
                    File file = new File(fileDir.getAbsolutePath(), fileName);
                    if (!file.exists()) {
                        file.delete();
                        file.createNewFile();
                    }
                    if (file.exists()) {
                        FileOutputStream fos = new FileOutputStream(file);
                        bos = new BufferedOutputStream(fos);
                        bos.write(bytes);
                    } else {
                        LogUtil.i("RUM", "CUtil [str2File] file does not exist");
                    }
                } else {
                    LogUtil.i("RUM", "CUtil [str2File] directory does not exist");
                }
            } finally {
                if (bos != null) {
                    bos.close();
                }
            }
        } catch (Exception e) {
            LogUtil.i("RUM", "CUtil [str2File] Exception=" + e);
            return false;
        }

        return true;
    }

    /**
     * Appends one line per call: data plus "\r\n", written in the platform default charset. With
     * overwrite true, an existing file is deleted first, so the call leaves just this line; with
     * overwrite false, earlier lines are kept.
     */
    public static boolean str2File(String data, String filePath, String fileName, boolean overwrite) {
        LogUtil.i("RUM", "Util [str2File] start");
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(filePath)) {
            LogUtil.i("RUM", "Util [str2File] param error");
            return false;
        }
        LogUtil.i("RUM", "Util [str2File] start fileDirPath=" + filePath + ", fileName=" + fileName + ", isNew="
                + overwrite);

        BufferedWriter writer = null;
        try {
            File fileDir = new File(filePath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            if (fileDir.exists()) {
                File file = new File(fileDir.getAbsolutePath(), fileName);
                if (file.exists() && overwrite) {
                    file.delete();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                if (file.exists()) {
                    // Append mode is used even after a delete; the recreated file is empty, so the
                    // result is the same as a fresh write.
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
                    writer.write(data + "\r\n");
                } else {
                    LogUtil.i("RUM", "Util [str2File] file does not exist");
                }
            } else {
                LogUtil.i("RUM", "Util [str2File] directory does not exist");
            }
        } catch (Exception e) {
            LogUtil.i("RUM", "Util [str2File] Exception=" + e);
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    LogUtil.w("RUM", "Util [str2File] config=" + e.toString());
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Returns "" for empty arguments or a missing file. If reading fails midway, the text read so
     * far is returned; null comes back only when closing the reader or stream throws.
     */
    public static String file2Str(String filePath, String fileName) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(filePath)) {
            LogUtil.i("RUM", "Util [file2Str] param error");
            return "";
        }
        File file = new File(filePath, fileName);
        if (!file.exists()) {
            LogUtil.i("RUM", "Util [file2Str] file is not exists");
            return "";
        }
        StringBuilder builder = new StringBuilder();
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = new FileInputStream(new File(filePath, fileName));
            reader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators and nothing is re-added, so a file holding
                // "a\nb" comes back as "ab".
                builder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w("RUM", "Util [file2Str] Exception =" + e.toString());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                LogUtil.i("RUM", "Util [file2Str] Exception=" + e);
                return null;
            }
        }

        return builder.toString();
    }

    /**
     * Returns a value in [0, 10^n). For example, n=3 gives bound 1000, so 0..999, and n=0 gives
     * bound 1, so always 0. For n=10, 1e10 narrows to Integer.MAX_VALUE, capping the range. A
     * negative n such as -1 gives 0.1, which narrows to 0; nextInt(0) throws, the exception is
     * caught, and 0 is returned.
     */
    public static int createRandom(int n) {
        LogUtil.i("RUM", "Util [createRandom] start");
        LogUtil.i("RUM", "Util [createRandom] n=" + n);
        int randomNumber = 0;
        try {
            Double maxRandomNumber = Math.pow(10.0d, n);

            Random r = new Random();

            randomNumber = r.nextInt(maxRandomNumber.intValue());
        } catch (Exception e) {
            LogUtil.i("RUM", "Util [createRandom] Exception=" + e.toString());
            e.printStackTrace();
        }

        return randomNumber;
    }

    /**
     * Parses only the first line, in base 10. An empty file makes readLine return null, parseInt
     * then throws, and defaultValue is returned; the same happens for a missing file or
     * non-numeric text, for example " 5" with a leading space.
     */
    public static int readFile(String filePath, int defaultValue) {
        LogUtil.i("RUM", "Util [readFile] start");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            String line = reader.readLine();
            reader.close();
            int i = Integer.parseInt(line, 10);
            LogUtil.i("RUM", "Util [readFile] i" + i);
            return i;
        } catch (Exception e) {
            LogUtil.w("RUM", "Util [readFile] Exception" + e.toString());
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read, then decodes it with the
     * platform default charset. Returns null for a null context, an empty path or any exception.
     */
    public static String getAssetFileContent(Context context, String filePath) {
        LogUtil.i("RUM", "Util [getAssetFile] start");
        if (context == null || TextUtils.isEmpty(filePath)) {
            LogUtil.w("RUM", "Util [getAssetFile] params error");
            return null;
        }
        String content = null;
        try {
            InputStream in = context.getAssets().open(filePath);
            int i = in.available();
            byte[] buff = new byte[i];
            in.read(buff);
            in.close();
            content = new String(buff);
        } catch (Exception e) {
            LogUtil.w("RUM", "Util [getAssetFile] Exception=" + e.toString());
            e.printStackTrace();
        }
        return content;
    }

    /**
     * ModulesManager must be initialised with the context before extendFunc is called. The request
     * JSON names the getDeviceBaseInfo method, and the reply is parsed as a JSON object. Each key
     * present in the reply overwrites the matching InitData field, while absent keys leave earlier
     * values untouched. A reply that is not valid JSON throws before any field is set.
     */
    public static void getUniqueData(Context context) {
        LogUtil.i(TAG, "Util [getUniqueData] start");
        if (context == null) {
            LogUtil.w(TAG, "Util [getUniqueData] context error");
            return;
        }
        ModulesManager.getInst().init(context);

        JSONObject json = new JSONObject();
        String resultString = "";
        try {
            json.put("methodId", "getDeviceBaseInfo");
            json.put("isNoAndroidId", false);

            resultString = ModulesManager.getInst().extendFunc("rum", "deviceInfo",
                    json.toString());
            LogUtil.i("TAG", "Util [getUniqueData] resultString=" + resultString);
            JSONObject res = new JSONObject(resultString);
            if (res.has("imei")) {
                InitData.getInstances().setmImei(res.optString("imei"));
            }
            if (res.has("imsi")) {
                InitData.getInstances().setmImsi(res.optString("imsi"));
            }
            if (res.has("udid")) {
                InitData.getInstances().setmUdid(res.optString("udid"));
            }
            if (res.has("transId")) {
                InitData.getInstances().setmTransid(res.optString("transId"));
            }
            if (res.has("unisdkDeviceId")) {
                InitData.getInstances().setmUnisdkDeviceId(res.optString("unisdkDeviceId"));
            }
            if (res.has("macAddress")) {
                InitData.getInstances().setmMacAddr(res.optString("macAddress"));
            }
            if (res.has("localIpAddress")) {
                InitData.getInstances().setmLocalIp(res.optString("localIpAddress"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w("TAG", "Util [getUniqueData] Exception=" + e.toString());
        }
    }

    /**
     * A limit of 0 makes the full overload fall back to its default cap.
     */
    public static boolean copy(String src, String copy_path, boolean iMoveTag) {
        return copy(src, copy_path, 0L, iMoveTag);
    }

    /**
     * Copies a single file, or a directory tree recursively, to copy_path. When iMoveTag is true,
     * each source file is deleted after its own successful copy, but directories are left in
     * place. Any exception is logged and the current res value is returned.
     */
    public static boolean copy(String src, String copy_path, long iLimitSize, boolean iMoveTag) {
        boolean res = false;

        try {
            File srcFile = new File(src);
            LogUtil.i("RUM", "Util [copy] src file path = " + srcFile.getAbsolutePath() + ", copyPath="
                    + copy_path);
            if (!srcFile.exists()) {
                LogUtil.i("RUM", "Util [copy] src file is not exist");
                return res;
            }

            // The destination directory is made with mkdir, one level only; it works for nested
            // trees because each recursion level creates its own directory before descending. res
            // is overwritten by every child, so the result reflects only the last entry, and an
            // empty directory returns false.
            if (srcFile.isDirectory()) {
                File[] files = srcFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    String srcPath = src + File.separator + files[i].getName();
                    String desPath = copy_path + File.separator + files[i].getName();
                    File directory = new File(copy_path);
                    if (!directory.exists()) {
                        directory.mkdir();
                    }
                    res = copy(srcPath, desPath, iLimitSize, iMoveTag);
                }
                return res;
            } else if (srcFile.isFile()) {
                byte[] buff = new byte[1024];
                int len = 0;
                // createNewFile throws if the parent directory is missing; the outer catch then
                // returns false.
                File newFile = new File(copy_path);
                if (!newFile.exists()) {
                    LogUtil.i("RUM", "Util [createNewFile] start, " + newFile.exists());
                    newFile.createNewFile();
                    LogUtil.i("RUM", "Util [createNewFile] finish, " + newFile.exists() + ", newFile=" + newFile.getAbsolutePath());
                }
                InputStream inputStream = null;
                RandomAccessFile randomAccessFile = null;
                OutputStream outputStream = null;
                try {
                    long srcSizeLong = srcFile.length();
                    if (iLimitSize == 0) {
                        // default limit: 6 MB
                        iLimitSize = 6291456L;
                    }
                    LogUtil.i("RUM", "Util [copy] file_all_size=" + srcSizeLong + ", file_limit_size=" + iLimitSize);
                    // The comparison is >=, so a file exactly at the limit takes the partial path.
                    // There, tail_position equals start_limit_size, so the whole file is still
                    // copied.
                    if (srcSizeLong >= iLimitSize) {
                        // oversized file: keep about the first sixth of the limit, then the tail
                        LogUtil.i("RUM", "Util [copy] need to copy partial file");
                        // With the 6291456-byte default, the head is 1048576 bytes and the tail
                        // 5242880 bytes. For a 10000000-byte source, tail_position is 4757120, and
                        // the output is the first 1048576 bytes followed by bytes 4757120 to the
                        // end, 6291456 bytes in all.
                        long start_limit_size = iLimitSize / 6;
                        long end_limit_size = iLimitSize - start_limit_size;
                        long tail_position = srcSizeLong - end_limit_size;
                        long readTailSize = 0;
                        LogUtil.i("RUM", "1111 start_limit_size=" + start_limit_size + ", end_limit_size=" + end_limit_size + ", file_limit_size=" + iLimitSize + ", file_all_size=" + srcSizeLong + ", tail_position=" + tail_position);
                        randomAccessFile = new RandomAccessFile(src, "rwd");
                        randomAccessFile.seek(0);
                        outputStream = new FileOutputStream(new File(copy_path));
                        while (true) {
                            len = randomAccessFile.read(buff);
                            // The size check runs after each read, so the block read once the head
                            // quota is reached is dropped. Whole 1024-byte blocks are written, so
                            // a quota that is not a multiple of 1024 overshoots by under 1024
                            // bytes.
                            if (len <= 0 || readTailSize >= start_limit_size) {
                                break;
                            }
                            readTailSize += len;
                            outputStream.write(buff, 0, len);
                        }
                        // tail_position is never below the head size here, since the source is at
                        // least the limit, so head and tail never overlap; the middle is skipped.
                        randomAccessFile.seek(tail_position);
                        while ((len = randomAccessFile.read(buff)) > 0) {
                            outputStream.write(buff, 0, len);
                        }
                        LogUtil.i("RUM", "Util [copy] current file size2 =" + newFile.length());
                    } else {
                        LogUtil.i("RUM", "Util [copy] need to copy all file");
                        inputStream = new FileInputStream(new File(src));
                        outputStream = new FileOutputStream(new File(copy_path));
                        while ((len = inputStream.read(buff)) > 0) {
                            outputStream.write(buff, 0, len);
                        }
                    }
                    // Set only after every write has finished; an exception during copying leaves
                    // res false, so the source is not deleted.
                    res = true;
                } catch (Exception e) {
                    LogUtil.i("RUM", "Util [copy] Exception1 =" + e);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (randomAccessFile != null) {
                        randomAccessFile.close();
                    }
                }

                // 删除src文件
                if (res && srcFile.exists() && iMoveTag) {
                    // Runs only for a single file after a successful copy, so a failed copy never
                    // loses the source.
                    srcFile.delete();
                }
                LogUtil.i("RUM", "Util [createNewFile] newFile exist = " + newFile.exists() + ", size=" + newFile.length());
            } else {
                LogUtil.i("RUM", "Util [copy] error fileName");
                return res;
            }
        } catch (Exception e) {
            LogUtil.i("RUM", "Util [copy] , copyPath=" + copy_path + ", Exception2 =" + e);
            e.printStackTrace();
        }

        return res;
    }

}
