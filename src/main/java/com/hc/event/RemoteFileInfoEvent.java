/*
 * Carries a response status code from the three constants. Two nested classes hold either nothing
 * or a single file name.
 */
package com.hc.event;

public class RemoteFileInfoEvent {
	/**
	 * Status values 1, 2 and 3. The constructor and setter accept any int, so other values can
	 * still be stored.
	 */
	public static final int HAS_RESP = 0x0001;
	public static final int NO_RESP = 0x0002;    //超时了
	public static final int GET_RESP_FAIL = 0x0003; //返回失败
	private int respAck;

	public RemoteFileInfoEvent(int ack) {
		respAck = ack;
	}

	public int getRespAck() {
		return respAck;
	}

	public void setRespAck(int respAck) {
		this.respAck = respAck;
	}

	/**
	 * 获取文件缩略图，未从服务器上得到回复
	 */
	public static class GetFileThumbFailEvent {

	}

	/**
	 * 一个文件从服务器上下载完毕
	 */
	public static class CompleteOneFileCacheEvent {
		/**
		 * Set through the only constructor, so every instance is built with a name argument, which
		 * may be null.
		 */
		private String fileName;
		public CompleteOneFileCacheEvent(String fileName) {
			this.fileName = fileName;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
	}
}
