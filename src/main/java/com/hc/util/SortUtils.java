/*
 * Supplies Comparator implementations that order concern persons, devices, push message records,
 * remote file items and per-minute records. Text keys are compared with a Collator for
 * Locale.CHINA, fetched again on every compare call, so the order follows that locale's collation
 * rules rather than raw char codes. Numeric keys are compared directly and mapped to -1, 0 or 1.
 * The nested classes hold no fields, so one instance can be reused for any number of sorts, for
 * example with Collections.sort.
 */
package com.hc.util;

import com.hc.domain.ConcernPerson;
import com.hc.domain.DeviceInfo;
import com.hc.domain.PushMsgRecord;
import com.hc.domain.SMBPerMinuteRecord;
import com.hc.iaparam.P2PCmd;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Through the respective Comparator, sorting methods for objects
 *
 */
public class SortUtils {

    /**
     * According to the account name sorting
     *
     */
    public static class CpComparator implements Comparator<ConcernPerson> {

        /**
         * Orders by person name first and falls back to the cid only when the names collate equal,
         * so the result is zero only when both name and cid match; for example, equal names with
         * cids "a1" and "a2" give a negative result.
         */
        public int compare(ConcernPerson one, ConcernPerson two) {
            // 根据中文排序
            Collator ca = Collator.getInstance(Locale.CHINA);
            int flag = ca.compare(one.getConcernPersonName(), two.getConcernPersonName());
            if (flag == 0) {
                // 精确到第二个相等项时，cid值必须相等才算相等
                flag = ca.compare(one.getCid(), two.getCid());
            }
            return flag;
        }
    }

    /**
     * Sort by device name
     *
     */
    public static class DevNameComparator implements Comparator<DeviceInfo> {

        /**
         * Reduces the collator result to exactly -1, 0 or 1; names that collate equal return 0, so
         * a stable sort such as Collections.sort keeps those devices in their input order.
         */
        public int compare(DeviceInfo one, DeviceInfo two) {
            int flag;
            Collator ca = Collator.getInstance(Locale.CHINA);
            if (ca.compare(one.getName(), two.getName()) < 0) {
                flag = -1;
            } else if (ca.compare(one.getName(), two.getName()) > 0) {
                flag = 1;
            } else {
                flag = 0;
            }
            return flag;
        }
    }

    /**
     * According to the device id sort
     *
     */
    public static class DevIdComparator implements Comparator<DeviceInfo> {

        /**
         * Same shape as the name comparator but keyed on the device id, giving ascending id order
         * under the Chinese-locale collation.
         */
        public int compare(DeviceInfo one, DeviceInfo two) {
            int flag;
            Collator ca = Collator.getInstance(Locale.CHINA);
            if (ca.compare(one.getDevId(), two.getDevId()) < 0) {
                flag = -1;
            } else if (ca.compare(one.getDevId(), two.getDevId()) > 0) {
                flag = 1;
            } else {
                flag = 0;
            }
            return flag;
        }
    }

    /**
     * Sort by device type
     *
     */
    public static class DevTypeComparator implements Comparator<DeviceInfo> {

        /**
         * The type values go through the same collator, so the result is ascending by type with
         * ties returning 0.
         */
        public int compare(DeviceInfo one, DeviceInfo two) {
            int flag;
            Collator ca = Collator.getInstance(Locale.CHINA);
            if (ca.compare(one.getType(), two.getType()) < 0) {
                flag = -1;
            } else if (ca.compare(one.getType(), two.getType()) > 0) {
                flag = 1;
            } else {
                flag = 0;
            }
            return flag;
        }
    }

    /**
     * Sort by push message time
     *
     */
    public static class PushMsgRecordTimeComparator implements Comparator<PushMsgRecord> {
        /**
         * Time values are compared as collated text, ascending, so records with equal time values
         * compare as 0 and keep their relative order in a stable sort.
         */
        public int compare(PushMsgRecord one, PushMsgRecord two) {
            int flag;
            Collator ca = Collator.getInstance(Locale.CHINA);
            if (ca.compare(one.getTime(), two.getTime()) < 0) {
                flag = -1;
            } else if (ca.compare(one.getTime(), two.getTime()) > 0) {
                flag = 1;
            } else {
                flag = 0;
            }
            return flag;
        }
    }

    /**
     * According to the file name sorting
     *
     */
    public static class FileNameComparator implements Comparator<P2PCmd.GetRemoteFileListResp.FileItem> {
        /**
         * Ascending by file name under the Chinese-locale collation, with equal names giving 0.
         */
        public int compare(P2PCmd.GetRemoteFileListResp.FileItem one, P2PCmd.GetRemoteFileListResp.FileItem two) {
            int flag;
            Collator ca = Collator.getInstance(Locale.CHINA);
            if (ca.compare(one.getFileName(), two.getFileName()) < 0) {
                flag = -1;
            }
            else if (ca.compare(one.getFileName(), two.getFileName()) > 0){
                flag = 1;
            }
            else {
                flag = 0;
            }
            return flag;
        }
    }

    /**
     * Sort by file size
     *
     */
    public static class FileSizeComparator implements Comparator<P2PCmd.GetRemoteFileListResp.FileItem> {
        public int compare(P2PCmd.GetRemoteFileListResp.FileItem one, P2PCmd.GetRemoteFileListResp.FileItem two) {
            // Sizes are compared rather than subtracted, so very large sizes cannot overflow the
            // int result; for example, 10 against 20 gives -1 and 20 against 20 gives 0.
            return one.getSize() < two.getSize() ? -1 : one.getSize() == two.getSize() ? 0 : 1;
        }
    }

    /**
     * The sort basis is the value of the hash code
     *
     */
    public static class FileRandComparator implements Comparator<P2PCmd.GetRemoteFileListResp.FileItem> {
        /**
         * The order depends only on each item's hashCode, so it has no relation to name or size,
         * and two distinct items with equal hash codes compare as 0.
         */
        public int compare(P2PCmd.GetRemoteFileListResp.FileItem one, P2PCmd.GetRemoteFileListResp.FileItem two) {
            int flag = one.hashCode() < two.hashCode() ? -1 : one.hashCode() == two.hashCode() ? 0 : 1;
            return flag;
        }
    }

    /**
     * Ascending by occurrence time; for example, 100 against 250 gives -1, and equal times give 0.
     */
    public static class SMBPerMinuteRecordComparator implements Comparator<SMBPerMinuteRecord> {
        public int compare(SMBPerMinuteRecord one, SMBPerMinuteRecord two) {
            return one.getOccurTime() < two.getOccurTime() ? -1 : one.getOccurTime() == two.getOccurTime() ? 0 : 1;
        }
    }
}
