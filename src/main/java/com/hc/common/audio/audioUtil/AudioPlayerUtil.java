package com.hc.common.audio.audioUtil;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Streams PCM to the speaker, in the format AudioCapturerUtil records: 16 kHz, stereo, 16 bit.
 */
public class AudioPlayerUtil {

    private static final int DEFAULT_STREAM_TYPE = AudioManager.STREAM_MUSIC;
    private static final int DEFAULT_SAMPLE_RATE = 16000;
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_STEREO;
    private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private AudioTrack _audioTrack;
    private final int _minBufferSize;

    public AudioPlayerUtil() {
        _minBufferSize = AudioTrack.getMinBufferSize(DEFAULT_SAMPLE_RATE, DEFAULT_CHANNEL_CONFIG,
                DEFAULT_AUDIO_FORMAT);
    }

    /**
     * The smallest buffer the track accepts, in bytes; a read of this size is one write.
     */
    public int getMinBufferSize() {
        return _minBufferSize;
    }

    /**
     * Opens the track and starts playing; returns false if the track cannot be created.
     */
    @SuppressWarnings("deprecation")
    public boolean startPlayer() {
        if (_audioTrack != null) {
            return true;
        }
        if (_minBufferSize <= 0) {
            return false;
        }
        AudioTrack track = new AudioTrack(DEFAULT_STREAM_TYPE, DEFAULT_SAMPLE_RATE, DEFAULT_CHANNEL_CONFIG,
                DEFAULT_AUDIO_FORMAT, _minBufferSize, AudioTrack.MODE_STREAM);
        if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
            track.release();
            return false;
        }
        track.play();
        _audioTrack = track;
        return true;
    }

    /**
     * Writes PCM bytes; does nothing before a successful startPlayer.
     */
    public void play(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        if (_audioTrack != null) {
            _audioTrack.write(audioData, offsetInBytes, sizeInBytes);
        }
    }

    /**
     * Stops and releases the track; a later startPlayer opens a new one.
     */
    public void stopPlayer() {
        if (_audioTrack != null) {
            _audioTrack.stop();
            _audioTrack.release();
            _audioTrack = null;
        }
    }
}
