/*
 * Stand-in for Vitamio's MediaPlayer: only its completion listener type is used.
 */
package io.vov.vitamio;

public class MediaPlayer {
    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
}
