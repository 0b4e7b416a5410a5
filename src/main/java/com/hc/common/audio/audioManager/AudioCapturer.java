/*
 * Streams microphone audio to an IOTC session. Each start builds a new AudioCapturerUtil,
 * registers this object as its frame listener and starts capture, and every captured frame is then
 * written to the session.
 */
package com.hc.common.audio.audioManager;

import com.hc.common.audio.AudioBase;
import com.hc.common.audio.audioUtil.AudioCapturerUtil;
import com.tutk.IOTC.IOTCAPIs;

import java.util.Arrays;

public class AudioCapturer extends AudioBase implements AudioCapturerUtil.OnAudioFrameCapturedListener {
    private AudioCapturerUtil _audioCapturer;

    public boolean start() {
        _audioCapturer = new AudioCapturerUtil();
        _audioCapturer.setOnAudioFrameCapturedListener(this);
        return _audioCapturer.startCapture();
    }

    /**
     * Must follow start, because _audioCapturer is only created there.
     */
    public boolean stop() {
        _audioCapturer.stopCapture();
        return true;
    }

    @Override
    public void onAudioFrameCaptured(byte[] bytes) {
        // Session 0 and channel 0 are fixed, and the write result is only printed along with the
        // frame bytes.
        int ret = IOTCAPIs.IOTC_Session_Write(0 , bytes , bytes.length , 0);
        System.out.println(ret+"  |  音频数据流"+ Arrays.toString(bytes));
    }
}
