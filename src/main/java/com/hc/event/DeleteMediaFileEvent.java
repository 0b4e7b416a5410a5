package com.hc.event;

/**
 * 删除远端媒体文件
 */
public class DeleteMediaFileEvent {

    private String fileName;

    public DeleteMediaFileEvent(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
