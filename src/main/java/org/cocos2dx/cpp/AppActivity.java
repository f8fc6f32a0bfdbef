/*
 * Runs the screen where a single picture is colored. It is an Android activity layered over a
 * native Cocos2d-x scene. onCreate reads the picture record from the intent, derives file names
 * from its paths, restores saved time and progress, and posts runnableCocos, which loads the tile
 * map on the GL thread. While that happens, a loading overlay with a native ad is shown. Native
 * code reports progress through the static getData, which posts one shared MessageEvent over
 * EventBus to messageEventBus; that handler updates and stores progress, drives the one-second
 * play timer, and at 100% schedules runnableLottie. runnableLottie saves the picture and records
 * stats, then plays a firework animation, after which the share screen opens once the video thread
 * sets videoSaveComplete. The static entry points depend on the static instance set in onCreate,
 * and the wrappers whose names end in 1 post their native call onto the GL thread.
 */
package org.cocos2dx.cpp;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.android.client.AdListener;
import com.android.client.AndroidSdk;
import com.android.client.Cocos;
import com.android.client.PaymentSystemListener;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.pixelArt.org.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.cpp.myactivity.CameraActivity;
import org.cocos2dx.cpp.myactivity.MyApplication;
import org.cocos2dx.cpp.myactivity.MyBaseActivity;
import org.cocos2dx.cpp.myactivity.MyNoAdActivity;
import org.cocos2dx.cpp.myactivity.ShareActivity;
import org.cocos2dx.cpp.myeventbus.MessageEvent;
import org.cocos2dx.cpp.myeventbus.MessageOnBackEvent;
import org.cocos2dx.cpp.mysqlite.SQLiteData;
import org.cocos2dx.cpp.myutils.DialogUtils;
import org.cocos2dx.cpp.myutils.Loader;
import org.cocos2dx.cpp.myutils.MyTracker;
import org.cocos2dx.cpp.myutils.PreData;
import org.cocos2dx.cpp.myutils.SpUtil;
import org.cocos2dx.cpp.myutils.Tools;
import org.cocos2dx.cpp.myutils.UtilsPicture;
import org.cocos2dx.cpp.myview.DynamicWave;
import org.cocos2dx.cpp.myview.TimerView2;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity implements View.OnClickListener {
	/**
	 * Picture record taken from the intent. queryRealItem may replace it with the loader's record
	 * that has the same origin, and it is persisted through save().
	 */
	private SQLiteData arraylistitem = null;
	private CountDownTimer cdt;
	/**
	 * Play time in seconds, stored in SpUtil under pictureFilesName and raised by one on each tick
	 * of runnable.
	 */
	private long time;
	private TextView timer_time;
	/**
	 * timeStart and homeHandlerFlag decide whether a progress event below 100% restarts the timer:
	 * it restarts the first time, and again after onPause or onRestart_ sets homeHandlerFlag.
	 */
	private boolean timeStart;
	private boolean homeHandlerFlag;
	private Handler handler;
	private ProgressBar progress;
	/**
	 * Progress percent (0 to 100) that was saved for this picture, read once in onCreate.
	 */
	private int perNum;
	private LinearLayout app_native;
	private boolean camera;
	/**
	 * Last segment of the preview path minus its last four characters. It prefixes the SpUtil keys
	 * for time, progress and wrong count, and names the captured PNG.
	 */
	private String pictureFilesName;
	/**
	 * Set once initTileMap1 has been posted; onBackPressed saves the picture only when this is
	 * true.
	 */
	private boolean ipiExistsSucces;
	/**
	 * Most recently created activity. Every static entry point below dereferences it.
	 */
	public static AppActivity instance;
	private static boolean isGuideCompleteRetuen;
	private boolean completion;
	/**
	 * Last segment of the origin path minus its last four characters. It is used for the bundled
	 * map name and for the video file name.
	 */
	private String ipiFilesName;
	/**
	 * True when the map is loaded from a file path, either a cached download or a camera picture,
	 * rather than by its bundled name.
	 */
	private boolean urljsondata;
	private File file;
	private Context context = null;
	/**
	 * Last wrong-fill count reported; a change triggers the vibration.
	 */
	private int wrongNum;
	private TimerView2 timer_view;
	private LottieAnimationView appactivity_complete_lottie;
	private LinearLayout appactivity_not_fill;
	private DynamicWave water_view;
	private View addView;
	private String tb2;
	private LinearLayout banner_native;
	private FrameLayout edit_animation;
	/**
	 * Frame index 0 to 3 for the loading image cycled by showAd.
	 */
	private int i;
	private ImageView load_1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos.onCreate(this);
		EventBus.getDefault().register(this);
		AndroidSdk.registerAdEventListener(MyApplication.adEventListener);
		SpUtil.putBoolean(this, "sharetomainactivity", false);
		completion = false;
		homeHandlerFlag = false;
		timeStart = false;
		Intent intent = getIntent();
		preferences = this.getSharedPreferences("pixel_coloring_setting", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("five_rate_num", true).commit();
		camera = intent.getBooleanExtra("camera", false);
		startGuide = intent.getBooleanExtra("startGuide", false);
		// The extra must be present, because getOrigin is called on it at once.
		arraylistitem = (SQLiteData) intent.getSerializableExtra("arraylistitem");
		AutoUtils.setSize(this, 720, 1280);
		String path = arraylistitem.getOrigin();

		// Camera pictures use the origin as a direct path; other pictures map the origin to a
		// cache file name through SdkCache.
		String urlPath = camera ? path : SdkCache.cache().makeName(path, false);
		file = new File(urlPath);
		// finish() does not leave onCreate, so the remaining setup still runs after the toast.
		if (!file.exists() && !startGuide) {
			Toast.makeText(getApplicationContext(), R.string.networkretry2, Toast.LENGTH_LONG).show();
			this.finish();
		}
		queryRealItem();
		// When an extra is absent the defaults are false, -1 and -1; a wandCount of -1 adds no
		// gifts later.
		restart = intent.hasExtra("restart") ? intent.getBooleanExtra("restart", false) : false;
		wandCount = intent.hasExtra("wandCount") ? intent.getIntExtra("wandCount", -1) : -1;
		bombCount = intent.hasExtra("bombCount") ? intent.getIntExtra("bombCount", -1) : -1;
		showReward = intent.getBooleanExtra("showReward", false);

		SpUtil.putString(this, "listItemPosition", arraylistitem.getGrade());
		SpUtil.putBoolean(this, "isOnclick", true);
		homeFlag = false;

		// Example: origin "a/b/xy_cat.ipi" gives the segment "xy_cat.ipi", and dropping four
		// characters gives "xy_cat". A segment shorter than four characters would make substring
		// throw.
		String[] ipiStr = arraylistitem.getOrigin().split("/");

		ipiFilesName = ipiStr[ipiStr.length - 1].substring(0, ipiStr[ipiStr.length - 1].length() - 4);
		String[] picture = arraylistitem.getPreview().split("/");
		pictureFilesName = picture[picture.length - 1].substring(0, picture[picture.length - 1].length() - 4);

		instance = this;
		context = this;
		this.getGLSurfaceView().setMultipleTouchEnabled(true);
		handler = new Handler();
		urljsondata = SpUtil.getBoolean(getContext(), "urljsondata", false) || camera;
		// A saved time of 0 means the picture was never played; this is checked below to choose
		// the tracking event.
		time = SpUtil.getLong(this, pictureFilesName, 0);
		perNum = SpUtil.getInt(context, pictureFilesName + "progress", 0);
		// 800 ms is the base delay. The guide starts after 1600 ms, and the map loads after 800
		// ms, or after 3200 ms when a download must run first.
		long timer = 800;
		if (startGuide) {
			handler.postDelayed(new Runnable() {
				public void run() {
					startGuide1();
				}
			}, timer * 2);
		}
		// This is set after the guide scheduling above, so for this path the guide runs only if
		// the intent asked for it. The flag still sends the map through the bundled-name branch
		// and affects later saves.
		if ("dog_576-pixel.ipi".equals(path)) {
			startGuide = true;
		}
		ipiExistsSucces = false;
		// The file branch waits longer when it has to start a download, so the file can arrive
		// before runnableCocos checks it again.
		if (urljsondata && !startGuide) {
			Log.e("chfq", "==============file.exists()=====1=====" + file.exists());
			if (file.exists()) {
				handler.postDelayed(runnableCocos, timer);
			} else {
				Tools.downloadFile3(arraylistitem.getOrigin());
				handler.postDelayed(runnableCocos, timer * 4);
			}
			sendEventIpiName = ipiFilesName + ".ipi";
		} else {
			handler.postDelayed(runnableCocos, timer);
			if (ipiFilesName.length() > 2) {
				// The bundled branch drops the first two characters of the tracking name, for
				// example "xy_cat" becomes "_cat.ipi".
				sendEventIpiName = ipiFilesName.substring(2, ipiFilesName.length()) + ".ipi";
			} else {
				sendEventIpiName = ipiFilesName + ".ipi";
			}
		}

		// The overlay is added on top of the Cocos frame layout; findView reads from addView, so
		// it must come after this.
		addView = View.inflate(this, R.layout.cocosactivity_layout, null);
		mFrameLayout.addView(addView);
		findView();
		setValue();
		showAd();
		// The overlay stays for 1600 ms in guide mode and 4000 ms otherwise. It is then hidden,
		// the frame timer and wave stop, and banner rotation starts unless payment succeeded.
		timer = startGuide ? timer * 2 : 4000;
		handler.postDelayed(new Runnable() {
			public void run() {
				edit_animation.setVisibility(View.GONE);
				if (cdt != null) {
					cdt.cancel();
				}
				if (water_view != null) {
					water_view.stop();
				}
				if (!PreData.getDB(context, "paymentsuccess", false)) {
					loadBannerNative();
				}
			}
		}, timer);
		try {
			// optLong returns 0 when the key is missing; the value is read in seconds by
			// runnableBanner.
			banner_interval = new JSONObject(AndroidSdk.getExtraData()).optLong("banner_interval");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// A positive restored time means the picture is being resumed, so a continue event is sent
		// instead of an open event.
		if (time > 0) {
			MyTracker.sendEvent("NewGASourceSum", sendEventIpiName + "_ContinueImg", "", 1L);
		} else {
			MyTracker.sendEvent("NewGASourceSum", sendEventIpiName + "_OpenImg", "", 1L);
		}
		timer_time.setText(Tools.stringForTime(time));
		onClick();
		// The vibrator service is fetched only when shockFlag is true, and messageEventBus uses it
		// only under the same flag.
		shockFlag = preferences.getBoolean("shockOpen2", false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The timer and progress bar are shown or hidden after 3800 ms, based on the
				// timerOpen preference.
				if (preferences.getBoolean("timerOpen", false)) {
					progress.setVisibility(View.VISIBLE);
					timer_time.setVisibility(View.VISIBLE);
				} else {
					progress.setVisibility(View.GONE);
					timer_time.setVisibility(View.GONE);
				}
			}
		}, 3800);
		if (shockFlag) {
			vibrator = (Vibrator) AppActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
		}

		handler.postDelayed(new Runnable() {
			public void run() {
				// Pending gifts plus a positive wandCount go to the scene together. Example: 2
				// gifts and wandCount 3 give receiveGifts1(5, 5), after which the stored gifts are
				// cleared.
				int count = TipMaster.giftCount();
				if (wandCount > 0) {
					count = count + wandCount;
				}
				if (count > 0) {
					receiveGifts1(count, count);
					TipMaster.clearGift();
				}

			}
		}, 4000);

	}

	private void findView() {
		// load_1 is looked up on the activity; the other views are looked up on the inflated
		// overlay.
		load_1 = (ImageView) findViewById(R.id.load_1);
		app_native = (LinearLayout) addView.findViewById(R.id.app_native);
		edit_animation = (FrameLayout) addView.findViewById(R.id.edit_animation);
		progress = (ProgressBar) addView.findViewById(R.id.progress);
		timer_time = (TextView) addView.findViewById(R.id.timer_time);
		timer_view = (TimerView2) addView.findViewById(R.id.timer_view);
		appactivity_complete_lottie = (LottieAnimationView) addView.findViewById(R.id.appactivity_complete_lottie);
		// Kept invisible until runnableLottie plays the completion animation.
		appactivity_complete_lottie.setVisibility(View.INVISIBLE);
		appactivity_not_fill = (LinearLayout) addView.findViewById(R.id.appactivity_not_fill);
		water_view = (DynamicWave) addView.findViewById(R.id.water_view);
		banner_native = (LinearLayout) addView.findViewById(R.id.banner_native);
	}

	Runnable runnableCocos = new Runnable() {
		@Override
		public void run() {
			Log.e("chfq", "=handler====time==" + time);
			if (PreData.getDB(Cocos2dxActivity.getContext(), "paymentsuccess", false)) {
				// Turns VIP on in the native scene, on the GL thread, before the map loads. The
				// cached bill index selects the level.
				final int vipLevel = MyNoAdActivity.BILL_TO_VIP_LEVEL[SdkCache.cache().getInt("bill", 0)];
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						setVIP(vipLevel);
					}
				});
			}
			// Same branch condition as in onCreate. The file is checked again because a download
			// started there may have finished during the delay.
			if (urljsondata && !startGuide) {
				Log.e("chfq", "==============file.exists()==========" + file.exists());
				if (file.exists()) {
					String ipiUrl = file.getPath();
					initTileMap1(ipiUrl, file.getName(), 360, 685, 1.5f, 300, 960, 1, restart);
					// Marks the map as loaded so that a back press saves progress rather than only
					// leaving.
					ipiExistsSucces = true;
					// The continuity vibration setting reaches the scene 2 s after map init is
					// posted.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							boolean b = preferences.getBoolean("continuityOpen", false);
							setVibrate1(b);
						}
					}, 2000L);
				} else {
					Toast.makeText(AppActivity.this, AppActivity.this.getResources().getString(R.string.networkretry2),
							Toast.LENGTH_SHORT).show();
					// ipiExistsSucces stays false here, so a back press leaves without saving.
					appactivity_not_fill.setVisibility(View.VISIBLE);
				}

			} else {
				Log.e("chfq", "==============ipiFilesName==========" + ipiFilesName);
				// In the bundled case the same name is passed as both the path and the name.
				initTileMap1(ipiFilesName + ".ipi", ipiFilesName + ".ipi", 360, 685, 1.5f, 300, 960, 1, restart);
				ipiExistsSucces = true;
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						boolean b = preferences.getBoolean("continuityOpen", false);
						setVibrate1(b);
					}
				}, 2000L);
			}
		}
	};

	/**
	 * Called from saveDate when the picture is finished.
	 */
	private void complete() {
		// Raises the persistent count of finished pictures and tracks it by number; for example,
		// the third finish tracks "colored_3".
		int complete = SdkCache.cache().getInt("COMPLETE", 0) + 1;
		SdkCache.cache().saveObject("COMPLETE", complete);
		SdkLog.log("COMPLETE " + complete);
		AndroidSdk.track("colored_" + complete, new HashMap<String, String>());
		TipMaster.stopNotiUnfinished(arraylistitem.getOrigin(), pictureFilesName);
		// Resetting the time to 0 lets the next unfinished picture start its reminder immediately.
		SdkCache.cache().saveObject("_UNFINISHED_NOTI_TIME_", 0);
		arraylistitem.setDrawing(false);
		arraylistitem.setIscomplete(true);
		arraylistitem.setCompletetime((int) (System.currentTimeMillis() / 1000));
	}

	/**
	 * Called from saveDate when the picture is left unfinished.
	 */
	private void unfinished() {
		int unfinished = SdkCache.cache().getInt("UNFINISHED", 0) + 1;
		SdkLog.log("UNFINISHED " + unfinished);
		SdkCache.cache().saveObject("UNFINISHED", unfinished);
		AndroidSdk.track("coloring_" + unfinished, new HashMap<String, String>());
		// The reminder is rescheduled only if more than 7200 s (two hours) have passed since the
		// last one. Example: last 1000 and now 8000 give a gap of 7000, so the else branch runs
		// and restarts the reminder only if it belongs to this picture.
		if (TipMaster.isNotiUnfinished()) {
			int now = (int) (System.currentTimeMillis() / 1000);
			int last = SdkCache.cache().getInt("_UNFINISHED_NOTI_TIME_", 0);
			if (now - last > 3600 * 2) {
				SdkCache.cache().saveObject("_UNFINISHED_NOTI_TIME_", now);
				SdkCache.cache().saveObject("_UNFINISHED_NOTI_TIME_PIC_", pictureFilesName);
				TipMaster.startNotiUnfinished(arraylistitem.getOrigin(), pictureFilesName);
			} else {
				String pic = SdkCache.cache().getString("_UNFINISHED_NOTI_TIME_PIC_", null);
				if (pictureFilesName.equals(pic)) {
					TipMaster.stopNotiUnfinished(arraylistitem.getOrigin(), pictureFilesName);
					TipMaster.startNotiUnfinished(arraylistitem.getOrigin(), pictureFilesName);
				}
			}
		}

		// Marks the record as in progress and stamps the time in epoch seconds.
		arraylistitem.setDrawing(true);
		arraylistitem.setIscomplete(false);
		arraylistitem.setCompletetime((int) (System.currentTimeMillis() / 1000));
	}

	private void setValue() {
		// Shows the restored percent on both progress displays.
		progress.setProgress(perNum);
		timer_view.setProGess(perNum);
		wrongNum = SpUtil.getInt(context, pictureFilesName + "wrong", 0);
		// Starts a download when the picture file is still absent in file mode.
		if (urljsondata && !startGuide) {
			if (!file.exists()) {
				Tools.downloadFile3(arraylistitem.getOrigin());
			}
		}
	}

	/**
	 * Skipped when payment succeeded or for reward pictures. When a native ad is available it
	 * replaces the overlay's content and the wave is shown; otherwise both are hidden.
	 */
	private void loadAd() {
		if (!PreData.getDB(context, "paymentsuccess", false) && !showReward) {
			View nativeAdView = AndroidSdk.peekNativeAdViewWithLayout("loading", R.layout.native_ad_1, null);
			if (nativeAdView != null) {
				if (app_native.getParent() != null) {
					app_native.removeAllViews();
				}
				app_native.addView(nativeAdView);
				app_native.setVisibility(View.VISIBLE);
				water_view.setVisibility(View.VISIBLE);
				water_view.start();
				water_view.upDate(63);
			} else {
				app_native.setVisibility(View.GONE);
				water_view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the loading overlay and starts a 500 ms countdown that calls start() again in
	 * onFinish. This loops the image through frames 0 to 3 every 500 ms, a 2 s cycle, until cdt is
	 * cancelled.
	 */
	private void showAd() {
		banner_native.setVisibility(View.GONE);
		edit_animation.setVisibility(View.VISIBLE);
		loadAd();
		cdt = new CountDownTimer(500, 500) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				if (i == 0) {
					load_1.setImageResource(R.mipmap.load_1);
				} else if (i == 1) {
					load_1.setImageResource(R.mipmap.load_2);
				} else if (i == 2) {
					load_1.setImageResource(R.mipmap.load_3);
				} else if (i == 3) {
					load_1.setImageResource(R.mipmap.load_4);
				}
				i++;
				if (i == 4) {
					i = 0;
				}
				start();
			}
		}.start();

	}

	/**
	 * Shows a rate-limited interstitial for tag, with the last show time in milliseconds stored
	 * under key. A stored -1 skips once and resets to 0, and 0 shows at once. Otherwise the ad
	 * shows when the elapsed time reaches the interval in seconds read from extra data under the
	 * same key. Example: interval 60 and last show 30000 ms ago gives 30000 < 60000, so no ad.
	 */
	private void showFullStart(String tag, String key) {
		if (PreData.getDB(context, "paymentsuccess", false)) {
			return;
		}
		long lastPopAdTime = PreData.getDB(context, key, 0L);
		if (lastPopAdTime == -1) {
			PreData.putDB(context, key, 0L);
			return;
		}
		long now = System.currentTimeMillis();
		Log.e("chfq", "====lastPopAdTime====" + lastPopAdTime);
		if (lastPopAdTime == 0) {
			AndroidSdk.showFullAd(tag);
			PreData.putDB(context, key, now);
			return;
		}
		try {
			long interval = new JSONObject(AndroidSdk.getExtraData()).optLong(key);
			long time = now - lastPopAdTime;
			Log.e("chfq", "interval=" + interval + "=time=" + time);
			if (now - lastPopAdTime >= (interval * 1000)) {
				Log.e("chfq", "====now - lastPopAdTime=====");
				AndroidSdk.showFullAd(tag);
				PreData.putDB(context, key, now);
			}
		} catch (Exception e) {
		}

	}

	private void onClick() {
		// Taps on the overlay go to onClick(View), which has no cases, so they cause no action.
		edit_animation.setOnClickListener(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Play time is saved on every pause so it survives if the process is killed. The play
		// timer stops, and the scene's next progress event starts it again.
		SpUtil.putLong(this, pictureFilesName, time);
		if (handler != null) {
			handler.removeCallbacks(runnable);
			homeHandlerFlag = true;
			// Stops the banner rotation chain and closes the SDK banner while the screen is
			// paused.
			handler.removeCallbacks(runnableBanner);
			AndroidSdk.closeBanner("color_bottom");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidSdk.onResume(this);
		AutoUtils.setSize(this, 720, 1280);

		// Shows the custom interstitial once when homeFlag is set, then clears the flag.
		if (homeFlag) {
			showFullStart("custom", "full_custom_interval");
			homeFlag = false;
		}
		if (urljsondata) {
			// tb2 is the table name used in the SQL strings built by the save helpers.
			tb2 = "url_content_tb";
		} else {
			tb2 = "local_content_tb";
		}

		if (showReward) {
			// Reward pictures are marked free in memory on every resume.
			arraylistitem.setPrice("free");
		}
	}

	private long banner_interval;
	/**
	 * Each run closes the SDK banner. It then shows a native ad in banner_native with a 500 ms
	 * X-axis flip, or falls back to the SDK banner. It reposts itself every banner_interval
	 * seconds until the callback is removed.
	 */
	Runnable runnableBanner = new Runnable() {
		public void run() {
			AndroidSdk.closeBanner("color_bottom");
			View nativeAdView = AndroidSdk.peekNativeAdViewWithLayout("bottom", R.layout.native_ad_appactivity, null);
			if (nativeAdView != null) {
				if (banner_native.getParent() != null) {
					banner_native.removeAllViews();
				}
				banner_native.setVisibility(View.VISIBLE);
				banner_native.addView(nativeAdView);
				ObjectAnimator animator = ObjectAnimator.ofFloat(banner_native, "rotationX", 0f, 360f);
				animator.setDuration(500);
				animator.start();
			} else {
				if (banner_native.getParent() != null) {
					banner_native.removeAllViews();
				}
				banner_native.setVisibility(View.GONE);
				AndroidSdk.showBanner("color_bottom", 4);
			}
			Log.e("chfq", "===banner_interval===" + banner_interval);
			handler.postDelayed(this, banner_interval * 1000);
		}
	};

	private void loadBannerNative() {
		// Removing pending posts first keeps a single rotation chain running; the first run comes
		// after 300 ms.
		handler.removeCallbacks(runnableBanner);
		handler.postDelayed(runnableBanner, 300);
	}

	/**
	 * 初始化TileMap1
	 */
	public static void initTileMap1(final String file, final String filename, final float x, final float y,
			final float maxscale, final float minh, final float maxh, final float scaley, final boolean restart) {
		// Static, so it relies on instance being set; the native init runs on the GL thread.
		instance.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Log.e("chfq", "==============initTileMap1==========");
				initTileMap(file, filename, x, y, maxscale, minh, maxh, scaley, restart);
			}

		});
	}

	/**
	 * 初始化DotMap1
	 */
	public void initDotMap1(final int id, final int size) {
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				initDotMap(id, size);
			}

		});
	}

	/**
	 * 截屏并将png图保存在path路径下
	 */
	public void capture1(final String path) {
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				capture(path);
			}

		});
	}

	/**
	 * 保存关卡数据
	 */
	public void saveToXML1() {
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				saveToXML();
			}

		});
	}

	/**
	 * 清空当前关卡数据
	 */
	public void clearScene1() {
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				clearScene();
			}

		});
	}

	/**
	 * 设置是否震动
	 */
	public void setVibrate1(final boolean yes) {
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				setVibrate(yes);
			}

		});
	}

	/**
	 * 发放奖励道具
	 */
	public void receiveGifts1(final int x, final int y) {
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				receiveGifts(x, y);
			}

		});
	}

	/**
	 * 设置是否有广告
	 */
	public void setHasAd1(final boolean hasAd) {
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				setHasAd(hasAd);
			}

		});
	}

	/**
	 * 开始游戏指导
	 */
	public void startGuide1() {
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				startGuide();
			}

		});
	}

	/**
	 * 判断是否完成游戏指导
	 */
	public boolean isGuideComplete1() {

		isGuideCompleteRetuen = false;
		// The field is cleared first and later written from the GL thread when the queued runnable
		// runs.
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				isGuideCompleteRetuen = isGuideComplete();
			}

		});
		return isGuideCompleteRetuen;
	}

	/**
	 * 打开VIP购买界面
	 */
	public static void onRequireVIP() {
		// Request code 1100 is matched in onActivityResult, which turns the result into a VIP
		// level.
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				instance.startActivityForResult(new Intent(instance, MyNoAdActivity.class), 1100);
			}
		});
	}

	/**
	 * 弹出无限道具VIP对话框
	 */
	public static void onRequireBoosterVIP(final String rewardAd) {
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				instance.showBoosterVIP(rewardAd);
			}
		});
	}

	/**
	 * Closing the dialog cancels it, and cancelling shows a rewarded ad. An uncancelled reward
	 * grants (int)(Math.random() * 2 + 2), which is 2 or 3. Buying dismisses the dialog, which
	 * does not trigger the cancel listener, and queries purchase 2.
	 */
	private void showBoosterVIP(final String tag) {
		AndroidSdk.track("vip_bomb");
		SdkEnv.DialogResult d = SdkEnv.showFullDialog(this, R.layout.dialog_unlimited_booster, true);
		final AlertDialog dialog = d.dialog;
		View view = d.view;
		AutoUtils.auto(view);
		view.findViewById(R.id.close).setOnClickListener(v -> {
			dialog.cancel();
		});
		DialogInterface.OnCancelListener onCancelListener = d1 -> AndroidSdk.showRewardAd(tag, new AdListener() {
			@Override
			public void onAdReward(boolean isCancel) {
				if (!isCancel) {
					int x = (int) (Math.random() * 2 + 2);
					receiveGifts1(x, x);
				}
			}
		});
		dialog.setOnCancelListener(onCancelListener);
		view.findViewById(R.id.action_buy).setOnClickListener(v1 -> {
			dialog.dismiss();
			AndroidSdk.query(2, new PaymentSystemListener() {
				// Lets a failed query fall back to one pay attempt; a second failure shows the
				// rewarded ad through the cancel listener.
				boolean query = true;

				@Override
				public void onPaymentSuccess(int pos) {
					super.onPaymentSuccess(pos);
					MyBaseActivity.onPaymentSuccess(context, pos, "vip_bomb_success");
					setVIP(MyNoAdActivity.BILL_TO_VIP_LEVEL[pos]);
				}

				@Override
				public void onPaymentFail(int pos) {
					super.onPaymentFail(pos);
					if (query) {
						query = false;
						AndroidSdk.pay(pos, this);
					} else {
						onCancelListener.onCancel(null);
					}
				}
			});
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	private static MessageEvent event;

	public static void getData(int grade, boolean complete, float per, int wrongCount, int score) {
		SdkLog.log("C++调用Android=complete=" + complete + "=per=" + per + "=wrong=" + wrongCount + " score " + score);
		if (event == null) {
			event = new MessageEvent();
			Log.e("chfq", "==============");
		}
		event.setComplete(complete);
		event.setPer(per);
		event.setWrong(wrongCount);
		event.setScore(score);
		EventBus.getDefault().post(event);

	}

	private boolean shockFlag;
	private SharedPreferences preferences;
	/**
	 * The base name inside every tracking event name for this picture.
	 */
	private String sendEventIpiName;
	private boolean restart;
	private int wandCount;
	private int bombCount;
	private Vibrator vibrator = null;
	private boolean showReward;
	private boolean videoSaveComplete;
	private boolean startGuide;
	private boolean homeFlag;
	/**
	 * Displays the current time, then adds one and reposts itself every 1000 ms. Example: 59 is
	 * shown, and the next tick shows 60.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			timer_time.setText(Tools.stringForTime(time));
			time++;
			handler.postDelayed(runnable, 1000);
		}
	};

	@Subscribe
	public void messageEventBus(MessageEvent event) {
		boolean complete = event.isComplete();
		float per = event.getPer();
		int wrong = event.getWrong();
		arraylistitem.setDrawedSize(event.getScore());
		// A change in the wrong count vibrates for 150 ms when shockFlag is true and stores the
		// new count.
		if (wrongNum != wrong) {
			wrongNum = wrong;
			if (shockFlag) {
				vibrator.vibrate(150);
			}
			SpUtil.putInt(context, pictureFilesName + "wrong", wrong);
		}

		progress.setProgress((int) (per * 100));
		timer_view.setProGess((int) (per * 100));
		SpUtil.putInt(context, pictureFilesName + "progress", (int) (per * 100));
		if (per != 1) {
			// Below 100% the timer restarts only on the first event or after a pause or restart,
			// so it never runs twice.
			if (!timeStart || homeHandlerFlag) {
				timeStart = true;
				homeHandlerFlag = false;
				handler.postDelayed(runnable, 0);
			}
		} else {
			// Both branches stop the timer and reschedule runnableLottie 500 ms later. Removing
			// the callback first collapses repeated 100% events into one run.
			if (perNum != per * 100) {
				handler.removeCallbacks(runnable);
				handler.removeCallbacks(runnableLottie);
				handler.postDelayed(runnableLottie, 500);
			} else {
				handler.removeCallbacks(runnable);
				handler.removeCallbacks(runnableLottie);
				handler.postDelayed(runnableLottie, 500);
			}
		}
	}

	/**
	 * Sets completion, which blocks back handling, saves the finished picture, and updates
	 * counters. Finish tracking fires only at the counts 1, 2, 5, 10, 20, 50 and 100; for example,
	 * a count of 3 tracks nothing.
	 */
	Runnable runnableLottie = new Runnable() {

		@Override
		public void run() {
			completion = true;
			saveDate(completion);
			setDegree_completion();
			SpUtil.putLong(context, pictureFilesName, time);
			MyTracker.sendEvent("NewGASourceSum", sendEventIpiName + "_FinishImg", "", 1L);
			int userCompletionTime = PreData.getDB(context, "userCompletionTime", 0);
			userCompletionTime = userCompletionTime + 1;
			PreData.putDB(context, "userCompletionTime", userCompletionTime);
			// The two-picture event fires on the user's first day when the count reaches exactly
			// 2; the two-day event fires once, guarded by userTwoDay.
			if (PreData.isOneDay(context)) {
				if (userCompletionTime == 2) {
					MyTracker.sendEvent("新用户完成两幅", "", "", 1L);
				}
			}
			if (PreData.isContinuousDay(context)) {
				if (PreData.getDB(context, "userTwoDay", true)) {
					PreData.putDB(context, "userTwoDay", false);
					MyTracker.sendEvent("连续两天每天至少完成一幅", "", "", 1L);
				}
			}
			int c = SdkCache.cache().getInt("_COMPLETE_TIME_", 0) + 1;
			SdkCache.cache().saveObject("_COMPLETE_TIME_", c);
			if (c == 1) {
				AndroidSdk.track("Finish" + 1, new HashMap<String, String>());
			} else if (c == 2) {
				AndroidSdk.track("Finish" + 2, new HashMap<String, String>());
			} else if (c == 5) {
				AndroidSdk.track("Finish" + 5, new HashMap<String, String>());
			} else if (c == 10) {
				AndroidSdk.track("Finish" + 10, new HashMap<String, String>());
			} else if (c == 20) {
				AndroidSdk.track("Finish" + 20, new HashMap<String, String>());
			} else if (c == 50) {
				AndroidSdk.track("Finish" + 50, new HashMap<String, String>());
			} else if (c == 100) {
				AndroidSdk.track("Finish" + 100, new HashMap<String, String>());
			}

			// Plays once at half scale; the end listener continues the finish flow.
			appactivity_complete_lottie.setVisibility(View.VISIBLE);
			appactivity_complete_lottie.setAnimation("yanhua.json");
			appactivity_complete_lottie.setRepeatCount(0);
			appactivity_complete_lottie.setScale(0.5f);
			appactivity_complete_lottie.playAnimation();
			appactivity_complete_lottie.addAnimatorListener(animatorListener);
			if (urljsondata) {
				// rankingSize grows only after the first-ranking flag for this source is false.
				// Guide mode adds a fixed amount, other non-camera pictures add the grid size, and
				// camera pictures add nothing here.
				if (SpUtil.getBoolean(AppActivity.this, "isFristRankingUrl", true)) {

				} else {
					if (startGuide) {
						SpUtil.putInt(AppActivity.this, "rankingSize", SpUtil.getInt(AppActivity.this, "rankingSize", 0) + 611);
					} else {
						if (!camera) {
							String sql = "select latticesize from url_content_tb where origin = '" + arraylistitem.getOrigin() + "'";
							SpUtil.putInt(AppActivity.this, "rankingSize", SpUtil.getInt(AppActivity.this, "rankingSize", 0) + arraylistitem.getGridSize());
						}
					}
				}

			} else {
				if (SpUtil.getBoolean(AppActivity.this, "isFristRankingLocal", true)) {

				} else {
					if (startGuide) {
						SpUtil.putInt(AppActivity.this, "rankingSize", SpUtil.getInt(AppActivity.this, "rankingSize", 0) + 611);
					} else {
						if (!camera) {
							String sql = "select latticesize from local_content_tb where origin = '" + arraylistitem.getOrigin() + "'";
							SpUtil.putInt(AppActivity.this, "rankingSize", SpUtil.getInt(AppActivity.this, "rankingSize", 0) + arraylistitem.getGridSize());
						}
					}
				}
			}

		}
	};

	Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animator) {
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			handler.removeCallbacks(runnableBanner);
			AndroidSdk.closeBanner("color_bottom");
			if (videoSaveComplete) {
				showFullStart("finish", "full_finish_interval");
				Intent i = new Intent(AppActivity.this, ShareActivity.class);
				i.putExtra("arraylistitem", arraylistitem);
				i.putExtra("complete", true);
				startActivity(i);
				clearScene1();
				AppActivity.this.finish();
			} else {
				handler.postDelayed(isSaveVideo, 1000);
				showAd();
			}
		}

		@Override
		public void onAnimationCancel(Animator animator) {

		}

		@Override
		public void onAnimationRepeat(Animator animator) {
		}
	};
	/**
	 * Polls every 1000 ms until videoSaveComplete, then stops the loading loop, shows the finish
	 * interstitial and moves to the share screen.
	 */
	Runnable isSaveVideo = new Runnable() {

		@Override
		public void run() {
			if (videoSaveComplete) {
				cdt.cancel();
				showFullStart("finish", "full_finish_interval");
				Intent i = new Intent(AppActivity.this, ShareActivity.class);
				i.putExtra("arraylistitem", arraylistitem);
				i.putExtra("complete", true);
				startActivity(i);
				clearScene1();
				AppActivity.this.finish();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Time is stored first. A time of 0 or less outside camera mode means nothing was played, so
	 * the activity finishes without saving XML or taking a screenshot.
	 */
	private void saveDate(boolean completion) {
		SpUtil.putLong(this, pictureFilesName, time);
		if (time <= 0 && !camera) {
			showFullStart("unfinished", "full_unfinished_interval");
			clearScene1();
			this.finish();
			return;
		}

		Log.e("chfq", "=========saveDate=============");
		saveToXML1();
		// The guide picture is kept in PreData under its own key; camera pictures update the
		// stored camera list instead.
		if (startGuide || arraylistitem.getOrigin().equals("dog_576-pixel.ipi")) {
			if (event != null) {
				if (event.getPer() < 1) {
					arraylistitem.setPreview(pictureFilesName + ".png");
				} else {
					arraylistitem.setPreview(pictureFilesName + ".png");
				}
			}
			PreData.saveSqLiteData(this, "userGuideSqLiteData", arraylistitem);
		} else {
			if (camera) {
				setCameraData();
			}
		}
		if (event != null) {
			arraylistitem.setDrawedSize(event.getScore());
		}
		String fileName = Tools.getFileName();
		// Same PNG path that onDownload_ reads and onRestart_ deletes.
		String url = Tools.getSavePath() + fileName + "/" + pictureFilesName + ".png";
		// unfinished() runs before the capture is posted and complete() after it; completion also
		// starts the video thread.
		if (!completion) {
			unfinished();
		}
		Log.e("chfq", "==capture1==" + url);
		capture1(url);
		if (completion) {
			complete();
			Log.e("chfq", "==video==" + Tools.getSavePath() + Tools.getVideosFileName() + "/" + ipiFilesName + ".mp4");
			new TaskThread().start();
		}
		arraylistitem.save();
		if (startGuide && isGuideComplete1()) {
			MyTracker.sendEvent("涂色界面", "完成涂色引导事件", "", 1L);
		}

	}

	/**
	 * Rebuilds the camera list from JSON, removes the entry with the same origin, and puts this
	 * record first. The break after remove ends the for-each before the changed list is iterated
	 * again.
	 */
	private void setCameraData() {
		String cameraJsonLocal = SpUtil.getString(getContext(), "cameraJson", null);
		ArrayList<SQLiteData> l_list = new ArrayList<SQLiteData>();
		if (cameraJsonLocal != null) {
			try {
				JSONArray ja = new JSONArray(cameraJsonLocal);
				for (int p = 0; p < ja.length(); p++) {
					l_list.add(new SQLiteData("camera", ja.optJSONObject(p)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (SQLiteData data : l_list) {
			if (data.getOrigin().equals(arraylistitem.getOrigin())) {
				l_list.remove(data);
				break;
			}
		}
		if (event != null) {
			arraylistitem.setPreview(pictureFilesName + ".png");
			if (event.getPer() < 1) {
				arraylistitem.setIscomplete(false);
			} else {
				arraylistitem.setIscomplete(true);
				// A finished camera picture adds its score to rankingSize.
				SpUtil.putInt(this, "rankingSize", SpUtil.getInt(this, "rankingSize", 0) + event.getScore());
			}
		}
		l_list.add(0, arraylistitem);
		SpUtil.putString(AppActivity.this, "cameraJson", CameraActivity.cameraJson(l_list));
	}

	public void recordVideo(String s) {
		// The first two arguments both evaluate to 512 (1920 / 3 = 640, minus 128). Frames are
		// written until drawFrame returns true.
		GLVideoRecorder videoRecorder = GLVideoRecorder.create(1920 / 3 - 128, 1920 / 3 - 128, 20 * 128 * 1000, 20, s);
		if (videoRecorder != null) {
			boolean done = drawFrame();
			int idx = 0;
			while (!done) {
				videoRecorder.frame(idx);
				done = drawFrame();
				idx++;
			}
			videoRecorder.complete();
			Log.e("chfq", "==video==" + videoSaveComplete);
		}
		// Set even when the recorder could not be created, so the finish flow can still reach the
		// share screen.
		videoSaveComplete = true;
	}

	class TaskThread extends Thread {
		public void run() {
			recordVideo(Tools.getSavePath() + Tools.getVideosFileName() + "/" + ipiFilesName + ".mp4");
		}
	}

	private Runnable jsonRunnable = new Runnable() {

		@Override
		public void run() {
			setArrarList2();
		}
	};

	private void setArrarList2() {
		String sql = "update " + tb2 + " set price = 'free' where origin = ? ";
		// Only the in-memory price changes here.
		arraylistitem.setPrice("free");
	}

	private void setDegree_completion() {
		if (camera) {
			return;
		}
		// Preview name without its four-character extension, used to build the PNG or JPG name.
		String substring = arraylistitem.getPreview().substring(0, arraylistitem.getPreview().length() - 4);
		String sql;
		if (event != null) {
			// A status string is chosen by progress: strictly between 0 and 1 gives '3', exactly 1
			// gives '2', and anything else gives '1'.
			if (event.getPer() > 0 && event.getPer() < 1) {
				sql = "update " + tb2 + " set iscomplete = '3' , completetime ='" + System.currentTimeMillis() + "', preview = '" + substring
						+ ".png' where origin = ? ";
			} else if (event.getPer() == 1) {
				sql = "update " + tb2 + " set iscomplete = '2' , completetime ='" + System.currentTimeMillis() + "', preview ='" + substring
						+ ".png' where origin = ?";
			} else {
				sql = "update " + tb2 + " set iscomplete = '1' ,preview ='" + substring + ".jpg' where origin = ? ";
			}
		} else if (!arraylistitem.isComplete()) {
			sql = "update " + tb2 + " set iscomplete = '1' ,preview ='" + substring + ".jpg' where origin = ? ";
		}
		arraylistitem.save();
	}

	@Override
	public void onBackPressed() {
		// Ignored after completion so the finish flow cannot be interrupted.
		if (completion) {
			return;
		}
		handler.removeCallbacks(runnableBanner);
		AndroidSdk.closeBanner("color_bottom");
		MyTracker.sendEvent("NewGASourceSum", sendEventIpiName + "_BackImg", "", 1L);
		Log.e("chfq", "=========onBackPressed=============");
		// saveDate(false) records the picture as unfinished and captures it; it finishes the
		// activity only when no time was played.
		if (ipiExistsSucces) {
			saveDate(false);
			setDegree_completion();
		} else {
			showFullStart("unfinished", "full_unfinished_interval");
			if (ipiExistsSucces) {
				clearScene1();
			}
			this.finish();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Together with onRestoreInstanceState, these are the fields needed to rebuild the screen.
		outState.putSerializable("arraylistitem", arraylistitem);
		outState.putBoolean("restart", restart);
		outState.putBoolean("showReward", showReward);
		outState.putBoolean("startGuide", startGuide);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		arraylistitem = (SQLiteData) savedInstanceState.getSerializable("arraylistitem");
		restart = savedInstanceState.getBoolean("restart", false);
		showReward = savedInstanceState.getBoolean("showReward", false);
		startGuide = savedInstanceState.getBoolean("startGuide", false);
		queryRealItem();
	}

	private void queryRealItem() {
		// The listener scans the raw data and swaps in the stored record whose origin matches the
		// current one.
		Loader.loader().load(new Loader.LoadListener() {
			@Override
			public boolean isValid() {
				return false;
			}

			@Override
			public void onSuccess(ArrayList<ArrayList<SQLiteData>> listData, ArrayList<ArrayList<SQLiteData>> rawData) {
				for (ArrayList<SQLiteData> as : rawData) {
					for (SQLiteData r : as) {
						if (arraylistitem.getOrigin().equals(r.getOrigin())) {
							arraylistitem = r;
							break;
						}
					}
				}
			}

			@Override
			public void onFails() {

			}
		});
	}

	@Override
	protected void onDestroy() {
		AndroidSdk.onDestroy();
		Log.e("chfq", "==onDestroy==");
		if (water_view != null) {
			water_view.stop();
			water_view = null;
		}
		if (handler != null) {
			// Removes every pending runnable so none of them touches views after destroy.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (cdt != null) {
			cdt.cancel();
			cdt = null;
		}
		AndroidSdk.closeBanner("color_bottom");
		EventBus.getDefault().unregister(this);
		// Clearing the static event lets the next activity create a new one.
		event = null;
		context = null;
		super.onDestroy();
	}

	public native static boolean drawFrame();

	public native static void destroyDirector();

	/**
	 * Native scene functions; the wrappers above call them through runOnGLThread.
	 */
	public static native void initTileMap(String url, String name, float x, float y, float maxscale, float minh, float maxh, float scaley,
			boolean restart);

	public native static int initDotMap(int num, int size);

	public native static void readFormXML();

	public native static void saveToXML();

	public native static void capture(String path);

	public native static void clearScene();

	public native static void setVibrate(boolean vibrate);

	public native static void receiveGifts(int random_num1, int random_num2);

	public native static void setHasAd(boolean hasAd);

	public native static void startGuide();

	public native static boolean isGuideComplete();

	public native static void setVIP(int vipLevel);

	public native static void setClickColor(int colornum);

	public static void onBack() {
		SdkEnv.post(new Runnable() {
			public void run() {
				// Catches both Exception and Error so that a failure is printed instead of thrown
				// from the posted runnable.
				try {
					instance.onBackPressed();
				} catch (Exception | Error e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void onDownload() {
		SdkEnv.post(new Runnable() {

			@Override
			public void run() {
				instance.onDownload_();
			}
		});

	}

	private void onDownload_() {
		// Reads the PNG captured by saveDate and copies it to the gallery, showing a toast for
		// success or failure; nothing happens without permission.
		if (DialogUtils.myPermission(context)) {
			// 保存到相册操作
			String fileName = Tools.getFileName();
			Bitmap bm = UtilsPicture.getPicture(Tools.getSavePath() + fileName + "/" + pictureFilesName + ".png");
			boolean o = UtilsPicture.saveImageToGallery(bm, this);
			if (o) {
				Toast.makeText(this, this.getResources().getString(R.string.save_picture_ok), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, this.getResources().getString(R.string.save__picture_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void onShare() {
		Log.e("chfq", "=onShare==");
		SdkEnv.post(new Runnable() {
			public void run() {
				instance.onShare_();
			}
		});
	}

	private void onShare_() {
		// The scene is cleared before the share screen opens and this activity finishes.
		clearScene1();
		Intent i = new Intent(this, ShareActivity.class);
		i.putExtra("arraylistitem", arraylistitem);
		i.putExtra("complete", true);
		startActivity(i);
		this.finish();
	}

	public static void onRestartGame() {
		Log.e("chfq", "=onRestartGame==");
		SdkEnv.post(new Runnable() {

			@Override
			public void run() {
				instance.onRestart_();
			}
		});
	}

	private void onRestart_() {
		Log.e("chfq", "=pictureFilesName==" + pictureFilesName);
		String fileName = Tools.getFileName();
		// Deletes the capture and resets the stored progress, wrong count and time.
		// homeHandlerFlag makes the next progress event restart the timer from 0.
		UtilsPicture.delectPicture(Tools.getSavePath() + fileName + "/" + pictureFilesName + ".png");
		SpUtil.putInt(context, pictureFilesName + "progress", 0);
		SpUtil.putInt(context, pictureFilesName + "wrong", 0);
		handler.removeCallbacks(runnable);
		homeHandlerFlag = true;
		time = 0;
		SpUtil.putLong(context, pictureFilesName, 0);
		setArrarList();
	}

	@Subscribe
	public void messageEventBus(MessageOnBackEvent onBackEvent) {
		// Ignored after completion. Otherwise the unfinished interstitial is shown, the scene is
		// cleared, and the activity finishes on the UI thread.
		if (completion) {
			return;
		}
		showFullStart("unfinished", "full_unfinished_interval");
		clearScene1();
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				instance.finish();
				AppActivity.onBackEvent = null;
			}
		});
	}

	private static MessageOnBackEvent onBackEvent;

	public static void onPictureComplete(String string) {
		Log.e("chfq", "picture is " + string);
		// Reuses one static MessageOnBackEvent, which the handler clears after finishing.
		if (onBackEvent == null) {
			onBackEvent = new MessageOnBackEvent();
		}
		EventBus.getDefault().post(onBackEvent);
	}

	private void setArrarList() {
		String sql = "update " + tb2 + " set preview = ? , iscomplete = ? where origin = ? ";
		arraylistitem.setPreview(arraylistitem.getOldpreview());
		arraylistitem.setIscomplete(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Cocos.onActivityResult(requestCode, resultCode, data);
		// Cocos receives the result first. A positive resultCode is used as the bill index for the
		// VIP level; RESULT_OK (-1) and RESULT_CANCELED (0) are skipped.
		if (requestCode == 1100 && resultCode > 0) {
			setVIP(MyNoAdActivity.BILL_TO_VIP_LEVEL[resultCode]);
		}
	}
}
