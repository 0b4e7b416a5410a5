package com.yf.smblib.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Byte conversions for the cardio protocol. Multi-byte numbers are little-endian: the first byte
 * is the lowest, so {0x34, 0x12} is 0x1234.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * Reads up to 8 bytes as a long, lowest byte first.
     */
    public static long byte2long(byte[] data) {
        long value = 0;
        int len = Math.min(data.length, 8);
        for (int i = 0; i < len; i++) {
            value |= (data[i] & 0xFFL) << (8 * i);
        }
        return value;
    }

    /**
     * Writes a long as 8 bytes, lowest byte first.
     */
    public static byte[] long2byte(long value) {
        byte[] data = new byte[8];
        for (int i = 0; i < 8; i++) {
            data[i] = (byte) (value >> (8 * i));
        }
        return data;
    }

    /**
     * Reads the first 2 bytes as a short, lowest byte first.
     */
    public static short byte2short(byte[] data) {
        return (short) ((data[0] & 0xFF) | ((data[1] & 0xFF) << 8));
    }

    /**
     * Reads the first 2 bytes as an unsigned value, lowest byte first: {0xFF, 0x0F} is 4095.
     */
    public static int twoByte2int(byte[] data) {
        return (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
    }

    /**
     * The low 4 bits of b, 0 to 15.
     */
    public static int getLow4(byte b) {
        return b & 0x0F;
    }

    /**
     * The high 4 bits of b, 0 to 15.
     */
    public static int getHeight4(byte b) {
        return (b >> 4) & 0x0F;
    }

    /**
     * Joins the arrays in order into one new array.
     */
    public static byte[] getMergeBytes(byte[]... arrays) {
        int len = 0;
        for (byte[] array : arrays) {
            len += array.length;
        }
        byte[] merged = new byte[len];
        int pos = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, merged, pos, array.length);
            pos += array.length;
        }
        return merged;
    }

    /**
     * Copies len bytes of data, starting at start, into a new array.
     */
    public static byte[] getSubBytes(byte[] data, int start, int len) {
        byte[] sub = new byte[len];
        System.arraycopy(data, start, sub, 0, len);
        return sub;
    }

    /**
     * Unzips the first len bytes of a gzip stream. If the stream is broken, the bytes read before
     * the error are returned.
     */
    public static byte[] unGZip(byte[] data, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPInputStream in = null;
        try {
            in = new GZIPInputStream(new ByteArrayInputStream(data, 0, len));
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out.toByteArray();
    }
}
