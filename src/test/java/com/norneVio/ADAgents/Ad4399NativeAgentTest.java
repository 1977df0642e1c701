/*
 * Runs Ad4399NativeAgent on the stub SDK, where a native ad comes back as a sized view whose
 * exposure is posted once it is attached. Records are checked after idle has delivered the posted
 * answers, while closes through a close button are checked right after the click.
 */
package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.idreamsky.ad.lib.R;
import com.norneVio.ADParam;

import org.junit.Test;

public class Ad4399NativeAgentTest extends AgentTestBase {

    @Test
    public void refusedInitKeepsTheLoadAndAsksAgainOnTheNextLoad() {
        // The empty app id makes the stub refuse the shared init.
        Ad4399NativeAgent agent = start(new Ad4399NativeAgent(), "");
        ADParam kept = new ADParam(1, "code");
        agent.loadMsg(kept);
        idle(0);
        assertEquals("ADParam{id=1, code=code, []}", kept.toString());
        // Another agent started with an app id gets a yes from the shared init; the test expects
        // the kept load to succeed only after the next loadMsg.
        start(new Ad4399Agent(), "app");
        agent.loadMsg(new ADParam(2, "code"));
        idle(0);
        assertEquals("ADParam{id=1, code=code, [loadSuccess]}", kept.toString());
    }

    @Test
    public void interstitialShowsWithACloseButtonThatClosesIt() {
        Ad4399NativeAgent agent = start(new Ad4399NativeAgent(), "app");
        ADParam plaque = new ADParam(1, "code");
        agent.loadIntersitial(plaque);
        idle(0);
        agent.openIntersitial(plaque);
        idle(0);
        assertTrue(shows("code"));
        // The plaque is the content frame's last child; its child 1 is the close button, and the
        // click closes it with no idle.
        ViewGroup shown = (ViewGroup) content().getChildAt(content().getChildCount() - 1);
        shown.getChildAt(1).performClick();
        assertFalse(shows("code"));
        assertEquals("ADParam{id=1, code=code, [loadSuccess, openSuccess, closed]}", plaque.toString());
        ADParam notLoaded = new ADParam(2, "code");
        agent.openIntersitial(notLoaded);
        assertEquals("ADParam{id=2, code=code, [openFail]}", notLoaded.toString());
    }

    @Test
    public void bannerReloadsEveryThirtySecondsUntilClosed() {
        Ad4399NativeAgent agent = start(new Ad4399NativeAgent(), "app");
        ADParam banner = new ADParam(1, "code");
        agent.loadBanner(banner);
        agent.openBanner(banner);
        idle(0);
        assertNotNull(activity.findViewById(R.id.msg_container));
        assertTrue(shows("code"));
        // 30000 ms brings one reload, adding a second openSuccess, so the record then has three
        // entries.
        idle(30000);
        assertEquals("ADParam{id=1, code=code, [loadSuccess, openSuccess, openSuccess]}", banner.toString());
        agent.closeBanner(banner);
        // After closeBanner, two more 30 s periods add nothing and the container is gone.
        idle(60000);
        assertNull(activity.findViewById(R.id.msg_container));
        assertEquals("ADParam{id=1, code=code, [loadSuccess, openSuccess, openSuccess]}", banner.toString());
    }

    @Test
    public void flyInOpensWhereAskedAndItsCloseButtonLoadsTheNext() {
        Ad4399NativeAgent agent = start(new Ad4399NativeAgent(), "app");
        ADParam msg = new ADParam(1, "code", "x", "40", "y", "80", "width", "300", "height", "200");
        agent.loadMsg(msg);
        idle(0);
        agent.openMsg(msg);
        idle(0);
        View close = activity.findViewById(R.id.img_close);
        // The fly-in's frame is the close button's parent; its margins and size come from the x,
        // y, width and height pairs.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) close.getParent()).getLayoutParams();
        assertEquals(40, params.leftMargin);
        assertEquals(80, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gifImg).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_ad).getVisibility());
        // The click ends the fly-in and loads the next one, so closed is followed by a new
        // loadSuccess on the same param.
        close.performClick();
        idle(0);
        assertNull(activity.findViewById(R.id.img_close));
        assertEquals("ADParam{id=1, code=code, [loadSuccess, openSuccess, closed, loadSuccess]}", msg.toString());
        ADParam notLoaded = new ADParam(2, "code");
        // A param never loaded fails at once.
        agent.openMsg(notLoaded);
        assertEquals("ADParam{id=2, code=code, [openFail]}", notLoaded.toString());
    }
}
