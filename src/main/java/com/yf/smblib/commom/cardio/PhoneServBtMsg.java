/*
 * Defines the UDP message layouts exchanged with the cardio server and converts them to and from
 * byte arrays. Signalling is the client's request and acknowledgment packet, which toData builds
 * as MAC, sequence, two 8-byte times, command and company. TrafficResp.mapToClass reads a server
 * data frame: a 9-byte TrafficRespHdr followed by up to count sections. Each section begins with a
 * 2-byte temp whose low 14 bits give its length, and the sections are parsed into
 * CardioSectionData and sorted by their 8-byte time. FetcherRequest places the command constants
 * in Signalling.cmd.
 */
package com.yf.smblib.commom.cardio;

import com.yf.smblib.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhoneServBtMsg {

    public static Signalling signalling;

    /**
     * The comparator holds no state, so one shared instance serves every sort.
     */
    static final CardioSectionDataComparator cardioSectionDataComparator = new CardioSectionDataComparator();

    public static final byte REQ_CURRENT_DATA = 1; // 请求当下数据
    public static final byte REQ_HISTORY_DATA = 2; // 请求历史数据

    public static final byte SERV_DESC = 3; // 服务端发送描述信息
    public static final byte CLIENT_ACCEPT = 4; // 客户端接受服务端描述信息
    public static final byte CLIENT_REJECT = 5; // 客户端拒绝服务端描述信息
    public static final byte CLIENT_COMPLETE_RECV = 6; // 客户端完全接收心电数据
    public static final byte CLIENT_RETRANS = 7; // 客户端重传数据

    /**
     * 重传和正常发送命令数据包
     */
    public static class Signalling { // 跟服务器交互信令

        public byte[] btMac; // BtMac
        public byte seq; // 包序号
        public long timeStart; // 开始时间
        public long timeEnd; // 结束时间
        public byte cmd; // 控制命令
        public byte company; // 默认0 ，根据厂家划分


        public Signalling() {
        }

        public static Signalling mapToClass(byte[] rawdata) {
            Signalling btMsg = new Signalling();
            // Reads the offsets toData writes when btMac is 6 bytes: 0–5 MAC, 6 seq, 7–14 start,
            // 15–22 end and 23 cmd; the company byte at 24 is not read.
            btMsg.btMac = ByteUtils.getSubBytes(rawdata, 0, 6);
            btMsg.seq = rawdata[6];
            btMsg.timeStart = ByteUtils.byte2long(ByteUtils.getSubBytes(rawdata, 7, 8));
            btMsg.timeEnd = ByteUtils.byte2long(ByteUtils.getSubBytes(rawdata, 15, 8));
            btMsg.cmd = rawdata[23];
            return btMsg;
        }

        public static byte[] toData(Signalling req) {
            byte[] seqByte = new byte[]{req.seq};
            byte[] startTimeByte = ByteUtils.long2byte(req.timeStart);
            byte[] endTimeByte = ByteUtils.long2byte(req.timeEnd);
            byte[] cmdByte = new byte[]{req.cmd};
            byte[] componyBytes = new byte[]{req.company};

            // The result is btMac.length + 19 bytes long, for example 25 bytes for a 6-byte MAC.
            byte[] sendData = ByteUtils.getMergeBytes(req.btMac, seqByte, startTimeByte , endTimeByte,
                    cmdByte, componyBytes);
            return sendData;
        }

    }

    public static class TrafficRespHdr {

        public byte[] btMac; // btMac
        public byte seq; // 包序号
        public byte num; // 当前数据编号
        public byte count; // 本帧包含的心电段数

        public TrafficRespHdr() {
        }

        public static byte[] mapToData(TrafficRespHdr respon) {
            byte[] rawdata = new byte[24];
            return rawdata;
        }

        public static TrafficRespHdr mapToClass(byte[] rawdata) {
            TrafficRespHdr responHeader = new TrafficRespHdr();
            // The header is 9 bytes: a 6-byte MAC, then seq, the frame number num and the section
            // count.
            responHeader.btMac =  ByteUtils.getSubBytes(rawdata, 0, 6);
            responHeader.seq = rawdata[6];
            responHeader.num = rawdata[7];
            responHeader.count = rawdata[8];
            return responHeader;
        }
    }

    public static class CardioSectionData {

        public byte[] temp; // temp，高两位00 不压缩，01压缩。 其余14位，代表段长度
        public byte[] time; // 时间
        public byte[] btData; // 心电数据

        public CardioSectionData() {

        }

        public static CardioSectionData mapToClass(byte[] rawData) {
            CardioSectionData cardioData = new CardioSectionData();
            // The input is one whole section including its temp: temp at 0–1, time at 2–9 and data
            // from 10 to the end, so a section of sectionLen + 2 bytes carries sectionLen − 8 data
            // bytes.
            cardioData.temp = ByteUtils.getSubBytes(rawData, 0, 2);
            cardioData.time = ByteUtils.getSubBytes(rawData, 2, 8);
            cardioData.btData = ByteUtils.getSubBytes(rawData, 10, rawData.length -10);
            return cardioData;
        }
    }

    public static class TrafficResp { // 服务端响应过来的数据

        public TrafficRespHdr traffRespHdr;  // 用来解析头部信息
        public List<CardioSectionData> cardioSectionDataList;  // 包含N段数据

        public TrafficResp() {
        }

        public static TrafficResp mapToClass(byte[] rawdata) {
            TrafficResp traffRsp = new TrafficResp();
            System.out.println(Arrays.toString(Arrays.copyOfRange(rawdata, 0, 11)));
            byte[] header = ByteUtils.getSubBytes(rawdata, 0, 9);
            traffRsp.traffRespHdr =  TrafficRespHdr.mapToClass(header);
            List<CardioSectionData> allDataList = parseCardioSection(rawdata, 9, traffRsp.traffRespHdr.count);
            // Sorting only happens within one frame; across frames FetcherRequest keeps the order
            // of arrival.
            Collections.sort(allDataList, cardioSectionDataComparator); // 使各组心电数据按时间有序排列
            traffRsp.cardioSectionDataList = allDataList;
            return traffRsp;
        }

        public static List<CardioSectionData> parseCardioSection(byte[] data, int startPos, int count) {
            List<CardioSectionData> dataList = new ArrayList<>();
            int curPos = startPos;
            for (int i = 0; i < count; i++) {
                // Parsing stops at the first section that would run past the array, has length 0
                // or is shorter than the 8-byte time. Fewer than count sections can therefore come
                // back, and FetcherRequest then drops the frame. Example: temp 0x0010 at position
                // 9 gives sectionLen 16, copies bytes 9–26 and moves to 27.
                if (curPos < 0 || curPos + 2 > data.length) {
                    break;
                }
                short temp = ByteUtils.byte2short(ByteUtils.getSubBytes(data, curPos, 2));
                short sectionLen = (short) (temp & 0x3fff);
                if (sectionLen == 0) {
                    break;
                }
                if (sectionLen < 8 || curPos + sectionLen + 2 > data.length) {
                    break;
                }
                byte[] tempData = new byte[sectionLen + 2];
                System.arraycopy(data, curPos, tempData, 0, sectionLen + 2);
                dataList.add(CardioSectionData.mapToClass(tempData));
                curPos = curPos + sectionLen + 2;
            }
            return dataList;
        }
    }

    static final class CardioSectionDataComparator implements Comparator<CardioSectionData> {
        @Override
        public int compare(CardioSectionData one, CardioSectionData two) {
            // Times are compared as the longs byte2long returns, and because Collections.sort is
            // stable, sections with equal times keep their parsed order.
            long timeOne = ByteUtils.byte2long(one.time);
            long timeTwo = ByteUtils.byte2long(two.time);
            int flag = timeOne < timeTwo ? -1 : (timeOne == timeTwo ? 0 : 1);
            return flag;
        }
    }
}
