/*
 * Wraps the AdUnionNative SDK into three ad kinds for ADManager: an interstitial ("plaque"), a
 * banner and a freely positioned "msg" view. Load calls made before SDK init succeeds are queued
 * in per-kind lists and replayed from the init callback, and a failed init makes the next load
 * call retry it. Each load builds an AdUnionNative whose listener wraps the returned view, stores
 * it under the ADParam id and updates the param's status, and the matching open method later hands
 * that stored view to ADManager. The canload and canLoadMsg flags allow one held interstitial and
 * one held msg at a time, with the newest request loaded after a close. The banner is fetched at
 * open time and refetched every 30 s through a Handler until it is closed.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.idreamsky.ad.lib.R;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.mob4399.adunion.AdUnionNative;
import com.mob4399.adunion.listener.AuNativeAdListener;
import com.mob4399.adunion.model.NativeAdSize;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class Ad4399NativeAgent extends BaseADAgent {
    private final String TAG = "Ad4399NativeAgent";//日志描述

    private Activity mActivity;//Activity

    private String mAppid;//广告sdk的AppID

    private int initStatus = 0;//广告sdk初始化状态 0：未初始化 1：初始化成功 -1：初始化失败

    public Ad4399NativeAgent() {
    }

    /**
     * The activity stored here is used for every SDK call and every view this agent builds. Init
     * is reported finished at once because SDK init waits for the app id that loadAdSource
     * supplies.
     */
    public boolean init(Activity activity) {
        super.init(activity);
        mActivity = activity;
        onInitFinish();
        return true;
    }

    /**
     * Must run before loads can proceed: until the SDK init started here succeeds, initStatus
     * stays 0 and every load call only queues its param.
     */
    public void loadAdSource(ADSourceParam adSource) {
        Log.d(TAG, "loadAdSource");
        mAppid = adSource.getAppId();
        initAdSdk();
    }

    /**
     * The listener is registered before init is called, so the result of this init call reaches
     * it. The method runs again from any load call made while initStatus is -1.
     */
    private void initAdSdk() {
        Log.i(TAG, "Ad4399NativeAgent init");
        AD4399API.getInstance().setOnNativeAgentInitListener(new AD4399API.OnNativeAgentInitListener() {
            @Override
            public void onSucceed() {
                // Set before replaying: if it were still 0, each replayed load would append to the
                // list being walked, and the loop would never reach its end.
                initStatus = 1;
                //处理广告加载
                if (paramLoadBanner.size() > 0) {
                    for (int i = 0; i < paramLoadBanner.size(); i++) {
                        loadBanner(paramLoadBanner.get(i));
                    }
                }

                if (paramLoadInterstitial.size() > 0) {
                    for (int i = 0; i < paramLoadInterstitial.size(); i++) {
                        loadIntersitial(paramLoadInterstitial.get(i));
                    }
                }

                if (paramLoadMsg.size() > 0) {
                    for (int i = 0; i < paramLoadMsg.size(); i++) {
                        loadMsg(paramLoadMsg.get(i));
                    }
                }

            }

            @Override
            public void onFailed(String s) {
                // With -1, the next load call of any kind queues its param and calls initAdSdk
                // again.
                initStatus = -1;
            }
        });

        AD4399API.getInstance().init(mActivity, mAppid);
    }


    /***************插屏广告********************/
    private ArrayList<ADParam> paramLoadInterstitial = new ArrayList<ADParam>();//插屏广告加载等待队列
    private boolean canload = true;//插屏广告是否可以加载 true为可以加载 false不可加载
    /**
     * Wrapper frames built in onNativeAdLoaded, keyed by ADParam id; openIntersitial looks them
     * up, and a second load for the same id replaces the entry.
     */
    private SparseArray<FrameLayout> plaqueViewArray = new SparseArray<FrameLayout>();//插屏广告view存放集合
    private ADParam plaqueAdParam;//插屏广告ADParam，用于临时缓存存放结束播放后的加载固定队列。

    /**
     * Four cases: status 0 queues the param; status -1 queues it and retries init; a held
     * interstitial (canload false) parks only the newest param, replacing any parked earlier;
     * otherwise a new request starts.
     */
    @Override
    public void loadIntersitial(final ADParam adParam) {
        Log.d(TAG, "loadIntersitial，initStatus=" + initStatus);
        if (initStatus == 0) {
            paramLoadInterstitial.add(adParam);
            return;
        } else if (initStatus == -1) {
            paramLoadInterstitial.add(adParam);
            initAdSdk();
            return;
        }

        if (!canload) {
            plaqueAdParam = adParam;
            return;
        }
        // Full width and content height are requested from the SDK; the view it returns is wrapped
        // in a frame below.
        NativeAdSize nativeSize = new NativeAdSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        AuNativeAdListener listener = new AuNativeAdListener() {
            @Override
            public void onNativeAdLoaded(View nativeView) {
                if (nativeView != null) {
                    //清除view动画
                    nativeView.setAnimation(null);
                    nativeView.clearAnimation();
                    FrameLayout frameLayout = new FrameLayout(mActivity);
                    frameLayout.addView(nativeView);
                    frameLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

                    ImageView close = new ImageView(mActivity);
                    close.setImageResource(R.drawable.close_banner_vigame);
                    close.setScaleType(ImageView.ScaleType.FIT_XY);
                    //关闭按钮默认使用25dp，放在右上角
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dip2px(25),
                            dip2px(25));
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    frameLayout.addView(close, params);
                    // The close button and the SDK's own close callback both end in
                    // closeIntersitial, so both paths reset canload and load any parked param.
                    close.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Log.i(TAG, "native plaque ad closed");
                            closeIntersitial(adParam);
                        }
                    });
                    plaqueViewArray.put(adParam.getId(), frameLayout);
                    adParam.setStatusLoadSuccess();
                    ADManager.getInstance().onADTJ(adParam, 0, 1);
                    // Set only with a view, which blocks further loads until its close resets it.
                    canload = false;
                }
                // This log also runs when nativeView is null; in that case no status is set and
                // canload keeps its value.
                Log.i(TAG, "native plaque ad load success");
            }

            @Override
            public void onNativeAdError(String error) {
                Log.i(TAG, "native plaque ad error,AdCode=" + adParam.getCode() + ",Msg:" + error);
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                // Clearing the flag lets the next loadIntersitial call start a request instead of
                // being parked.
                canload = true;
            }

            @Override
            public void onNativeAdExposure() {
                Log.i(TAG, "native plaque ad exposure");
                adParam.openSuccess();
                ADManager.getInstance().onADTJ(adParam, 1, 1);
                canload = false;
            }

            @Override
            public void onNativeAdClicked() {
                Log.i(TAG, "native plaque ad click");
                adParam.onClicked();
                ADManager.getInstance().onADTJ(adParam, 2, 1);
            }

            @Override
            public void onNativeAdClosed() {
                Log.i(TAG, "native plaque ad closed");
                closeIntersitial(adParam);
            }
        };
        // The instance is not kept; the listener above receives every result of this request.
        new AdUnionNative(mActivity, adParam.getCode(), nativeSize, listener);

    }

    @Override
    public void openIntersitial(final ADParam adParam) {
        // A missing entry means no view was stored for this id, for example after a load error, so
        // the open is reported as failed.
        FrameLayout frameLayout = plaqueViewArray.get(adParam.getId());
        if (frameLayout != null) {
            ADManager.getInstance().addPlaque(frameLayout, adParam,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
        } else {
            //展示失败
            adParam.openFail();
            ADManager.getInstance().onADTJ(adParam, 1, 0);
        }
    }

    @Override
    public void closeIntersitial(ADParam adParam) {
        // canload is reset before the parked param is loaded; otherwise loadIntersitial would park
        // it again, and the next line would drop it.
        ADManager.getInstance().closeAd("plaque");
        adParam.setStatusClosed();
        canload = true;
        // plaqueAdParam is cleared once reloaded, so a later close does not load it again.
        if (plaqueAdParam != null) {
            loadIntersitial(plaqueAdParam);
            plaqueAdParam = null;
        }
    }

    /***************Banner广告********************/
    private ArrayList<ADParam> paramLoadBanner = new ArrayList<ADParam>();//banner广告加载等待队列
    private ADParam openBannerParam;//最近一次open的banner广告，定时重新展示
    /**
     * Set true by openBanner and false by closeBanner; a load result arriving after closeBanner
     * sees false and adds nothing.
     */
    private boolean canOpenBanner = true;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * agent.
     */
    private Handler handler = new Handler();
    /**
     * openBanner posts this runnable again each time it runs, so the last opened banner is
     * refetched every 30 s until closeBanner removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (openBannerParam != null) {
                openBanner(openBannerParam);
            }
        }
    };

    /**
     * After init only the status is marked; the banner view itself is fetched in openBanner.
     */
    @Override
    public void loadBanner(ADParam adParam) {
        //未初始化，或者初始化未完成，放入缓存
        if (initStatus == 0) {
            paramLoadBanner.add(adParam);
            return;
        } else if (initStatus == -1) {
            paramLoadBanner.add(adParam);
            initAdSdk();
            return;
        }
        adParam.setStatusLoadSuccess();
    }

    @Override
    public void openBanner(final ADParam adParam) {
        canOpenBanner = true;
        openBannerParam = adParam;
        // 1000 * 30 = 30000 ms until the runnable reopens this banner.
        handler.postDelayed(runnable, 1000 * 30);
        NativeAdSize nativeSize = new NativeAdSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        AuNativeAdListener listener = new AuNativeAdListener() {
            @Override
            public void onNativeAdLoaded(View nativeView) {
                // Load success is reported before the null check, so it is counted even when no
                // view arrives.
                ADManager.getInstance().onADTJ(adParam, 0, 1);
                if (nativeView != null) {
                    // Reuses the msg layout: the SDK view goes into msg_container and the layout's
                    // img_close button closes the banner.
                    RelativeLayout msgLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.m4399_native_msg, null);

                    FrameLayout msgContainer = msgLayout.findViewById(R.id.msg_container);
                    // An Android View can have only one parent, and addView throws
                    // IllegalStateException when the child already has one, so it is detached
                    // first.
                    if (nativeView.getParent() != null) {
                        ((ViewGroup) nativeView.getParent()).removeView(nativeView);
                    }
                    msgContainer.addView(nativeView);
                    ImageView imgClose = msgLayout.findViewById(R.id.img_close);
                    imgClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeBanner(adParam);
                        }
                    });
                    //banner已关闭时不再添加view
                    if (canOpenBanner) {
                        if (msgLayout.getParent() != null) {
                            ((ViewGroup) msgLayout.getParent()).removeView(msgLayout);
                        }
                        // Same "banner50" key that closeBanner passes to closeAd.
                        ADManager.getInstance().addView("banner50", msgLayout);
                    }
                }
                Log.i(TAG, "native banner ad load success");
            }

            @Override
            public void onNativeAdError(String error) {
                Log.i(TAG, "native banner ad error,adCode=" + adParam.getCode() + ",Msg=" + error);
                // Only the stats call happens here; no status is set and nothing retries until the
                // 30 s runnable reopens the banner.
                ADManager.getInstance().onADTJ(adParam, 0, 0);
            }

            @Override
            public void onNativeAdExposure() {
                Log.i(TAG, "native banner ad exposure");
                adParam.openSuccess();
                ADManager.getInstance().onADTJ(adParam, 1, 1);
            }

            @Override
            public void onNativeAdClicked() {
                Log.i(TAG, "native banner ad click");
                adParam.onClicked();
                ADManager.getInstance().onADTJ(adParam, 2, 1);
            }

            @Override
            public void onNativeAdClosed() {
                Log.i(TAG, "native banner ad closed");
                closeBanner(adParam);
            }
        };
        new AdUnionNative(mActivity, adParam.getCode(), nativeSize, listener);
    }

    @Override
    public void closeBanner(ADParam adParam) {
        // Removing the pending runnable stops the 30 s refresh, and canOpenBanner false keeps a
        // request still in flight from adding its view.
        handler.removeCallbacks(runnable);
        canOpenBanner = false;
        ADManager.getInstance().closeAd("banner50");
    }

    /***************飞入广告********************/
    private ArrayList<ADParam> paramLoadMsg = new ArrayList<ADParam>();//飞入广告加载等待队列
    private boolean canLoadMsg = true;//是否加载下一个飞入广告
    private ADParam msgParam;//记录加载广告的ADParam
    private int msgLoadTime = 0;
    /**
     * Inflated msg layouts keyed by ADParam id; openMsg shows them and onNativeAdExposure changes
     * their child views.
     */
    private SparseArray<View> msgMap = new SparseArray<View>();

    /**
     * msgParam is updated before the canLoadMsg check, so a request that arrives while a msg is
     * held becomes the one loaded after that msg closes.
     */
    @Override
    public void loadMsg(final ADParam adParam) {
        //未初始化，或者初始化未完成，放入缓存
        if (initStatus == 0) {
            paramLoadMsg.add(adParam);
            return;
        } else if (initStatus == -1) {
            paramLoadMsg.add(adParam);
            initAdSdk();
            return;
        }

        msgParam = adParam;
        if (!canLoadMsg) {
            return;
        }
        NativeAdSize nativeSize = new NativeAdSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        AuNativeAdListener listener = new AuNativeAdListener() {
            @Override
            public void onNativeAdLoaded(View nativeView) {
                Log.i(TAG, "Msg Ad load success");
                if (nativeView == null) {
                    return;
                }
                RelativeLayout msgLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.m4399_native_msg, null);

                FrameLayout msgContainer = msgLayout.findViewById(R.id.msg_container);
                if (nativeView.getParent() != null) {
                    ((ViewGroup) nativeView.getParent()).removeView(nativeView);
                }
                msgContainer.addView(nativeView);
                // With no newer request, msgParam is still this adParam, so closing reloads the
                // same placement.
                msgLayout.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adParam.setStatusClosed();
                        ADManager.getInstance().closeAd("msg");
                        canLoadMsg = true;
                        loadMsg(msgParam);//加载下一个
                    }
                });
                msgMap.put(adParam.getId(), msgLayout);
                adParam.setStatusLoadSuccess();
                // Blocks further requests until one of the close paths clears the flag; a load
                // error clears it as well.
                canLoadMsg = false;
            }

            @Override
            public void onNativeAdError(String error) {
                Log.i(TAG, "Msg Ad load fail");
                adParam.setStatusLoadFail();
                // No retry is made here; the next loadMsg call starts a fresh request.
                canLoadMsg = true;
            }

            @Override
            public void onNativeAdExposure() {
                Log.i(TAG, "Msg Ad show success");
                adParam.openSuccess();
                // Reads the layout stored for this id in onNativeAdLoaded and shows its close
                // button, gif and ad label.
                View msgView = msgMap.get(adParam.getId());
                ImageView close = msgView.findViewById(R.id.img_close);
                close.setVisibility(View.VISIBLE);
                GifImageView gifImg = msgView.findViewById(R.id.gifImg);
                gifImg.setVisibility(View.VISIBLE);
                TextView tv_ad = msgView.findViewById(R.id.tv_ad);
                tv_ad.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNativeAdClicked() {
                Log.i(TAG, "Msg Ad clicked");
                adParam.onClicked();
            }

            @Override
            public void onNativeAdClosed() {
                Log.i(TAG, "Msg Ad closed");
                ADManager.getInstance().closeAd("msg");
                adParam.setStatusClosed();
                canLoadMsg = true;
                loadMsg(msgParam);//加载下一个
            }
        };
        new AdUnionNative(mActivity, adParam.getCode(), nativeSize, listener);
    }

    @Override
    public void openMsg(final ADParam adParam) {
        // x, y, width and height must be integer strings in the param; Integer.valueOf throws
        // NumberFormatException for a missing or non-numeric value.
        View msgView = msgMap.get(adParam.getId());
        if (msgView != null) {
            FrameLayout.LayoutParams lpMsg = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            //设置展示的位置
            int x = Integer.valueOf(adParam.getValue("x"));
            int y = Integer.valueOf(adParam.getValue("y"));
            // Example: x=100, y=200 offsets the view 100 px from the left and 200 px from the top;
            // right and bottom margins are -1 px.
            lpMsg.setMargins(x, y, -1, -1);
            //设置展示的宽高
            int msgWidth = Integer.valueOf(adParam.getValue("width"));
            int msgHeight = Integer.valueOf(adParam.getValue("height"));
            // These pixel sizes replace the MATCH_PARENT values given when lpMsg was created.
            lpMsg.width = msgWidth;
            lpMsg.height = msgHeight;
            Log.i(TAG, "x=" + x + " y=" + y + " width=" + msgWidth + " height" + msgHeight);
            ADManager.getInstance().addView("msg", msgView, lpMsg);
        } else {
            adParam.openFail();
        }
    }

    @Override
    public void closeMsg(ADParam adParam) {
        // Unlike the two close paths inside loadMsg, this one also drops the stored view, so a
        // later openMsg for this id reports openFail until it is loaded again.
        ADManager.getInstance().closeAd("msg");
        adParam.setStatusClosed();
        // The close button and onNativeAdClosed in loadMsg do not remove the map entry. Only this path does.
        msgMap.remove(adParam.getId());
        canLoadMsg = true;
        loadMsg(msgParam);//加载下一个
    }

    /*************** 未使用的广告类型 *******************/
    @Override
    public void loadVideo(ADParam adParam) {

    }

    @Override
    public void openVideo(ADParam adParam) {

    }

    @Override
    public void closeVideo(ADParam adParam) {

    }

    @Override
    public void loadOfferWall(ADParam adParam) {

    }

    @Override
    public void openOfferWall(ADParam adParam) {

    }

    @Override
    public void loadSplash(ADParam adParam) {

    }

    @Override
    public void openSplash(ADParam adParam) {

    }


    public String getAgentName() {
        return "Ad4399Native";
    }

    /**
     * Rounds to the nearest pixel: 25 dp at density 3.0 gives 75 + 0.5 = 75.5, truncated to 75; at
     * density 1.5 it gives 37.5 + 0.5 = 38.
     */
    private int dip2px(float dpValue) {
        final float scale = mActivity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 75 px at density 3.0 gives 25 + 0.5 = 25.5,
     * truncated to 25.
     */
    public int px2dip(float pxValue) {
        final float scale = mActivity.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Reads the default display's metrics through the context's window service; the result is in
     * pixels.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }


    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }
}
