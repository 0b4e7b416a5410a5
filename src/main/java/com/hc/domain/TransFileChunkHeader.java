/*
 * Packs and unpacks the fixed 10-byte header that precedes a file chunk: bytes 0–3 hold the file
 * id, bytes 4–7 the sequence number and bytes 8–9 the length. The byte-array constructor parses
 * that layout through ByteUtils, and toByte writes the three fields back at the same offsets.
 */
package com.hc.domain;

import com.hc.util.ByteUtils;

public class TransFileChunkHeader {

    /*
     * 包头长度10字节：文件ID 4字节，序号 4字节，长度 2字节
     */
    public static final int HEADERLEN = 10;


    int fileId;
    int seq;
    /**
     * As a Java short this is signed, so it holds at most 32767.
     */
    short len;

    public TransFileChunkHeader() {
        super();
    }


    /**
     * Reads only the first 10 bytes, so a whole packet can be passed in and its payload is
     * ignored. A source shorter than 10 bytes makes System.arraycopy throw
     * IndexOutOfBoundsException.
     */
    public TransFileChunkHeader(byte[] source) {
        super();

        byte[] fileIdByte = new byte[4];


        System.arraycopy(source, 0, fileIdByte, 0, 4);
        fileId = ByteUtils.byte2int(fileIdByte);

        byte[] seqByte = new byte[4];
        System.arraycopy(source, 4, seqByte, 0, 4);
        seq = ByteUtils.byte2int(seqByte);

        byte[] lenByte = new byte[2];
        System.arraycopy(source, 8, lenByte, 0, 2);
        len = ByteUtils.byte2short(lenByte);


    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }


    public void setFileId(int fileId) {
        this.fileId = fileId;
    }


    public void setLen(short len) {
        this.len = len;
    }

    public short getLen() {
        return len;
    }

    public static int getHeadLen() {
        return HEADERLEN;
    }


    public byte[] toByte() {

        byte[] rawData = new byte[HEADERLEN];

        byte[] fid = ByteUtils.int2byte(fileId);
        byte[] s = ByteUtils.int2byte(seq);
        byte[] l = ByteUtils.short2byte(len);

        System.arraycopy(fid, 0, rawData, 0, 4);
        System.arraycopy(s, 0, rawData, 4, 4);
        System.arraycopy(l, 0, rawData, 8, 2);

        return rawData;
    }

}
