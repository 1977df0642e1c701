// Stand-in for the 4399 ad SDK: a banner; each loadAd() delivers a new ad view.
package com.mob4399.adunion;

import android.app.Activity;
import android.text.TextUtils;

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
        AdUnionSDK.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (TextUtils.isEmpty(code)) {
                listener.onBannerFailed("empty ad code");
            } else {
                listener.onBannerLoaded(AdUnionSDK.adView(activity, code, v -> listener.onBannerClicked()));
            }
        }, 0);
    }

    public void onDestroy() {
        destroyed = true;
    }
}
