// The start: Android's part and the engine's part around the game. Under Robolectric it launches
// MessiahNativeActivity from the launcher intent, then plays the script file named on the command
// line, one engine call a line (README, "Start"), printing each return value and each record that
// reached the engine stand-in.
package stubs.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.game.MessiahNativeActivity;
import com.netease.xyq.Efunction;

import org.cocos2dx.lib.EngineRecord;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class StartDriver {
    // Robolectric ships its native graphics runtime for Linux and Windows on x86-64 and for macOS;
    // elsewhere (Linux on Arm) the run has the default graphics, which draw nothing.
    private static final boolean NATIVE_GRAPHICS = System.getProperty("os.name").startsWith("Mac")
            || System.getProperty("os.arch").matches("amd64|x86_64")
            && System.getProperty("os.name").matches("Linux|Windows.*");

    private ActivityController<? extends Activity> top;
    private final List<ActivityController<? extends Activity>> below = new ArrayList<>();
    private ActivityController<MessiahNativeActivity> game;
    // the running services by class, the last start id, and the newest start when it is a service's
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startIds;
    private Intent newestService;
    private Intent newestActivity;
    private SurfaceHolder surface;
    private int printed = 0;
    private int scripts = 0;
    private Object last;
    private int widgetIds;
    private HandlerThread bridgeThread;

    public static void main(String[] args) {
        System.setProperty("start.script", args[0]);
        System.setProperty("robolectric.graphicsMode", NATIVE_GRAPHICS ? "NATIVE" : "LEGACY");
        Result result = new JUnitCore().run(StartDriver.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // The device has been on for a while: its clock is well past Robolectric's start (0.1 s).
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        Application app = RuntimeEnvironment.getApplication();
        // The device's battery state, which Android keeps as a sticky broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("scale", 100).putExtra("status", 2));
        // The sensors, mounted storage, public folders (inside it) and media store a phone has from
        // the start.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_LIGHT, Sensor.TYPE_STEP_COUNTER}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        for (String folder : new String[] {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM,
                Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_MOVIES}) {
            Environment.getExternalStoragePublicDirectory(folder).mkdirs();
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("> launch " + launcher);
        game = Robolectric.buildActivity(MessiahNativeActivity.class, launcher).setup();
        top = game;
        printRecords();
        File script = new File(System.getProperty("start.script"));
        for (String line : Files.readAllLines(script.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // $_ stands for the previous line's return value
                List<String> words = split(line);
                words.replaceAll(word -> word.replace("$_", String.valueOf(last)));
                Object ret = run(words);
                last = ret;
                System.out.println("= " + ret);
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("! " + cause);
            }
            // a finished SDK page goes, its result goes to the page below that asked for it, and
            // that one is the top one again
            while (top != game && top.get().isFinishing()) {
                Activity page = top.get();
                top.pause().stop().destroy();
                top = below.remove(below.size() - 1);
                ShadowActivity shadow = shadowOf(top.get());
                ShadowActivity.IntentForResult asked = shadow.peekNextStartedActivityForResult();
                if (asked != null && page.getComponentName().equals(asked.intent.getComponent())) {
                    shadow.getNextStartedActivityForResult();
                    shadow.receiveResult(asked.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
                }
            }
            // the services the line started or stopped
            try {
                services();
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            printRecords();
        }
    }

    private void printRecords() {
        List<String> calls = EngineRecord.calls();
        for (; printed < calls.size(); printed++) {
            System.out.println("  engine: " + calls.get(printed));
        }
        for (; scripts < ShadowPageWebView.scripts.size(); scripts++) {
            System.out.println("  page: " + ShadowPageWebView.scripts.get(scripts));
        }
    }

    /** Words split on blanks; "double quotes" keep blanks, and \" is a quote inside them. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<String>();
        StringBuilder word = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '\\' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    word.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    word.append(c);
                }
            } else if (c == '"') {
                quoted = true;
                word = word == null ? new StringBuilder() : word;
            } else if (Character.isWhitespace(c)) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                word = word == null ? new StringBuilder() : word;
                word.append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }

    private Object run(List<String> w) throws Exception {
        String cmd = w.get(0);
        List<String> args = w.subList(1, w.size());
        MessiahNativeActivity activity = game.get();
        ShadowActivity shadow = shadowOf(top.get());
        switch (cmd) {
            case "lua":
                return Efunction.LuaCall(args.get(0), String.join("\b\n\b", args.subList(1, args.size())));
            case "call":
                return call(args.get(0), args.subList(1, args.size()));
            case "start":
                return start(args);
            case "next": {
                // any context's start: the game's, an SDK page's or the application's; a service's when newer
                Intent next = newestService != null ? newestService : shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return next == null ? null : next.toUri(0);
            }
            case "result": {
                ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
                int code = args.get(0).equals("OK") ? Activity.RESULT_OK
                        : args.get(0).equals("CANCELED") ? Activity.RESULT_CANCELED : Integer.parseInt(args.get(0));
                Intent data = args.size() > 1 ? intent(args.subList(1, args.size())) : ScreenCapture.answer(asked.intent, code);
                // the camera app's part: a capture answered OK leaves its picture (the top window)
                // at the output the intent names
                Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (code == Activity.RESULT_OK && MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction()) && output != null) {
                    try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
                        shot().compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                }
                shadow.receiveResult(asked.intent, code, data);
                return asked.intent.toUri(0);
            }
            case "grant":
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(args.toArray(new String[0]));
                return null;
            case "permissions": {
                // the top activity's request in progress, else the game's, answered through Android's
                // own dispatch of the result, which ends the request
                Activity asker = ReflectionHelpers.<Boolean>getField(top.get(), "mHasCurrentPermissionsRequest") ? top.get() : activity;
                ShadowActivity.PermissionsRequest asked = shadowOf(asker).getLastRequestedPermission();
                boolean granted = args.get(0).equals("grant");
                int[] results = new int[asked.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                if (granted) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                }
                Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
                ReflectionHelpers.callInstanceMethod(Activity.class, asker, "dispatchRequestPermissionsResult",
                        ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode),
                        ReflectionHelpers.ClassParameter.from(Intent.class, answer));
                return asked.requestCode + " " + String.join(",", asked.requestedPermissions);
            }
            case "lifecycle":
                return lifecycle(args.get(0));
            case "rotate":
                RuntimeEnvironment.setQualifiers(args.get(0).equals("land") ? "+land" : "+port");
                game.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
                return null;
            case "surface":
                return surface(activity, args);
            case "key": {
                int code = Integer.parseInt(args.get(1));
                return args.get(0).equals("down")
                        ? activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code))
                        : activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
            }
            case "idle":
                if (args.isEmpty()) {
                    shadowOf(Looper.getMainLooper()).idle();
                } else {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(args.get(0))));
                }
                return null;
            case "screenshot":
                return args.isEmpty() ? playerScreenshot() : screenshot(new File(args.get(0)));
            case "tap":
                shadowOf(shown(id(args.get(0)))).checkedPerformClick();
                shadowOf(Looper.getMainLooper()).idle();
                return null;
            case "type": {
                TextView field = (TextView) shown(id(args.get(0)));
                field.setText(args.get(1));
                return field.getText();
            }
            case "dialog": {
                // the top dialog's button (AlertDialog's android:id/button1..3)
                int button = args.get(0).equals("pos") ? android.R.id.button1
                        : args.get(0).equals("neg") ? android.R.id.button2 : android.R.id.button3;
                shadowOf(shown(button)).checkedPerformClick();
                shadowOf(Looper.getMainLooper()).idle();
                return null;
            }
            case "back":
                top.get().onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
                return top.get().isFinishing();
            case "keyboard":
                return keyboard(args.get(0).equals("show") ? Integer.parseInt(args.get(1)) : 0);
            case "sensor":
                return sensor(args.get(0), args.subList(1, args.size()));
            case "location": {
                // the provider's new fix: its listeners and its last known location, as Android gives it
                Location location = new Location(args.get(0));
                location.setLatitude(Double.parseDouble(args.get(1)));
                location.setLongitude(Double.parseDouble(args.get(2)));
                location.setAccuracy(10);
                location.setTime(System.currentTimeMillis());
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
                shadowOf(Looper.getMainLooper()).idle();
                return location;
            }
            case "sms":
                return sms(args.get(0), args.get(1));
            case "widget":
                return widget(args.get(0));
            case "install":
                return install(args.get(0), args.size() > 1 ? args.get(1) : null);
            case "page":
                return page(args);
            default:
                throw new IllegalArgumentException("unknown command " + cmd);
        }
    }

    /**
     * CLASS.METHOD with string or number arguments, as JNI calls it: a static method, or one of
     * the class's instance (the game activity, getInstance() or the static field instance).
     */
    private Object call(String target, List<String> args) throws Exception {
        int dot = target.lastIndexOf('.');
        Class<?> cls = Class.forName(target.substring(0, dot));
        String name = target.substring(dot + 1);
        for (Method m : allMethods(cls)) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.size()) {
                continue;
            }
            m.setAccessible(true);
            Object self = Modifier.isStatic(m.getModifiers()) ? null : instanceOf(cls);
            return m.invoke(self, values(m, args));
        }
        throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
    }

    private static List<Method> allMethods(Class<?> cls) {
        List<Method> methods = new ArrayList<Method>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                methods.add(m);
            }
        }
        return methods;
    }

    private Object instanceOf(Class<?> cls) throws Exception {
        if (cls.isInstance(game.get())) {
            return game.get();
        }
        try {
            return cls.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            Field f = cls.getDeclaredField("instance");
            f.setAccessible(true);
            return f.get(null);
        }
    }

    /** The method's arguments from the script's words. */
    private static Object[] values(Method m, List<String> args) {
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = value(m.getParameterTypes()[i], args.get(i));
        }
        return values;
    }

    private static Object value(Class<?> type, String s) {
        if (type == int.class) {
            return Integer.parseInt(s);
        } else if (type == long.class) {
            return Long.parseLong(s);
        } else if (type == float.class) {
            return Float.parseFloat(s);
        } else if (type == double.class) {
            return Double.parseDouble(s);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(s);
        }
        return s;
    }

    /** An intent from action=, data=, class= and extra.NAME= words. */
    private static Intent intent(List<String> args) throws ClassNotFoundException {
        Intent intent = new Intent();
        for (String a : args) {
            int eq = a.indexOf('=');
            String key = a.substring(0, eq);
            String val = a.substring(eq + 1);
            if (key.equals("action")) {
                intent.setAction(val);
            } else if (key.equals("data")) {
                intent.setData(Uri.parse(val));
            } else if (key.equals("class")) {
                intent.setClassName(RuntimeEnvironment.getApplication(), val);
            } else if (key.startsWith("extra.")) {
                intent.putExtra(key.substring(6), val);
            }
        }
        return intent;
    }

    /**
     * Starts the activity the intent names (class=) or resolves to, or with "next" the one last
     * started (its whole intent), and makes it the top one.
     */
    @SuppressWarnings("unchecked")
    private Object start(List<String> args) throws Exception {
        Intent intent = args.equals(List.of("next"))
                ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : intent(args);
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        below.add(top);
        top = Robolectric.buildActivity(cls, intent).setup();
        return cls.getName();
    }

    /**
     * The services started and stopped from any context in the last line, as Android runs them: a
     * start creates the service (once) and hands it the intent; a stop or its own stopSelf destroys it.
     */
    @SuppressWarnings("unchecked")
    private void services() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        if (app.peekNextStartedActivity() != newestActivity) {
            newestActivity = app.peekNextStartedActivity();
            newestService = null;
        }
        for (Intent start; (start = app.getNextStartedService()) != null; ) {
            String name = start.getComponent().getClassName();
            newestService = start;
            if (!services.containsKey(name)) {
                Class<? extends Service> cls = (Class<? extends Service>) ReflectionHelpers.loadClass(getClass().getClassLoader(), name);
                services.put(name, Robolectric.buildService(cls, start).create());
                Notification shown = shadowOf(services.get(name).get()).getLastForegroundNotification();
                System.out.println("  service: created " + name + (shown == null ? "" : ", in the foreground: " + shown.extras.get(Notification.EXTRA_TITLE)));
            }
            services.get(name).withIntent(start).startCommand(0, ++startIds);
            System.out.println("  service: started " + start.toUri(0));
        }
        for (Intent stop; (stop = app.getNextStoppedService()) != null; ) {
            if (services.containsKey(stop.getComponent().getClassName())) {
                services.remove(stop.getComponent().getClassName()).destroy();
                System.out.println("  service: destroyed " + stop.getComponent().getClassName());
            }
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                System.out.println("  service: stopped itself, destroyed " + name);
            }
        }
    }

    private Object lifecycle(String step) {
        switch (step) {
            case "pause":
                game.pause();
                break;
            case "stop":
                game.stop();
                break;
            case "restart":
                game.restart();
                break;
            case "resume":
                game.resume();
                break;
            case "focus":
                game.windowFocusChanged(true);
                break;
            case "nofocus":
                game.windowFocusChanged(false);
                break;
            case "multiwindow":
                game.get().onMultiWindowModeChanged(true, game.get().getResources().getConfiguration());
                break;
            case "fullscreen":
                game.get().onMultiWindowModeChanged(false, game.get().getResources().getConfiguration());
                break;
            default:
                throw new IllegalArgumentException("unknown lifecycle step " + step);
        }
        return null;
    }

    /** The window's surface, handed to the activity as Android's NativeActivity would. */
    private Object surface(MessiahNativeActivity activity, List<String> args) {
        if (surface == null) {
            surface = new SurfaceView(activity).getHolder();
        }
        switch (args.get(0)) {
            case "created":
                activity.surfaceCreated(surface);
                break;
            case "changed":
                activity.surfaceChanged(surface, PixelFormat.RGBA_8888, Integer.parseInt(args.get(1)), Integer.parseInt(args.get(2)));
                break;
            case "redraw":
                activity.surfaceRedrawNeeded(surface);
                break;
            case "destroyed":
                activity.surfaceDestroyed(surface);
                break;
            default:
                throw new IllegalArgumentException("unknown surface event " + args.get(0));
        }
        return null;
    }

    /** A reading of the sensor of that type (TYPE_ name without TYPE_) for its listeners. */
    private Object sensor(String type, List<String> args) throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.class.getField("TYPE_" + type).getInt(null));
        float[] values = new float[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Float.parseFloat(args.get(i));
        }
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
        return null;
    }

    /**
     * An SMS as the radio delivers it: SMS_RECEIVED with its 3GPP PDU (an SMS-DELIVER: no service
     * centre, the sender's digits, the body in UCS-2), sent by the holder of BROADCAST_SMS to the
     * receivers that hold RECEIVE_SMS.
     */
    private Object sms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = sender.replace("+", "");
        pdu.write(0);
        pdu.write(0x04);
        pdu.write(digits.length());
        pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        pdu.write(0);
        pdu.write(0x08);
        // time stamp 2026-01-01 00:00:00 UTC, in swapped semi-octets
        pdu.writeBytes(new byte[] {0x62, 0x10, 0x10, 0, 0, 0, 0});
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.writeBytes(text);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BROADCAST_SMS");
        app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"), "android.permission.RECEIVE_SMS");
        shadowOf(app).denyPermissions("android.permission.BROADCAST_SMS");
        shadowOf(Looper.getMainLooper()).idle();
        return null;
    }

    /**
     * A home-screen widget of that provider placed and sent the update Android sends; returns the
     * texts the widget shows.
     */
    private Object widget(String provider) {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = ++widgetIds;
        shadowOf(widgets).bindAppWidgetId(id, new ComponentName(app, provider));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClassName(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        shadowOf(Looper.getMainLooper()).idle();
        return texts(shadowOf(widgets).getViewFor(id), new ArrayList<String>());
    }

    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    /** An app of that package on the device; with ACTION, an activity of it handles ACTION. */
    private Object install(String name, String action) throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = name;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = name;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(app);
        if (action != null) {
            ComponentName main = new ComponentName(name, name + ".Main");
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(main, filter);
        }
        return name;
    }

    /**
     * The browser engine's part for the top web view: its current page finished or failed (CODE),
     * navigates to URL (go), asks prompt(MESSAGE, VALUE), or the page's script calls METHOD of the
     * JavaScript interface NAME (on the engine's bridge thread, while the main looper runs) and gets
     * its return value.
     */
    private Object page(List<String> args) throws Exception {
        WebView view = null;
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0 && view == null; i--) {
            view = webView(windows.get(i));
        }
        String url = view.getUrl();
        Object ret = null;
        if (args.get(0).equals("finished") || args.get(0).equals("failed")) {
            // the engine has started the load (onPageStarted) before it ends it
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (args.get(0).equals("finished")) {
            shadowOf(view).getWebViewClient().onPageFinished(view, url);
        } else if (args.get(0).equals("failed")) {
            // the main frame's error, as WebViewClient's newer onReceivedError hands it on
            int code = Integer.parseInt(args.get(1));
            shadowOf(view).getWebViewClient().onReceivedError(view, code, "error " + code, url);
        } else if (args.get(0).equals("go")) {
            // a navigation: the client may take the URL, else the page loads it (without the app's
            // loadUrl) and its load starts
            WebViewClient client = shadowOf(view).getWebViewClient();
            ret = client.shouldOverrideUrlLoading(view, request(args.get(1)));
            if (!(Boolean) ret) {
                ((ShadowPageWebView) Shadow.extract(view)).loadUrl(args.get(1), new HashMap<String, String>());
            }
        } else if (args.get(0).equals("prompt")) {
            // prompt(MESSAGE, VALUE) in the page: the chrome client answers, else nobody does
            WebChromeClient chrome = shadowOf(view).getWebChromeClient();
            JsPromptResult answer = new JsPromptResult(result -> { });
            ret = chrome == null || !chrome.onJsPrompt(view, url, args.get(1), args.get(2), answer) ? "unanswered"
                    : answer.getResult() ? "confirm " + answer.getStringResult() : "cancel";
        } else {
            Object bridge = shadowOf(view).getJavascriptInterface(args.get(1));
            List<String> values = args.subList(3, args.size());
            FutureTask<Object> call = new FutureTask<Object>(() -> {
                for (Method m : bridge.getClass().getMethods()) {
                    if (m.getName().equals(args.get(2)) && m.getParameterCount() == values.size()) {
                        return m.invoke(bridge, values(m, values));
                    }
                }
                throw new NoSuchMethodException(args.get(2));
            });
            // Android's bridge thread, which has a Looper
            if (bridgeThread == null) {
                bridgeThread = new HandlerThread("JavaBridge");
                bridgeThread.start();
            }
            new Handler(bridgeThread.getLooper()).post(call);
            while (!call.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            ret = call.get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ret;
    }

    /** A main-frame GET of that URL, as the engine hands it to the client. */
    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** The top-most web view in that view tree. */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The windows' root views, the top one last. */
    public static List<View> windows() throws Exception {
        Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        return ReflectionHelpers.getField(global, "mViews");
    }

    /** The top window's root view (a dialog over the activity, or the top activity). */
    private View window() throws Exception {
        List<View> views = windows();
        return views.isEmpty() ? top.get().getWindow().getDecorView() : views.get(views.size() - 1);
    }

    /**
     * The shown view of that id, the top window's first (pages hide views that share an id; a
     * dialog shown in a page's onCreate is under the page's window).
     */
    private View shown(int id) throws Exception {
        List<View> views = windows();
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = shown(views.get(i), id);
            if (view != null) {
                return view;
            }
        }
        return window().findViewById(id);
    }

    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        } else if (view.getId() == id) {
            return view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The id of that name in the app's resources, else in Android's. */
    private static int id(String name) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int id = res.getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        return id != 0 ? id : res.getIdentifier(name, "id", "android");
    }

    /**
     * The soft keyboard over the game: the window's visible frame (under Robolectric the display's
     * app bounds) shrinks by its height, and the game's window runs a layout pass.
     */
    private Object keyboard(int height) {
        View root = game.get().getWindow().getDecorView();
        RuntimeEnvironment.getApplication().getResources().getDisplayAdjustments().getConfiguration()
                .windowConfiguration.setAppBounds(0, 0, root.getWidth(), root.getHeight() - height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idle();
        return root.getHeight() - height;
    }

    /** The top window (a dialog over the activity, or the top activity) drawn. */
    private Bitmap shot() throws Exception {
        View root = window();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A PNG of the top window. */
    private Object screenshot(File file) throws Exception {
        Bitmap bitmap = shot();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight()
                + (NATIVE_GRAPHICS ? "" : " (blank: no native graphics on this machine)");
    }

    /**
     * The player's screenshot as the phone saves it: the top window's PNG in Pictures/Screenshots,
     * through its media store row (whose change is noticed), then the file's close-write event for
     * the observers watching that folder.
     */
    private Object playerScreenshot() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String folder = Environment.DIRECTORY_PICTURES + "/Screenshots";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        try (OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))) {
            shot().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(folder), values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        ShadowWatchingFileObserver.closeWrite(file);
        shadowOf(Looper.getMainLooper()).idle();
        return file.getPath();
    }
}
