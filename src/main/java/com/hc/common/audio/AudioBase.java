package com.hc.common.audio;

/**
 * Shared start/stop pair, used for both capture and playback.
 */
public abstract class AudioBase {
    public abstract boolean start();
    public abstract boolean stop();
}
