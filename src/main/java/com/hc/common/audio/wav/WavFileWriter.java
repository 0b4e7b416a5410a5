/*
 * Writes PCM data as a WAV file. openFile opens the path, truncating it, and writes a 44-byte
 * header built by WavFileHeader. writeData appends bytes and counts them. closeFile seeks back,
 * patches the two size fields from that count, and closes. Calls must run open, then any writes,
 * then close, because the size fields hold WavFileHeader's values until close patches them.
 */
package com.hc.common.audio.wav;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WavFileWriter {
    private DataOutputStream _dataOutputStream;
    private String _filepath;
    private int _dataSize = 0;

    public boolean openFile(String filepath, int sampleRateInHz,
                            int bitsPerSample, int numChannel) throws IOException {
        // Opening again first finishes the previous file, so its size fields are still patched.
        if (_dataOutputStream != null)
            closeFile();

        _filepath = filepath;
        _dataSize = 0;
        _dataOutputStream = new DataOutputStream(new FileOutputStream(filepath));
        // A failure to open propagates as an IOException, while a false return means the header
        // write failed.
        return writeHeader(sampleRateInHz, bitsPerSample, numChannel); // 写入Header
    }

    public boolean closeFile() throws IOException {
        boolean ret = true;
        if (_dataOutputStream != null) {
            // The DataOutputStream writes straight to the FileOutputStream with no buffer, so
            // every byte is already in the file when the second handle patches the sizes.
            ret = writeDataSize(); // 写入数据大小
            _dataOutputStream.close();
            _dataOutputStream = null;
        }
        return ret;
    }

    public boolean writeData(byte[] data, int offset, int size) {
        boolean ret = false;
        if (_dataOutputStream != null) {
            try {
                _dataOutputStream.write(data, offset, size);
                // Counted only after a successful write; this total becomes Subchunk2Size at
                // close.
                _dataSize += size;
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private boolean writeHeader(int sampleRateInHz, int bitsPerSample,
                                int numChannel) {
        boolean ret = false;
        if (_dataOutputStream != null) {
            WavFileHeader header = new WavFileHeader(sampleRateInHz,
                    bitsPerSample, numChannel);

            try {
                // writeBytes emits the low byte of each char, giving 4 ASCII bytes per id, while
                // numeric fields go out little-endian as WAV requires.
                _dataOutputStream.writeBytes(header.mChunkID);
                _dataOutputStream.write(intToByteArray(header.mChunkSize), 0, 4);
                _dataOutputStream.writeBytes(header.mFormat);
                _dataOutputStream.writeBytes(header.mSubChunk1ID);
                _dataOutputStream.write(intToByteArray(header.mSubChunk1Size), 0, 4);
                _dataOutputStream.write(shortToByteArray(header.mAudioFormat), 0, 2);
                _dataOutputStream.write(shortToByteArray(header.mNumChannel), 0, 2);
                _dataOutputStream.write(intToByteArray(header.mSampleRate), 0, 4);
                _dataOutputStream.write(intToByteArray(header.mByteRate), 0, 4);
                _dataOutputStream.write(shortToByteArray(header.mBlockAlign), 0, 2);
                _dataOutputStream.write(shortToByteArray(header.mBitsPerSample), 0, 2);
                _dataOutputStream.writeBytes(header.mSubChunk2ID);
                _dataOutputStream.write(intToByteArray(header.mSubChunk2Size), 0, 4);
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private boolean writeDataSize() {
        boolean ret = false;
        if (_dataOutputStream != null) {
            try {
                RandomAccessFile wavFile = new RandomAccessFile(_filepath, "rw");
                wavFile.seek(4); // to ChunkSize
                // ChunkSize is the file length minus the 8-byte RIFF id and size field: with 32000
                // data bytes, 32000 + 36 = 32036 in a 32044-byte file.
                wavFile.write(intToByteArray(_dataSize + 8 + 28), 0, 4);
                wavFile.seek(40); // to Subchunk2Size
                wavFile.write(intToByteArray(_dataSize), 0, 4);
                wavFile.close();
                ret = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    // Convert an int to 4-bytes array, in little-endian byte order.
    private static byte[] intToByteArray(int data) {
        // For example, 16000 (0x3E80) becomes the bytes 80 3E 00 00.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data).array();
    }

    // Convert a short to 2-bytes array, in little-endian byte order.
    private static byte[] shortToByteArray(short data) {
        // For example, 1 becomes the bytes 01 00.
        return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(data).array();
    }
}
