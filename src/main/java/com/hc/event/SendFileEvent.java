package com.hc.event;

import com.hc.iaparam.P2PCmd;

import java.util.ArrayList;

/**
 * 发送文件到远端播放器的事件
 */
public class SendFileEvent {

    /**
     * 选中了要发送的文件
     */
    public static class FileSelectEvent {

        private ArrayList<P2PCmd.TransFileReq> transFileCmdList;

        public ArrayList<P2PCmd.TransFileReq> getTransFileCmdList() {
            return transFileCmdList;
        }

        public void setTransFileCmdList(ArrayList<P2PCmd.TransFileReq> transFileCmdList) {
            this.transFileCmdList = transFileCmdList;
        }
    }

    /**
     * 一个文件发送完成. The sender sets the name and size when a file starts and the path when
     * it is done; time is the seconds between the two.
     */
    public static class SimpleFileSendCompleteEvent {

        private String fileName;
        private String filePath;
        private String fileSize;
        private long startMillis;
        private long time;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
            startMillis = System.currentTimeMillis();
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
            time = (System.currentTimeMillis() - startMillis) / 1000;
        }

        public String getFileSize() {
            return fileSize;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public long getTime() {
            return time;
        }
    }

    /**
     * 文件发送失败, failErr is the (negative) error code of the transfer.
     */
    public static class TransFileFailed {

        private int failErr;
        private String filePath;

        public int getFailErr() {
            return failErr;
        }

        public void setFailErr(int failErr) {
            this.failErr = failErr;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }

    /**
     * 文件发送进度(百分比)
     */
    public static class TransFileProgress {

        private int progress;
        private String filePath;

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
}
