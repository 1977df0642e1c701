// Stand-in for the 4399 ad SDK: a splash put into the game's container; it is dismissed
// SHOW_MILLIS after it shows.
package com.mob4399.adunion;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mob4399.adunion.listener.OnAuSplashAdListener;

public class AdUnionSplash {
    static final long SHOW_MILLIS = 3000;

    public void loadSplashAd(Activity activity, ViewGroup container, String code, OnAuSplashAdListener listener) {
        AdUnionSDK.answer(code, "empty ad code", listener::onSplashLoadFailed, () -> {
            TextView view = AdUnionSDK.adView(activity, code, v -> listener.onSplashClicked());
            AdUnionSDK.onFirstAttach(view, () -> {
                listener.onSplashExposure();
                AdUnionSDK.post(() -> {
                    if (view.isAttachedToWindow()) {
                        listener.onSplashDismissed();
                    }
                }, SHOW_MILLIS);
            });
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }
}
