// Stands in for the native engine (libGame.so with fmodex/fmodevent): shadows of the native methods
// of the activity and its helpers. Each call is recorded in EngineRecord with its arguments; the
// engine's answers are plain: no crash-report config in its assets, no script stack, and the bytes
// of the local video it names to CCLive.
package stubs.engine;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Surface;

import com.netease.game.MessiahNativeActivity;
import com.netease.messiah.CCChat;
import com.netease.messiah.CCLive;
import com.netease.messiah.Dump;
import com.netease.messiah.Font;
import com.netease.messiah.ImmersiveEditText;
import com.netease.messiah.MessiahEditText;
import com.netease.messiah.MessiahSpeechRecognizer;
import com.netease.messiah.Photo;
import com.netease.messiah.Photographer;
import com.netease.messiah.Platform;
import com.netease.messiah.Record;
import com.netease.messiah.Social;
import com.netease.messiah.Sound;
import com.netease.messiah.SystemInterface;
import com.netease.messiah.XyqmEditText;
import com.netease.xyq.Efunction;

import org.cocos2dx.lib.EngineRecord;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric runs these shadow bodies in place of the named classes' methods, so the shadowed
 * entry points run no engine code, and ShadowNativeActivity skips what NativeActivity.onCreate
 * does beyond Activity.onCreate. ShadowCCLive shares one static localVideo across its methods:
 * StartLiveWithLocalVideo sets it for a non-null source that does not start with "http",
 * NativeOnRead and NativeOnGetSize read from it (giving -1 and 0 while it is unset), and
 * NativeOnClose clears it. Reads therefore get bytes only between a start with a file path and the
 * next close.
 */
public final class EngineShadows {
    /** The video the engine named to CCLive.StartLiveWithLocalVideo and serves (null: none open). */
    private static volatile File localVideo = null;

    private EngineShadows() {
    }

    private static void rec(String name, Object... args) {
        EngineRecord.add(name, args);
    }

    /** Android's NativeActivity: onCreate runs only Activity.onCreate (no native code to load). */
    @Implements(NativeActivity.class)
    public static class ShadowNativeActivity extends ShadowActivity {
        @RealObject
        private NativeActivity realNativeActivity;

        @ForType(Activity.class)
        interface ActivityReflector {
            @Direct
            void onCreate(Bundle savedInstanceState);
        }

        @Implementation
        protected void onCreate(Bundle savedInstanceState) {
            reflector(ActivityReflector.class, realNativeActivity).onCreate(savedInstanceState);
        }
    }

    @Implements(MessiahNativeActivity.class)
    public static class ShadowMessiahNativeActivity extends ShadowNativeActivity {
        @Implementation
        public static void NativeRegisterClass() {
            rec("MessiahNativeActivity.NativeRegisterClass");
        }

        @Implementation
        public void NativeRegisterActivity() {
            rec("NativeRegisterActivity");
        }

        @Implementation
        public void NativeOnAssertConfirmed(int choice) {
            rec("NativeOnAssertConfirmed", choice);
        }

        @Implementation
        public void NativeOnGlobalLayoutChanged(int width, int height, boolean keyboardShown) {
            rec("NativeOnGlobalLayoutChanged", width, height, keyboardShown);
        }

        @Implementation
        public void NativeOnMultiWindowModeChanged(boolean multiWindowMode) {
            rec("NativeOnMultiWindowModeChanged", multiWindowMode);
        }

        @Implementation
        public void NativeOnPause() {
            rec("NativeOnPause");
        }

        @Implementation
        public void NativeOnResume() {
            rec("NativeOnResume");
        }

        @Implementation
        public void NativeOnSurfaceChanged(Surface surface, int format, int width, int height) {
            rec("NativeOnSurfaceChanged", format, width, height);
        }

        @Implementation
        public void NativeOnSurfaceCreated(Surface surface, int width, int height) {
            rec("NativeOnSurfaceCreated", width, height);
        }

        @Implementation
        public void NativeOnSurfaceDestroyed() {
            rec("NativeOnSurfaceDestroyed");
        }

        @Implementation
        public void NativeOnSurfaceRedrawNeeded(Surface surface, int width, int height) {
            rec("NativeOnSurfaceRedrawNeeded", width, height);
        }

        @Implementation
        public void NativeOnWindowFocusChanged(boolean hasFocus) {
            rec("NativeOnWindowFocusChanged", hasFocus);
        }

        @Implementation
        public void NativeRedrawCheck(int width, int height) {
            rec("NativeRedrawCheck", width, height);
        }

        @Implementation
        public void NativeScaleResolution(float value) {
            rec("NativeScaleResolution", value);
        }
    }

    @Implements(Platform.class)
    public static class ShadowPlatform {
        @Implementation
        public static void NativeRegisterClass() {
            rec("Platform.NativeRegisterClass");
        }

        @Implementation
        public static void OnIlluminanceChanged(float lux) {
            rec("Platform.OnIlluminanceChanged", lux);
        }

        @Implementation
        public static void OnFileUnzipped(String filename, boolean success) {
            rec("Platform.OnFileUnzipped", filename, success);
        }

        @Implementation
        public static void SetScreenOrientation(int orientation) {
            rec("Platform.SetScreenOrientation", orientation);
        }

        @Implementation
        public static void OnRequestPermissionsResult(String permission, int result) {
            rec("Platform.OnRequestPermissionsResult", permission, result);
        }

        @Implementation
        public static void OnPatcherAlert(int choice) {
            rec("Platform.OnPatcherAlert", choice);
        }

        @Implementation
        public static void OnPatcherRepair() {
            rec("Platform.OnPatcherRepair");
        }
    }

    @Implements(Dump.class)
    public static class ShadowDump {
        @Implementation
        public static void NativeRegisterClass() {
            rec("Dump.NativeRegisterClass");
        }

        @Implementation
        public static String NativeGetScriptStack() {
            return "";
        }

        @Implementation
        public static String NativeGetProjectId(AssetManager mgr) {
            return "";
        }

        @Implementation
        public static String NativeGetAppKey(AssetManager mgr) {
            return "";
        }

        @Implementation
        public static String NativeGetUploadUrl(AssetManager mgr) {
            return "";
        }

        @Implementation
        public static String NativeGetEngineVersion(AssetManager mgr) {
            return "";
        }
    }

    @Implements(Photo.class)
    public static class ShadowPhoto {
        @Implementation
        public static void NativeRegisterClass() {
            rec("Photo.NativeRegisterClass");
        }

        @Implementation
        public static void OnGetPhotoPathCallback(String path, int width, int height) {
            rec("Photo.OnGetPhotoPathCallback", path, width, height);
        }
    }

    @Implements(Social.class)
    public static class ShadowSocial {
        @Implementation
        public static void NativeRegisterClass() {
            rec("Social.NativeRegisterClass");
        }

        @Implementation
        public static void NativeOnShareEnd(int appType, int ret, String str) {
            rec("Social.NativeOnShareEnd", appType, ret, str);
        }
    }

    @Implements(XyqmEditText.class)
    public static class ShadowXyqmEditText {
        @Implementation
        public static void NativeRegisterClass() {
            rec("XyqmEditText.NativeRegisterClass");
        }

        @Implementation
        public static void OnKeyboardShow(int width, int height, int state) {
            rec("XyqmEditText.OnKeyboardShow", width, height, state);
        }

        @Implementation
        public static void OnInputFinish(String text, boolean isEnter) {
            rec("XyqmEditText.OnInputFinish", text, isEnter);
        }

        @Implementation
        public static void OnInputFinishWithCode(int code) {
            rec("XyqmEditText.OnInputFinishWithCode", code);
        }

        @Implementation
        public static void OnTextChanged(String text) {
            rec("XyqmEditText.OnTextChanged", text);
        }

        @Implementation
        public static void OnCursorRefresh(int cursor) {
            rec("XyqmEditText.OnCursorRefresh", cursor);
        }

        @Implementation
        public static void OnHeightChanged(float height, boolean flag) {
            rec("XyqmEditText.OnHeightChanged", height, flag);
        }

        @Implementation
        public static void OnXyqmTouchesBegin(long pointerId, float x, float y) {
            rec("XyqmEditText.OnXyqmTouchesBegin", pointerId, x, y);
        }

        @Implementation
        public static void OnXyqmTouchesEnd(long pointerId, float x, float y) {
            rec("XyqmEditText.OnXyqmTouchesEnd", pointerId, x, y);
        }
    }

    @Implements(ImmersiveEditText.class)
    public static class ShadowImmersiveEditText {
        @Implementation
        public static void NativeRegisterClass() {
            rec("ImmersiveEditText.NativeRegisterClass");
        }

        @Implementation
        public static void OnTextChanged(String text) {
            rec("ImmersiveEditText.OnTextChanged", text);
        }

        @Implementation
        public static void OnInputFinish(String text, boolean fromAction) {
            rec("ImmersiveEditText.OnInputFinish", text, fromAction);
        }

        @Implementation
        public static void OnImmersiveTouchesBegin(long id, float x, float y) {
            rec("ImmersiveEditText.OnImmersiveTouchesBegin", id, x, y);
        }

        @Implementation
        public static void OnImmersiveTouchesEnd(long id, float x, float y) {
            rec("ImmersiveEditText.OnImmersiveTouchesEnd", id, x, y);
        }

        @Implementation
        public static void OnKeyboardShow(int width, int height, int visible) {
            rec("ImmersiveEditText.OnKeyboardShow", width, height, visible);
        }

        @Implementation
        public static void OnHeightChanged(float height, boolean closing) {
            rec("ImmersiveEditText.OnHeightChanged", height, closing);
        }
    }

    @Implements(MessiahEditText.class)
    public static class ShadowMessiahEditText {
        @Implementation
        public static void NativeRegisterClass() {
            rec("MessiahEditText.NativeRegisterClass");
        }

        @Implementation
        public static void OnKeyboardShow(int width, int height, int visible) {
            rec("MessiahEditText.OnKeyboardShow", width, height, visible);
        }

        @Implementation
        public static void OnTextChanged(String text) {
            rec("MessiahEditText.OnTextChanged", text);
        }

        @Implementation
        public static void OnInputFinish(String text) {
            rec("MessiahEditText.OnInputFinish", text);
        }
    }

    @Implements(Efunction.class)
    public static class ShadowEfunction {
        @Implementation
        public static void NativeRegisterClass() {
            rec("Efunction.NativeRegisterClass");
        }

        @Implementation
        protected static void nativeError() {
            rec("Efunction.nativeError");
        }

        @Implementation
        public static String nativeLuaTraceback() {
            rec("Efunction.nativeLuaTraceback");
            return "";
        }

        @Implementation
        public static String nativePythonTraceback() {
            rec("Efunction.nativePythonTraceback");
            return "";
        }
    }

    @Implements(CCLive.class)
    public static class ShadowCCLive {
        @RealObject
        private CCLive realCCLive;

        @ForType(CCLive.class)
        interface CCLiveReflector {
            @Direct
            int StartLiveWithLocalVideo(String source, int txidx, boolean ishard, boolean israw);
        }

        /** The engine opens the local video it names (a file path) and serves its bytes to the reads. */
        @Implementation
        public int StartLiveWithLocalVideo(String source, int txidx, boolean ishard, boolean israw) {
            if (source != null && !source.startsWith("http")) {
                localVideo = new File(source);
            }
            return reflector(CCLiveReflector.class, realCCLive).StartLiveWithLocalVideo(source, txidx, ishard, israw);
        }

        @Implementation
        public static void NativeRegisterClass() {
            rec("CCLive.NativeRegisterClass");
        }

        @Implementation
        public static void OnNotify(String msg) {
            rec("CCLive.OnNotify", msg);
        }

        @Implementation
        public static void OnVbrsUpdate(String vbrList, String curVbr) {
            rec("CCLive.OnVbrsUpdate", vbrList, curVbr);
        }

        @Implementation
        public static void nativeOnVideoUpdate(long handle, Object y, int yStride, Object u, int uStride, Object v, int vStride, int width, int height) {
            rec("CCLive.nativeOnVideoUpdate", handle, width, height);
        }

        @Implementation
        public static void nativeOnError(long handle, int err) {
            rec("CCLive.nativeOnError", handle, err);
        }

        @Implementation
        public static void nativeOnNotify(long handle, String msg) {
            rec("CCLive.nativeOnNotify", handle, msg);
        }

        @Implementation
        public static void NativeOnFrameRawData(Object y, int yStride, Object u, int uStride, Object v, int vStride, int width, int height, int pixFmt) {
            rec("CCLive.NativeOnFrameRawData", width, height, pixFmt);
        }

        /** Bytes of localVideo from offset; -1 past its end or without one. */
        @Implementation
        public static int NativeOnRead(long offset, byte[] data, int offsetInBuffer, int sizeToRead) {
            if (localVideo == null) {
                return -1;
            }
            try (RandomAccessFile file = new RandomAccessFile(localVideo, "r")) {
                file.seek(offset);
                return file.read(data, offsetInBuffer, sizeToRead);
            } catch (IOException e) {
                return -1;
            }
        }

        @Implementation
        public static long NativeOnGetSize() {
            return localVideo == null ? 0 : localVideo.length();
        }

        @Implementation
        public static void NativeOnClose() {
            rec("CCLive.NativeOnClose");
            localVideo = null;
        }
    }

    @Implements(SystemInterface.class)
    public static class ShadowSystemInterface {
        @Implementation
        public static void NativeRegisterClass() {
            rec("SystemInterface.NativeRegisterClass");
        }
    }

    @Implements(CCChat.class)
    public static class ShadowCCChat {
        @Implementation
        public static void NativeRegisterClass() {
            rec("CCChat.NativeRegisterClass");
        }
    }

    @Implements(MessiahSpeechRecognizer.class)
    public static class ShadowMessiahSpeechRecognizer {
        @Implementation
        public static void NativeRegisterClass() {
            rec("MessiahSpeechRecognizer.NativeRegisterClass");
        }
    }

    @Implements(Sound.class)
    public static class ShadowSound {
        @Implementation
        public static void NativeRegisterClass() {
            rec("Sound.NativeRegisterClass");
        }
    }

    @Implements(Font.class)
    public static class ShadowFont {
        @Implementation
        public static void NativeRegisterClass() {
            rec("Font.NativeRegisterClass");
        }
    }

    @Implements(Record.class)
    public static class ShadowRecord {
        @Implementation
        public static void NativeRegisterClass() {
            rec("Record.NativeRegisterClass");
        }
    }

    @Implements(Photographer.class)
    public static class ShadowPhotographer {
        @Implementation
        public static void NativeRegisterClass() {
            rec("Photographer.NativeRegisterClass");
        }

        @Implementation
        public static void NativeOnPause() {
            rec("Photographer.NativeOnPause");
        }

        @Implementation
        public static void NativeOnResume() {
            rec("Photographer.NativeOnResume");
        }
    }
}
