/*
 * Plays one scripted session in order: both agents get the activity and the app id, then the
 * splash, interstitial, banner, video and the native interstitial, banner and fly-in each run,
 * with step printing after each action. Nothing is asserted, and each dismissal or close click is
 * done by the test itself.
 */
package com.norneVio.ADAgents;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's part: loads both agents as the ad framework does and runs each ad job, printing each
 * ADParam's record and what the activity shows. Run: mvn -B test -Dtest=Ad4399Example
 * [-DappId=...] [-Dcode=...]
 */
public class Ad4399Example extends AgentTestBase {
    /**
     * An absent property gives the default; an empty one is passed on as is, and the stub refuses
     * an empty app id or code.
     */
    private static final String APP_ID = System.getProperty("appId", "4399-app");
    private static final String CODE = System.getProperty("code", "4399-code");

    @Test
    public void run() {
        // Robolectric's log lines, the API's init lines among them, go to standard output between
        // the printed steps.
        ShadowLog.stream = System.out;
        Ad4399Agent agent = new Ad4399Agent();
        Ad4399NativeAgent nativeAgent = new Ad4399NativeAgent();
        agent.init(activity);
        nativeAgent.init(activity);
        agent.loadAdSource(new ADSourceParam(APP_ID));
        nativeAgent.loadAdSource(new ADSourceParam(APP_ID));
        idle(0);

        ADParam splash = new ADParam(1, CODE);
        agent.loadSplash(splash);
        agent.openSplash(splash);
        step("splash opened", splash, 500);
        // 5000 ms more is past the stub's 3000 ms show time, so this prints the splash after its
        // dismissal.
        step("splash over", splash, 5000);

        ADParam plaque = new ADParam(2, CODE);
        agent.loadIntersitial(plaque);
        step("interstitial loaded", plaque, 0);
        agent.openIntersitial(plaque);
        step("interstitial opened", plaque, 0);
        dismissDialog();
        step("interstitial dismissed", plaque, 0);

        ADParam banner = new ADParam(3, CODE);
        agent.loadBanner(banner);
        agent.openBanner(banner);
        step("banner opened", banner, 0);
        agent.closeBanner(banner);
        step("banner closed", banner, 0);

        ADParam video = new ADParam(4, CODE);
        agent.loadVideo(video);
        step("video loaded", video, 0);
        agent.openVideo(video);
        step("video opened", video, 0);
        // Passes the stub video's 5000 ms play time with the dialog up, so the video completes
        // before it is dismissed.
        idle(6000);
        dismissDialog();
        step("video played and closed", video, 0);

        ADParam nativePlaque = new ADParam(5, CODE);
        nativeAgent.loadIntersitial(nativePlaque);
        step("native interstitial loaded", nativePlaque, 0);
        nativeAgent.openIntersitial(nativePlaque);
        step("native interstitial opened", nativePlaque, 0);
        if (content().getChildCount() > 0) {// the plaque: the ad, then its close button
            ((ViewGroup) content().getChildAt(content().getChildCount() - 1)).getChildAt(1).performClick();
        }
        step("native interstitial close button clicked", nativePlaque, 0);

        ADParam nativeBanner = new ADParam(6, CODE);
        nativeAgent.loadBanner(nativeBanner);
        nativeAgent.openBanner(nativeBanner);
        step("native banner opened", nativeBanner, 0);
        nativeAgent.closeBanner(nativeBanner);
        step("native banner closed", nativeBanner, 0);

        // Trailing pairs are key then value; the native test expects x and y as left and top
        // margins and width and height as the size.
        ADParam msg = new ADParam(7, CODE, "x", "40", "y", "80", "width", "300", "height", "200");
        nativeAgent.loadMsg(msg);
        step("fly-in loaded", msg, 0);
        nativeAgent.openMsg(msg);
        step("fly-in opened", msg, 0);
        nativeAgent.closeMsg(msg);
        step("fly-in closed", msg, 0);
    }

    /**
     * Idles first so answers posted by the last call are printed; ShadowDialog keeps the latest
     * dialog after dismissal, so it is described only while still showing.
     */
    private void step(String what, ADParam param, long waitMillis) {
        idle(waitMillis);
        Dialog dialog = dialog();
        System.out.println("== " + what + ": " + param + "\n   shows: " + describe(content())
                + (dialog != null && dialog.isShowing() ? " + dialog " + describe(dialog.getWindow().getDecorView()) : ""));
    }

    private void dismissDialog() {
        Dialog dialog = dialog();
        // Does nothing when no dialog was made or the latest one is already dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** The visible views under view, with their ids and texts. */
    private String describe(View view) {
        // An invisible view hides its whole subtree; the parent then skips the empty string.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String name = view.getClass().getSimpleName();
        // Views without a positive id, and the content frame, print only their class name.
        if (view.getId() > 0 && view.getId() != android.R.id.content) {
            name += "#" + activity.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            name += "\"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ViewGroup) {
            StringBuilder children = new StringBuilder();
            // Visible children are joined with commas; for example a frame holding one stub ad
            // prints as FrameLayout[TextView"4399 ad 4399-code"] with the default code.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = describe(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    children.append(children.length() > 0 ? ", " : "").append(child);
                }
            }
            name += "[" + children + "]";
        }
        return name;
    }
}
