// Stand-in for the 4399 ad SDK: a native ad, loaded when constructed as a view of the given size;
// its exposure is reported when that view is first attached to a window.
package com.mob4399.adunion;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mob4399.adunion.listener.AuNativeAdListener;
import com.mob4399.adunion.model.NativeAdSize;

public class AdUnionNative {

    public AdUnionNative(Activity activity, String code, NativeAdSize size, AuNativeAdListener listener) {
        AdUnionSDK.answer(code, "empty ad code", listener::onNativeAdError, () -> {
            TextView view = AdUnionSDK.adView(activity, code, v -> listener.onNativeAdClicked());
            view.setLayoutParams(new ViewGroup.LayoutParams(size.getWidth(), size.getHeight()));
            AdUnionSDK.onFirstAttach(view, listener::onNativeAdExposure);
            listener.onNativeAdLoaded(view);
        });
    }
}
