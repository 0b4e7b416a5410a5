/*
 * Captures PCM audio from an AudioRecord on a background thread and hands each read buffer to a
 * listener. startCapture checks the format, creates and starts the recorder, then launches the
 * read loop. The loop reads 1024-byte buffers, quarters each byte in place and passes the array
 * on. stopCapture signals the loop, waits briefly for it, then stops and releases the recorder.
 * Set the listener before startCapture, because stopCapture clears it.
 */
package com.hc.common.audio.audioUtil;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioCapturerUtil {
    public interface OnAudioFrameCapturedListener {
        public void onAudioFrameCaptured(byte[] audioData);
    }

    /**
     * Used as a byte count: at 16-bit stereo, 1024 bytes are 256 frames, which is 16 ms at 16000
     * Hz.
     */
    private static final int SAMPLES_PER_FRAME = 1024; // bytes per read buffer
    private static final int DEFAULT_SOURCE = MediaRecorder.AudioSource.MIC;
    private static final int DEFAULT_SAMPLE_RATE = 16000;
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;
    private static final int DEFAULT_DATA_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private OnAudioFrameCapturedListener _audioFrameCapturedListener;
    private AudioRecord _audioRecord;
    private boolean _isCaptureStarted = false;
    private volatile boolean _isLoopExit = false;
    private Thread _captureThread;

    public void setOnAudioFrameCapturedListener(OnAudioFrameCapturedListener listener) {
        _audioFrameCapturedListener = listener;
    }

    // Returns true if the audio capture was started.
    public boolean isCaptureStarted() {
        return _isCaptureStarted;
    }

    // Called to start the audio capture.
    // Returns true on success.
    public boolean startCapture() {
        return startCapture(DEFAULT_SOURCE, DEFAULT_SAMPLE_RATE, DEFAULT_CHANNEL_CONFIG, DEFAULT_DATA_FORMAT);
    }

    public boolean startCapture(int audioSource, int sampleRate,
                                int captureChannelConfig, int dataFormat) {
        // Check if the audio capture has already been started.
        if (_isCaptureStarted == true)
            return false;

        // confirm valid audio data format and calculate audio record buffer size
        int recordBufSize = AudioRecord.getMinBufferSize(sampleRate,
                captureChannelConfig, dataFormat);
        // Unsupported rate, channel or format values fail here, before any recorder is created.
        if (recordBufSize == AudioRecord.ERROR_BAD_VALUE) {
            return false;
        }
        // Four times the platform minimum (for example, 1280 becomes 5120) gives the recorder room
        // to hold data while the read loop falls behind.
        recordBufSize = recordBufSize * 4;

        _audioRecord = new AudioRecord(audioSource, sampleRate,
                captureChannelConfig, dataFormat, recordBufSize);

        // A recorder that failed to open can report it through its state rather than an exception.
        if (_audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            return false;
        }

        _audioRecord.startRecording();
        // Reset before the thread starts, so a flag left true by an earlier stop does not end the
        // new loop at once.
        _isLoopExit = false;
        _captureThread = new Thread(new AudioCaptureRunnable());
        _captureThread.start();

        _isCaptureStarted = true;

        return true;
    }

    // Called to stop the audio capture.
    public void stopCapture() {
        if (_isCaptureStarted) {
            _isLoopExit = true;
            try {
                // in case the capture thread is blocked, interrupt it
                _captureThread.interrupt();
                // Waits at most 1000 ms for the loop to see _isLoopExit before the recorder is
                // stopped and released.
                _captureThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (_audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                _audioRecord.stop();
            }
            _audioRecord.release();
            _isCaptureStarted = false;
            // Cleared here, so after a later startCapture, frames reach a listener only once it is
            // set again.
            _audioFrameCapturedListener = null;
        }
    }

    private class AudioCaptureRunnable implements Runnable {
        @Override
        public void run() {
            while (!_isLoopExit) {
                // A fresh array per read means each callback gets its own buffer, which the next
                // read will not overwrite.
                byte[] buffer = new byte[SAMPLES_PER_FRAME]; // buffer size
                // Read from the default-source.
                int audioReadLen = _audioRecord.read(buffer , 0 , buffer.length);
                if (audioReadLen != AudioRecord.ERROR_INVALID_OPERATION
                        && audioReadLen != AudioRecord.ERROR_BAD_VALUE) {
                    // A negative length from any other error code makes echo loop zero times, and
                    // the callback still gets the whole array without a length.
                    echo(buffer , 0 , audioReadLen);

                    if (_audioFrameCapturedListener != null)
                        _audioFrameCapturedListener.onAudioFrameCaptured(buffer);
                }
            }
        }
    }

    /**
     * Shifts each byte right on its own, in place, keeping the sign: 100 becomes 25 and -100
     * becomes -25. The caller uses the mutated array, not the return value.
     */
    private byte[] echo(byte[] src, int offset, int len) {
        for (int i = 0; i < len; i++) {
            // 将每个字节右移2位（缩小为四分之一）
            src[i + offset] >>= 2;
        }
        return src;
    }
}
