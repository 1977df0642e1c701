// Stand-in for the game's ad framework: only the game activity that the agents read.
package com.libVigame;

import android.app.Activity;

public class VigameLoader {
    /** The game's activity; the game sets it. */
    public static Activity mActivity;
}
