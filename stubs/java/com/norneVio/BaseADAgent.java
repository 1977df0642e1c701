// Stand-in for the game's ad framework: the base class of the agents that it loads as plug-ins.
package com.norneVio;

import android.app.Activity;
import android.util.Log;

public abstract class BaseADAgent {

    public boolean init(Activity activity) {
        return true;
    }

    /** The agent tells the framework that it is ready. */
    public void onInitFinish() {
        Log.i("BaseADAgent", getAgentName() + " init finished");
    }

    public abstract void loadAdSource(ADSourceParam param);

    public abstract void loadSplash(ADParam param);

    public abstract void openSplash(ADParam param);

    public abstract void loadIntersitial(ADParam param);

    public abstract void openIntersitial(ADParam param);

    public abstract void closeIntersitial(ADParam param);

    public abstract void loadBanner(ADParam param);

    public abstract void openBanner(ADParam param);

    public abstract void closeBanner(ADParam param);

    public abstract void loadVideo(ADParam param);

    public abstract void openVideo(ADParam param);

    public abstract void closeVideo(ADParam param);

    public abstract void loadOfferWall(ADParam param);

    public abstract void openOfferWall(ADParam param);

    public abstract String getAgentName();

    /** An agent without fly-ins. */
    public void loadMsg(ADParam param) {
        param.setStatusLoadFail();
    }

    public void openMsg(ADParam param) {
        param.openFail();
    }

    public void closeMsg(ADParam param) {
    }
}
