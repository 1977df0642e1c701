/*
 * Shows one splash ad from AdUnionSplash inside a root layout taken from the activity, or inflated
 * and added, and removes it on every outcome. openSplash starts SDK init with the app id; on
 * success it loads the splash into splash_container and starts a 2 s timer that closes the splash
 * unless onSplashExposure cancels it first. Init failure, missing ids, the timer, dismissal, load
 * failure and a click all call closeAD, which cancels the timer and calls removeSplash. The
 * four-argument openSplash stores the ADParam; without it the status calls are skipped and the
 * stats calls receive null.
 */
package com.norneVio.ADAgents;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.idreamsky.ad.lib.R;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.libVigame.VigameLoader;
import com.mob4399.adunion.AdUnionSplash;
import com.mob4399.adunion.listener.OnAuSplashAdListener;

public class Ad4399Splash implements OnAuSplashAdListener {
    private String TAG = "Ad4399SplashActivity";
    private ViewGroup splash_container;
    private ADParam mADParam = null;
    private RelativeLayout mRootView = null;
    private CountDownTimer countDownTimerForLoad;

    /**
     * The view changes are posted through mRootView.post, so they run later on its UI thread,
     * while the status change and the ADManager close run at once.
     */
    private void removeSplash() {
        Log.i(TAG, "removeSplash");
        if (mRootView != null) {
            mRootView.post(new Runnable() {
                public void run() {
                    mRootView.removeAllViews();
                    mRootView.setVisibility(View.INVISIBLE);
                    if (mRootView.getParent() != null) {
                        ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                    }
                }
            });
        }
        if (null != mADParam) {
            mADParam.setStatusClosed();
        }
        ADManager.getInstance().closeAd("splash");
    }

    /**
     * The param is stored before delegating, so every later callback reports against it.
     */
    void openSplash(String code, String appId, String appKey, ADParam param) {
        Log.i(TAG, "openSplash - adparam=" + param.toString());
        mADParam = param;
        openSplash(code, appId, appKey);
    }

    public void openSplash(final String code, String appId, String appKey) {
        Log.i(TAG, "openSplash - id = " + code + " appId = " + appId + "  appKey = " + appKey);
        // An existing layout in the activity is reused; otherwise one is inflated and added under
        // the "splash" key that removeSplash later closes.
        mRootView = VigameLoader.mActivity.findViewById(R.id.ad4399_splash_layout);
        if (mRootView == null) {
            mRootView = (RelativeLayout) View.inflate(VigameLoader.mActivity, R.layout.m4399_activity_splash, null);
            ADManager.getInstance().addView("splash", mRootView);
        }

        // The default background is set only when no ADParam was given.
        if(mADParam==null) {
            mRootView.setBackgroundResource(R.drawable.bg_splash_vigame);
        }
        // Activity.findViewById searches only views in the activity's window, so the container is
        // found once the root layout has been added there.
        splash_container = VigameLoader.mActivity.findViewById(R.id.splash_container);

        // Both the app id and the code must be non-null and non-empty; otherwise the splash is
        // closed at once without touching the SDK.
        if (appId != null && appId.length() > 0 && code != null && code.length() > 0) {
            Log.i(TAG, "Ad4399SplashActivity init");
            AD4399API.getInstance().setOnSplashInitListener(new AD4399API.OnSplashInitListener() {
                @Override
                public void onSucceed() {
                    AdUnionSplash splash = new AdUnionSplash();
                    /**
                     * 参数code为对应的广告位的ID
                     */
                    splash.loadSplashAd(VigameLoader.mActivity, splash_container, code, Ad4399Splash.this);

                    // 2000 ms from the load request: if no exposure arrives by then, onFinish
                    // calls closeAD.
                    createTimerForLoad(2000);
                    countDownTimerForLoad.start();

                }

                @Override
                public void onFailed(String s) {
                    Log.i(TAG, "Ad4399SplashActivity init onFailed");
                    closeAD();
                }
            });

            AD4399API.getInstance().init(VigameLoader.mActivity.getApplicationContext(), appId);

        } else {
            closeAD();
        }
    }

    /**
     * Any earlier timer is cancelled first so it cannot fire too; the 100 ms ticks do nothing, and
     * only onFinish acts.
     */
    private void createTimerForLoad(long millisInFuture) {
        if (countDownTimerForLoad != null) {
            countDownTimerForLoad.cancel();
        }
        countDownTimerForLoad = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Log.i(TAG, "Ad4399SplashActivity timer onFinish");
                closeAD();
            }
        };
    }

    private void closeAD() {
        if (countDownTimerForLoad != null) {
            countDownTimerForLoad.cancel();
        }
        removeSplash();
    }

    /**
     * 开屏广告展示回调
     */
    @Override
    public void onSplashExposure() {
        Log.i(TAG, "Splash ad exposure");
        // The ad is showing, so the load timer must not close it.
        if (countDownTimerForLoad != null) {
            countDownTimerForLoad.cancel();
        }
        if (mADParam != null) {
            mADParam.openSuccess();
        }
        ADManager.getInstance().onADTJ(mADParam, 0, 1);
    }

    /**
     * 开屏广告关闭回调
     */
    @Override
    public void onSplashDismissed() {
        Log.i(TAG, "Splash ad dismissed");
        ADManager.getInstance().onADTJ(mADParam, 1, 1);
        closeAD();
    }

    /**
     * 开屏广告加载失败回调
     *
     * @param s 错误信息
     */
    @Override
    public void onSplashLoadFailed(String s) {
        Log.i(TAG, "Splash ad load failed");
        if (mADParam != null) {
            mADParam.openFail();
        }
        ADManager.getInstance().onADTJ(mADParam, 0, 0);
        closeAD();
    }

    @Override
    public void onSplashClicked() {
        Log.i(TAG, "Splash ad clicked");
        if (mADParam != null) {
            mADParam.onClicked();
        }
        ADManager.getInstance().onADTJ(mADParam, 2, 1);
        // A click ends the splash as well, after reporting the click.
        closeAD();
    }

}
