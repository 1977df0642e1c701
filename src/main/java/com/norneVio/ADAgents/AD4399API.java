package com.norneVio.ADAgents;

import android.content.Context;
import android.util.Log;

import com.mob4399.adunion.AdUnionSDK;
import com.mob4399.adunion.listener.OnAuInitListener;

import java.util.Arrays;

/**
 * The one 4399 SDK init that the agents and the splash share. Each caller sets its listener and
 * then calls init; every listener set by then is told the SDK's answer once. After a yes the SDK
 * is not asked again; after a no, the next init asks again.
 */
public class AD4399API {
    private static final String TAG = "AD4399API";
    private static AD4399API instance;

    public interface OnInitListener {
        void onSucceed();

        void onFailed(String err);
    }

    public interface OnAgentInitListener extends OnInitListener {
    }

    public interface OnNativeAgentInitListener extends OnInitListener {
    }

    public interface OnSplashInitListener extends OnInitListener {
    }

    /**
     * One slot per kind of listener. Setting a kind again replaces the earlier listener, even if
     * that one was never told.
     */
    private final OnInitListener[] listeners = new OnInitListener[3];// agent, native agent, splash
    private boolean initSuccess = false;
    private boolean initRunning = false;

    public static synchronized AD4399API getInstance() {
        if (instance == null) {
            instance = new AD4399API();
        }
        return instance;
    }

    public void setOnAgentInitListener(OnAgentInitListener listener) {
        listeners[0] = listener;
    }

    public void setOnNativeAgentInitListener(OnNativeAgentInitListener listener) {
        listeners[1] = listener;
    }

    public void setOnSplashInitListener(OnSplashInitListener listener) {
        listeners[2] = listener;
    }

    public void init(Context context, String appId) {
        if (initSuccess) {
            // Answered at once, within this call, to the listeners set since the last answer; with
            // none set, nothing happens.
            tell(true, null);
            return;
        }
        // A request already asked answers every listener set until then.
        if (initRunning) {
            return;
        }
        initRunning = true;
        Log.i(TAG, "AdUnionSDK init, appId=" + appId);
        AdUnionSDK.init(context, appId, new OnAuInitListener() {
            @Override
            public void onSucceed() {
                Log.i(TAG, "AdUnionSDK init success");
                initRunning = false;
                initSuccess = true;
                tell(true, null);
            }

            @Override
            public void onFailed(String msg) {
                Log.e(TAG, "AdUnionSDK init failed: " + msg);
                // initSuccess stays false, so the next init asks the SDK again.
                initRunning = false;
                tell(false, msg);
            }
        });
    }

    /** Tells each listener set so far, once. */
    private void tell(boolean success, String err) {
        // Cleared before any listener runs, so a listener set from inside a callback waits for the
        // next answer instead of being wiped. One object set in two slots is told twice.
        OnInitListener[] told = listeners.clone();
        Arrays.fill(listeners, null);
        for (OnInitListener listener : told) {
            if (listener == null) {
                continue;
            }
            if (success) {
                listener.onSucceed();
            } else {
                listener.onFailed(err);
            }
        }
    }
}
