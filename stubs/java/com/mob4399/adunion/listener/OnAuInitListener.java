// Stand-in for the 4399 ad SDK: the listener methods that the agents override.
package com.mob4399.adunion.listener;

public interface OnAuInitListener {
    void onSucceed();

    void onFailed(String msg);
}
