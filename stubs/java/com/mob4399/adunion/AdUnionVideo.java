// Stand-in for the 4399 ad SDK: a reward video, loaded when constructed; show() plays it in a
// dialog for PLAY_MILLIS, and a dismissal before then ends it without completion.
package com.mob4399.adunion;

import android.app.Activity;
import android.app.Dialog;

import com.mob4399.adunion.listener.OnAuVideoAdListener;

public class AdUnionVideo {
    static final long PLAY_MILLIS = 5000;
    private final Activity activity;
    private final String code;
    private final OnAuVideoAdListener listener;
    private boolean loaded;

    public AdUnionVideo(Activity activity, String code, OnAuVideoAdListener listener) {
        this.activity = activity;
        this.code = code;
        this.listener = listener;
        AdUnionSDK.answer(code, "empty ad code", listener::onVideoAdFailed, () -> {
            loaded = true;
            listener.onVideoAdLoaded();
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        Dialog dialog = AdUnionSDK.dialog(activity, AdUnionSDK.adView(activity, code, v -> listener.onVideoAdClicked()),
                d -> listener.onVideoAdClosed());
        dialog.setOnShowListener(d -> {
            listener.onVideoAdShow();
            AdUnionSDK.post(() -> {
                if (dialog.isShowing()) {
                    listener.onVideoAdComplete();
                }
            }, PLAY_MILLIS);
        });
        dialog.show();
    }
}
