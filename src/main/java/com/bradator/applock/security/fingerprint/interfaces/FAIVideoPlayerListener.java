/*
 * Callback that receives the position of the video to play.
 */
package com.bradator.applock.security.fingerprint.interfaces;

public interface FAIVideoPlayerListener {
    public void playVideo(int position);
}
