/*
 * Bridges a script layer to Android services and bundled SDKs through one reflective dispatcher.
 * LuaCall lowercases a function name, splits the packed parameter string into a String[] and
 * invokes the public method of that name on the single shared instance, returning its String
 * result. Results that arrive later, from location listeners, payment threads, auth and share
 * callbacks and the video SDK, go back through Cocos2dxHelper.sendMessageToLua under fixed event
 * names. The static fields (myCtx, the recorder, the music player, the AudioManager and the step
 * listener) are filled by setContext, which must run before any bridge method, and myCtx is cast
 * to Activity throughout. Instance state such as the location managers, the file and media
 * observers and the music-pause flag is shared between the bridge methods and the onResume, onStop
 * and onDestroy lifecycle hooks.
 */
package com.netease.xyq;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.other.NTAssociatedFile;
import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cc.voice.JNIRetObject;
import com.netease.environment.EnvManager;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.game.MessiahNativeActivity;
import com.netease.gl.authsdk.auth.AuthHelper;
import com.netease.gl.authsdk.auth.AuthOrderlyClearCallback;
import com.netease.gl.authsdk.auth.ErrorResult;
import com.netease.gl.glidentify.GLIdentifySdk;
import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.messiah.Dump;
import com.netease.messiah.MessiahWebView;
import com.netease.messiah.Social;
import com.netease.mhxyhtb.MhxyhtbWidget1;
import com.netease.mhxyhtb.MhxyhtbWidget2;
import com.netease.mhxyhtb.MhxyhtbWidget3;
import com.netease.mhxyhtb.MhxyhtbWidget4;
import com.netease.mhxyhtb.MhxyhtbWidget5;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.paylib.UniPaymentSDK;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.api.PaymentType;
import com.netease.ntunisdk.util.cutout.CutoutUtil;
import com.netease.unisdk.ngvideo.NgVideoCallback;
import com.netease.unisdk.ngvideo.NgVideoManager;
import com.netease.unisdk.ngvideo.data.NgPhotoManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxMusic;
import org.cocos2dx.lib.Cocos2dxRecorder;
import org.belnofen.widget.WidgetProvider3572745343;
import org.belnofen.widget.WidgetProvider3572745344;
import org.belnofen.widget.api.WidgetApi;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Efunction {
	//支付宝返回code
	private static final int SDK_PAY_FLAG = 1;
    /**
     * Message.what codes posted by ali_pay (SDK_PAY_FLAG) and ali_check (this one); mHandler
     * switches on them and echoes the value back as the "flag" field of onAliResult.
     */
    private static final int SDK_CHECK_FLAG = 2;
	//扫描二维码界面
	public static final int SCANNER_REQUEST_CODE = 60001;
	
	// Mobile auth
	public static final int GENERAL_ORDER_REQUEST_CODE = 4097;

	/**
	 * Step counter, created only by the first setContext call and never replaced; onStop and the
	 * step-count methods dereference it without a check, so setContext must have run first.
	 */
	private static XyqListener mSetpListener = null;

	/**
	 * Eager singleton: the constructor is private and LuaCall always dispatches onto this object,
	 * so every instance field below is effectively process-wide.
	 */
	private static Efunction instance = new Efunction();

	private static Cocos2dxMusic music 		= null;
	private static Cocos2dxRecorder recorder = null;
	private static AudioManager audiomanager = null;
	/**
	 * Context handed to setContext; most bridge methods cast it to Activity, so it has to be the
	 * running activity rather than an application context.
	 */
	private static Context myCtx = null;
	/**
	 * Set while checkPauseMusic holds transient audio focus, so a focus request is followed by at
	 * most one abandon and one onPlayAmrEnd event.
	 */
	private static boolean isMusicPause = false;

	// cc mini
	private static CCVoiceEngine voiceEngine = new CCVoiceEngine();

	//文件监听
	private XyqObserver mXyqObserver;
	
	/**
	 * Observer on the MediaStore image table; init_media_observer creates it, and every onResume
	 * and onStop registers or unregisters it through start_media_observer and stop_media_observer.
	 */
	private ScreenshotContentObserver mScreenObserver;

	//图像选择
	static final int IMAGE_PICKER_ACTIVITY = 10003;
	
	// 定位封装（高德/安卓）
	private LocationWrap mLocationWrap;
	// android定位 begin
	private LocationManager locationManager;//位置管理器
	//string location provider type
	private String locationProvider;

	/**
	 * Listener registered by location_start; fixes are tagged "default", and state changes are
	 * reported as 1 for provider disabled, 2 for enabled and 3 for a status change.
	 */
	private final LocationListener locationListener = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			if(location != null)
			{
				Cocos2dxHelper.location_pos_change(location.getLongitude(), location.getLatitude(),
						location.getAccuracy(), "default");
			}
		}

		public void onProviderDisabled(String provider)
		{
			Cocos2dxHelper.location_state_change(1);
		}

		public void onProviderEnabled(String provider)
		{
			Cocos2dxHelper.location_state_change(2);
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			Cocos2dxHelper.location_state_change(3);
		}
	};

	/**
	 * Same reporting as locationListener with the tag "gps"; only
	 * location_start_by_provider("gps") registers it and only location_stop_by_provider("gps")
	 * removes it.
	 */
	private final LocationListener locationListenerGps = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			if(location != null)
			{
				Cocos2dxHelper.location_pos_change(location.getLongitude(), location.getLatitude(),
						location.getAccuracy(), "gps");
			}
		}

		public void onProviderDisabled(String provider)
		{
			Cocos2dxHelper.location_state_change(1);
		}

		public void onProviderEnabled(String provider)
		{
			Cocos2dxHelper.location_state_change(2);
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			Cocos2dxHelper.location_state_change(3);
		}
	};

	/**
	 * Same reporting with the tag "network"; paired with the "network" branches of
	 * location_start_by_provider and location_stop_by_provider.
	 */
	private final LocationListener locationListenerNetwork = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			if(location != null)
			{
				Cocos2dxHelper.location_pos_change(location.getLongitude(), location.getLatitude(),
						location.getAccuracy(), "network");
			}
		}

		public void onProviderDisabled(String provider)
		{
			Cocos2dxHelper.location_state_change(1);
		}

		public void onProviderEnabled(String provider)
		{
			Cocos2dxHelper.location_state_change(2);
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			Cocos2dxHelper.location_state_change(3);
		}
	};
	// android定位 end

	// 高德定位回调
	private final AMapLocationListener mAMapLocationListener = new AMapLocationListener()
	{
		// Sends the whole AMapLocation text as OnAMapResult, or the literal "null" when the
		// callback receives no location.
		public void onLocationChanged(AMapLocation location)
		{
			if(location != null)
			{
				Log.d("amap location", location.toString());
				callLuaFunc("OnAMapResult", location.toString());
			}
			else
			{
				Log.d("amap location", "定位失败");
				callLuaFunc("OnAMapResult", "null");
			}
		}
	};

	// android定位回调（LocationWrap）
	private final LocationListener mLocationListener2 = new LocationListener()
	{
		// Used by start_location2 in "android" mode; it formats the fix through mLocationWrap, so
		// it relies on init_location2 having created the wrapper.
		public void onLocationChanged(Location location)
		{
			Log.d("android location change", "change");
			Log.d("android location change", mLocationWrap.getLocationString(location));
			callLuaFunc("OnAndroidLocationResult", mLocationWrap.getLocationString(location));
		}

		public void onProviderDisabled(String provider)
		{
			Log.d("android location disable", provider);
			// Disabling goes out on the same event with a "disable:" prefix, e.g. "disable:gps",
			// so the script side must check for that prefix before it parses a location.
			callLuaFunc("OnAndroidLocationResult", "disable:" + provider);
		}

		public void onProviderEnabled(String provider)
		{
			Log.d("android location enabled", provider);
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	};

	public static Efunction getInstance()
	{
		return instance;
	}

	/**
	 * Must be called before any bridge method. Each call rebuilds the recorder, the music player
	 * and the AudioManager from the new context, while the step listener is created only once.
	 * XyqReceiver gets the same context, and NativeRegisterClass runs last, after these fields are
	 * set.
	 */
	public static void setContext(Context v_ctx)
	{
		myCtx = v_ctx;

		recorder = new Cocos2dxRecorder(myCtx);
		music   = new Cocos2dxMusic(myCtx);

		audiomanager = (AudioManager)myCtx.getSystemService(Context.AUDIO_SERVICE);
		XyqReceiver.getInstance().setContext(v_ctx);

		if(mSetpListener == null)
		{
			mSetpListener = new XyqListener(v_ctx);
		}

        NativeRegisterClass();
	}

	private Efunction()
	{
	}

	/**
	 * Restarts the file observer if one was built and re-registers the screenshot content
	 * observer; both steps do nothing until init_file_observer or init_media_observer has run.
	 */
	public void onResume()
	{
		if(mXyqObserver != null)
		{
			mXyqObserver.startWatching();
		}
		
		start_media_observer(new String[0]);
	}

	/**
	 * Mirrors onResume and also halts step counting while it is active; mSetpListener is read
	 * without a null check.
	 */
	public void onStop()
	{
		if(mXyqObserver != null)
		{
			mXyqObserver.stopWatching();
		}
		
		stop_media_observer(new String[0]);

		if (mSetpListener.getIsListening())
			mSetpListener.stop();
	}
	
	/**
	 * Tears down both location modes of the wrapper; listeners added through the LocationManager
	 * are removed only by the location_stop methods.
	 */
	public void onDestroy()
	{
		if (mLocationWrap != null)
		{
			mLocationWrap.destroyAMapLocation();
			mLocationWrap.destroyAndroidLocation();
		}
	}

	/**
	 * Every asynchronous result leaves through here: funcName is the event name the script side
	 * listens for, and param is its single string payload, often JSON.
	 */
	private void callLuaFunc(String funcName, String param)
	{
		Cocos2dxHelper.sendMessageToLua(funcName, param);
	}

	/**
	 * Splits on the three-character separator backspace, newline, backspace. String.split drops
	 * trailing empty fields, so "a\b\n\b" gives ["a"], while ParseArgs2 gives ["a", ""].
	 */
	public static String[] ParseArgs(String msg)
	{
		String args[] = msg.split("\b\n\b");
		return args;
	}

	/**
	 * Hand-rolled split used by LuaCall that keeps empty fields. Empty input, or input longer than
	 * 10*1024 characters, yields a zero-length array, so a callee that reads args[0] throws and
	 * LuaCall returns "". Example: "x\b\n\b\b\n\by" gives ["x", "", "y"].
	 */
	public static String[] ParseArgs2(String msg)
	{
		if(msg.length() <= 0 || msg.length() > 10*1024)
		{
			return new String[0];
		}
		
		List<String> list = new ArrayList<String>();
		int nstart = 0;
		int npos = -1;
		int len = 2;
		while((npos = msg.indexOf("\b\n\b", nstart)) != -1)
		{
			list.add(msg.substring(nstart, npos));
			// len + 1 is the separator length of three, so the next field starts right after the
			// separator.
			nstart = npos + len +1;
		}
		list.add(msg.substring(nstart));
		
		String[] args = new String[list.size()];
		return list.toArray(args);
	}

	/**
	 * Reflective entry point for the script layer. getMethod finds only public methods taking
	 * exactly one String[], and the name is lowercased first, so a callable method needs an
	 * all-lowercase name. Failures are logged and yield "", except a callee exception whose
	 * message starts with "artificial", which is rethrown (see raise_bug).
	 */
	public static String LuaCall(String funcName, String param)
	{
		funcName = funcName.toLowerCase();

		// param must be non-null, because its length is read here, outside the try blocks.
		Log.d("cocos2d-x","LuaCall length:"+funcName.length() + " " + param.length());
		Log.d("cocos2d-x","LuaCall:"+funcName);

		String args[];
		try
		{
			args = ParseArgs2(param);
		}
		catch (Exception e)
		{
			Log.d("cocos2d-x", "LuaCall ParseArgs Err");
			return "";
		}
		Log.d("cocos2d-x","LuaCall ok:"+funcName + ":"+param + " \nparam_len:" +args.length);

		try
		{
			Object obj = instance;
			Method method = obj.getClass().getMethod(funcName, String[].class);
			// The cast to Object makes invoke pass the whole array as the single String[]
			// parameter; without it the strings would be spread as separate arguments and the call
			// would fail. Void methods such as ali_pay make invoke return null, which is returned
			// as is.
			String ret = (String)method.invoke(obj, ((Object)args));
			return ret;
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			Throwable targetException = e.getTargetException();
			targetException.printStackTrace();
			// String.valueOf turns a missing message into "null". For example "artificial:boom"
			// splits into ["artificial", "boom"] and is rethrown to the caller.
			String[] errslist = String.valueOf(targetException.getMessage()).split(":");
			if(errslist[0].equals("artificial"))
				throw (RuntimeException)targetException;
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The chat-filter, share, image-picker and push methods that follow return fixed values and
	 * ignore their arguments, apart from has_share_platform, ngshare and set_push_notify_enable.
	 */
	public String filter_chat(String[] msg)
	{
		return "";
	}
	
	public String chatfilter_clear(String[] msg)
	{
		return "";
	}
	public String chatfilter_add_forbid(String[] msg)
	{
		return "";
	}
	public String chatfilter_add_replace(String[] msg)
	{
		return "";
	}
	public String chatfilter_create_rule(String[] msg)
	{
		return "";
	}	
	public String chatfilter_add_rule_with_key(String[] msg)
	{
		return "";
	}	
	public String chatfilter_filter_with_key(String[] msg)
	{
		return "";
	}
	
	public String share_msg_qq(String[] msg)
	{
		return "";
	}

	public String share_msg(String[] msg)
	{
		return "";
	}

	public String share_img(String[] msg)
	{
		return "";
	}

	public String share_url(String[] msg)
	{
		return "";
	}

	/**
	 * Returns "1" when SdkMgr reports the platform named in msg[0], else ""; callers test for a
	 * non-empty reply.
	 */
	public String has_share_platform(String[] msg)
	{
		if(SdkMgr.getInst().ntHasPlatform(msg[0]) == true)
		{
			Log.d("xyqmobile","has platfrom:"+msg[0]);
			return "1";
		}
		Log.d("xyqmobile","no platfrom:"+msg[0]);
		return "";
	}

	/**
	 * Expects eight fields: channel number, type code, title, text (also used as the description),
	 * image, link, video URL and local thumbnail path. Empty optional fields stay unset. Types
	 * "1", "2" and "3" map to image, text-only and link. Validation errors return "error_args",
	 * "error_no_plat" or "error_no_type" at once; the share itself is posted to the UI thread, and
	 * "ok" comes back before it runs.
	 */
	public String ngshare(String[] msg)
	{
		if (msg == null)
		{
			Log.e("xyqmobile", "ngshare: error_args; msg == null");
			return "error_args";
		}
		if (msg.length < 8)
		{
			Log.e("xyqmobile", "ngshare: error_args; msg.length < 8");
			return "error_args";
		}
		
		String type = msg[1];
		int channel = 0;
		try {
			channel = Integer.parseInt(msg[0]);
		} catch (NumberFormatException e) {
			Log.e("xyqmobile", "ngshare: error_no_plat msg[0]=" + msg[0]);
			return "error_no_plat";
		}
		
		String shareType = null;
		// Channel 0 is rejected like a non-numeric channel.
		if (channel == 0)
		{
			Log.e("xyqmobile", "ngshare: error_no_plat channel=0");
			return "error_no_plat";
		}
		if ("1".equals(type))
		{
			shareType = "TYPE_IMAGE";
		} else if ("2".equals(type)) {
			shareType = "TYPE_TEXT_ONLY";
		} else if ("3".equals(type)) {
			shareType = "TYPE_LINK";
		} else {
			Log.e("xyqmobile", "ngshare: error_no_type type=" + type);
			return "error_no_type";
		}
		
		final ShareInfo shareInfo = new ShareInfo();
		shareInfo.setShareChannel(channel);
		shareInfo.setTitle(msg[2]);
		shareInfo.setText(msg[3]);
		shareInfo.setDesc(msg[3]);
		
		String p_image = msg[4];
		if (p_image != null && !p_image.isEmpty())
		{
			shareInfo.setImage(msg[4]);
		}
		
		String p_link = msg[5];
		if (p_link != null && !p_link.isEmpty())
		{
			shareInfo.setLink(msg[5]);
		}
		
		String p_videoUrl = msg[6];
		if (p_videoUrl != null && !p_videoUrl.isEmpty())
		{
			shareInfo.setVideoUrl(msg[6]);
		}
		
		String p_thumb = msg[7];
		if (p_thumb != null && !p_thumb.isEmpty())
		{
			// The thumbnail is decoded from a file path; if decoding yields null, the share goes
			// ahead without one.
			Bitmap thumb = BitmapFactory.decodeFile(msg[7]);
			if (thumb != null)
			{
				shareInfo.setShareThumb(thumb);
			}
		}
		
		shareInfo.setType(shareType);
		
		Log.d("xyqmobile", "ngshare: channel=" + channel + " type=" + shareType);
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SdkMgr.getInst().ntShare(shareInfo);
			}
		});
		return "ok";
	}

	/**
	 * Sends {"result":0} for success and {"result":1} for failure on OnShareResult.
	 */
	public void dispatchShareResult(boolean isSuccess) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("result", isSuccess ? 0 : 1);
		} catch (JSONException e) {
			Log.e("xyqmobile", "dispatchShareResult json err", e);
		}
		callLuaFunc("OnShareResult", obj.toString());
	}
	// Msy share
	public String msy_share_friend(String[] params)
	{
		// Ten or more fields select the overload that takes params[9] as well; with exactly nine
		// it is not read. params[0] must be an integer and params[7] is read as a boolean.
		if (params.length > 9)
			Social.getInstance().shareToFriend(Integer.parseInt(params[0]), params[1], params[2], 
				params[3], params[4], params[5], params[6], Boolean.parseBoolean(params[7]), params[8], params[9]);
		else
			Social.getInstance().shareToFriend(Integer.parseInt(params[0]), params[1], params[2], 
				params[3], params[4], params[5], params[6], Boolean.parseBoolean(params[7]), params[8]);
		return "";
	}
	
	public String msy_share_with_json(String[] params)
	{
		// params[0] is parsed as the integer share target and params[1] is passed on as a JSON
		// string.
		Social.getInstance().share(Integer.parseInt(params[0]), params[1]);
		return "";
	}
	
	/**
	 * Result hook for the share call; app type, result and reason are packed as JSON with the keys
	 * app_stype, result and reason.
	 */
	public void msy_share_end(int appstype, int result, String reason)
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("app_stype", appstype);
			obj.put("result", result);
			obj.put("reason", reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		callLuaFunc("OnMsyShareResult", obj.toString());
	}
	
	public String image_picker(String[] msg)
	{	
		return "ok";
	}

	public static boolean enablePush = true;
	/**
	 * Any non-empty first field enables push; no field or "" disables it.
	 */
	public String set_push_notify_enable(String[] msg)
	{
		enablePush = msg.length > 0 && msg[0].length() > 0;
		return "ok";
	}

	public String set_push_serv(String[] msg)
	{
		return "ok";
	}

	public String get_push_token(String[] msg)
	{
		return "";
	}

	/**
	 * Test hook chosen by msg[0]. "1" with a second field throws an "artificial:" RuntimeException
	 * that LuaCall rethrows; "2" calls nativeError; "3" spins forever on the calling thread; "4"
	 * logs the native Lua traceback. Any other value, or "1" alone, only logs and returns "ok".
	 */
	public String raise_bug(String[] msg)
	{
		Log.d("xyqmobile", msg[0]);
		if(msg[0].compareTo("1") == 0)
		{
			if(msg.length > 1)
			{
				throw new RuntimeException("artificial:" + msg[1]);
			}
		}
		else if(msg[0].compareTo("2") == 0)
		{
			nativeError();
		}
		else if(msg[0].compareTo("3") == 0)
		{
			// 死循环，用于测试卡死
			while(true)
			{
			}
		}
		else if(msg[0].compareTo("4") == 0)
		{
			Log.d("xyqmobile", nativeLuaTraceback());
		}
		return "ok";
	}

	/**
	 * Finishes the activity, asks the system to start its original launch intent again, and then
	 * kills the current process, so the relaunched activity runs in a new process.
	 */
	public String restart_app(String[] msg)
	{
		Intent intent = ((Activity)myCtx).getIntent();
		((Activity)myCtx).finish();
		myCtx.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
		return "ok";
	}

	public String set_crash_branch(String[] msg)
	{
		NTCrashHunterKit.sharedKit().setBranch(msg[0]);
		return "ok";
	}

	/**
	 * set_crash_basicinfo, set_crash_userdesc and set_crash_param all store msg[1] under the key
	 * msg[0] in the crash kit; only their names differ.
	 */
	public String set_crash_basicinfo(String[] msg)
	{
		NTCrashHunterKit.sharedKit().setParam(msg[0], msg[1]);
		return "ok";
	}

	public String set_crash_userdesc(String[] msg)
	{
		NTCrashHunterKit.sharedKit().setParam(msg[0], msg[1]);
		return "ok";
	}

	public String set_crash_param(String[] msg)
	{
		NTCrashHunterKit.sharedKit().setParam(msg[0], msg[1]);
		return "ok";
	}

	/**
	 * Dump project id and app key, separated by a newline.
	 */
	public String get_dump_config(String[] msg) {
		return Dump.sProjectId + "\n" + Dump.sAppKey;
	}

	/**
	 * post_lua_script_dump and post_message append ".script" or ".other" to msg[0] and pass msg[1]
	 * second; the last argument of postFile picks the category.
	 */
	public String post_lua_script_dump(String[] msg)
	{
		NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(msg[0] + ".script", msg[1], null);
		NTCrashHunterKit.sharedKit().postFile(file, null, "SCRIPT_ERROR");
		return "ok";
	}

	public String post_message(String[] msg)
	{
		NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(msg[0] + ".other", msg[1], null);
		NTCrashHunterKit.sharedKit().postFile(file, null, "OTHER");
		return "ok";
	}

	/**
	 * post_script_error and post_other_error take the two fields in the opposite order from
	 * post_lua_script_dump and add no suffix.
	 */
	public String post_script_error(String[] msg)
	{
		NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(msg[1], msg[0], null);
		NTCrashHunterKit.sharedKit().postFile(file, null, "SCRIPT_ERROR");
		return "ok";
	}

	public String post_other_error(String[] msg)
	{
		NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(msg[1], msg[0], null);
		NTCrashHunterKit.sharedKit().postFile(file, null, "OTHER");
		return "ok";
	}

	/**
	 * msg[0] is posted as "log.script". When msg[1] and msg[2] are both non-empty, an associated
	 * file built from them is attached. msg[3] is the category on both paths, so four fields are
	 * required.
	 */
	public String post_msg_and_file(String[] msg)
	{
		NTAssociatedFile file = null;
		file = NTCrashHunterKit.sharedKit().initWithFile("log.script", msg[0], null);
		if(msg[1].length() > 0 && msg[2].length() > 0)
		{
			NTAssociatedFile otherFile = NTCrashHunterKit.sharedKit().initWithFile(msg[1], null, msg[2]);
			ArrayList<NTAssociatedFile> alist = new ArrayList<NTAssociatedFile>();
			alist.add(otherFile);
			NTCrashHunterKit.sharedKit().postFile(file, alist, msg[3]);
			return "ok";
		}

		NTCrashHunterKit.sharedKit().postFile(file, null, msg[3]);
		return "ok";
	}

	/**
	 * set_engine_version and set_res_version store msg[0] under the fixed keys engine_version and
	 * res_version.
	 */
	public String set_engine_version(String[] msg)
	{
		NTCrashHunterKit.sharedKit().setParam("engine_version", msg[0]);
		return "ok";
	}

	public String set_res_version(String[] msg)
	{
		NTCrashHunterKit.sharedKit().setParam("res_version", msg[0]);
		return "ok";
	}

	/**
	 * Acts only when some music is playing and no pause is in progress: it takes transient focus
	 * on the music stream and tells the script side through onPlayAmrBegin.
	 */
	private void checkPauseMusic()
	{
		if(audiomanager.isMusicActive() && !isMusicPause)
		{
			isMusicPause = true;
			audiomanager.requestAudioFocus(afChangeListener,AudioManager.STREAM_MUSIC,  AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			callLuaFunc("onPlayAmrBegin", "");
		}
	}

	/**
	 * Undoes checkPauseMusic at most once: it clears the flag, releases focus and fires
	 * onPlayAmrEnd. stoprecord and playback completion call it.
	 */
	private void checkResumeMusic()
	{
		if(isMusicPause)
		{
			isMusicPause = false;
			audiomanager.abandonAudioFocus(afChangeListener);
			callLuaFunc("onPlayAmrEnd", "");
		}
	}


	///////////////////priv
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		// Focus changes are ignored; the object serves as the handle passed to both
		// requestAudioFocus and abandonAudioFocus, which must receive the same listener.
		public void onAudioFocusChange(int focusChange) {

		}
	};

	// 播放结束后复位
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
	{
		// Fires when playamr playback ends, so the pause taken before playing is released.
		public void onCompletion(MediaPlayer mp)
		{
			checkResumeMusic();
		}
	};


	/**
	 * Records into VoiceAmr/<args[0]> under the writable path. args[1] equal to "16" selects two
	 * channels, otherwise one. args[2] names an AMR mode mapped to 0..8, and unknown or absent
	 * names stay 0. Example: ["v.amr", "16", "MR122"] records with 2 channels and format 7.
	 */
	public String startrecord(String[] args)
	{
		checkPauseMusic();

		String path = Cocos2dxHelper.getCocos2dxWritablePath() + "/VoiceAmr/";
		String fullpath = path + args[0];

		//停止后台音乐
		music.stopBackgroundMusic();

		int nChannels = 1;
		if(args.length > 1)
		{
			if("16".equals(args[1]))
				nChannels = 2;
		}
		int nFormat = 0;
		if(args.length > 2)
		{
			String format = args[2];
			if("MR475".equals(format))
				nFormat = 0;
			else if("MR515".equals(format))
				nFormat = 1;
			else if("MR59".equals(format))
				nFormat = 2;
			else if("MR67".equals(format))
				nFormat = 3;
			else if("MR74".equals(format))
				nFormat = 4;
			else if("MR795".equals(format))
				nFormat = 5;
			else if("MR102".equals(format))
				nFormat = 6;
			else if("MR122".equals(format))
				nFormat = 7;
			else if("MRDTX".equals(format))
				nFormat = 8;
		}

		recorder.startRecorder(fullpath, nChannels, nFormat);
		return "ok";
	}

	/**
	 * Stops the recorder first, then releases the pause that startrecord took.
	 */
	public String stoprecord(String[] args)
	{
		recorder.stopRecorder();
		checkResumeMusic();
		return "ok";
	}

	/**
	 * Plays VoiceAmr/<args[0]> once through the background-music player at full volume; the
	 * completion listener set right after restores other audio when it ends.
	 */
	public String playamr(String[] args)
	{
		checkPauseMusic();
		String strpath = Cocos2dxHelper.getCocos2dxWritablePath();
		String path = strpath + "/VoiceAmr/" + args[0];
		music.playBackgroundMusic(path, false);
		music.setOnCompletionListener(completionListener);
		music.setBackgroundVolume(1.0f);
		return "ok";
	}

	/**
	 * Current input level from the recorder, as a decimal string.
	 */
	public String getpowerforrecord(String[] args)
	{
		int pow = recorder.getPowerForRecord();
		return Integer.toString(pow);
	}

	/**
	 * "1" while AudioManager reports music active, else "0".
	 */
	public String isotherplaying(String[] args)
	{
		if(audiomanager.isMusicActive())
			return "1";
		return "0";
	}
	////////////////////////////功能性接口

	public String get_signature_code(String[] args)
	{
		// Hashes the first signing certificate of this package with MD5 and returns 32 lowercase
		// hex characters; any failure, including an empty signature array, returns "0".
		PackageManager pm= myCtx.getPackageManager();
		String packName=myCtx.getPackageName();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packName, PackageManager.GET_SIGNATURES);
			Signature[] signArray = packageInfo.signatures;
			byte[] sigBytes =signArray[0].toByteArray();

			MessageDigest mD = MessageDigest.getInstance("MD5");
			mD.update(sigBytes);
			byte[] digest = mD.digest();
			String retString = toHexString(digest);
			mD.reset();
			return retString;
		}
		catch (Exception e)
		{
		}
		return "0";
	}

	/**
	 * Two hex digits per byte: 0x0A gives "a" from Integer.toHexString, so a "0" is prepended to
	 * make "0a", and -1 masks to 0xFF and gives "ff". Null or empty input throws.
	 */
	private String toHexString(byte[] byteArray)
	{
		if (byteArray == null || byteArray.length < 1)
		{
			throw new IllegalArgumentException("this byteArray must not be null or empty");
		}

		final StringBuilder hexString = new StringBuilder();
		for (int i=0; i<byteArray.length; i++)
		{
			if ((byteArray[i]&0xff) < 0x10)//0~F前面补零
			{
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		return hexString.toString().toLowerCase();
	}

	////////////////////充电接口
	public String get_battery_level(String[] args)
	{
		// Battery level and state come from XyqReceiver, which receives its context in setContext.
		return String.valueOf(XyqReceiver.getInstance().getBatteryLevel());
	}

	public String get_battery_state(String[] args)
	{
		return String.valueOf(XyqReceiver.getInstance().getBatteryState());
	}

	// Storage Info
	public String get_internal_cache_dir(String[] args)
	{
		File dir = myCtx.getCacheDir();
		return dir.getAbsolutePath();
	}

	public String get_internal_files_dir(String[] args)
	{
		File dir = myCtx.getFilesDir();
		return dir.getAbsolutePath();
	}

	/**
	 * Lists the app-specific external cache directories that accept a new subdirectory, joined by
	 * ";". A "tmp" directory is created and deleted as the probe, and null entries for unavailable
	 * volumes are skipped. Example: usable /a and /b build ";/a;/b", and substring(1) returns
	 * "/a;/b".
	 */
	public String get_external_cache_dirs(String[] args)
	{
		StringBuilder sb = new StringBuilder();
		File[] dirs = myCtx.getExternalCacheDirs();
		for (int i = 0; i < dirs.length; ++i)
		{
			if (dirs[i] == null)
				continue;

			// print path if directory can be created
			File file = new File(dirs[i].getAbsolutePath(), "tmp");
			if (file.mkdir())
			{
				file.delete();
				sb.append(";").append(dirs[i].getAbsolutePath());
			}
		}

		if (sb.length() > 0)
			return sb.substring(1);

		return "";
	}

	/**
	 * Same probe and ";" join as get_external_cache_dirs, applied to the external files
	 * directories.
	 */
	public String get_external_files_dirs(String[] args)
	{
		StringBuilder sb = new StringBuilder();
		File[] dirs = myCtx.getExternalFilesDirs(null);
		for (int i = 0; i < dirs.length; ++i)
		{
			if (dirs[i] == null)
				continue;

			// print path if directory can be created
			File file = new File(dirs[i].getAbsolutePath(), "tmp");
			if (file.mkdir())
			{
				file.delete();
				sb.append(";").append(dirs[i].getAbsolutePath());
			}
		}

		if (sb.length() > 0)
			return sb.substring(1);

		return "";
	}

	/**
	 * Free bytes at args[0]: available blocks times block size, e.g. 1000 blocks of 4096 bytes
	 * give "4096000". No argument gives "0".
	 */
	public String get_free_space_of_path(String[] args)
	{
		if (args.length < 1)
			return "0";

		StatFs stat = new StatFs(args[0]);
		return Long.toString(stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
	}

	/**
	 * args[0] is the type subdirectory passed to getExternalFilesDir; "" comes back when there is
	 * no argument or no directory.
	 */
	public String get_external_files_dir(String[] args)
	{
		if (args.length < 1)
			return "";

		File dir = myCtx.getExternalFilesDir(args[0]);
		if (dir != null)
			return dir.getAbsolutePath();

		return "";
	}

	public String get_external_storage_public_dir(String[] args)
	{
		if (args.length < 1)
			return "";

		File dir = Environment.getExternalStoragePublicDirectory(args[0]);
		if (dir != null)
			return dir.getAbsolutePath();

		return "";
	}

	public String get_external_storage_dir(String[] args)
	{
		File dir = Environment.getExternalStorageDirectory();
		if (dir != null)
			return dir.getAbsolutePath();

		return "";
	}

	/**
	 * Lists entries directly inside args[0] whose names end with args[1], as absolute paths joined
	 * by ";". The test is a plain suffix match, so ".png" requires the dot while "png" does not.
	 * Missing arguments, a non-directory or no match give "".
	 */
	public String search_file_with_ext(String[] args)
	{
		if (args.length < 2)
			return "";

		String path = args[0];
		String ext  = args[1];

		File dir = new File(path);
		if (!dir.isDirectory())
			return "";

		File[] array = dir.listFiles(new FilenameExtFilter(ext));
		if (array == null || array.length == 0)
			return "";

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; ++i)
		{
			sb.append(";").append(array[i].getAbsolutePath());
		}

		return sb.substring(1);
	}

	/**
	 * Depth first: matches in the directory itself come first, then each subdirectory's result is
	 * appended after a ";" only when non-empty, so no empty fields appear. Example: /d/a.png and
	 * /d/sub/b.png give "/d/a.png;/d/sub/b.png".
	 */
	public String search_file_with_ext_recursive(String[] args)
	{
		if (args.length < 2)
			return "";

		StringBuilder sb = new StringBuilder();
		String ret = search_file_with_ext(args);
		if (ret.length() != 0)
			sb.append(ret);

		String path = args[0];
		String ext  = args[1];

		File dir = new File(path);
		if (!dir.isDirectory())
			return sb.toString();

		File[] array = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		});

		if (array == null || array.length == 0)
			return sb.toString();

		for (int i = 0; i < array.length; ++i)
		{
			String subRet = search_file_with_ext_recursive(new String[] { array[i].getAbsolutePath(), ext });
			if (subRet.length() != 0)
				sb.append(";").append(subRet);
		}

		return sb.toString();
	}

	/**
	 * Accepts any entry, file or directory, whose name ends with ext.
	 */
	public class FilenameExtFilter implements FilenameFilter
	{
		String ext;
		public FilenameExtFilter(String extName)
		{
			ext = extName;
		}

		public boolean accept(File dir, String name)
		{
			return name.endsWith(ext);
		}
	}

	///////////////////////
	public void ali_pay(String[] args)
	{
		// Runs the blocking payV2 call on its own thread with a 4 MB stack and hands the result
		// map to mHandler as SDK_PAY_FLAG, which turns it into onAliResult. The method is void, so
		// the outcome reaches the script only through that callback.
		final String payInfo = args[0];
		Runnable payRunnable = new Runnable()
		{
			public void run()
			{
				PayTask alipay = new PayTask((Activity)myCtx);
				Map<String, String> result = alipay.payV2(payInfo, true);

				Message msg = new Message();
	            msg.what = SDK_PAY_FLAG;
	            msg.obj = result;
	            mHandler.sendMessage(msg);  
			}  
		};

		Thread payThread = new Thread(null, payRunnable, "ali_pay", 4*1024*1024);    
        payThread.start();  
	}

	/**
	 * Reads the payment library version synchronously and sends it as {"version": ...} on
	 * onAliGetVer.
	 */
	public void get_ali_version(String[] args)
	{
		PayTask alipay = new PayTask((Activity)myCtx);
		String version = alipay.getVersion();

		JSONObject obj = new JSONObject();
		try {
			obj.put("version", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		callLuaFunc("onAliGetVer", obj.toString());
	}

	/**
	 * args[0] is a JSON order with appid, noncestr, prepayid, partnerid, sign, timestamp and
	 * package; a missing key throws JSONException, which LuaCall handles as a callee failure. The
	 * app id is registered before the request is sent, and the checkArgs result is only logged.
	 */
	public void weixin_pay(String[] args) throws JSONException
	{
		IWXAPI api = WXAPIFactory.createWXAPI(myCtx, null);
		String orderInfo = args[0];
		Log.d("mhxyhtb", "orderInfo " + orderInfo);
		JSONObject object = new JSONObject(orderInfo);

		api.registerApp(object.getString("appid"));

		PayReq req = new PayReq();
		req.appId = object.getString("appid");  //微信平台注册应用后返回的appid
		req.nonceStr	= object.getString("noncestr"); //随机串
		req.prepayId	= object.getString("prepayid"); //微信返回的支付交易会话id
		req.partnerId	= object.getString("partnerid"); //微信支付分配的商户号
		req.sign		= object.getString("sign"); //签名
		req.timeStamp	= object.getString("timestamp");
		req.packageValue = object.getString("package");
		StringBuilder sb = new StringBuilder();
		sb.append("check result is ");
		sb.append(req.checkArgs() ? "true" : "false");
		Log.d("mhxyhtb", sb.toString());
		api.sendReq(req);	
	}

	/**
	 * Posts SDK_CHECK_FLAG from a worker thread with isExist fixed at true, which mHandler reports
	 * as ret "1".
	 */
	public void ali_check(String[] args)
	{
		Runnable checkRunnable = new Runnable()
		{
            public void run() {
                PayTask payTask = new PayTask((Activity)myCtx);
                boolean isExist = true;

                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
		};

		Thread checkThread = new Thread(null, checkRunnable, "ali_check", 4*1024*1024);    
        checkThread.start();          
	}

	/**
	 * "1" if an installed package has exactly the name args[0], else "".
	 */
	public String check_package(String[] args)
	{
		final PackageManager packageManager = myCtx.getPackageManager();
	    List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);

	    for (int i=0;i<packages.size();i++)
	    {
	        if(packages.get(i).packageName.equals(args[0]))
	        return "1";

	    }
	    return "";
	}

	/**
	 * Requests landscape whatever the arguments are.
	 */
	public String set_orientation(String[] args)
	{
	    ((Activity)myCtx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    return "";
	}
	/**
	 * The requested orientation constant as a decimal string.
	 */
	public String get_orientation(String[] args)
	{	
	    return ((Activity)myCtx).getRequestedOrientation()+"";
	}
	public String get_orientation_value(String[] args)
	{	    
	    return Cocos2dxHelper.getOrientationValue()+"";
	}

	// begin mobile auth
	private AuthOrderlyClearCallback mAuthOrderCallback = new AuthOrderlyClearCallback() {

		@Override
		public void onSuccess() {
			callLuaFunc("OnGeneralOrderSuccess", "");
		}

		@Override
		public void onError(List<ErrorResult> mList) {

			// Each error adds "code:message_source_silence|". Example: code 5, message "x", from
			// GLkey, silent gives "5:x_1_1|".
			if (mList.size() > 0) {

				String result_error = "";

				// 遍历mList 取出验证失败列表中的验证信息
				for (int i = 0; i < mList.size(); i++) {

					ErrorResult mErrorResult = mList.get(i);

					// Source is 2 when the error came from Mkey, 1 from GLkey and 0 otherwise;
					// silence is 1 or 0.
					int mkey_error = mErrorResult.isFromMkey() ? 2 : mErrorResult.isFromGLkey() ? 1 : 0;
					int mkey_silence = mErrorResult.isSilence() ? 1 : 0;

					result_error += mErrorResult.getCode() + ":" + mErrorResult.getMessage() + "_" + mkey_error + "_" + mkey_silence + "|";
				}

				callLuaFunc("OnGeneralOrderError", result_error);
			} else 			{
				// 队列中没有错误信息 回调默认错误码“1003”信息
				callLuaFunc("OnGeneralOrderError", "1003:0");
			}
		}

		@Override
		public void onCancel() {
			callLuaFunc("OnGeneralOrderCancel", "");
		}

		@Override
		public void onChoose(List<Intent> mList) {
			// The candidate app names are concatenated without a separator for the UI, then
			// verification continues at once with the first candidate.
			String str = "";
			for (int i = 0; i < mList.size(); i++) {
				str += AuthHelper.getKeyAppName(mList.get(i));
			} 			// Lua回调通知UI更新
			callLuaFunc("OnGeneralOrderAuthChoose", str);
			Log.d("GeneralOrder", "onChoose" + str);

			if(mList.size()>0)
			{
				start_general_order_by_intent(mList.get(0));
			}
		}
	};

	// 用选中的Intent开启验证
	public String start_general_order_by_intent(Intent mIntentChoose) {
		// This takes an Intent, not a String[], so LuaCall cannot reach it; it is used from
		// onChoose.
		AuthHelper.login((Activity)myCtx, mIntentChoose, mAuthOrderCallback);
		return "";
	}


	// 此函数 是LUA可调用函数
	public String start_general_order_by_activity(String[] args) {
		// Needs five fields, the fifth an integer, passed to AuthHelper.login on the UI thread.
		// The catch covers only posting the runnable; a missing field or bad number inside run is
		// raised later on the UI thread and is not reported as 1001.
		final String[] wrap_args = args;
		try {
			((Activity)myCtx).runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					AuthHelper.login((Activity)myCtx, wrap_args[0], wrap_args[1], wrap_args[2],
							wrap_args[3], Integer.parseInt(wrap_args[4]), mAuthOrderCallback);
				}
			});
			
		} catch (Exception eException) {
			callLuaFunc("OnGeneralOrderError", "1001:exception");
		}
		return "";
	}

	// 此函数 是LUA可调用函数，后台验证
	public String start_general_order(String[] args) {
		// Background variant of start_general_order_by_activity with the same five fields; a
		// failure while posting is reported as 1002.
		final String[] wrap_args = args;
		try {
			((Activity)myCtx).runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					AuthHelper.loginInBackground((Activity)myCtx, wrap_args[0], wrap_args[1], wrap_args[2],
							wrap_args[3], Integer.parseInt(wrap_args[4]), mAuthOrderCallback);
				}
			});
			
		} catch (Exception eException) {
			callLuaFunc("OnGeneralOrderError", "1002:exception");
		}
		return "";
	}

	/**
	 * For the activity's onActivityResult; AuthHelper decides whether the result is its own and
	 * reports through mAuthOrderCallback.
	 */
	public boolean onActivityResultByGeneralOrder(int requestCode, int resultCode, Intent data) {
		return AuthHelper.onActivityResult(requestCode, resultCode, data, mAuthOrderCallback);
	}

	// end mobile auth

	public String move_file(String[] args)
	{
		// Uses File.renameTo, so nothing is copied; "failed" comes back when the rename is refused
		// or an argument is missing.
		try
		{
			File srcFile = new File(args[0]);
			File dstFile = new File(args[1]);
			if (!srcFile.renameTo(dstFile))
				return "failed";
			return "ok";
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "failed";
	}

	/////////////////////////////////////////ngvideo
	private NgVideoCallback mCallback;
	private NgPhotoManager.OnPhotoDoneCallback mNgvideoPhotoCallback;

	/**
	 * Must run before the other ngvideo calls. It installs callbacks that forward upload paths and
	 * close reasons to the engine, initialises the manager with the activity, sets UID from
	 * args[0], and registers a photo callback that passes the file path and 2 to
	 * onSetCameraResult.
	 */
	public String init_ngvideo(String[] args)
	{
		mCallback = new NgVideoCallback() {
			public void startUpload(final String filePath)
			{
				Log.d("Ngvideo", "startUpload :" + filePath);
				Cocos2dxHelper.onSetVideoResult(filePath);
		    }
			public void startUploadZone(final String filePath)
			{
				Log.d("Ngvideo", "start upload zone :" + filePath);
				Cocos2dxHelper.onSetVideoZoneResult(filePath);
			}
			public void onSdkViewClosed(final String reason)
			{
				Log.d("Ngvideo", "on onSdkViewClosed:" + reason);
				Cocos2dxHelper.onSetVideoClose(reason);
		    }
		};

		Log.d("Ngvideo", " NgVideoManager.ntInit" + myCtx);
		NgVideoManager.ntInit((Activity)myCtx, mCallback, null);
		NgVideoManager.ntSetPropStr("UID", args[0]);

		NgPhotoManager.setOnPhotoDoneCallback(mNgvideoPhotoCallback = new NgPhotoManager.OnPhotoDoneCallback() {
			@Override
			public void onPhotoDone(final String filePath) {
				Log.d("Ngvideo", "filePath :" + filePath);

				Cocos2dxHelper.onSetCameraResult(filePath, 2);
			}
		});	

		return "";
	}

	public String destroy_ngvideo(String[] args)
	{
		NgVideoManager.ntDestroy();
		return "";
	}

	public String ngvideo_capture_picture(String[] args)
	{
		NgVideoManager.ntCapturePic();

		return "";
	}

	public String ngvideo_capture(String[] args)
	{

		// Checks the camera first; if it cannot be opened, the script receives
		// onSetVideoClose("-1") instead of a capture.
		if(!is_camera_can_use())
		{
			Cocos2dxHelper.onSetVideoClose("-1");
			return "";
		}
		NgVideoManager.ntCapture();
		return "";
	}

	public String ngvideo_capture_zone(String[] args)
	{
		NgVideoManager.ntCaptureForZone();
		return "";
	}

	public String ngvideo_play_video(String[] args)
	{
		NgVideoManager.ntPlayVideo(args[0]);
		return "";
	}

	public String ngvideo_play_video_zone(String[] args)
	{
		NgVideoManager.ntPlayZoneVideo(args[0]);
		return "";
	}

	public String ngvideo_set_prop(String[] args)
	{
		NgVideoManager.ntSetPropStr(args[0], args[1]);
		return "";
	}

	/**
	 * The camera counts as usable only if it opens and accepts its own parameters back; it is
	 * released before returning, so later opens are not blocked.
	 */
	public boolean is_camera_can_use()
	{
		boolean canUse;
		Camera cam = null;
		try
		{
			cam = Camera.open();
			Camera.Parameters cm = cam.getParameters();
			cam.setParameters(cm);
			canUse = true;
		}catch(Exception e)
		{
			canUse = false;
		}

		if(cam != null)
		{
			cam.release();
		}
		return canUse;
	}

	/**
	 * Starts a recording into the relative path "12345.aac" and treats the file's existence as
	 * success; the recorder is released in finally on every path.
	 */
	public boolean is_mike_can_use()
	{
		MediaRecorder med = new MediaRecorder();
		med.reset();
		med.setAudioSource(MediaRecorder.AudioSource.MIC); // 声音来源

		med.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); // 设置输出文件的格式

		// 设置声音编码格式
		med.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		med.setOutputFile("12345.aac"); // 设置输出文件的路径
		try {
			med.prepare();
			med.start();
			File file = new File("12345.aac");
			return file.exists();
		} catch (Exception e) {
			return false;
		} finally {
			med.release();
		}
	}

	public String check_camera(String[] args)
	{
		Log.d("xyqmobil", "in check_camera");
		if(is_camera_can_use())
		{
			Log.d("xyqmobil", "in check_camera return true");
			return "true";
		}
		Log.d("xyqmobil", "in check_camera return false");
		return "false";
	}

	/**
	 * Opens a 44100 Hz mono 16-bit AudioRecord with a buffer 100 times the minimum and reads one
	 * minimum-size chunk. Failing to start, not reaching the recording state, or reading zero or
	 * fewer samples all give "no_permission", and every exit releases the recorder.
	 */
	public String check_mike(String[] args)
	{		
		// 检测麦克风是否被禁用
		int frequency = 44100;  
	    int channelConfig = AudioFormat.CHANNEL_IN_MONO;  
	    int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;  

	    // 得到缓冲区字节大小  
	    int bufferSize = AudioRecord.getMinBufferSize(frequency,channelConfig,audioEncoding);  

	    AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, frequency, channelConfig,  
	            audioEncoding, bufferSize * 100);  

	    short[] buffer = new short[bufferSize];  

	    try {  
	        audioRecord.startRecording();  
	    } catch (Exception e) {  
	        audioRecord.release();  
	        return "no_permission";  
	    }  
	    // 检测是否在录音中  
	    if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {  
	        audioRecord.stop();  
	        audioRecord.release();  
	        return "no_permission";  
	    } 

	    // 根据开始录音判断是否有录音权限  
	    if (audioRecord.read(buffer, 0, bufferSize) <= 0) {  
	        audioRecord.stop();  
	        audioRecord.release();
	        return "no_permission";  
	    }  
	    audioRecord.stop();  
	    audioRecord.release(); 
		return "success";
	}

	public String get_microphone_permission(String[] args)
	{
		return String.valueOf(Cocos2dxHelper.get_microphone_permission());
	}
	
	

	/////////////////////////////////////////location
	public String location_start(String[] args)
	{
		((Activity)myCtx).runOnUiThread(new Runnable()
		{
			// Runs on the UI thread, so updates are delivered on the main looper. Provider order:
			// a non-empty args[0], then GPS, then network; with none enabled it returns without
			// registering, and locationProvider keeps its old value. The outer method has already
			// returned "".
			public void run()
			{
				locationManager = (LocationManager)myCtx.getSystemService(Context.LOCATION_SERVICE); 
				List<String> providers = locationManager.getProviders(true);  

				// if user provides a location provider type, use it.
				if (args.length > 0 && args[0].length() != 0)
					locationProvider = args[0];
				// if no location provide type, user default type.
				else if (providers.contains(LocationManager.GPS_PROVIDER))  
					locationProvider = LocationManager.GPS_PROVIDER;
				else if(providers.contains(LocationManager.NETWORK_PROVIDER))  
					locationProvider = LocationManager.NETWORK_PROVIDER;
				else
				{
					// 没有可用的位置提供器  
					return;
				}

				locationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener);
			}
		});
		return "";
	}

	public String location_start_by_provider(String[] args)
	{
		((Activity)myCtx).runOnUiThread(new Runnable()
	{
		// Registers the gps or network listener according to args[0]; other values do nothing, and
		// exceptions such as a missing permission are swallowed.
		public void run()
		{
		locationManager = (LocationManager)myCtx.getSystemService(Context.LOCATION_SERVICE);
			try
			{
				if(args[0].equals("gps"))
				{
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);				
				}
				else if(args[0].equals("network"))
				{
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);	
				}
			}catch(Exception e)
			{
			}
		}
	});
		return "";
	}

	/**
	 * Removes only the listener from location_start; listeners added by location_start_by_provider
	 * stay until location_stop_by_provider.
	 */
	public String location_stop(String[] args)
	{
		if(locationManager == null)
			return "";
		   
		locationManager.removeUpdates(locationListener); 
		locationProvider = null;
		return "";
	}
	public String location_stop_by_provider(String[] args)
	{
		if(locationManager == null)
			return "";
		   
		if(args[0].equals("gps"))
		{
			locationManager.removeUpdates(locationListenerGps);
		}
		else if(args[0].equals("network"))
		{
			locationManager.removeUpdates(locationListenerNetwork);
		}
		
		return "";
	}
	//获取位置信息
	public String get_location(String[] args)
	{
		// Reads the last fix cached for locationProvider, so location_start must have set both the
		// manager and the provider. The reply is "<provider>:<lat> <lon>", e.g. "gps:30.1 120.2",
		// or "<provider> error" when nothing is cached.
		Location location = locationManager.getLastKnownLocation(locationProvider);

		if(location != null)
			return locationProvider+":"+location.getLatitude() +" "+location.getLongitude();
		else return locationProvider + " error";
	}
	
	public String get_location_type(String[] args)
	{
		if(locationProvider != null)
		{
			return locationProvider;
		}
		return "null";
	}

	public String heading_start(String[] args)
	{
		Cocos2dxHelper.headingStart();
		return "";
	}

	public String heading_stop(String[] args)
	{
		Cocos2dxHelper.headingStop();
		return "";
	}

	/**
	 * Answers from the current enabled state of provider args[0] without registering anything.
	 */
	public String location_enable(String[] args)
	{
		locationManager = (LocationManager)myCtx.getSystemService(Context.LOCATION_SERVICE); 
		if(locationManager.isProviderEnabled(args[0]))
			return "success";
		else
			return "error";
	}

	public String get_version_sdk_int(String[] args)
	{
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}
	/////////////////////////////////////////

	public String is_gyro_exist(String[] args)
	{
		// Checks for the game rotation vector first, then the plain rotation vector; the reply is
		// "game_rotation", "rotation" or "false".
		SensorManager sensorManager = (SensorManager)myCtx.getSystemService(Context.SENSOR_SERVICE);
		Sensor rotateVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);


		if(rotateVectorSensor != null)
		{
			return "game_rotation";
		}

		Sensor m_rotateVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		if(m_rotateVectorSensor != null)
		{
			return "rotation";
		}

		return "false";
	}

	public String cc_start_record(String[] args)
	{
		SdkMgr.getInst().ntCCStartService();
		return String.valueOf(SdkMgr.getInst().getCCWindowState());
	}

	public String cc_stop_record(String[] args)
	{
		SdkMgr.getInst().ntCCStopService();
		return "";
	}

	public String cc_get_record_state(String[] args)
	{
		return String.valueOf(SdkMgr.getInst().getCCWindowState());
	}

	/**
	 * Collapses the SDK value to three levels: 0 and 1 pass through, and anything else, e.g. -1 or
	 * 5, becomes 2.
	 */
	public String cc_get_record_performance(String[] args)
	{
		int state = SdkMgr.getInst().getCCPerformance();
		int levelnum = state;
		int performance = 2;

		if (levelnum == 0)
		{
			performance = 0;
		}
		else if (levelnum == 1)
		{
			performance = 1;
		} 
		else
		{
			performance = 2;
		}
		return String.valueOf(performance);
	}

	// FileInfo
	public String get_total_space(String[] args)
	{
		// get_total_space and get_free_space size the volume that holds the app's external files
		// directory: total or available blocks times block size, in bytes.
		File g_externalDir = myCtx.getExternalFilesDir(null);
		StatFs stat = new StatFs(g_externalDir.getAbsolutePath());
		return Long.toString(stat.getBlockCountLong() * stat.getBlockSizeLong());
	}

	public String get_free_space(String[] args)
	{
		File g_externalDir = myCtx.getExternalFilesDir(null);
		StatFs stat = new StatFs(g_externalDir.getAbsolutePath());
		return Long.toString(stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
	}

	// QRCode
	public String show_scanner(String[] args)
	{
		Log.d("xyqmobile", "show scanner");
		return "";
	}

	/////Messiah WebView API
	
	public String msy_webview_create(String[] args) {
		// Every webview call below passes 0 as the view identifier, so they all act on this one
		// view.
		MessiahWebView.getInstance().createWebView(args[0]);
		return "";
	}
	
	public String msy_webview_open(String[] args) {
		MessiahWebView.getInstance().setVisible(0, true);
		// args[1] is parsed as a boolean; only "true", in any case, sets it.
		MessiahWebView.getInstance().loadUrl(0, args[0], Boolean.parseBoolean(args[1]));// bFromInternalLink
		return "";
	}
	
	public String msy_webview_show(String[] args) {
		MessiahWebView.getInstance().setVisible(0, true);
		return "";
	}
	
	public String msy_webview_close(String[] args) {
		MessiahWebView.getInstance().setVisible(0, false);
		return "";
	}
	
	public String msy_webview_remove(String[] args) {
		MessiahWebView.getInstance().removeWebView(0);
		return "";
	}

	public String msy_webview_run_js(String[] args) {
		MessiahWebView.getInstance().evaluateJS(0, args[0]);
		return "";
	}
	
	public String msy_webview_set_cancel_touch_outside(String[] args) {
		if(args[0].equals("1") == true)
		{
			MessiahWebView.getInstance().setCanceledOnTouchOutside(0, true);
		}
		else
		{
			MessiahWebView.getInstance().setCanceledOnTouchOutside(0, false);
		}
		
		return "";
	}

	public String msy_webview_back_visible(String[] args) {
		MessiahWebView cur_webview = MessiahWebView.getInstance();
		cur_webview.setBackButtonVisible(0, Boolean.parseBoolean(args[0]));
		return "";
	}

	public String msy_webview_transparent(String[] args) {
		MessiahWebView cur_webview = MessiahWebView.getInstance();
		cur_webview.setBackgroundTransparent(0);
		return "";
	}

	public String msy_webview_set_opacity(String[] args) {
		MessiahWebView cur_webview = MessiahWebView.getInstance();
		cur_webview.setOpacityWebView(0, Float.parseFloat(args[0]));
		return "";
	}

	public String msy_webview_set_color(String[] args) {
		MessiahWebView cur_webview = MessiahWebView.getInstance();
		// The color is a decimal int, so a packed ARGB value above 0x7FFFFFFF has to be sent as
		// its negative signed form, since parseInt rejects larger numbers.
		cur_webview.setBackgroundColor(0, Integer.parseInt(args[0]));
		return "";
	}
	
	/**
	 * Four integer fields in the order x, y, width, height.
	 */
	public String msy_webview_setrect(String[] args) {
		int nX = Integer.parseInt(args[0]);
		int nY = Integer.parseInt(args[1]);
		int nWidth = Integer.parseInt(args[2]);
		int nHeight = Integer.parseInt(args[3]);
		MessiahWebView.getInstance().setWebViewRect(0, nX, nY, nWidth, nHeight);
		return "";
	}
	
	public String set_neox_web_view_outside_cancel(String[] args) {
		int nVisible = Integer.parseInt(args[0]);
		// Not using in Android
		// Logic according to setCanceledOnTouchOutside
		return "";
	}
	
	//cc mini interface
	public String start_ccmini(String[] args)
	{
		// StartCCMini's integer result, as text.
		int result=CCVoiceEngine.StartCCMini(myCtx,true);
		return Integer.toString(result);
	}

	public String close_ccmini(String[] args)
	{
		CCVoiceEngine.CloseCCMini();
		return "";
	}

	public String get_ccmini_json_data(String[] args)
	{
		// A null or empty result object text comes back as "".
		JNIRetObject object = CCVoiceEngine.GetJsonData();
		if(object.result !=null && object.result.length() != 0)
			return object.result;
		else return "";
	}
	

	/**
	 * args[0] is the control name and args[1] an integer state.
	 */
	public String control_ccmini(String[] args)
	{
		int state=Integer.parseInt(args[1]);
		JNIRetObject object =CCVoiceEngine.ControlMini(args[0],state);
		if(object.result !=null && object.result.length() != 0)
			return object.result;
		else return "";
	}

	/**
	 * The default target is the Pictures/Screenshots folder on primary external storage; a
	 * non-empty args[0] replaces it. Any earlier observer is stopped and dropped first, and the
	 * new one starts only through start_file_observer or the next onResume. Returns the watched
	 * path.
	 */
	public String init_file_observer(String[] args)
	{
		String path = Environment.getExternalStorageDirectory()
				+ File.separator
				+ Environment.DIRECTORY_PICTURES
				+ File.separator
				+ "Screenshots" + File.separator;
		Log.d("xyqobserver init",path);
		if(args.length > 0 && args[0].length() > 0)
		{
			path = args[0];
		}
		if(mXyqObserver != null)
		{
			mXyqObserver.stopWatching();
			mXyqObserver = null;
		}
		Log.d("xyqobserver init2",path); 
		mXyqObserver = new XyqObserver(path);
		return path;
	}
	
	public String start_file_observer(String[] args)
	{		
		if(mXyqObserver != null)
		{
			mXyqObserver.startWatching();
		}
		return "";
	}
	
	public String stop_file_observer(String[] args)
	{	
		if(mXyqObserver != null)
		{
			mXyqObserver.stopWatching();
		}
		return "";
	}
	
	/**
	 * Creates the observer only once, delivering on the main looper; later calls keep the first
	 * instance.
	 */
	public String init_media_observer(String[] args)
	{
		if(mScreenObserver == null)
		{
			mScreenObserver = 
					new ScreenshotContentObserver(new Handler(myCtx.getMainLooper()), myCtx);
		}
		
		return "";
	}
	
	/**
	 * Watches the external images table without descendants; onResume calls this, so after
	 * init_media_observer the registration follows the activity lifecycle.
	 */
	public String start_media_observer(String[] args)
	{
		if(mScreenObserver != null)
		{
			Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			myCtx.getContentResolver().registerContentObserver(
					contentUri, false, mScreenObserver);
		}
		return "";
	}
	
	public String stop_media_observer(String[] args)
	{
		if(mScreenObserver != null)
		{
			myCtx.getContentResolver().unregisterContentObserver(mScreenObserver);
		}
		return "";
	}
	
	/**
	 * Returns WifiInfo.toString(), a readable dump rather than a structured format.
	 */
	public String get_wifi_info(String[] args)
	{
		WifiManager mWifiManager = (WifiManager) myCtx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		return mWifiInfo.toString();
	}
	
	/**
	 * Creates the wrapper on first use. "amap" initialises that client with args[1] and
	 * mAMapLocationListener; "android" needs no setup here, and other modes do nothing.
	 */
	public String init_location2(String[] args)
	{
		if (mLocationWrap == null)
		{
			mLocationWrap = new LocationWrap();
		}
		if (args[0].equals("amap"))
		{
			mLocationWrap.initAMapLocation(myCtx.getApplicationContext(), args[1], mAMapLocationListener);
		}
		else if (args[0].equals("android"))
		{
			
		}
		return "";
	}
	
	/**
	 * Eight fields, five booleans then two longs then one int, in the order setAMapArgs takes
	 * them; "" when there is no wrapper.
	 */
	public String set_amap_location_args(String[] args)
	{
		if (mLocationWrap == null)
		{
			return "";
		}
		mLocationWrap.setAMapArgs(Boolean.parseBoolean(args[0]), Boolean.parseBoolean(args[1]),
				Boolean.parseBoolean(args[2]), Boolean.parseBoolean(args[3]), Boolean.parseBoolean(args[4]),
				Long.parseLong(args[5]), Long.parseLong(args[6]), Integer.parseInt(args[7]));
		return "";
	}
	
	/**
	 * Does nothing until init_location2 has created the wrapper. The android provider comes from
	 * args[1] or "", is started on the UI thread, and reports through OnAndroidLocationResult.
	 */
	public String start_location2(String[] args)
	{
		if (mLocationWrap == null)
		{
			return "";
		}
		if (args[0].equals("amap"))
		{
			mLocationWrap.startAMapLocation();
		}
		else if (args[0].equals("android"))
		{
			final String provider = (args.length >= 2) ? args[1] : "";
			((Activity)myCtx).runOnUiThread(new Runnable()
			{
				public void run()
				{
					mLocationWrap.startAndroidLocation(provider, myCtx.getApplicationContext(), mLocationListener2);
				}
			});
		}
		return "";
	}
	
	public String stop_location2(String[] args)
	{
		if (mLocationWrap == null)
		{
			return "";
		}
		if (args[0].equals("amap"))
		{
			mLocationWrap.stopAMapLocation();
		}
		else if (args[0].equals("android"))
		{
			mLocationWrap.stopAndroidLocation();
		}
		return "";
	}
	
	public String destroy_location2(String[] args)
	{
		if (mLocationWrap == null)
		{
			return "";
		}
		if (args[0].equals("amap"))
		{
			mLocationWrap.destroyAMapLocation();
		}
		else if (args[0].equals("android"))
		{
			mLocationWrap.destroyAndroidLocation();
		}
		return "";
	}
	
	/**
	 * Parses args[0] and args[1] as doubles and asks the wrapper to describe that coordinate;
	 * "null" without a wrapper or on any error, including unparsable numbers.
	 */
	public String get_location2_info_by_coord(String[] args)
	{
		if (mLocationWrap == null)
		{
			return "null";
		}
		String information;
		try
		{
			information = mLocationWrap.getLocationStringByCoord(myCtx.getApplicationContext(), Double.valueOf(args[0]), Double.valueOf(args[1]));
		} catch (Exception e)
		{
			information = "null";
		}
		
		return information;
	}
	
	/**
	 * "1" means a cutout was found. From API 28 it reflects getDisplayCutout on the root insets:
	 * null gives "system_2" and an exception "system_3". On API 26 and 27 a vendor-specific check
	 * is chosen by the lowercased manufacturer, answering "<vendor>_2" for none and "<vendor>_3"
	 * on error, or "no_manufacturer_0" for other makers. Older versions return "0".
	 */
	public String is_cutout(String[] args)
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
		{
		    WindowInsets windowInsets = ((Activity)myCtx).getWindow().getDecorView().getRootWindowInsets();
		    try
		    {
		    	Class clazz = windowInsets.getClass();
		    	Method method = clazz.getMethod("getDisplayCutout");
		    	Object displayCutout = method.invoke(windowInsets);
		    	if (displayCutout == null)
		    	{
		    		return "system_2";
		    	}
		    	return "1";
		    }
		    catch (Exception exception)
		    {
		    	return "system_3";
		    }
		}
		else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			String manufacturer = Build.MANUFACTURER.toLowerCase();
			if (manufacturer.equals("huawei"))
			{
				Boolean hasNotch = false;
				try
				{
					ClassLoader classLoader = myCtx.getClassLoader();
					Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
					Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
					// hasNotchInScreen is looked up and called as a static method, so the class
					// passed as receiver is ignored by invoke.
					hasNotch = (Boolean)get.invoke(HwNotchSizeUtil);
					if (hasNotch)
					{
						return "1";
					}
					else
					{
						return "huawei_2";
					}
				}
				catch (Exception e)
				{
					return "huawei_3";
				}
			}
			else if (manufacturer.equals("xiaomi"))
			{
				try
				{
					Class SystemProperties = Class.forName("android.os.SystemProperties");
					Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
					int result = (int)getInt.invoke(SystemProperties, "ro.miui.notch", 0);
					if (result == 1) 
					{
						return "1";
					}
					else
					{
						return "xiaomi_2";
					}
				}
				catch (Exception e)
				{
					return "xiaomi_3";
				}
			}
			else if (manufacturer.equals("vivo"))
			{
				try 
				{
					Class FtFeature = Class.forName("android.util.FtFeature");
					Method isFeatureSupport = FtFeature.getMethod("isFeatureSupport", int.class);
					boolean result = (boolean)isFeatureSupport.invoke(FtFeature, 0x00000020);
					if (result)
					{
						return "1";
					}
					else
					{
						return "vivo_2";
					}
				}
				catch (Exception e)
				{
					return "vivo_3";
				}
			}
			else if (manufacturer.equals("oppo"))
			{
				try 
				{
					if (myCtx.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism"))
					{
						return "1";
					}
					else 
					{
						return "oppo_2";
					}
				}
				catch (Exception e)
				{
					return "oppo_3";
				}
			}
			else if (manufacturer.equals("oneplus"))
			{
				try 
				{
					if (myCtx.getPackageManager().hasSystemFeature("com.oneplus.screen.cameranotch"))
					{
						return "1";
					}
					else 
					{
						return "oneplus_2";
					}
				}
				catch (Exception e)
				{
					return "oneplus_3";
				}
			}
			else
			{
				return "no_manufacturer_0";
			}
		}
		else
		{
			return "0";
		}
	}

	/**
	 * Lowercased so it can be compared with fixed lowercase names, as is_cutout does.
	 */
	public String get_manufacturer(String[] args)
	{
		return Build.MANUFACTURER.toLowerCase();
	}

	public String get_brand(String[] args)
	{
		return Build.BRAND != null ? Build.BRAND.toLowerCase() : "";
	}

	public String get_model(String[] args) {
		return Build.MODEL != null ? Build.MODEL : "";
	}

	public String get_device(String[] args) {
		return Build.DEVICE != null ? Build.DEVICE : "";
	}

	public String get_product(String[] args) {
		return Build.PRODUCT != null ? Build.PRODUCT : "";
	}

	public String get_board(String[] args) {
		return Build.BOARD != null ? Build.BOARD : "";
	}

	/**
	 * Cutout presence as reported by CutoutUtil, as "1" or "0".
	 */
	public String unisdk_is_cutout(String[] args)
	{
		if (CutoutUtil.hasCutout((Activity)myCtx))
			return "1";
		else
			return "0";
	}
	
	/**
	 * Width and height joined as "w_h", e.g. "80_100".
	 */
	public String unisdk_cutout_area(String[] args)
	{
		int[] width_height = CutoutUtil.getCutoutWidthHeight((Activity)myCtx);
		return String.format("%d_%d", width_height[0], width_height[1]);
	}
	
	/**
	 * Four values joined by "_" in the order CutoutUtil returns them.
	 */
	public String unisdk_cutout_board(String[] args)
	{
		int[] rectSize = CutoutUtil.getCutoutPosition((Activity)myCtx);
		return String.format("%d_%d_%d_%d", rectSize[0], rectSize[1], rectSize[2], rectSize[3]);
	}
	/////////////////
	public String start_setp_count(String[] args)
	{
		// Clears the count and stops any running session before marking the listener active and
		// starting again, so each call starts from zero.
		mSetpListener.clearCount();
		mSetpListener.stop();
		mSetpListener.setIsListening(true);
		mSetpListener.start();
		return "";
	}


	/**
	 * The flag is cleared before stopping, so a later onStop sees it off and does not stop again.
	 */
	public String stop_setp_count(String[] args)
	{
		mSetpListener.setIsListening(false);
		mSetpListener.stop();
		return "";
	}

	public String get_setp_count(String[] args)
	{
		return mSetpListener.getResult();
	}

	/**
	 * Starts an activity for the action in args[0] with no data; an unresolved action throws, and
	 * LuaCall returns "".
	 */
	public String start_activity(String[] args)
	{
		Intent intent = new Intent(args[0]);
		((Activity)myCtx).startActivity(intent);
		return "";
	}

	/**
	 * The fields are action, data URI and a JSON object of extras. Strings, ints, booleans,
	 * doubles and longs become typed extras, nested arrays and objects are stored as JSON text,
	 * and other values such as JSON null are skipped. Example: {"a":1,"b":"x"} adds int a=1 and
	 * string b="x". Returns "0" on bad JSON or when no activity matches, else "1".
	 */
	public String start_activity_with_extra(String[] args)
	{
		Log.d("xyqmobile", "in start_open_sms");
		Uri datauri = Uri.parse(args[1]);
		Intent intent = new Intent(args[0], datauri);
		JSONObject extras = null;
		try {
			extras = new JSONObject(args[2]);
			Iterator mExtraKeys = extras.keys();
			while (mExtraKeys.hasNext()) {
				String key = (String) mExtraKeys.next();
				Object extra = extras.get(key);
				if (extra instanceof String) {
					intent.putExtra(key, (String) extra);
				} else if (extra instanceof Integer) {
					intent.putExtra(key, (Integer) extra);
				} else if (extra instanceof Boolean) {
					intent.putExtra(key, (Boolean) extra);
				} else if (extra instanceof Double) {
					intent.putExtra(key, (Double) extra);
				} else if (extra instanceof Long) {
					intent.putExtra(key, (Long) extra);
				} else if (extra instanceof JSONArray) {
					intent.putExtra(key, ((JSONArray) extra).toString());
				} else if (extra instanceof JSONObject) {
					intent.putExtra(key, ((JSONObject) extra).toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "0";
		}
		try {
			((Activity) myCtx).startActivity(intent);
			return "1";
		} catch (ActivityNotFoundException anfex) {
			return "0";
		}
	}

	// 跳转到应用通知设置页面
	public String jump_to_notification(String[] args) {

		// Opens this app's notification settings with package and uid extras under the API 26+
		// keys or the older string keys; if starting it throws, the general settings screen opens
		// instead.
		ApplicationInfo appInfo = ((Activity)myCtx).getApplicationInfo();
		String pkg = ((Activity)myCtx).getApplicationContext().getPackageName();
		final int uid = appInfo.uid;

		try {
			
			Intent mIntentSetting = new Intent();
			mIntentSetting.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				// 高版本使用 android.provider.extra.APP_PACKAGE
				mIntentSetting.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);  // 这种方案用于 API 26之后  
				mIntentSetting.putExtra(Settings.EXTRA_CHANNEL_ID, uid);
			}
			else
			{
				// 低版本使用 app_package
				mIntentSetting.putExtra("app_package", pkg);
				mIntentSetting.putExtra("app_uid", uid);
			}
			((Activity)myCtx).startActivity(mIntentSetting);
		} catch (Exception e) {

			// 获取设置页面出现异常，跳转到系统设置
			Intent mMoveIntent = new Intent(Settings.ACTION_SETTINGS);
			((Activity)myCtx).startActivity(mMoveIntent);
		}

		return "";
	}

	// 跳转到指定的系统设置页面
	public String jump_to_setting(String[] args) {

		// Same as jump_to_notification, except that the action comes from args[0]; "jump" is
		// returned whether or not the fallback screen was used.
		ApplicationInfo appInfo = ((Activity)myCtx).getApplicationInfo();
		String pkg = ((Activity)myCtx).getApplicationContext().getPackageName();
		final int uid = appInfo.uid;

		try {

			Intent mIntentSetting = new Intent();
			mIntentSetting.setAction(args[0]);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				// 高版本使用 android.provider.extra.APP_PACKAGE
				mIntentSetting.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);  // 这种方案用于 API 26之后
				mIntentSetting.putExtra(Settings.EXTRA_CHANNEL_ID, uid);
			}
			else
			{
				// 低版本使用 app_package
				mIntentSetting.putExtra("app_package", pkg);
				mIntentSetting.putExtra("app_uid", uid);
			}
			((Activity)myCtx).startActivity(mIntentSetting);
		} catch (Exception e) {

			// 获取设置页面出现异常，跳转到系统设置
			Intent mMoveIntent = new Intent(Settings.ACTION_SETTINGS);
			((Activity)myCtx).startActivity(mMoveIntent);
		}

		return "jump";
	}
	/**
	 * These three delegate to XyqUtils with the activity and return their own method name as a
	 * fixed reply.
	 */
	public String jump_to_setting_by_phone(String[] args){
		XyqUtils.getInstance().jump_to_setting((Activity)myCtx);
		return "jump_to_setting_by_phone";
	}
	public String jump_to_system_config(String[] args){
        XyqUtils.getInstance().system_config((Activity)myCtx);
        return "jump_to_system_config";
	}
	public String  go_intent_setting(String[] args){
		XyqUtils.getInstance().goIntentSetting((Activity)myCtx);
		return "go_intent_setting";
	}

	/**
	 * The fields are source path, destination path, target width and target height. The larger of
	 * the two ratios scales both axes: a 200x100 image with a 100x100 target gives 0.5 and 1.0,
	 * keeps 1.0 and stays 200x100. A destination ending in "png" is written as PNG, anything else
	 * as JPEG at quality 100. Errors return the stack trace text instead of "1".
	 */
	public String scale_image(String[] args)
	{
		// decodeFile yields null for an unreadable file; the exception that follows is caught
		// below and returned as a stack trace.
		Bitmap bitmap=BitmapFactory.decodeFile(args[0]);
		try
		{
			//原图片的宽、高
			int bmp_width = bitmap.getWidth();
			int bmp_height = bitmap.getHeight();
			//目标宽、高
			int width = Integer.parseInt(args[2]);
			int height = Integer.parseInt(args[3]);

			float scaleWidth = (float) width / bmp_width;
			float scaleHeight = (float) height / bmp_height;
			//取较大的缩放，避免拉伸
			float scale = scaleWidth > scaleHeight ? scaleWidth:scaleHeight;

			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);

			Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmp_width,
					bmp_height, matrix, true);
			File filebmp = new File(args[1]);
			FileOutputStream out = new FileOutputStream(filebmp);
			//按扩展名选择png或jpeg格式
			if(args[1].toLowerCase().endsWith("png")){
				resizeBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}else{
				resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

			}
			out.flush();
			out.close();
		}
		catch (Exception e)
		{
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			return errors.toString();
		}

		return "1";
	}

    public String test(String[] args)
    {
        return "return test";
    }

	//支付宝的回调
	private Handler mHandler = new Handler() {
		// Built with the no-argument Handler constructor, so it delivers on the looper of the
		// thread that initialised this class. For SDK_PAY_FLAG, resultStatus "9000" leaves ret
		// "1", "8000" gives "2" and anything else "-1"; for SDK_CHECK_FLAG ret is "1" or "0".
		// Double quotes are stripped from msg and order_info before the JSON goes out on
		// onAliResult.
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			String ret = "";
			String info = "";
			String order_info = "";
			int flag = 0;
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					flag = SDK_PAY_FLAG;
					ret = "1";
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					info = payResult.toString();
					order_info = payResult.getResult();

					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Log.d("xyqmobile","支付成功");
					} else if (TextUtils.equals(resultStatus, "8000")) {
						Log.d("xyqmobile","支付结果确认中");
						ret = "2";
					} else {
						Log.d("xyqmobile","支付失败");
						ret = "-1";
					}
					break;
				}
				case SDK_CHECK_FLAG: {
					flag = SDK_CHECK_FLAG;
	                ret = "1";
					if (!(boolean)msg.obj) {
	                    ret = "0";
	                }
					break;
				}
				default:
					break;
			}

			JSONObject obj = new JSONObject();
			try {
				obj.put("flag", flag);
				obj.put("ret", ret);
				obj.put("msg", info.replace("\"", ""));
				obj.put("order_info", order_info.replace("\"", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			callLuaFunc("onAliResult", obj.toString());
		}
	};

	/**
	 * Copies args[0] into the public Pictures directory under a timestamped .jpg name, replacing a
	 * file of the same name, then broadcasts it and returns the new path. Below API 26 nothing is
	 * copied and "" is returned, as it is when storage is not mounted, the source is missing or
	 * the copy throws.
	 */
	public String picture_save_to_album2(String[] args)
	{
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return "";
		}
		try{
			String filename = args[0];
			File inFile = new File(filename);

			long cur = System.currentTimeMillis();
			String tail = String.valueOf (cur);
			File outFile = new File(Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
					.getAbsolutePath() + File.separatorChar + "XYQM" + tail + ".jpg");

			if(!inFile.exists())
			{
				return "";
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				Path p = Files.copy(inFile.toPath(), outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				Cocos2dxHelper.broadcastNewPicture(p.toString());
				return p.toString();
			}
		} catch(Exception e) {
		}
		return "";
	}

	/**
	 * Saves args[0] to the gallery under its own file name. From API 29 it inserts a MediaStore
	 * row under Pictures typed image/png, streams the bytes in 64 KB chunks and returns the
	 * content URI. Older versions copy with file channels into the public Pictures directory,
	 * broadcast the file and return its path. Any failure returns "".
	 */
	public String picture_save_to_album(String[] args)
	{
		if (args.length < 1)
			return "";
		String srcPath = args[0];
		if (srcPath == null || srcPath.isEmpty())
			return "";
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return "";
		File inFile = new File(srcPath);
		if (!inFile.exists())
			return "";
		String displayName = inFile.getName();
		if (displayName == null || displayName.isEmpty())
			displayName = "XYQM" + System.currentTimeMillis() + ".png";
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName);
				values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
				values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
				ContentResolver resolver = myCtx.getContentResolver();
				Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				if (uri == null)
					return "";
				// try-with-resources closes both streams before the URI is returned, so the
				// written data is flushed.
				try (OutputStream os = resolver.openOutputStream(uri); FileInputStream fis = new FileInputStream(inFile))
				{
					byte[] buf = new byte[64 * 1024];
					int len;
					while ((len = fis.read(buf)) > 0)
					{
						os.write(buf, 0, len);
					}
				}
				return uri.toString();
			}
			else
			{
				String outDir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
						.getAbsolutePath();
				try
				{
					new File(outDir).mkdirs();
				}
				catch (Exception ignore) {}
				File outFile = new File(outDir + File.separatorChar + displayName);
				FileChannel src = new FileInputStream(inFile).getChannel();
				FileChannel dst = null;
				try
				{
					dst = new FileOutputStream(outFile).getChannel();
					// transferFrom copies src.size() bytes to offset 0 of the new file; the
					// finally block closes both channels even when the copy throws.
					dst.transferFrom(src, 0, src.size());
				}
				finally
				{
					src.close();
					if (dst != null)
						dst.close();
				}
				Cocos2dxHelper.broadcastNewPicture(outFile.toString());
				return outFile.toString();
			}
		}
		catch (Exception e)
		{
			android.util.Log.d("Efunction", "picture_save_to_album exception: " + e.getMessage());
		}
		return "";
	}

	/// unisdk
	public String sdk_nt_login(String[] args)
	{
		SdkMgr.getInst().ntLogin();
		return "";
	}
	public String sdk_open_manager(String[] args)
	{
		SdkMgr.getInst().ntOpenManager();
		return "";
	}
	/**
	 * Only an exact "1" turns the overlay on; null, missing or other values turn it off.
	 */
	public String sdk_set_overlay_active(String[] args)
	{
		boolean active = args != null && args.length > 0 && "1".equals(args[0]);
		MessiahNativeActivity.setSdkOverlayActive(active);
		return "";
	}
	/**
	 * As with the overlay, only "1" shows the compact view; anything else hides it.
	 */
	public String sdk_open_compactview(String[] args)
	{
		if(args.length >0 && args[0].equals("1"))
		{
			SdkMgr.getInst().ntShowCompactView(true);
		}
		else
		{
			SdkMgr.getInst().ntShowCompactView(false);
		}
		return "";
	}
	public String sdk_switch_account(String[] args)
	{
		SdkMgr.getInst().ntSwitchAccount();
		return "";
	}
	public String sdk_has_login(String[] args)
	{
		if(SdkMgr.getInst().hasLogin())
		{
			return "1";
		}
		return "0";
	}
	public String sdk_nt_logout(String[] args)
	{
		SdkMgr.getInst().ntLogout();
		return "";
	}
	/**
	 * args[0] is an order in JSON, converted by OrderInfo.jsonStr2Obj before the check.
	 */
	public String sdk_nt_check_order(String[] args)
	{
		String arg = args[0];
		OrderInfo order = OrderInfo.jsonStr2Obj(arg);
		SdkMgr.getInst().ntCheckOrder(order);
		return "";
	}

	public String sdk_nt_gamelogin_success(String[] args)
	{
		SdkMgr.getInst().ntGameLoginSuccess();
		return "";
	}

	public String sdk_nt_upload_user_info(String[] args)
	{
		SdkMgr.getInst().ntUpLoadUserInfo();
		return "";
	}

	public String get_sdk_prop_str(String[] args)
	{
		String key = args[0];
		String ret = SdkMgr.getInst().getPropStr(key);
		if(ret == null) ret = "";
		return ret;
	}

	public String set_sdk_prop_str(String[] args)
	{
		String key = args[0];
		String value = args[1];
		SdkMgr.getInst().setPropStr(key, value);
		return "";
	}

	/**
	 * Unlike get_sdk_prop_str, get_sdk_version and get_user_info pass a null from the SDK through
	 * unchanged.
	 */
	public String get_sdk_version(String[] args)
	{
		String key = args[0];

		String ret = SdkMgr.getInst().getSDKVersion(key);
		return ret;
	}

	public String get_user_info(String[] args)
	{
		String key = args[0];

		String ret = SdkMgr.getInst().getUserInfo(key);
		return ret;
	}

	public String get_device_caid(String[] args)
	{
		return "";
	}

	/**
	 * The IMEI, transid and device-id getters turn a null from UniSdkUtils into "".
	 */
	public String get_sdk_imei(String[] args)
	{
		String imei = UniSdkUtils.getMobileIMEI(myCtx);
		if(imei == null) imei = "";
		return imei;
	}

	public String get_sdk_transid(String[] args)
	{
		String transid = UniSdkUtils.getTransid(myCtx);
		if(transid == null) transid = "";
		return transid;
	}

	public String get_sdk_deviceid(String[] args)
	{
		String deviceid = UniSdkUtils.getUnisdkDeviceId(myCtx);
		if(deviceid == null) deviceid = "";
		return deviceid;
	}

	/**
	 * Reads the "UDID" property; a null is passed through.
	 */
	public String get_sdk_uuid(String[] args)
	{
		String uuid = SdkMgr.getInst().getPropStr("UDID");
		return uuid;
	}

	public String get_sdk_appchannel(String[] args)
	{
		String chl = SdkMgr.getInst().getAppChannel();
		return chl;
	}

	/**
	 * Opens the QR scanner with args[0] as its first argument, or "" when none is given; the
	 * second argument is always 0.
	 */
	public String sdk_present_qr_code(String[] args)
	{
		if (args.length > 0)
		{
			SdkMgr.getInst().ntPresentQRCodeScanner(args[0], 0);
		}
		else
		{
			SdkMgr.getInst().ntPresentQRCodeScanner("", 0);
		}
		return "";
	}
	///

	///////////////////env api
	public String env_init_sdk(String[] args)
	{
		// Three string fields passed straight to EnvManager.initSDK.
		EnvManager.initSDK(myCtx, args[0], args[1], args[2]);
		return "";
	}

	/**
	 * "1" enables logging; any other value disables it.
	 */
	public String env_enable_log(String[] args)
	{
		if(args[0].equals("1"))
		{
			EnvManager.enableLog(true);
		}else{
			EnvManager.enableLog(false);
		}
		return "";
	}

	/**
	 * @param args  0:nickname
	 */
	public String review_nickname(String[] args)
	{
		String ret = EnvManager.reviewNicknameV2(args[0]);
		return ret;
	}

	/**
	 * @param args  0:string,1:language,2:scene
	 */
	public String review_words(String[] args)
	{
		String ret = EnvManager.reviewWordsV2(args[0], args[1], args[2]);
		return ret;
	}
	///////////////////

	public  String get_total_mem(String[] args)
	{
		//返回bytes
		ActivityManager activityManager = (ActivityManager) myCtx.getSystemService(Context.ACTIVITY_SERVICE);
		// totalMem is in bytes, returned as a decimal string.
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return String.valueOf(memoryInfo.totalMem);
	}

	public String get_last_img_picked_time(String[] args)
	{
		// "<create>,<modify>" times from the current ImagePickerActivity instance, or "" when
		// there is none.
		ImagePickerActivity pickerActivity=ImagePickerActivity.getInstance();

		if(pickerActivity!=null){
			long ctime=pickerActivity.getCreateTime();
			long mTime=pickerActivity.getModifyTime();
			return Long.toString(ctime)+","+Long.toString(mTime);
		}
		return "";
	}

	public String set_accelerometer_rotation(String[] args)
	{
		// Writes args[0] as an integer into the system auto-rotate setting; without the
		// write-settings grant the call throws, and LuaCall returns "".
		ContentResolver resolver = myCtx.getContentResolver();
		android.provider.Settings.System.putInt(resolver, android.provider.Settings.System.ACCELEROMETER_ROTATION, Integer.parseInt(args[0]));
		return "";
	}

	public String check_permission(String[] args)
	{
		return MessiahNativeActivity.queryPermission(args[0]) ? "1" : "0";
	}

	/**
	 * A second field, when present, is parsed as an integer and passed to the two-argument
	 * requestPermission.
	 */
	public String require_permission(String[] args)
	{
		if (args.length > 1) {
			MessiahNativeActivity.requestPermission(args[0], Integer.parseInt(args[1]));
		} else {
			MessiahNativeActivity.requestPermission(args[0]);
		}
		return "";
	}

	public String manual_permission(String[] args)
	{
		return "1";
	}

	////////glidentify
	private GLIdentifyProfile.IdentifyResultCallBack mIdentifyResultCallBack;

	/**
	 * Initialises the SDK only once: the callback field doubles as the initialised flag, and
	 * results arrive as "<code> <true|false>" on OnGLIdentifyResult.
	 */
	public String glidentify_init(String[] args)
	{
		if (mIdentifyResultCallBack == null)
		{
			mIdentifyResultCallBack = new GLIdentifyProfile.IdentifyResultCallBack() {
				@Override
				public void onResult(int code, boolean result) {
					Cocos2dxHelper.sendMessageToLua("OnGLIdentifyResult", code + " " + result);
				}
			};
			GLIdentifySdk.init(myCtx);
		}

		return "";
	}

	public String glidentify_enable_log(String[] args)
	{
		GLIdentifySdk.enableLog();
		return "";
	}

	/**
	 * Six fields: mode ("test" adds istest=1 to ext), token, app key, account, timestamp as a
	 * long, and source ("UNI_SDK", anything else selects GOD). Only JSONException is caught here;
	 * a bad timestamp or a missing field goes up to LuaCall.
	 */
	public String glidentify_start(String[] args)
	{
		if (mIdentifyResultCallBack == null)
		{
			return "no_init"; // must used after glidentify_init
		}

		try
		{
			JSONObject ext = new JSONObject();
			if (args[0].equals("test")) { ext.put("istest", 1); }

			IdentifyData.Builder builder = new IdentifyData.Builder();
			builder.setToken(args[1]);
			builder.setAppKey(args[2]);
			builder.setBusinessType(BusinessType.LOGIN);
			builder.setAccount(args[3]);
			builder.setTimestamp(Long.parseLong(args[4]));
			if (args[5].equals("UNI_SDK")) {
				builder.setSource(Source.UNI_SDK);
			} else {
				builder.setSource(Source.GOD);
			}
			builder.setExt(ext);

			IdentifyData identifyData = builder.build();

			GLIdentifySdk.startIdentify(myCtx, identifyData, mIdentifyResultCallBack, 0);
		}
		catch (JSONException e)
		{
			Log.d("xyqmobile", "glidentify_start error");
		}

		return "";
	}

	///

	///////
	public String nt_extend_func(String[] args)
	{
		// args[0] is forwarded to the SDK unchanged.
		SdkMgr.getInst().ntExtendFunc(args[0]);
		return "";
	}

    /**
     * DRPF's integer result as text, or "" if it throws.
     */
    public String drpf(String[] args)
    {
		try {
			int ret = SdkMgr.getInst().DRPF(args[0]);
			Log.d("xyqmobile", "drpf ret:" + ret);
			return String.valueOf(ret);
		}
		catch (Exception e){
			e.printStackTrace();
			return "";
		}
    }
    
    //触发request layout...
    public String view_request_layout(String[] args) 
    {
    	((Activity)myCtx).runOnUiThread(new Runnable()
    	{
    		// Layout is requested on the UI thread, so it is posted there; the fixed reply is
    		// returned before it runs.
    		public void run()
    		{
    			View view = ((Activity)myCtx).getWindow().getDecorView().getRootView();
    			view.requestLayout();
    		}
    	});
    	return "request layout";
    }
    
    //恢复游戏状态的接口
    public String do_resume(String[] args)
    {
    	return "resume";
    }
    
    //将应用切到后台
    public String to_back(String[] args)
    {
    	((Activity)myCtx).moveTaskToBack(true);
    	// With true, the whole task moves to the back even when this activity is not its root.
    	return "to_back";
    }
    
    public String do_refresh(String[] args)
    {
    	return "refresh";
    }

    /**
     * args[0] is a stream type constant given as its integer value, e.g. the value of
     * AudioManager.STREAM_MUSIC.
     */
    public String get_max_volume(String[] args)
    {
    	return "" + audiomanager.getStreamMaxVolume(Integer.parseInt(args[0]));
    }

    public String get_current_volume(String[] args)
    {
    	return "" + audiomanager.getStreamVolume(Integer.parseInt(args[0]));
    }
    /**
     * Three integer fields in order: stream type, volume index and flags.
     */
    public String set_current_volume(String[] args)
    {
		audiomanager.setStreamVolume(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
    	return "set system volume";
    }

	/**
	 * Each ABI is followed by ";", so the result ends with one, e.g. "arm64-v8a;armeabi-v7a;".
	 */
	public String get_supported_abis(String[] args){
    	String[] abis = Build.SUPPORTED_ABIS;
    	StringBuilder sb = new StringBuilder();
    	for(String abi : abis)
		{
			sb.append(abi);
			sb.append(";");
		}
    	return sb.toString();
	}

	// 自定义SP存储
	public String set_shared_preferences(String[] args){
		// The fields are file name, key and value; commit writes synchronously, its outcome is
		// ignored, and "0" comes back either way.
		SharedPreferences sharedPreferences = myCtx.getSharedPreferences(args[0], Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(args[1], args[2]);
		editor.commit();
		return "0";
	}
	/**
	 * A missing key gives "".
	 */
	public String get_shared_preferences(String[] args){
		SharedPreferences sharedPreferences = myCtx.getSharedPreferences(args[0], Context.MODE_PRIVATE);
		return sharedPreferences.getString(args[1], "");
	}

	public String add_widget_main(String[] args)
	{
		return "0";
	}

	//show default widget
	private void show_default_widget(ComponentName widgetProvider)
	{

	}

	public String get_packagename(String[] args)
	{
		return myCtx.getPackageName();
	}

	//获取原生库dir
	public String get_native_lib_dir(String[] args)
	{
		return myCtx.getApplicationInfo().nativeLibraryDir;
	}

	//获取多窗口模式状态
	public String get_pip_state(String[] args)
	{
		// "<flag>|<width>|<height>" of the content view, with flag 1 only from API 24 while in
		// multi-window mode, e.g. "1|1080|1200". Sizes read 0 before the first layout pass.
		String format = "0|%d|%d";
		final Activity activity = (Activity)myCtx;
		View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		int width = content.getWidth();
		int height = content.getHeight();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			if(activity.isInMultiWindowMode()){
				format = "1|%d|%d";
			}
		}
		return String.format(format, width, height);
	}

	// MARK: - 获取画中画状态
	public String get_pip_state2(String[] args) {
		// Same format as get_pip_state, but the flag follows picture-in-picture mode.
		String format = "0|%d|%d";
		final Activity mActivity = (Activity)myCtx;
		View content = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
		int width = content.getWidth();
		int height = content.getHeight();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			if(mActivity.isInPictureInPictureMode()){
				format = "1|%d|%d";
			}
		}
		return String.format(format, width, height);
	}

	// MARK: - 返回内容视图在屏幕上的位置
	public String get_location_on_screen(String[] args) {
		// Screen coordinates of the content view's top-left corner, after a leading "0|", e.g.
		// "0|0|72".
		String format = "0|%d|%d";
		final Activity mActivity = (Activity)myCtx;
		int [] locations = new int[2];
		View content = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
		content.getLocationOnScreen(locations);
		return String.format(format, locations[0], locations[1]);
	}

	public String set_clipboard_text(String[] args) {
		return "";
	}

	public String get_clipboard_text(String[] args) {
		return "";
	}


	// MARK: - 设置震动
    public String xyq_vibrate(String[] args) {

		// args[0] is the duration in milliseconds.
		Vibrator vibrator = (Vibrator) ((Activity)myCtx).getSystemService(Context.VIBRATOR_SERVICE);

		int milliseconds = Integer.parseInt(args[0]);

		vibrator.vibrate(milliseconds);
		return "xyq_vibrate";
	}

    public String xyq_vibrate_by_pattern(String[] args) {

		// args[0] is a comma list of millisecond durations that alternate wait and vibrate,
		// starting with a wait, so "0,200,100,200" buzzes twice. "true" in args[1] loops the
		// pattern from index 1; otherwise it plays once. Numbers that fail to parse are logged and
		// the call is skipped.
		Vibrator vibrator = (Vibrator) ((Activity)myCtx).getSystemService(Context.VIBRATOR_SERVICE);

		try {
			long[] pattern = Arrays.stream(args[0].split(",")).mapToLong(Long::parseLong).toArray();
			boolean repeat = Boolean.parseBoolean(args[1]);

			vibrator.vibrate(pattern, repeat ? 1 : -1);
		} catch (NumberFormatException e) {
			Log.e("xyq_vibrate_by_pattern", "Invalid pattern format");
		}
		return "xyq_vibrate_by_pattern";
	}

	// 获取物理分辨率
	public String get_physical_device_screen_size(String[] args)
	{
		// "<width>|<height>" of the whole display including system bars, taken from
		// getRealMetrics.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		final Activity activity = (Activity)myCtx;
		// 通过默认窗口获取物理分辨率
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		return String.format("%d|%d",width, height);
	}

	// MARK: - 小组件
	// MHXYHTB 小组件专用 由lua传递到widget
	public String init_widget(String[] args)
	{
        // args[0] becomes the widget config, and clicks go to MyOnWidgetClick. All seven providers
        // are banned below API 31 and allowed from it.
        WidgetApi.setConfig(myCtx, args[0]);
		WidgetApi.setOnWidgetClickCallback(myCtx, MyOnWidgetClick.class);
        // 低于安卓12的设备封禁小组件, 其余设备允许
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			WidgetApi.banWidget(myCtx, MhxyhtbWidget1.class);
			WidgetApi.banWidget(myCtx, MhxyhtbWidget2.class);
			WidgetApi.banWidget(myCtx, MhxyhtbWidget3.class);
			WidgetApi.banWidget(myCtx, MhxyhtbWidget4.class);
			WidgetApi.banWidget(myCtx, MhxyhtbWidget5.class);
			WidgetApi.banWidget(myCtx, WidgetProvider3572745343.class);
			WidgetApi.banWidget(myCtx, WidgetProvider3572745344.class);
		} else{
			WidgetApi.allowWidget(myCtx, MhxyhtbWidget1.class);
			WidgetApi.allowWidget(myCtx, MhxyhtbWidget2.class);
			WidgetApi.allowWidget(myCtx, MhxyhtbWidget3.class);
			WidgetApi.allowWidget(myCtx, MhxyhtbWidget4.class);
			WidgetApi.allowWidget(myCtx, MhxyhtbWidget5.class);
			WidgetApi.allowWidget(myCtx, WidgetProvider3572745343.class);
			WidgetApi.allowWidget(myCtx, WidgetProvider3572745344.class);
		}
		return "";
	}

	public String update_widget(String[] args)
	{
        // Replaces the whole config with {server, roleId, extra} from the first three fields and
        // refreshes every widget; a JSON error is ignored, and the reply is the same.
        try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("server", args[0]);
			jsonObject.put("roleId", args[1]);
			jsonObject.put("extra", args[2]);

            WidgetApi.setConfig(myCtx, jsonObject.toString());
            WidgetApi.updateAllWidget(myCtx);

        } catch(JSONException ignored) {

        }
		return "update_widget_finish";
	}

	// MARK: - SDK Webpay
	public String sdkpay_preload(String[] args)
	{
		// args[0] goes to the H5PayParams builder, and args[1] to args[4] become the JF_LOG_KEY,
		// gameid, hostid and roleid extras. The request is sent in preload mode with no callback.
		final H5PayParams params =new H5PayParams.Builder(args[0])
				.setPreload(true)
				.addExtraParam("JF_LOG_KEY", args[1])
				.addExtraParam("gameid", args[2])
				.addExtraParam("hostid", args[3])
				.addExtraParam("roleid", args[4])
				.build();
		PaymentRequest<H5PayParams> request = new PaymentRequest<>(PaymentType.H5, params);
		UniPaymentSDK.getInstance().pay(myCtx, request, null);
		return "sdkpay_preload";
	}

	public String sdkpay_set_epay_url(String[] args)
	{
		SdkConfig.setEpaySdkUrl(myCtx, args[0]);
		return "sdkpay_set_epay_url";
	}

	public String sdkpay_start(String[] args)
	{
		// Same fields as sdkpay_preload plus args[5], a load timeout parsed as a long, with
		// load-failure callbacks on. Success sends "<code>|<detail>" on OnSdkPaySuccess, and
		// failure sends only the code on OnSdkPayFailure.
		final H5PayParams params =new H5PayParams.Builder(args[0])
				.addExtraParam("JF_LOG_KEY", args[1])
				.addExtraParam("gameid", args[2])
				.addExtraParam("hostid", args[3])
				.addExtraParam("roleid", args[4])
				.setLoadTimeout(Long.parseLong(args[5]))
				.setDoLoadFailCb(true)
				.build();

		PaymentRequest<H5PayParams> request = new PaymentRequest<>(PaymentType.H5, params);

		UniPaymentSDK.getInstance().pay(myCtx, request, new PaymentCallback() {
			/**
			 * 支付成功回调
			 *
			 * @param result 支付返回信息
			 */
			@Override
			public void onSuccess(PaymentResult result) {
				Log.e("sdkpay", "支付成功，返回码: " + result.getCode() + ", 消息: " + result.getMessage() + ", 详情: " + result.getDetail());
				Cocos2dxHelper.sendMessageToLua("OnSdkPaySuccess", result.getCode() + "|" + result.getDetail());
			}

			/**
			 * 支付失败回调
			 *
			 * @param result 支付错误信息
			 */
			@Override
			public void onFailure(com.netease.ntunisdk.paylib.api.ErrorResult result) {
				Log.e("sdkpay", "支付失败，错误码: " + result.getCode() + ", 错误信息: " + result.getMessage() + ", 详情: " + result.getDetail());
				Cocos2dxHelper.sendMessageToLua("OnSdkPayFailure", result.getCode() + "");
			}
		});
		return "sdkpay";
	}
	// 打印log
	public String xyq_log(String[] args){
		Log.e("mhxyhtb_log",args[0]);
		return "";
	}

	/**
	 * Builds one JSON object in bytes: totalMemory and availableMemory from ActivityManager,
	 * appMemory for this process, internal totals from the data partition, and external totals
	 * when shared storage is mounted, read-only included, else zeros. An exception stops the
	 * filling and adds an "error" key, so callers may receive a partial object.
	 */
	public String get_total_storage(String[] args) {
		JSONObject jsonObject = new JSONObject();

		try {
			// 获取内存信息
			ActivityManager activityManager = (ActivityManager) myCtx.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);

			// 总内存（ActivityManager.MemoryInfo.totalMem 是系统总内存，不是应用可见内存）
			long totalMemory = memoryInfo.totalMem;

			long availableMemory = memoryInfo.availMem;

			jsonObject.put("totalMemory", totalMemory);
			jsonObject.put("availableMemory", availableMemory);

			long appMemory = 0;
			try {
				// 读取 /proc/self/status 获取当前进程的 RSS (VmRSS)
				BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"));
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("VmRSS:")) {
						// 格式: VmRSS:     12345 kB
						String[] parts = line.split("\\s+");
						// Example: "VmRSS:    12345 kB" splits into ["VmRSS:", "12345", "kB"],
						// giving 12345 * 1024 = 12641280 bytes.
						if (parts.length >= 2) {
							// 转换为字节（从kB转为B）
							appMemory = Long.parseLong(parts[1]) * 1024;
							break;
						}
					}
				}
				reader.close();
			} catch (Exception e) {
				// Fallback when /proc cannot be read: Java heap in use plus native heap
				// allocations, an estimate rather than the resident size.
				Runtime runtime = Runtime.getRuntime();
				long usedMemory = runtime.totalMemory() - runtime.freeMemory();
				appMemory = Debug.getNativeHeapAllocatedSize() + usedMemory;
			}
			jsonObject.put("appMemory", appMemory);

			// 内部存储信息
			File internalStorage = Environment.getDataDirectory();
			StatFs internalStat = new StatFs(internalStorage.getPath());
			long internalBlockSize = internalStat.getBlockSizeLong();
			long internalTotalBlocks = internalStat.getBlockCountLong();
			long internalAvailableBlocks = internalStat.getAvailableBlocksLong();

			// 内部存储单位是字节
			jsonObject.put("totalInternalStorage", internalTotalBlocks * internalBlockSize);
			jsonObject.put("availableInternalStorage", internalAvailableBlocks * internalBlockSize);

			// 外部存储信息

			boolean hasSdCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
					Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());


			jsonObject.put("hasExternalStorage", hasSdCard);
			if (hasSdCard) {
				File externalStorage = Environment.getExternalStorageDirectory();
				StatFs externalStat = new StatFs(externalStorage.getPath());
				long externalBlockSize = externalStat.getBlockSizeLong();
				long externalTotalBlocks = externalStat.getBlockCountLong();
				long externalAvailableBlocks = externalStat.getAvailableBlocksLong();

				jsonObject.put("totalExternalStorage", externalTotalBlocks * externalBlockSize);
				jsonObject.put("availableExternalStorage", externalAvailableBlocks * externalBlockSize);
			} else {
				jsonObject.put("totalExternalStorage", 0);
				jsonObject.put("availableExternalStorage", 0);
			}

		} catch (Exception e) {
			Log.e("Efunction", "Error getting storage info: " + e.getMessage());
			try {
				jsonObject.put("error", e.getMessage());
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
			}
		}

		return jsonObject.toString();
	}

	/**
	 * 从系统信息文件获取实际物理内存大小
	 * @return 物理内存大小(字节)
	 */
	private long getTotalMemoryFromProc() {
		// Reads only the first line of /proc/meminfo and converts its kB figure to bytes; returns
		// 0 on any error or when the line has fewer than two tokens.
		long totalMemory = 0;
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
			// 读取第一行，格式为 "MemTotal:        xxx kB"
			String load = reader.readLine();
			reader.close();

			// 提取数字部分
			String[] tokens = load.split("\\s+");
			if (tokens.length >= 2) {
				totalMemory = Long.parseLong(tokens[1]) * 1024; // 转换为字节
			}
		} catch (Exception e) {
			Log.e("Efunction", "Error reading /proc/meminfo: " + e.getMessage());
		}
		return totalMemory;
	}

	// MARK: - 启用短信监听
	public String start_sms_retriever(String[] args)
	{
		// "success" or "failed:<message>", depending on whether XyqReceiver throws.
		try {
			Log.d("Efunction", "StartTraditionalSmsListening()...");

			// 启动短信监听
			XyqReceiver.getInstance().startTraditionalSmsListening();

			return "success";
		} catch (Exception e) {
			Log.e("Efunction", "Error starting SMS Retriever: " + e.getMessage());
			return "failed:" + e.getMessage();
		}
	}

	// MARK: - 触发 Java 测试崩溃
	public String trigger_java_crash(String[] args)
	{
		// The exception is thrown later inside a UI-thread runnable, outside LuaCall's catch
		// blocks, so it goes uncaught; this method returns normally first.
		Log.e("Efunction", "triggerJavaCrash: will throw uncaught exception on UI thread");
		Activity activity = (Activity) myCtx;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				throw new RuntimeException("Messiah test java crash");
			}
		});
		return "trigger_java_crash";
	}

	////////////
	public static native void NativeRegisterClass();
    /**
     * Native hooks: NativeRegisterClass is called at the end of setContext, nativeError by
     * raise_bug "2" and nativeLuaTraceback by raise_bug "4".
     */
    private static native void nativeError();
	public static native String nativeLuaTraceback();
	public static native String nativePythonTraceback();
}
