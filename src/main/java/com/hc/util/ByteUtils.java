package com.hc.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Byte conversions for the device, tunnel and file formats. Numbers are little-endian: the
 * lowest byte comes first. MAC bytes are written as two hex digits each.
 */
public class ByteUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Reads up to the first 4 bytes.
     */
    public static int byte2int(byte[] b) {
        int value = 0;
        for (int i = Math.min(4, b.length) - 1; i >= 0; i--) {
            value = (value << 8) | (b[i] & 0xFF);
        }
        return value;
    }

    /**
     * Reads up to the first 8 bytes.
     */
    public static long byte2long(byte[] b) {
        long value = 0;
        for (int i = Math.min(8, b.length) - 1; i >= 0; i--) {
            value = (value << 8) | (b[i] & 0xFF);
        }
        return value;
    }

    /**
     * Reads up to the first 2 bytes.
     */
    public static short byte2short(byte[] b) {
        int value = 0;
        for (int i = Math.min(2, b.length) - 1; i >= 0; i--) {
            value = (value << 8) | (b[i] & 0xFF);
        }
        return (short) value;
    }

    public static byte[] int2byte(int value) {
        return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16),
                (byte) (value >>> 24) };
    }

    public static byte[] short2byte(short value) {
        return new byte[] { (byte) value, (byte) (value >>> 8) };
    }

    /**
     * Joins the arrays in order; null arrays are skipped.
     */
    public static byte[] getMergeBytes(byte[]... arrays) {
        int len = 0;
        for (byte[] a : arrays) {
            if (a != null) {
                len += a.length;
            }
        }
        byte[] merged = new byte[len];
        int pos = 0;
        for (byte[] a : arrays) {
            if (a != null) {
                System.arraycopy(a, 0, merged, pos, a.length);
                pos += a.length;
            }
        }
        return merged;
    }

    /**
     * The bytes from start to the end of the array.
     */
    public static byte[] getSubBytes(byte[] src, int start) {
        return getSubBytes(src, start, src.length - start);
    }

    /**
     * len bytes from start.
     */
    public static byte[] getSubBytes(byte[] src, int start, int len) {
        byte[] sub = new byte[len];
        System.arraycopy(src, start, sub, 0, len);
        return sub;
    }

    /**
     * Unpacks the first len bytes as gzip. Returns null when they are not valid gzip.
     */
    public static byte[] unGZip(byte[] data, int len) {
        GZIPInputStream gzip = null;
        try {
            gzip = new GZIPInputStream(new ByteArrayInputStream(data, 0, len));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = gzip.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * "aa:bb:cc:dd:ee:ff" (lower case); null for null.
     */
    public static String bytes2Mac(byte[] mac) {
        return toHex(mac, ":");
    }

    /**
     * "aabbccddeeff" (lower case, 12 characters for 6 bytes); null for null.
     */
    public static String bytes2Len12Mac(byte[] mac) {
        return toHex(mac, "");
    }

    /**
     * Parses "AA:BB:CC:DD:EE:FF" (either case, ':' or '-'). Returns null for any other text.
     */
    public static byte[] mac2Bytes(String mac) {
        if (mac == null) {
            return null;
        }
        String[] parts = mac.trim().split("[:-]");
        if (parts.length != 6) {
            return null;
        }
        StringBuilder sb = new StringBuilder(12);
        for (String p : parts) {
            if (p.length() != 2) {
                return null;
            }
            sb.append(p);
        }
        return len12Mac2Bytes(sb.toString());
    }

    /**
     * Parses 12 hex digits (either case). Returns null for any other text.
     */
    public static byte[] len12Mac2Bytes(String mac) {
        if (mac == null) {
            return null;
        }
        String s = mac.trim();
        if (s.length() != 12) {
            return null;
        }
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            int hi = Character.digit(s.charAt(i * 2), 16);
            int lo = Character.digit(s.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    private static String toHex(byte[] bytes, String separator) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }
}
