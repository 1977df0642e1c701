// Stand-in for the 4399 ad SDK: a banner; each loadAd() delivers a new ad view.
package com.mob4399.adunion;

import android.app.Activity;

import com.mob4399.adunion.listener.OnAuBannerAdListener;

public class AdUnionBanner {
    private final Activity activity;
    private final String code;
    private final OnAuBannerAdListener listener;
    private boolean destroyed;

    public AdUnionBanner(Activity activity, String code, OnAuBannerAdListener listener) {
        this.activity = activity;
        this.code = code;
        this.listener = listener;
    }

    public void loadAd() {
        if (listener == null) {
            return;
        }
        AdUnionSDK.answer(code, "empty ad code", msg -> {
            if (!destroyed) {
                listener.onBannerFailed(msg);
            }
        }, () -> {
            if (!destroyed) {
                listener.onBannerLoaded(AdUnionSDK.adView(activity, code, v -> listener.onBannerClicked()));
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
    }
}
