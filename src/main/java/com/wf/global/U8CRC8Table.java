package com.wf.global;

/**
 * CRC-8 查表：crc = u8CRC8Table[(crc ^ data) & 0xFF]，初值 0。
 * 表按 Dallas/Maxim CRC-8（多项式 x^8 + x^5 + x^4 + 1，0x31，按位反序即 0x8C）生成。
 */
public class U8CRC8Table {

	private static final byte[] TABLE = new byte[256];

	static {
		for (int i = 0; i < 256; i++) {
			int crc = i;
			for (int bit = 0; bit < 8; bit++) {
				if ((crc & 0x01) != 0) {
					crc = (crc >> 1) ^ 0x8C;
				} else {
					crc = crc >> 1;
				}
			}
			TABLE[i] = (byte) crc;
		}
	}

	public final byte[] u8CRC8Table = TABLE;
}
