package com.hc.common.audio;

/**
 * Shared start/stop pair, used for both capture and playback despite the method names.
 */
public abstract class AudioBase {
    public abstract boolean startAudioCapturer();
    public abstract boolean stopAudioCapturer();
}
