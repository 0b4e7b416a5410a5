package com.wf.utils;

/**
 * 摄像机模块工具方法
 */
public class Utils {

	private static final String HEX = "0123456789ABCDEF";

	/**
	 * 字节数组转十六进制字符串，如 {0x49, 0x0A} 得 "490A"
	 */
	public static String BinaryToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(HEX.charAt((b & 0xF0) >> 4));
			sb.append(HEX.charAt(b & 0x0F));
		}
		return sb.toString();
	}

	/**
	 * 字符串中是否含有数字
	 */
	public static boolean hasDigit(String content) {
		if (content == null) {
			return false;
		}
		for (int i = 0; i < content.length(); i++) {
			if (Character.isDigit(content.charAt(i))) {
				return true;
			}
		}
		return false;
	}
}
