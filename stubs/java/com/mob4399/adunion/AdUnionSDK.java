// Stand-in for the 4399 ad SDK: its init, and what its ad classes share. Every answer comes on the
// main looper after the call has returned; an empty app id or ad code is refused.
package com.mob4399.adunion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mob4399.adunion.listener.OnAuInitListener;

import java.util.function.Consumer;

public class AdUnionSDK {

    public static void init(Context context, String appId, OnAuInitListener listener) {
        answer(appId, "empty app id", listener::onFailed, listener::onSucceed);
    }

    /** Answers on the main looper: refused when value is empty, else accepted. */
    static void answer(String value, String refusal, Consumer<String> onRefused, Runnable onAccepted) {
        post(() -> {
            if (TextUtils.isEmpty(value)) {
                onRefused.accept(refusal);
            } else {
                onAccepted.run();
            }
        }, 0);
    }

    static void post(Runnable answer, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(answer, delayMillis);
    }

    /** A loaded ad: its code in white on blue; a click goes to the ad's listener. */
    static TextView adView(Context context, String code, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText("4399 ad " + code);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF1565C0);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(onClick);
        return view;
    }

    /** Runs exposure once, after the view is first attached to a window. */
    static void onFirstAttach(View view, Runnable exposure) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(exposure, 0);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    static Dialog dialog(Activity activity, View ad, DialogInterface.OnDismissListener onDismiss) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(ad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnDismissListener(onDismiss);
        return dialog;
    }
}
