package com.hc.common.audio.audioManager;

import com.hc.common.audio.AudioBase;
import com.hc.common.audio.audioUtil.AudioPlayerUtil;
import com.tutk.IOTC.IOTCAPIs;

public class AudioPlayer  extends AudioBase{
    private AudioPlayerUtil _audioPlayer;
    private volatile boolean _isStopAudio = false;

    @Override
    public boolean start() {
        _audioPlayer = new AudioPlayerUtil();
        _audioPlayer.startPlayer();
        _isStopAudio = false;
        new Thread(AudioPlayRunnable).start();
        // The playback thread starts before this returns, whatever the return value says.
        return false;
    }
    private Runnable AudioPlayRunnable = new Runnable() {
        @Override
        public void run() {
            byte[] engineData = new byte[_audioPlayer.getMinBufferSize()];
            // The flag is checked only between reads, so a stop takes effect once the current read
            // returns; the track is then released here, where it is written. The flag is never
            // cleared here.
            while(!_isStopAudio){
                int ret = IOTCAPIs.IOTC_Session_Read(0 , engineData , engineData.length , 1000 , 0);
                if (ret > 0){
                    _audioPlayer.play(engineData, 0, ret);
                }
            }
            _audioPlayer.stopPlayer();
        }
    };
    @Override
    public boolean stop() {
        _isStopAudio = true;
        return false;
    }
}
