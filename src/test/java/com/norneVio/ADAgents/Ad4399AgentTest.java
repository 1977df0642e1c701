/*
 * Runs Ad4399Agent through each ad kind on the stub SDK and checks the record each ADParam prints,
 * whose bracketed list the tests expect to grow by one result per report, in order. The stub
 * answers after the call returns, so idle(0) delivers loads, and larger idles move the looper
 * clock past its splash and video timers.
 */
package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;

import com.idreamsky.ad.lib.R;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;

import org.junit.Test;

import java.util.Arrays;

public class Ad4399AgentTest extends AgentTestBase {

    @Test
    public void loadsAskedBeforeInitRunOnceItSucceeds() {
        Ad4399Agent agent = new Ad4399Agent();
        agent.init(activity);
        ADParam plaque = new ADParam(1, "code");
        // The load is asked before loadAdSource has given any app id, so the record is still empty
        // after idle(0).
        agent.loadIntersitial(plaque);
        idle(0);
        assertEquals("ADParam{id=1, code=code, []}", plaque.toString());
        agent.loadAdSource(new ADSourceParam("app"));
        idle(0);
        start(new Ad4399NativeAgent(), "app");
        assertEquals("ADParam{id=1, code=code, [loadSuccess]}", plaque.toString());
        // The last permission request seen by the activity's shadow must include READ_PHONE_STATE.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void splashShowsUntilDismissed() {
        Ad4399Agent agent = start(new Ad4399Agent(), "app");
        ADParam splash = new ADParam(1, "code");
        agent.loadSplash(splash);
        agent.openSplash(splash);
        // 500 ms covers the posted load and the exposure posted on attach, but falls short of the
        // stub's 3000 ms show time, so the splash is still up.
        idle(500);
        assertNotNull(activity.findViewById(R.id.ad4399_splash_layout));
        assertTrue(shows("code"));
        assertEquals("ADParam{id=1, code=code, [loadSuccess, openSuccess]}", splash.toString());
        // 3000 ms more puts the clock 3500 ms past the open, beyond the dismissal the stub posts
        // 3000 ms after exposure, so closed is reported and the layout is removed.
        idle(3000);
        assertEquals("ADParam{id=1, code=code, [loadSuccess, openSuccess, closed]}", splash.toString());
        assertNull(activity.findViewById(R.id.ad4399_splash_layout));
    }

    @Test
    public void splashWithEmptyCodeOrAppIdClosesAtOnce() {
        ADParam noCode = new ADParam(1, "");
        start(new Ad4399Agent(), "app").openSplash(noCode);
        ADParam noAppId = new ADParam(2, "code");
        start(new Ad4399Agent(), "").openSplash(noAppId);
        // These run before any idle, so closed must be reported inside openSplash itself, both for
        // the empty code and for the app id the stub refused.
        assertEquals("ADParam{id=1, code=, [closed]}", noCode.toString());
        assertEquals("ADParam{id=2, code=code, [closed]}", noAppId.toString());
        idle(0);
        assertNull(activity.findViewById(R.id.ad4399_splash_layout));
    }

    @Test
    public void interstitialLoadsOpensAndCloses() {
        Ad4399Agent agent = start(new Ad4399Agent(), "app");
        ADParam plaque = new ADParam(1, "code");
        agent.loadIntersitial(plaque);
        idle(0);
        agent.openIntersitial(plaque);
        idle(0);
        // The stub shows a loaded interstitial in a dialog, and dismissing that dialog fires the
        // listener that reports the close.
        assertTrue(dialog().isShowing());
        dialog().dismiss();
        idle(0);
        assertEquals("ADParam{id=1, code=code, [loadSuccess, openSuccess, closed]}", plaque.toString());
        ADParam notLoaded = new ADParam(2, "code");
        agent.openIntersitial(notLoaded);
        assertEquals("ADParam{id=2, code=code, [openFail]}", notLoaded.toString());
    }

    @Test
    public void interstitialAskedWithinASecondIsParkedUntilTheShownOneCloses() throws Exception {
        Ad4399Agent agent = start(new Ad4399Agent(), "app");
        ADParam first = new ADParam(1, "code");
        ADParam parked = new ADParam(2, "code");
        agent.loadIntersitial(first);
        agent.loadIntersitial(parked);
        idle(0);
        agent.openIntersitial(first);
        idle(0);
        dialog().dismiss();
        idle(0);
        // closed within the second: still parked, and failed with the next open that finds nothing
        assertEquals("ADParam{id=2, code=code, []}", parked.toString());
        agent.openIntersitial(new ADParam(3, "code"));
        assertEquals("ADParam{id=2, code=code, [loadFail]}", parked.toString());

        ADParam second = new ADParam(4, "code");
        ADParam next = new ADParam(5, "code");
        // Thread.sleep moves the system clock but not the paused looper, so the gap before these
        // loads, and later before the dismissal, is over a second in real time.
        Thread.sleep(1100);
        agent.loadIntersitial(second);
        agent.loadIntersitial(next);
        idle(0);
        agent.openIntersitial(second);
        idle(0);
        Thread.sleep(1100);
        dialog().dismiss();
        idle(0);
        assertEquals("ADParam{id=5, code=code, [loadSuccess]}", next.toString());
    }

    @Test
    public void bannerShowsUntilClosedAndReportsToEachRequest() {
        Ad4399Agent agent = start(new Ad4399Agent(), "app");
        ADParam banner = new ADParam(1, "code");
        agent.loadBanner(banner);
        agent.openBanner(banner);
        idle(0);
        // shows matches by contained text, so "code" finds the stub's "4399 ad code" view.
        assertTrue(shows("code"));
        agent.closeBanner(banner);
        assertFalse(shows("code"));
        assertEquals("ADParam{id=1, code=code, [loadSuccess, openSuccess, closed]}", banner.toString());
        ADParam next = new ADParam(3, "code");
        agent.openBanner(next);
        idle(0);
        assertEquals("ADParam{id=3, code=code, [openSuccess]}", next.toString());
        ADParam refused = new ADParam(4, "");
        // Each open of the empty code records its own openFail, so this param gets two.
        agent.openBanner(refused);
        idle(0);
        agent.openBanner(refused);
        idle(0);
        assertEquals("ADParam{id=4, code=, [openFail, openFail]}", refused.toString());

        // With no active network the open fails at once, before any idle.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ADParam offline = new ADParam(2, "code");
        agent.openBanner(offline);
        assertEquals("ADParam{id=2, code=code, [openFail]}", offline.toString());
    }

    @Test
    public void videoSucceedsOnlyWhenPlayedToTheEnd() {
        Ad4399Agent agent = start(new Ad4399Agent(), "app");
        ADParam played = new ADParam(1, "code");
        agent.loadVideo(played);
        idle(0);
        agent.openVideo(played);
        // 6000 ms passes the stub's 5000 ms play time while the dialog still shows, so completion
        // is reported before the dismissal.
        idle(6000);
        dialog().dismiss();
        idle(0);
        assertEquals("ADParam{id=1, code=code, [loadSuccess, opened, openSuccess, closed]}", played.toString());

        ADParam early = new ADParam(2, "code");
        agent.loadVideo(early);
        idle(0);
        agent.openVideo(early);
        // Dismissed at 1000 ms, the dialog is gone by the 5000 ms check, so the stub never reports
        // completion and openFail is expected before closed.
        idle(1000);
        dialog().dismiss();
        idle(6000);
        assertEquals("ADParam{id=2, code=code, [loadSuccess, opened, openFail, closed]}", early.toString());
        ADParam refused = new ADParam(3, "");
        agent.loadVideo(refused);
        idle(0);
        // The empty code was refused at load, so the open fails at once.
        agent.openVideo(refused);
        assertEquals("ADParam{id=3, code=, [loadFail, openFail]}", refused.toString());
    }
}
