// Stand-in for the game's ad framework: an ad source as the framework hands it to an agent.
package com.norneVio;

public class ADSourceParam {
    private final String appId;

    public ADSourceParam(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
