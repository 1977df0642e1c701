/*
 * Connects one ad SDK's splash, interstitial, banner and video ads to the BaseADAgent interface,
 * and reports load, show, click and close events to each ADParam and to ADManager.onADTJ. That
 * call gets a second argument of 0 for load, 1 for show or close and 2 for click. loadAdSource
 * saves the app id and starts SDK init. Load requests made before init succeeds are queued per ad
 * type and replayed in the success callback. Interstitial loads are throttled, and extra requests
 * are parked until the current one fails or closes. A video load made during playback is held
 * until the playing video ends.
 */
package com.norneVio.ADAgents;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.mob4399.adunion.AdUnionBanner;
import com.mob4399.adunion.AdUnionInterstitial;
import com.mob4399.adunion.AdUnionVideo;
import com.mob4399.adunion.listener.OnAuBannerAdListener;
import com.mob4399.adunion.listener.OnAuInterstitialAdListener;
import com.mob4399.adunion.listener.OnAuVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class Ad4399Agent extends BaseADAgent {

	private static final String AGENTNAME = "Ad4399";
	private static final String TAG = "Ad4399Agent";
	public static final int REQUEST_PERMISSION_CODE = 0x01;
	private String mAppid = "";
	private Activity mActivity;
	private int initStatus = -1;// -1--notInit   1--initSuccess
	/**
	 * Video instances keyed by ADParam id; added by loadVideo and removed when that video fails or
	 * closes.
	 */
	private SparseArray<AdUnionVideo> mVideoAdMap = new SparseArray<AdUnionVideo>();
	/**
	 * Interstitial instances keyed by ADParam id; removed on load failure or when openIntersitial
	 * takes them.
	 */
	private SparseArray<AdUnionInterstitial> mInterstitialAdMap = new SparseArray<AdUnionInterstitial>();
	/**
	 * False from the start of an interstitial load until it fails or closes, or until an open
	 * finds no instance.
	 */
	private boolean canload = true;
	private long lastLoadTime = 0;
	/**
	 * Interstitial requests refused by the throttle, waiting for the current interstitial to end.
	 */
	private List<ADParam> abandonedAdParamList = new ArrayList<ADParam>();
	private AdUnionBanner adUnionBanner;
	private ADParam bannerParam;
	/**
	 * These three lists hold requests made while initStatus is -1; onSucceed replays them.
	 */
	private ArrayList<ADParam> paramLoadInterstitial = new ArrayList<ADParam>();
	private ArrayList<ADParam> paramLoadBanner = new ArrayList<ADParam>();
	/**
	 * Set by openBanner and cleared by closeBanner, so a banner that loads after a close is not
	 * added to the screen.
	 */
	private boolean canAddBanner = true;
	/**
	 * Hash of the last banner view shown, used to ignore a repeated onBannerLoaded for the same
	 * view.
	 */
	private int bannerViewHashCode = 0;
	private ArrayList<ADParam> paramLoadVideo = new ArrayList<ADParam>();
	/**
	 * Interstitial click and close callbacks report to the last opened param, not to the param
	 * that loaded the ad.
	 */
	private ADParam openPlaqueParam;
	private ADParam loadVideoParam = null;
	private ADParam openVideoParam = null;
	/**
	 * Set by onVideoAdComplete and read on close to choose between openSuccess and openFail.
	 */
	private boolean isVideoComplete = false;

	@Override
	public boolean init(Activity context) {
		super.init(context);
		mActivity = context;
		requestPermissionIfNeed();
		onInitFinish();
		return true;
	}

	@Override
	public void loadAdSource(ADSourceParam paramSource) {
		Log.d(TAG, "loadAdSource");
		mAppid = paramSource.getAppId();
		initAdSdk();
	}

	private void initAdSdk() {
		Log.i(TAG, "Ad4399Agent init");
		// The listener is set before init is called, so the result callback is already in place.
		AD4399API.getInstance().setOnAgentInitListener(new AD4399API.OnAgentInitListener() {
			@Override
			public void onSucceed() {
				initStatus = 1;
				// Replays in a fixed order: banners, then interstitials, then videos. Replayed
				// interstitials still go through the throttle. With three queued, the first loads
				// and the other two are parked in abandonedAdParamList.
				if (paramLoadBanner.size()>0) {
					for(int j=0;j<paramLoadBanner.size();j++){
						loadBanner(paramLoadBanner.get(j));
					}
				}
				if (paramLoadInterstitial.size() > 0) {
					for (int i = 0; i < paramLoadInterstitial.size(); i++) {
						loadIntersitial(paramLoadInterstitial.get(i));
					}
				}
				if (paramLoadVideo.size() > 0) {
					for (int i = 0; i < paramLoadVideo.size(); i++) {
						loadVideo(paramLoadVideo.get(i));
					}
				}
			}

			@Override
			public void onFailed(String err) {
				initStatus = -1;
				// retry initialization after 5 seconds
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						initAdSdk();
					}
				}, 5000);
			}
		});
		AD4399API.getInstance().init(mActivity, mAppid);
	}

	/**
	 * Android 6.0 之后，以下权限需动态注册
	 */
	private void requestPermissionIfNeed() {
		String[] requestedPermissions = new String[] {
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION };

		// 把上面声明的权限筛出来请求
		StringBuilder sb = new StringBuilder();
		for (String perm : requestedPermissions) {
			if (!hasPermissions(perm)) {
				// With two permissions missing, sb ends with a trailing comma, as in "A,B,".
				// String.split drops the trailing empty entry, so two names are requested.
				sb.append(perm + ",");
			}
		}
		if (sb.length() > 0) {
			ActivityCompat.requestPermissions(mActivity,
					sb.toString().split(","), REQUEST_PERMISSION_CODE);
		}
	}

	private boolean hasPermissions(String perm) {
		// Any state other than PERMISSION_DENIED counts as granted.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M // 系统版本低于 6.0，默认不用动态注册权限
				|| ContextCompat.checkSelfPermission(
						mActivity.getApplicationContext(), perm) != PackageManager.PERMISSION_DENIED; // 是否已有此权限;
	}

	@Override
	public void loadSplash(ADParam adParam) {
		Log.i(TAG, "loadSplash, adParam.getId" + adParam.getId());
		// Splash is reported as loaded at once; the real fetch happens in openSplash.
		adParam.setStatusLoadSuccess();
	}

	@Override
	public void openSplash(ADParam adParam) {
		Log.d(TAG, "openSplash  adParam.getId:" + adParam.getId());
		Ad4399Splash ad4399Splash = new Ad4399Splash();
		// Each open creates a new splash helper and passes it adParam for reporting.
		ad4399Splash.openSplash(adParam.getCode(), mAppid, "", adParam);
	}

	@Override
	public void loadIntersitial(final ADParam adParam) {
		if (initStatus == -1) {
			paramLoadInterstitial.add(adParam);
			return;
		}
		Log.i(TAG, "loadIntersitial adParam.getId:" + adParam.getId());
		Log.i(TAG, "loadIntersitial canload=" + canload);
		// A load starts only when no interstitial is in progress and more than 1000 ms have passed
		// since the last start. For example, a call 1500 ms later loads, while a second call 200
		// ms after that is parked.
		if (canload && System.currentTimeMillis() - lastLoadTime > 1 * 1000) {// 间隔时间大于1秒
			lastLoadTime = System.currentTimeMillis();
			canload = false;
			OnAuInterstitialAdListener listener = new OnAuInterstitialAdListener() {

				@Override
				public void onInterstitialLoaded() {
					Log.i(TAG, "Intertitial load success,id=" + adParam.getId());
					adParam.setStatusLoadSuccess();
					ADManager.getInstance().onADTJ(adParam, 0, 1);
				}

				@Override
				public void onInterstitialLoadFailed(String msg) {
					adParam.setStatusLoadFail();
					Log.e(TAG, "onInterstitialLoadFailed " + msg);
					ADManager.getInstance().onADTJ(adParam, 0, 0);
					// Dropping the failed instance makes a later openIntersitial report openFail.
					mInterstitialAdMap.remove(adParam.getId());
					canload = true;
					if (abandonedAdParamList.size() > 0) {
						for (int i = 0; i < abandonedAdParamList.size(); i++) {
							abandonedAdParamList.get(i).setStatusLoadFail();
						}
						abandonedAdParamList.clear();
					}
				}

				@Override
				public void onInterstitialClicked() {
					Log.e(TAG, "Intertitial clicked");
					ADManager.getInstance().onADTJ(openPlaqueParam, 2, 1);
					openPlaqueParam.onClicked();
				}

				@Override
				public void onInterstitialClosed() {
					Log.e(TAG, "Intertitial closed,id=" + adParam.getId());
					ADManager.getInstance().onADTJ(openPlaqueParam, 1, 1);
					openPlaqueParam.setStatusClosed();
					canload = true;
					if (abandonedAdParamList.size() > 0) {
						// Every parked request except the newest is failed. The newest is loaded
						// again through loadIntersitial after the list is cleared, so that it stays
						// parked if the 1 s gap has not passed yet.
						for (int i = 0; i < abandonedAdParamList.size() - 1; i++) {
							abandonedAdParamList.get(i).setStatusLoadFail();
						}
						ADParam lastParam = abandonedAdParamList
								.get(abandonedAdParamList.size() - 1);
						abandonedAdParamList.clear();
						// 加载滞留的最后一个插屏
						loadIntersitial(lastParam);
					}
				}
			};
			// Stored under the param id so that openIntersitial can find it by the same id.
			AdUnionInterstitial interstitialAd = new AdUnionInterstitial(
					mActivity, adParam.getCode(), listener);
			mInterstitialAdMap.put(adParam.getId(), interstitialAd);
		} else {
			Log.i(TAG, "loadIntersitial abandonedAdParamList.add:"
					+ adParam.getId());
			abandonedAdParamList.add(adParam);
		}
	}

	@Override
	public void openIntersitial(ADParam adParam) {
		Log.d(TAG, "openIntersitial");

		openPlaqueParam = adParam;
		AdUnionInterstitial interstitial = mInterstitialAdMap.get(adParam
				.getId());
		// Removed before show, so each loaded instance is shown at most once.
		mInterstitialAdMap.remove(adParam.getId());
		if (interstitial != null) {
			Log.d(TAG, "openIntersitial success");
			adParam.openSuccess();
			interstitial.show();
		} else {
			// No instance to show, so the throttle is released and every parked request is failed.
			canload = true;
			if (abandonedAdParamList.size() > 0) {
				for (int i = 0; i < abandonedAdParamList.size(); i++) {
					abandonedAdParamList.get(i).setStatusLoadFail();
				}
				abandonedAdParamList.clear();
			}
			adParam.openFail();
		}
	}

	@Override
	public void closeIntersitial(ADParam adParam) {
		Log.d(TAG, "closeIntersitial");
	}

	@Override
	public void loadBanner(ADParam adParam) {
		if (initStatus == -1) {
			paramLoadBanner.add(adParam);
			return;
		}
		Log.d(TAG, "loadBanner  adParam.getId:" + adParam.getId());
		// Banners are marked loaded at once; the SDK banner is fetched in openBanner.
		adParam.setStatusLoadSuccess();
	}

	@Override
	public void openBanner(final ADParam adParam) {
		// Re-enables adding, so a banner closed earlier can be shown again.
		canAddBanner = true;
		if (!isNetworkConnected(mActivity)) {
			Log.d(TAG, "openBanner,network is not available.");
			adParam.openFail();
			return;
		}
		Log.d(TAG, "openBanner,id=" + adParam.getId());
		// The banner and its listener are reused while the same adParam opens it again. Another
		// adParam gets a new banner, so its callbacks report against that adParam.
		if (adUnionBanner != null && bannerParam != adParam) {
			adUnionBanner.onDestroy();
			adUnionBanner = null;
		}
		bannerParam = adParam;
		if (adUnionBanner == null) {
			adUnionBanner = new AdUnionBanner(mActivity, adParam.getCode(),
					new OnAuBannerAdListener() {
						@Override
						public void onBannerLoaded(View view) {
							// Keeps the top edge fixed if the view is scaled vertically.
							view.setPivotY(0);
							if (bannerViewHashCode == view.hashCode()) {
								return;
							}
							bannerViewHashCode = view.hashCode();
							ADManager.getInstance().onADTJ(adParam, 0, 1);
							ADManager.getInstance().onADTJ(adParam, 1, 1);

							Log.i(TAG, "banner  onBannerLoaded,id="
									+ adParam.getId());

							// Detaches the view from any earlier container, since a view can have
							// only one parent.
							if (view.getParent() != null) {
								((ViewGroup) view.getParent()).removeView(view);
							}
							if (canAddBanner) {
								FrameLayout bannerLayout = new FrameLayout(mActivity);
								int bannerHeightDp = 50;
								float density = mActivity.getResources()
										.getDisplayMetrics().density;
								// Converts 50 dp to pixels with rounding. At density 2.0 this
								// gives 100.5, which becomes 100 px; at 1.5 it gives 75.5, which
								// becomes 75 px.
								int bannerHeightPx = (int) (bannerHeightDp * density + 0.5f);
								FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT, bannerHeightPx);
								layoutParams.gravity = Gravity.CENTER;
								bannerLayout.addView(view, layoutParams);
								// Uses the same "banner50" key that closeBanner passes to closeAd.
								ADManager.getInstance().addView("banner50", bannerLayout);

								adParam.openSuccess();
							}
						}

						@Override
						public void onBannerFailed(String msg) {
							Log.i(TAG, "banner,id=" + adParam.getId()
									+ ",  onBannerFailed" + msg);
							ADManager.getInstance().onADTJ(adParam, 0, 0);
							adParam.openFail();
							// The failed banner is destroyed and replaced with one that has this
							// listener. The next openBanner loads it, so a failing code is not
							// reloaded in a loop.
							if (adUnionBanner != null) {
								adUnionBanner.onDestroy();
								adUnionBanner = new AdUnionBanner(mActivity,
										adParam.getCode(), this);
							}
						}

						@Override
						public void onBannerClicked() {
							Log.i(TAG, "banner   onBannerClicked,id="
									+ adParam.getId());
							ADManager.getInstance().onADTJ(adParam, 2, 1);
							adParam.onClicked();
						}

						@Override
						public void onBannerClosed() {
							Log.i(TAG, "banner  onBannerClosed,id="
									+ adParam.getId());
							closeBanner(adParam);
						}
					});
		}
		// Loads on every open, whether the instance is reused or new.
		adUnionBanner.loadAd();
	}

	/**
	 * Returns false for a null context or when no active network exists.
	 */
	private static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.isAvailable();
			}
		}
		return false;
	}

	@Override
	public void closeBanner(ADParam adParam) {
		// Blocks any later onBannerLoaded from adding a view until openBanner runs again.
		canAddBanner = false;
		ADManager.getInstance().closeAd("banner50");
		adParam.setStatusClosed();
	}

	/**
	 * Offer walls are not handled by this agent, and both offer wall methods do nothing.
	 */
	@Override
	public void loadOfferWall(ADParam adParam) {

	}

	@Override
	public void openOfferWall(ADParam adParam) {

	}

	@Override
	public void loadVideo(final ADParam adParam) {
		if (initStatus == -1) {
			paramLoadVideo.add(adParam);
			return;
		}
		Log.d(TAG, "loadVideo" + adParam.getId());
		// Only one video is loaded while none is playing. A request made during playback is stored
		// in loadVideoParam, and only the latest one is kept. It is loaded once the playing video
		// closes or fails, and then cleared.
		if (openVideoParam == null) {
			// The listener reports each event against this adParam, and the instance is stored
			// under its id for openVideo.
			AdUnionVideo video = new AdUnionVideo(mActivity,
					adParam.getCode(), new OnAuVideoAdListener() {
				@Override
				public void onVideoAdLoaded() {//视频加载成功
					Log.i(TAG, "onVideoAdLoaded" + adParam.getId());
					adParam.setStatusLoadSuccess();
					ADManager.getInstance().onADTJ(adParam, 0, 1);
				}

				@Override
				public void onVideoAdShow() {//视频播出
					adParam.setStatusOpened();
					ADManager.getInstance().onADTJ(adParam, 1, 1);
					Log.i(TAG, "onVideoAdShow"+adParam.getId());
				}

				@Override
				public void onVideoAdFailed(String msg) {//视频错误返回
					Log.i(TAG, "onVideoAdFailed  " + msg);
					adParam.setStatusLoadFail();
					mVideoAdMap.remove(adParam.getId());
					// A failure during playback ends the playback lock. The held request is then
					// loaded as a new instance.
					if (openVideoParam != null) {
						openVideoParam = null;
						if (loadVideoParam != null) {
							// openVideoParam is already null here, so loadVideo creates an
							// instance instead of holding the request again.
							loadVideo(loadVideoParam);
							loadVideoParam = null;
						}
					}
					ADManager.getInstance().onADTJ(adParam, 0, 0);
				}

				@Override
				public void onVideoAdClicked() {
					Log.i(TAG, "onVideoAdClicked");
					ADManager.getInstance().onADTJ(adParam, 2, 1);
				}

				@Override
				public void onVideoAdClosed() {
					Log.i(TAG, "onVideoAdClosed"+adParam.getId());
					if (openVideoParam != null) {
						openVideoParam = null;
						if (loadVideoParam != null) {
							loadVideo(loadVideoParam);
							loadVideoParam = null;
						}
					}
					// The open counts as successful only if completion fired before the close; a
					// video closed early reports openFail.
					if (isVideoComplete) {
						adParam.openSuccess();
						isVideoComplete = false;
					} else {
						adParam.openFail();
					}
					adParam.setStatusClosed();
					mVideoAdMap.remove(adParam.getId());
				}

				@Override
				public void onVideoAdComplete() {//视频播出完毕
					Log.i(TAG, "onVideoAdComplete"+adParam.getId());
					isVideoComplete = true;
				}


			});
			mVideoAdMap.put(adParam.getId(), video);
		} else {
			loadVideoParam = adParam;
		}

	}

	@Override
	public void openVideo(ADParam adParam) {
		// Cleared so that a completion from an earlier play is not counted for this one.
		isVideoComplete = false;
		AdUnionVideo videoAd = mVideoAdMap.get(adParam.getId());
		if (videoAd != null){
			Log.i(TAG, "openVideo"+adParam.getId());
		videoAd.show();
		// openVideoParam is set only when a loaded instance exists. While it is set, further loadVideo
		// calls are deferred.
		openVideoParam = adParam;
		}else {
		// Reached when no load finished or the instance was removed after a failure or close.
		Log.d(TAG, "openVideo:Please load the Ad first");
		adParam.openFail();
		}
	}

	@Override
	public void closeVideo(ADParam adParam) {

	}

	@Override
	public String getAgentName() {
		// Returns the fixed agent name "Ad4399".
		return AGENTNAME;
	}


}
