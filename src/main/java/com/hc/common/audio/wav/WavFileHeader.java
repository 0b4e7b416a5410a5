package com.hc.common.audio.wav;

/**
 * The fields of a 44-byte PCM WAV header, as WavFileWriter writes them in order. The two size
 * fields start as for an empty data chunk; WavFileWriter patches them when the file is closed.
 */
public class WavFileHeader {

    public String mChunkID = "RIFF";
    public int mChunkSize = 36;
    public String mFormat = "WAVE";

    public String mSubChunk1ID = "fmt ";
    public int mSubChunk1Size = 16;
    public short mAudioFormat = 1; // PCM
    public short mNumChannel;
    public int mSampleRate;
    public int mByteRate;
    public short mBlockAlign;
    public short mBitsPerSample;

    public String mSubChunk2ID = "data";
    public int mSubChunk2Size = 0;

    /**
     * The argument order is the one WavFileWriter uses: rate, bits per sample, channels.
     */
    public WavFileHeader(int sampleRateInHz, int bitsPerSample, int channels) {
        mSampleRate = sampleRateInHz;
        mBitsPerSample = (short) bitsPerSample;
        mNumChannel = (short) channels;
        mBlockAlign = (short) (channels * bitsPerSample / 8);
        mByteRate = sampleRateInHz * mBlockAlign;
    }
}
