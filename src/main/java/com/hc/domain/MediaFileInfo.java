package com.hc.domain;

/**
 * A local photo, video or audio file that can be sent to the player.
 */
public class MediaFileInfo {

    private String fileName;
    private int size; // 字节
    private String duration;
    private String startTime;
    private String type; // "0" 照片, "1" 视频
    private String origPath;
    private String thumPath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrigPath() {
        return origPath;
    }

    public void setOrigPath(String origPath) {
        this.origPath = origPath;
    }

    public void setThumPath(String thumPath) {
        this.thumPath = thumPath;
    }
}
