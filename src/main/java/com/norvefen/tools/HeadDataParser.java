package com.norvefen.tools;

import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRawDataParser;

/**
 * Parses the 16-byte memory header a blood-pressure meter sends ahead of its records.
 * <pre>
 * byte 0      memory type (0..8, see BPRawDataParser.getMaxRecordByMemType)
 * byte 1      base year as an offset from 2000; 0 when the meter keeps no year
 * byte 2      current user, counted from 0
 * bytes 3..5  for users 0..2, the 1-based slot of the newest record; 0 when there is none
 * byte 6      bit n set: the memory of user n is full and has wrapped around
 * bytes 7..15 not used
 * </pre>
 */
public class HeadDataParser {

	public static final int HEADER_LENGTH = 16;

	private static final int MAX_USERS = 3;

	private static HeadDataParser aParser = null;

	private HeadDataParser() {
	}

	public static HeadDataParser getInstance() {
		if (aParser == null) {
			aParser = new HeadDataParser();
		}
		return aParser;
	}

	/**
	 * Returns the header as a BPHeader (typed Object, as callers check what they got).
	 */
	public Object parseHeaderHexData(byte[] aHeader) throws DataFormatException {
		if (aHeader == null || aHeader.length < HEADER_LENGTH) {
			throw new DataFormatException("header is shorter than " + HEADER_LENGTH + " bytes");
		}

		int iMemType = aHeader[0] & 0xFF;
		int iMaxRecords = BPRawDataParser.getMaxRecordByMemType(iMemType);
		if (iMaxRecords == 0) {
			throw new DataFormatException("memory type is not reasonable,memory type = " + iMemType);
		}

		int iBaseYear = aHeader[1] & 0xFF;
		int iCurrentUser = aHeader[2] & 0xFF;
		if (iCurrentUser >= BPRawDataParser.getTotalUsersByMemType(iMemType)) {
			throw new DataFormatException("user is not reasonable,user = " + (iCurrentUser + 1) + " ,memory type = " + iMemType);
		}

		int[] aPersonIndex = new int[MAX_USERS];
		boolean[] aPersonFull = new boolean[MAX_USERS];
		for (int i = 0; i < MAX_USERS; i++) {
			aPersonIndex[i] = aHeader[3 + i] & 0xFF;
			if (aPersonIndex[i] > iMaxRecords) {
				throw new DataFormatException("Person_index is not reasonable,user = " + (i + 1) + ",Person_index=" + aPersonIndex[i]
						+ " ,memory type = " + iMemType);
			}
			aPersonFull[i] = ((aHeader[6] >> i) & 1) == 1;
		}

		return new BPHeader(iMemType, iBaseYear, iCurrentUser, aPersonIndex, aPersonFull);
	}
}
