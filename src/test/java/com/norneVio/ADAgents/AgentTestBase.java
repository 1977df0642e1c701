package com.norneVio.ADAgents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.libVigame.VigameLoader;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/** The game's side, as the example joins it: an activity, VigameLoader.mActivity and the agents. */
@RunWith(RobolectricTestRunner.class)
public abstract class AgentTestBase {
    protected Activity activity;

    @Before
    public void startGame() throws Exception {
        // Robolectric keeps the project's statics between tests: each test starts with a new SDK init.
        Field instance = AD4399API.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // setup() runs the activity to resumed, so its content view exists.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The agents take the activity from here.
        VigameLoader.mActivity = activity;
    }

    /**
     * Inits, gives the app id, then idles so the shared init answer has arrived before the agent
     * is returned.
     */
    protected <T extends BaseADAgent> T start(T agent, String appId) {
        agent.init(activity);
        agent.loadAdSource(new ADSourceParam(appId));
        idle(0);
        return agent;
    }

    protected void idle(long millis) {
        // Advances the looper clock and runs what falls due, so posted delays pass without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /** Whether a visible view over the game shows this text. */
    protected boolean shows(String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Matches part of the text, ignoring case; an ad view reads "4399 ad " plus its code.
        // Dialogs are not searched.
        content().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    protected Dialog dialog() {
        // Null before any dialog; afterwards the latest one, even once dismissed.
        return ShadowDialog.getLatestDialog();
    }
}
