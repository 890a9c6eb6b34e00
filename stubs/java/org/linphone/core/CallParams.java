/*
 * Stand-in for the Linphone SDK (org.linphone.core.CallParams), written for this project from its
 * callers. Keeps the video and audio bandwidth settings.
 */
package org.linphone.core;

public class CallParams {

    private boolean video;
    private int audioBandwidthLimit;

    CallParams() {
    }

    public void enableVideo(boolean enable) {
        video = enable;
    }

    public void setAudioBandwidthLimit(int bandwidth) {
        audioBandwidthLimit = bandwidth;
    }
}
