// Stand-in for the game's ad framework: shows the agents' views over the game and logs statistics.
package com.norneVio;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.libVigame.VigameLoader;

import java.util.HashMap;
import java.util.Map;

public class ADManager {
    private static final String TAG = "ADManager";
    private static final ADManager INSTANCE = new ADManager();
    private final Map<String, View> views = new HashMap<String, View>();

    public static ADManager getInstance() {
        return INSTANCE;
    }

    public void addView(String tag, View view) {
        addView(tag, view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** Puts the view over the game's content, in place of what the tag held. */
    public void addView(String tag, View view, FrameLayout.LayoutParams params) {
        closeAd(tag);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup content = VigameLoader.mActivity.findViewById(android.R.id.content);
        content.addView(view, params);
        views.put(tag, view);
    }

    public void closeAd(String tag) {
        View view = views.remove(tag);
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void addPlaque(View view, ADParam param, FrameLayout.LayoutParams params) {
        Log.i(TAG, "addPlaque " + param);
        addView("plaque", view, params);
    }

    /** type 0 load, 1 show, 2 click; result 1 success, 0 failure. */
    public void onADTJ(ADParam param, int type, int result) {
        Log.i(TAG, "onADTJ type=" + type + " result=" + result + " " + param);
    }
}
