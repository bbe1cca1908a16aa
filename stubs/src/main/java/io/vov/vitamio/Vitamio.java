/*
 * Stand-in for the Vitamio media player library, which no registry here serves. Playback is handed
 * to the platform's own player (see widget.VideoView), which needs no native libraries to unpack.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    /**
     * The platform player is always ready.
     */
    public static boolean isInitialized(Context context) {
        return true;
    }
}
