/*
 * Reads and writes named files directly under the external storage root. SavaData appends raw
 * bytes, getData returns the text with its line breaks removed, and getData2 decodes one 60-byte
 * block into 16-bit values. dataIsOutdated pulls a millisecond timestamp out of a file's text and
 * asks isSameDate whether it falls on today. Read and write failures are printed, not thrown.
 * Streams are closed directly and then again through closeQuietly in the finally block.
 */
package com.hc.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FileUtils {

    /**
     * The file name that formatData reads.
     */
    public static String FILENAME = "CardioData";

    /*
     * 获取存放注册用户的文件中的所有原始数据
     */
    public static StringBuffer getData(String filename) {
        // The file is resolved against the external storage root. On any read failure the text
        // gathered so far is returned, which may be empty.
        File file = new File(Environment.getExternalStorageDirectory() + "/"
                + filename);
        StringBuffer stringBuffer = new StringBuffer();
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String lineString = null;
            while ((lineString = br.readLine()) != null) {
                // readLine strips line terminators, so consecutive lines are joined with no
                // separator.
                stringBuffer.append(lineString);
            }
            br.close();
            return stringBuffer;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }
        return stringBuffer;
    }

    public static ArrayList<Integer> getData2(String filename) {
        ArrayList<Integer> list = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory() + "/" + filename);
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // The first 60-byte read is followed by up to 15 more into the same buffer, so the
            // buffer ends up holding the last block read, up to the 16th. Each byte pair is then
            // decoded as an unsigned little-endian 16-bit value, giving 30 integers; for example,
            // bytes 0x34, 0x12 give 0x1234 = 4660.
            byte[] data = new byte[60];

            is.read(data);
            int i = 0;
            while (is.read(data) != -1) {
                i++;
                if (i == 15)
                    break;
            }
            //数组原始数据->int
            for (int j = 0; j <data.length; j+=2) {
                int pts = data[j] & 0xFF|(data[j +1]<<8)&0xFF00 ;
                list.add(pts);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }
        return list;
    }


    /**
     * 将原始数据存储到以注册用户为名的文件中
     */
    public static void SavaData(byte[] buffer, String filename) {

        File file = new File(Environment.getExternalStorageDirectory() + "/"
                + filename);
        OutputStream os = null;
        try {
            // The true flag opens in append mode, so repeated saves add to the end of the file and
            // never overwrite it.
            os = new FileOutputStream(file, true);
            os.write(buffer);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(os);
        }
    }

    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除数据文件，文件不存在时抛出异常
     */
    public static void deleteDataFile(String filename) throws FileNotFoundException {
        File file = new File(Environment.getExternalStorageDirectory() + "/" + filename);

        if (!file.exists()) {
            throw new FileNotFoundException("\ufffd\u013c\ufffd\u00fb\ufffd\ufffd\ufffd\u04b5\ufffd");
        } else {
            file.delete();
        }
    }

    /**
     * 判断该用户数据是否不是当天的
     */
    public static boolean dataIsOutdated(String filename) {
        String datas = getData(filename).toString();
        // The timestamp is the text between the first ':' and the first ','. If either character
        // is missing or the ',' comes first, substring throws, and non-numeric text makes
        // Long.parseLong throw.
        String uploadTime = datas.substring(datas.indexOf(":") + 1, datas.indexOf(","));
        boolean res = isSameDate(uploadTime);
        return !res;
    }

    /**
     * 判断该时间戳的和现在是不是在同一天
     */
    public static boolean isSameDate(String datatime) {
        Date fileDate = new Date(Long.parseLong(datatime));
        Date def = new Date(System.currentTimeMillis());

        Calendar fileCal = Calendar.getInstance();
        fileCal.setTime(fileDate);

        Calendar currentCal = Calendar.getInstance();

        currentCal.setTime(def);

        // Same day means equal YEAR and DAY_OF_YEAR in the default time zone, so the check needs
        // both fields to agree and does not measure elapsed time.
        return fileCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)
                && fileCal.get(Calendar.DAY_OF_YEAR) == currentCal.get(Calendar.DAY_OF_YEAR);
    }

    public static ArrayList<Integer> formatData() {
        ArrayList<Integer> list = new ArrayList<>();

        //取出的数据
        StringBuffer originData = FileUtils.getData(FILENAME);
        //转化的json格式
        StringBuffer sb = new StringBuffer();
        sb.append("{[");
        // This drops the last character of the file text in place before wrapping it. An empty
        // file makes deleteCharAt throw, and the method returns null after logging the built text.
        originData.deleteCharAt(originData.length() - 1);
        originData.append("]}");
        sb.append(originData);

        Log.i("test", sb.toString());
        return null;
    }
}
