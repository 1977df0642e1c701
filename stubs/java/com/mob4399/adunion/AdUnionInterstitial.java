// Stand-in for the 4399 ad SDK: an interstitial, loaded when constructed and shown in a dialog.
package com.mob4399.adunion;

import android.app.Activity;

import com.mob4399.adunion.listener.OnAuInterstitialAdListener;

public class AdUnionInterstitial {
    private final Activity activity;
    private final String code;
    private final OnAuInterstitialAdListener listener;
    private boolean loaded;

    public AdUnionInterstitial(Activity activity, String code, OnAuInterstitialAdListener listener) {
        this.activity = activity;
        this.code = code;
        this.listener = listener;
        AdUnionSDK.answer(code, "empty ad code", listener::onInterstitialLoadFailed, () -> {
            loaded = true;
            listener.onInterstitialLoaded();
        });
    }

    public void show() {
        if (loaded) {
            AdUnionSDK.dialog(activity, AdUnionSDK.adView(activity, code, v -> listener.onInterstitialClicked()),
                    d -> listener.onInterstitialClosed()).show();
        }
    }
}
