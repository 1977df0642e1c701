/*
 * Drives the shared init against the stub SDK, which posts its answer to the main looper and
 * refuses an empty app id, so each idle(0) delivers the one pending answer.
 */
package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AD4399APITest extends AgentTestBase {

    private static class Told implements AD4399API.OnAgentInitListener,
            AD4399API.OnNativeAgentInitListener, AD4399API.OnSplashInitListener {
        String answers = "";

        @Override
        public void onSucceed() {
            answers += "yes ";
        }

        @Override
        public void onFailed(String err) {
            answers += "no ";
        }
    }

    /**
     * Matches only the line logged just before AdUnionSDK.init is called; the "AdUnionSDK init
     * success" line has no comma and is not counted.
     */
    private long sdkAsked() {
        return ShadowLog.getLogsForTag("AD4399API").stream()
                .filter(log -> log.msg.startsWith("AdUnionSDK init,")).count();
    }

    @Test
    public void sdkIsAskedOnceAndEachListenerToldOnce() {
        AD4399API api = AD4399API.getInstance();
        Told agent = new Told();
        Told nativeAgent = new Told();
        api.setOnAgentInitListener(agent);
        api.init(activity, "app");
        api.setOnNativeAgentInitListener(nativeAgent);
        // The first request is still unanswered here, so this init returns at once and the native
        // listener waits on that same answer.
        api.init(activity, "app");
        idle(0);
        Told splash = new Told();
        api.setOnSplashInitListener(splash);
        api.init(activity, "app");
        assertEquals("yes ", agent.answers);
        assertEquals("yes ", nativeAgent.answers);
        assertEquals("yes ", splash.answers);
        assertEquals(1, sdkAsked());
    }

    @Test
    public void afterARefusalTheNextInitAsksAgain() {
        AD4399API api = AD4399API.getInstance();
        Told agent = new Told();
        api.setOnAgentInitListener(agent);
        api.init(activity, "");
        idle(0);
        // Each answer clears every listener, so the agent must be set again to hear the second
        // request.
        api.setOnAgentInitListener(agent);
        api.init(activity, "app");
        idle(0);
        assertEquals("no yes ", agent.answers);
        assertEquals(2, sdkAsked());
    }
}
