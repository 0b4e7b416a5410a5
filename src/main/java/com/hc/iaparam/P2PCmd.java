package com.hc.iaparam;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonAutoDetect;

import java.util.ArrayList;

/**
 * The envelope of every command on the P2P link with the player: cmd names the command (the
 * simple name of one of the nested classes) and msgBody carries that command's JSON. Read and
 * written with Jackson; the public fields are the JSON keys.
 */
public class P2PCmd {

    public String cmd;
    public String msgBody;

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    /**
     * Asks the peer for the size of its media file list.
     */
    public static class GetRemoteFileListInfoReq {
        public int seq;

        public GetRemoteFileListInfoReq(int seq) {
            this.seq = seq;
        }
    }

    /**
     * The size (chunkLen, in bytes, as text) of the file list the peer is about to send.
     */
    public static class GetRemoteFileListInfoResp {
        public String chunkLen;

        public String getChunkLen() {
            return chunkLen;
        }
    }

    /**
     * Asks the peer to send its media file list.
     */
    public static class GetRemoteFileListReq {
        public int seq;

        public GetRemoteFileListReq(int seq) {
            this.seq = seq;
        }
    }

    /**
     * The peer's media file list: msgBody is a JSON array of FileItem.
     */
    public static class GetRemoteFileListResp {
        public int seq;
        public String msgBody;

        public int getSeq() {
            return seq;
        }

        /**
         * One media file on the peer: its name, type, size and the size of its thumbnail.
         * Parcelable because the list is handed between activities in an Intent.
         */
        public static class FileItem implements Parcelable {
            public String fileName;
            public String type;
            public long size;
            public int thumbSize;

            public FileItem() {
            }

            public String getFileName() {
                return fileName;
            }

            public long getSize() {
                return size;
            }

            public static final Parcelable.Creator<FileItem> CREATOR = new Parcelable.Creator<FileItem>() {
                public FileItem createFromParcel(Parcel in) {
                    return new FileItem(in);
                }

                public FileItem[] newArray(int size) {
                    return new FileItem[size];
                }
            };

            public int describeContents() {
                return 0;
            }

            /**
             * The order must match the Parcel constructor.
             */
            public void writeToParcel(Parcel out, int flags) {
                out.writeString(fileName);
                out.writeString(type);
                out.writeLong(size);
                out.writeInt(thumbSize);
            }

            private FileItem(Parcel in) {
                fileName = in.readString();
                type = in.readString();
                size = in.readLong();
                thumbSize = in.readInt();
            }
        }
    }

    /**
     * Asks the peer for the thumbnail of one of its files.
     */
    public static class GetRemoteFileThumbReq {
        public String fileName;
        public String fileType;

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }
    }

    /**
     * A media control command: cmd is the simple name of one of the nested classes and
     * messageBody its JSON (or, for the view switches, the name again).
     */
    public static class MediaCtrlReq {
        public String cmd;
        public String messageBody;

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        /**
         * Carries no data; the annotation lets Jackson write it as {} instead of failing on a
         * bean without properties.
         */
        @JsonAutoDetect
        public static class AutoScreenShotCmd {
        }

        @JsonAutoDetect
        public static class ScreenShotCmd {
        }

        public static class DeleteFile {
            public ArrayList<String> delFileList;

            public void setDelFileList(ArrayList<String> delFileList) {
                this.delFileList = delFileList;
            }
        }

        public static class ShowMedia {
            public String file;

            public void setFile(String file) {
                this.file = file;
            }
        }

        public static class ShowMediaList {
            public ArrayList<String> fileList;

            public void setFileList(ArrayList<String> fileList) {
                this.fileList = fileList;
            }
        }

        public static class ShowCardioView {
        }

        public static class ShowMainView {
        }

        public static class ShowMediaView {
        }

        public static class ShowNextMedia {
        }

        public static class ShowPrevMedia {
        }

        public static class ShowSettingView {
        }
    }

    /**
     * A request to send one file: name, size (bytes, as text), type, duration, the local path
     * and the chunk size and checkpoint interval of the transfer.
     */
    public static class TransFileReq {
        public String fileName;
        public String size;
        public String type;
        public String duration;
        public String origPath;
        public String checkPoint;
        public String chunkLen;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getOrigPath() {
            return origPath;
        }

        public void setOrigPath(String origPath) {
            this.origPath = origPath;
        }

        public String getCheckPoint() {
            return checkPoint;
        }

        public void setCheckPoint(String checkPoint) {
            this.checkPoint = checkPoint;
        }

        public void setChunkLen(String chunkLen) {
            this.chunkLen = chunkLen;
        }
    }

    /**
     * The peer's answer to a TransFileReq: whether it takes the file ("2" when it already has
     * it) and the id it gives the file.
     */
    public static class TransFileResp {
        public String bCanBeAccept;
        public String fileId;

        public String getbCanBeAccept() {
            return bCanBeAccept;
        }

        public String getFileId() {
            return fileId;
        }
    }
}
