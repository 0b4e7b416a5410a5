/*
 * Decodes blood-pressure readings from raw device bytes into BPRecord objects, which are collected
 * in BPValues. Each stored record is eight bytes: month and year offset, day, hour with flag bits,
 * minute with a flag bit, systolic and diastolic as decimal digits in nibbles, then pulse.
 * parseSingleHexData and the loop in parseValuesHexData decode that layout the same way, and both
 * throw DataFormatException on out-of-range values. parseValuesHexData takes the record count and
 * wrap-around state from a BPHeader, while convertToDeviceLatestRecord first parses a header slice
 * through HeadDataParser and then one or four record slices. convertToRemoteStartingFinalRecord
 * decodes a reply with a different byte layout, and the static helpers do hex text and sub-array
 * work for all of them.
 */
package com.norvefen.tools.bp;

import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.HeadDataParser;

import java.util.Calendar;

public class BPRawDataParser {

	/**
	 * The sixteen upper-case hex digits in nibble order, so the character at index n is the digit
	 * for value n; getHex uses a literal with the same contents.
	 */
	static final String HEXES = "0123456789ABCDEF";

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static BPRawDataParser aParser = null;

	/**
	 * Maps a memory-type code to a user count, for example type 5 gives 3 users. Codes outside 0
	 * to 8 fall through every branch and return -1.
	 */
	public static int getTotalUsersByMemType(int iMemType) {
		int iTotalUsers = -1;

		if (iMemType == 0) {
			iTotalUsers = 1;
		} else if (iMemType == 1) {
			iTotalUsers = 2;
		} else if (iMemType == 2) {
			iTotalUsers = 1;
		} else if (iMemType == 3) {
			iTotalUsers = 2;
		} else if (iMemType == 4) {
			iTotalUsers = 2;
		} else if (iMemType == 5) {
			iTotalUsers = 3;
		} else if (iMemType == 6) {
			iTotalUsers = 3;
		} else if (iMemType == 7) {
			iTotalUsers = 3;
		} else if (iMemType == 8) {
			iTotalUsers = 2;
		}

		return iTotalUsers;
	}

	/**
	 * Maps a memory-type code to records per user, and codes outside 0 to 8 return 0.
	 * parseValuesHexData repeats the same 99/90/60/48/60/30/40/80/120 table inline, so a change
	 * here must also be made there.
	 */
	public static int getMaxRecordByMemType(int iMemType) {
		int iTotalRecordsPerUser = 0;
		if (iMemType == 0) {
			iTotalRecordsPerUser = 99;
		} else if (iMemType == 1) {
			iTotalRecordsPerUser = 90;
		} else if (iMemType == 2) {
			iTotalRecordsPerUser = 60;
		} else if (iMemType == 3) {
			iTotalRecordsPerUser = 48;
		} else if (iMemType == 4) {
			iTotalRecordsPerUser = 60;
		} else if (iMemType == 5) {
			iTotalRecordsPerUser = 30;
		} else if (iMemType == 6) {
			iTotalRecordsPerUser = 40;
		} else if (iMemType == 7) {
			iTotalRecordsPerUser = 80;
		} else if (iMemType == 8) {
			iTotalRecordsPerUser = 120;
		}

		return iTotalRecordsPerUser;
	}

	// Reorders a full ring buffer of 8-byte records so the oldest record comes first.
	private byte[] rebuildFullValue(int iTotalRecordsPerUser, int iPerson_index, byte[] sValue) {
		// The output has the input's length, so any bytes past iTotalRecordsPerUser * 8 stay zero;
		// sValue must hold at least that many bytes or the copy goes out of bounds.
		byte[] aReturn = new byte[sValue.length];
		int iCount = -1;

		// Slots are 1-based. With 5 records and index 2, this loop copies slots 3, 4 and 5 into
		// output positions 0 to 2, and the next loop appends slots 1 and 2.
		for (int i = iPerson_index + 1; i <= iTotalRecordsPerUser; i++) {
			iCount++;
			aReturn[(iCount * 8)] = sValue[((i - 1) * 8)];
			aReturn[(iCount * 8 + 1)] = sValue[((i - 1) * 8 + 1)];
			aReturn[(iCount * 8 + 2)] = sValue[((i - 1) * 8 + 2)];
			aReturn[(iCount * 8 + 3)] = sValue[((i - 1) * 8 + 3)];
			aReturn[(iCount * 8 + 4)] = sValue[((i - 1) * 8 + 4)];
			aReturn[(iCount * 8 + 5)] = sValue[((i - 1) * 8 + 5)];
			aReturn[(iCount * 8 + 6)] = sValue[((i - 1) * 8 + 6)];
			aReturn[(iCount * 8 + 7)] = sValue[((i - 1) * 8 + 7)];
		}

		for (int i = 1; i <= iPerson_index; i++) {
			iCount++;
			aReturn[(iCount * 8)] = sValue[((i - 1) * 8)];
			aReturn[(iCount * 8 + 1)] = sValue[((i - 1) * 8 + 1)];
			aReturn[(iCount * 8 + 2)] = sValue[((i - 1) * 8 + 2)];
			aReturn[(iCount * 8 + 3)] = sValue[((i - 1) * 8 + 3)];
			aReturn[(iCount * 8 + 4)] = sValue[((i - 1) * 8 + 4)];
			aReturn[(iCount * 8 + 5)] = sValue[((i - 1) * 8 + 5)];
			aReturn[(iCount * 8 + 6)] = sValue[((i - 1) * 8 + 6)];
			aReturn[(iCount * 8 + 7)] = sValue[((i - 1) * 8 + 7)];
		}

		return aReturn;
	}

	private BPRawDataParser() {
	}

	/**
	 * Lazily creates the single instance; the constructor is private, so this is the only way to
	 * obtain a parser.
	 */
	public static BPRawDataParser getInstance() {
		if (aParser == null) {
			aParser = new BPRawDataParser();
		}

		return aParser;
	}

	/**
	 * Passing -1 as the user makes the record leave its user ID unset.
	 */
	public BPRecord parseSingleHexData(int iHeaderBaseYear, byte[] aTempValue) throws DataFormatException {
		return parseSingleHexData(iHeaderBaseYear, -1, aTempValue);
	}

	public BPRecord parseSingleHexData(int iHeaderBaseYear, int iCurrentUser, byte[] aTempValue)
			throws DataFormatException {
		int iBaseYear = iHeaderBaseYear;
		BPRecord aRecord = new BPRecord();

		try {
			// Byte 4 holds the systolic hundreds digit in its high nibble and the diastolic
			// hundreds digit in its low nibble. Bytes 4 to 6 of 0x10, 0x20, 0x80 give systolic
			// 100+20+0 = 120 and diastolic 0+80+0 = 80. A nibble from A to F makes parseInt throw,
			// and the catch below reports that as a DataFormatException.
			String s = getHex(aTempValue[4]);
			int iSys100 = Integer.parseInt(s.substring(0, 1)) * 100;
			int iDia100 = Integer.parseInt(s.substring(1, 2)) * 100;

			s = getHex(aTempValue[5]);
			int iSys10 = Integer.parseInt(s.substring(0, 1)) * 10;
			int iSys1 = Integer.parseInt(s.substring(1, 2));

			s = getHex(aTempValue[6]);
			int iDia10 = Integer.parseInt(s.substring(0, 1)) * 10;
			int iDia1 = Integer.parseInt(s.substring(1, 2));

			// Only the low nibble of byte 0 is the month, and the high nibble is the year offset
			// used below.
			int iMonth = aTempValue[0] & 0xF;											
			String sMonth;
			if (iMonth < 10) {
				sMonth = "0" + iMonth;
			} else {
				sMonth = "" + iMonth;
			}

			int iDay = aTempValue[1] & 0xFF;
			String sDay;
			if (iDay < 10) {
				sDay = "0" + iDay;
			} else {
				sDay = "" + iDay;
			}

			int iYear = 0;
			// With a base year the year is 2000 + base + offset, so base 10 and offset 5 give
			// 2015. Without one, the month and day are placed in the current year, and if that
			// date is still in the future the reading is taken to be from last year.
			if (iBaseYear > 0) {
				int iTemp = (aTempValue[0] >> 4 & 0xF);
				iYear = iBaseYear + 2000 + iTemp;
			} else {
				Calendar calendar = Calendar.getInstance(); 
				calendar.set(Calendar.MONTH, iMonth - 1);
				calendar.set(Calendar.DAY_OF_MONTH, iDay);
				
				if (calendar.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
					iYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
				} else {
					iYear = Calendar.getInstance().get(Calendar.YEAR);
				}
			}

			int iMultiRead = 0;
			// Bits 5 and 6 of byte 2 give the multi-read mode: both set is 2, only bit 5 is 1,
			// neither is 0. Bit 6 alone matches no branch and leaves 0.
			int iMultiBit5 = aTempValue[2] >> 5 & 1;
			int iMultiBit6 = aTempValue[2] >> 6 & 1;
			if ((iMultiBit5 == 1) && (iMultiBit6 == 1)) {
				iMultiRead = 2;
			} else if ((iMultiBit5 == 1) && (iMultiBit6 == 0)) {
				iMultiRead = 1;
			} else if ((iMultiBit5 == 0) && (iMultiBit6 == 0)) {
				iMultiRead = 0;
			}

			// Shifting by 4 and masking with 8 tests bit 7 of byte 2 as the PM flag, so the result
			// is 8 or 0 even when the byte is negative. Bit 4 is the IHB flag, and the low nibble
			// is the 12-hour clock hour.
			int iAmPm = aTempValue[2] >> 4 & 0x8;									
			int iIHB = aTempValue[2] >> 4 & 1;										 
			int iHour = aTempValue[2] & 0xF;										

			aRecord.setDate(iYear + sMonth + sDay);


			// Converts to a 24-hour clock: byte 2 = 0x83 is PM hour 3, giving 15, and AM hour 12
			// becomes 0.
			if (iAmPm == 8) {
				if (iHour != 12) {
					iHour += 12;
				}
			} else if ((iAmPm == 0) && (iHour == 12)) {
				iHour = 0;
			}

			String sHour;
			if (iHour < 10) {
				sHour = "0" + iHour;
			} else {
				sHour = iHour + "";
			}

			// The low six bits of byte 3 hold the minute. Bit 7 is kept as the raw masked value,
			// so the 3D position is stored as 0 or 128.
			int iMin = aTempValue[3] & 0x3F;										
			String sMin;
			if (iMin < 10) {
				sMin = "0" + iMin;
			} else {
				sMin = iMin + "";
			}

			int i3DPosition = aTempValue[3] & 0x80;

			// Date and time checks are skipped when the multi-read mode is 2. The pressure and
			// pulse checks below are always applied.
			if ((iMultiRead != 2) && ((iHour < 0) || (iHour > 24))) {
				throw new DataFormatException("hour is not reasonable");
			}
			if ((iMultiRead != 2) && ((iMin < 0) || (iMin > 60))) {
				throw new DataFormatException("minutes is not reasonable");
			}
			if ((iMultiRead != 2) && ((iYear < 2000) || (iYear > 2050))) {
				throw new DataFormatException("year is not reasonable");
			}
			if ((iMultiRead != 2) && ((iMonth < 0) || (iMonth > 12))) {
				throw new DataFormatException("month is not reasonable");
			}
			if ((iMultiRead != 2) && ((iDay < 0) || (iDay > 31))) {
				throw new DataFormatException("day is not reasonable");
			}
			if ((iSys100 + iSys10 + iSys1 < 70) || (iSys100 + iSys10 + iSys1 > 280)) {
				throw new DataFormatException("SYS is not reasonable small than 70 or large than 280 ");
			}
			if ((iDia100 + iDia10 + iDia1 < 40) || (iDia100 + iDia10 + iDia1 > 180)) {
				throw new DataFormatException("DIA is not reasonable small than 40 or large than 180");
			}

			aRecord.setMultiRead(iMultiRead);
			aRecord.setTime(sHour + ":" + sMin);
			aRecord.setSystolic(iSys100 + iSys10 + iSys1);
			aRecord.setDiastolic(iDia100 + iDia10 + iDia1);
			// Byte 7 is read unsigned, so pulse values up to 255 reach the range check instead of
			// turning negative.
			if (((aTempValue[7] & 0xff) < 40) || ((aTempValue[7] & 0xff) > 250)) {
				throw new DataFormatException("PULSE is not reasonable small than 40 or large than 250");
			}
			aRecord.setPulse(aTempValue[7] & 0xff);
			aRecord.setIHB(iIHB);
			aRecord.set3DPosition(i3DPosition);
			if (iCurrentUser != -1) {
				aRecord.setUserID(iCurrentUser + "");
			}
		}

		catch (Exception ex) {

			// DataFormatException passes through unchanged. Any other failure, such as a short
			// array or a non-decimal nibble, is rethrown as DataFormatException carrying only the
			// message.
			if (ex instanceof DataFormatException) {
				throw (DataFormatException) ex;
			}
			throw new DataFormatException(ex.getMessage());
		}

		return aRecord;
	}

	/**
	 * Decodes a reply laid out differently from stored records. Byte 1 holds the minute and 3D
	 * flag, bytes 2 to 4 hold the pressure digits, byte 5 holds the pulse, and byte 6 holds the
	 * user in its high nibble and IHB in bit 0. Bytes 7 to 9 hold the month, the day and the hour
	 * with its PM flag. The year is always the current year.
	 */
	public BPRecord convertToRemoteStartingFinalRecord(byte[] aReturnValues) throws DataFormatException {
		BPRecord aReturn = new BPRecord();

		try {
			String s = getHex(aReturnValues[2]);
			int iSys100 = Integer.parseInt(s.substring(0, 1)) * 100;
			int iDia100 = Integer.parseInt(s.substring(1, 2)) * 100;
			s = getHex(aReturnValues[3]);
			int iSys10 = Integer.parseInt(s.substring(0, 1)) * 10;
			int iSys1 = Integer.parseInt(s.substring(1, 2));
			s = getHex(aReturnValues[4]);
			int iDia10 = Integer.parseInt(s.substring(0, 1)) * 10;
			int iDia1 = Integer.parseInt(s.substring(1, 2));

			int iYear = Calendar.getInstance().get(Calendar.YEAR);
			int iMonth = aReturnValues[7] & 0xF;
			String sMonth;
			if (iMonth < 10) {
				sMonth = "0" + iMonth;
			} else {
				sMonth = "" + iMonth;
			}

			// The day uses only the low five bits here, giving values 0 to 31.
			int iDay = aReturnValues[8] & 0x1F;
			String sDay;
			if (iDay < 10) {
				sDay = "0" + iDay;
			} else {
				sDay = "" + iDay;
			}

			int iHour = aReturnValues[9] & 0xF;
			if ((aReturnValues[9] & 0x80) == 0) {
				if (iHour == 12) {
					iHour = 0;
				}
			} else if ((aReturnValues[9] & 0x80) == 128) {
				if (iHour == 12) {
					iHour = 12;
				} else {
					iHour += 12;
				}
			}

			int iUser = -1;
			// User codes 1, 2 and 3 are kept, and any other value leaves -1, which is still
			// written to the record as the string "-1".
			int iUserHex = aReturnValues[6] >> 4 & 0xF;
			if (iUserHex == 1) {
				iUser = 1;
			} else if (iUserHex == 2) {
				iUser = 2;
			} else if (iUserHex == 3) {
				iUser = 3;
			}

			aReturn.setDate(iYear + sMonth + sDay);
			String sHour;
			if (iHour < 10) {
				sHour = "0" + iHour;
			} else {
				sHour = iHour + "";
			}

			int iMin = aReturnValues[1] & 0x3F;
			String sMin;
			if (iMin < 10) {
				sMin = "0" + iMin;
			} else {
				sMin = iMin + "";
			}

			int i3DPosition = aReturnValues[1] & 0x80;
			int iIHB = aReturnValues[6] & 0X01;
			aReturn.setIHB(iIHB);
			aReturn.setUserID(iUser + "");

			if (iHour < 0 || iHour > 24) {
				throw new DataFormatException("Hour is not reasonable!Hour = " + iHour);
			}
			if (iMin < 0 || iMin > 60) {
				throw new DataFormatException("Minutes is not reasonable!Min = " + iMin);
			}
			if (iYear < 2010 || iYear > 2050) {
				throw new DataFormatException("App Device Year is not reasonable!Year = " + iYear);
			}
			if (iMonth < 0 || iMonth > 12) {
				throw new DataFormatException("Month is not reasonable!Month = " + iMonth);
			}
			if (iDay < 0 || iDay > 31) {
				throw new DataFormatException("Day is not reasonable!Day = " + iDay);
			}
			if (iSys100 + iSys10 + iSys1 < 70 || iSys100 + iSys10 + iSys1 > 280) {
				throw new DataFormatException("Systolic is not reasonable! <70 or >280");
			}
			// This diastolic upper limit is 150, lower than the 180 used for stored records.
			if (iDia100 + iDia10 + iDia1 < 40 || iDia100 + iDia10 + iDia1 > 150) {
				throw new DataFormatException("Diastolic is not reasonable! <40 or >150");
			}
			aReturn.setTime(sHour + ":" + sMin);
			if (((aReturnValues[5] & 0xff) < 40) || ((aReturnValues[5] & 0xff) > 250)) {
				throw new DataFormatException("Hear Pulse is not reasonable! <40 or >250");
			}
			aReturn.setPulse(aReturnValues[5] & 0xff);
			aReturn.setSystolic(iSys100 + iSys10 + iSys1);
			aReturn.setDiastolic(iDia100 + iDia10 + iDia1);
			aReturn.set3DPosition(i3DPosition);
		} catch (NumberFormatException ex) {
			throw new DataFormatException("data can convert to integer,ex=");

		}
		return aReturn;
	}

	public BPValues convertToDeviceLatestRecord(byte[] sReturnValues) throws DataFormatException {
		int iSubStart = 0;
		int iSubEnd = 0;
		// The eight-byte latest record starts at 34 in a 42-byte reply and at 33 in any other
		// length.
		if (sReturnValues.length == 42) {
			iSubStart = 0x22;
			iSubEnd = 0x2A;
		} else {
			iSubStart = 0x21;
			iSubEnd = 0x29;
		}

		BPValues aReturn = new BPValues();

		// Bytes 8 to 23 are parsed as the header, which supplies the base year and current user
		// for every record read below.
		BPHeader aHeader = (BPHeader) HeadDataParser.getInstance().parseHeaderHexData(subbytes(sReturnValues, 8, 24));

		BPRecord aBPRecord = getInstance().parseSingleHexData(aHeader.getBaseYear(), aHeader.getCurrentUser(), subbytes(sReturnValues, iSubStart, iSubEnd));
		// A plain reading yields one record. For a multi-read reading, the three further records
		// at 41, 49 and 57 are added only when the reply is at least 65 bytes, so a shorter
		// multi-read reply returns an empty BPValues.
		if ((aBPRecord != null) && (aBPRecord.getMultiRead() == 0)) {
			aReturn.addRecord(aBPRecord);
		} else if (sReturnValues.length >= 65) {
			aReturn.addRecord(aBPRecord);

			aReturn.addRecord(getInstance().parseSingleHexData(aHeader.getBaseYear(), aHeader.getCurrentUser(), subbytes(sReturnValues, 41, 49)));

			aReturn.addRecord(getInstance().parseSingleHexData(aHeader.getBaseYear(), aHeader.getCurrentUser(), subbytes(sReturnValues, 49, 57)));

			aReturn.addRecord(getInstance().parseSingleHexData(aHeader.getBaseYear(), aHeader.getCurrentUser(), subbytes(sReturnValues, 57, 65)));
		}

		return aReturn;
	}

	public BPValues parseValuesHexData(Object aHeader, byte[] sValue) throws DataFormatException {
		int iTotalRecordsPerUser = -1;

		// Only a BPHeader can be used; any other object, null included, fails the instanceof test
		// and raises DataFormatException.
		if (!(aHeader instanceof BPHeader)) {
			throw new DataFormatException("parameter is not bp header");
		}

		int iCurrentuser = ((BPHeader) aHeader).getCurrentUser();

		BPValues aReturn = new BPValues();

		int iMemType = ((BPHeader) aHeader).getMemType();
		int iBaseYear = ((BPHeader) aHeader).getBaseYear();
		// The person index is the current user's write position. When that user's memory is not
		// full, it is also the number of stored records, read from offset 0.
		int iPerson_index = ((BPHeader) aHeader).getPersonIndex(iCurrentuser);
		boolean iFull = ((BPHeader) aHeader).getPersonFull(((BPHeader) aHeader).getCurrentUser());

		int i = 0;
		int iTempRecords = 0;
		byte[] aTempValue = sValue.clone();
		try {
			// A full memory is read as the whole capacity, reordered by rebuildFullValue. A memory
			// type outside 0 to 8 leaves the count at 0, and an empty BPValues is returned.
			if (iMemType == 0) {
				iTotalRecordsPerUser = 99;
				if (iFull) {
					iTempRecords = iTotalRecordsPerUser;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser, iPerson_index, sValue);
				} else {
					iTempRecords = iPerson_index;
				}
			} else if (iMemType == 1) {
				iTotalRecordsPerUser = 90;
				if (iFull) {
					iTempRecords = iTotalRecordsPerUser;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser, iPerson_index, sValue);
				} else {
					iTempRecords = iPerson_index;
				}
			} else if (iMemType == 2) {
				iTotalRecordsPerUser = 60;
				if (iFull) {
					iTempRecords = iTotalRecordsPerUser;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser, iPerson_index, sValue);
				} else {
					iTempRecords = iPerson_index;
				}
			} else if (iMemType == 3) {
				iTotalRecordsPerUser = 48;
				if (iFull) {
					iTempRecords = iTotalRecordsPerUser;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser, iPerson_index, sValue);
				} else {
					iTempRecords = iPerson_index;
				}
			} else if (iMemType == 4) {
				iTotalRecordsPerUser = 60;
				if (iFull) {
					iTempRecords = iTotalRecordsPerUser;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser, iPerson_index, sValue);
				} else {
					iTempRecords = iPerson_index;
				}
			} else if (iMemType == 5) {
				iTotalRecordsPerUser = 30;
				if (iFull) {
					iTempRecords = iTotalRecordsPerUser;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser, iPerson_index, sValue);
				} else {
					iTempRecords = iPerson_index;
				}
			} else if (iMemType == 6) {
				iTotalRecordsPerUser = 40;
				if (iFull) {
					iTempRecords = iTotalRecordsPerUser;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser, iPerson_index, sValue);
				} else {
					iTempRecords = iPerson_index;
				}
			} else if (iMemType == 7) {
				iTotalRecordsPerUser = 80;
				if (iFull) {
					iTempRecords = iTotalRecordsPerUser;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser, iPerson_index, sValue);
				} else {
					iTempRecords = iPerson_index;
				}
			} else if (iMemType == 8) {
				iTotalRecordsPerUser = 120;
				if (iFull) {
					iTempRecords = iTotalRecordsPerUser;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser, iPerson_index, sValue);
				} else {
					iTempRecords = iPerson_index;
				}
			}

			// Carried over between records when the multi-read bits match no known pattern.
			int iMultiRead = 0;
			for (i = 0; i < iTempRecords; i++) {
				BPRecord aRecord = new BPRecord();

				// Record i starts at byte i * 8 and is decoded with the same layout and limits as
				// parseSingleHexData.
				String s = getHex(aTempValue[(i * 8 + 4)]);
				int iSys100 = Integer.parseInt(s.substring(0, 1)) * 100;
				int iDia100 = Integer.parseInt(s.substring(1, 2)) * 100;
				s = getHex(aTempValue[(i * 8 + 5)]);
				int iSys10 = Integer.parseInt(s.substring(0, 1)) * 10;
				int iSys1 = Integer.parseInt(s.substring(1, 2));
				s = getHex(aTempValue[(i * 8 + 6)]);
				int iDia10 = Integer.parseInt(s.substring(0, 1)) * 10;
				int iDia1 = Integer.parseInt(s.substring(1, 2));
				int iMonth = aTempValue[(i * 8)] & 0xF;
				String sMonth;

				if (iMonth < 10) {
					sMonth = "0" + iMonth;
				} else {
					sMonth = "" + iMonth;
				}

				int iDay = aTempValue[(i * 8 + 1)] & 0xFF;
				String sDay;
				if (iDay < 10) {
					sDay = "0" + iDay;
				} else {
					sDay = "" + iDay;
				}

				int iYear = 0;
				if (iBaseYear > 0) {
					int iTemp = (aTempValue[(i * 8)] >> 4 & 0xF);
					iYear = iBaseYear + 2000 + iTemp;
				} else {
					Calendar calendar = Calendar.getInstance(); 
					calendar.set(Calendar.MONTH, iMonth - 1);
					calendar.set(Calendar.DAY_OF_MONTH, iDay);
					if (calendar.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
						iYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
					} else {
						iYear = Calendar.getInstance().get(Calendar.YEAR);
					}
				}

				int iMultiBit5 = aTempValue[(i * 8 + 2)] >> 5 & 1;
				int iMultiBit6 = aTempValue[(i * 8 + 2)] >> 6 & 1;
				if (iMultiBit5 == 1 && iMultiBit6 == 1) {
					iMultiRead = 2;
				}
				else if (iMultiBit5 == 1 && iMultiBit6 == 0) {
					iMultiRead = 1;
				}
				else if (iMultiBit5 == 0 && iMultiBit6 == 0) {
					iMultiRead = 0;
				}
				
				int iAmPm = aTempValue[(i * 8 + 2)] >> 4 & 0x8;
				int iIHB = aTempValue[(i * 8 + 2)] >> 4 & 1;
				int iHour = aTempValue[(i * 8 + 2)] & 0xF;

				aRecord.setDate(iYear + sMonth + sDay);

				if (iAmPm == 8) {
					if (iHour != 12) {
						iHour += 12;
					}
				} else if ((iAmPm == 0) && (iHour == 12)) {
					iHour = 0;
				}

				String sHour;
				if (iHour < 10) {
					sHour = "0" + iHour;
				} else {
					sHour = iHour + "";
				}

				int iMin = aTempValue[(i * 8 + 3)] & 0x3F;
				String sMin;
				if (iMin < 10) {
					sMin = "0" + iMin;
				} else {
					sMin = iMin + "";
				}

				int i3DPosition = aTempValue[(i * 8 + 3)] & 0x80;
				
				if ((iMultiRead != 2) && ((iHour < 0) || (iHour > 24))) {
					// Error messages give the record number and user as 1-based values, next to
					// the header fields used, so a bad record can be found in the dump.
					throw new DataFormatException("hour is not reasonable,Records = " + (i + 1) + ",user = " + (iCurrentuser + 1) + " ,memory type = " + iMemType + ",base year = " + iBaseYear
							+ ",Person_index=" + iPerson_index + ",full bits=" + iFull);
				}

				if ((iMultiRead != 2) && ((iMin < 0) || (iMin > 60))) {
					throw new DataFormatException("minutes is not reasonable,Records = " + (i + 1) + ",user = " + (iCurrentuser + 1) + " ,memory type = " + iMemType + ",base year = "
							+ iBaseYear + ",Person_index=" + iPerson_index + ",full bits=" + iFull);
				}
				if ((iMultiRead != 2) && ((iYear < 2000) || (iYear > 2050))) {
					throw new DataFormatException("year is not reasonable,Records = " + (i + 1) + ",user = " + (iCurrentuser + 1) + " ,memory type = " + iMemType + ",base year = " + iBaseYear
							+ ",Person_index=" + iPerson_index + ",full bits=" + iFull);
				}

				if ((iMultiRead != 2) && ((iMonth < 0) || (iMonth > 12))) {
					throw new DataFormatException("month is not reasonable,Records = " + (i + 1) + ",user = " + (iCurrentuser + 1) + " ,memory type = " + iMemType + ",base year = " + iBaseYear
							+ ",Person_index=" + iPerson_index + ",full bits=" + iFull);
				}
				
				if ((iMultiRead != 2) && ((iDay < 0) || (iDay > 31))) {
					throw new DataFormatException("day is not reasonable,Records = " + (i + 1) + ",user = " + (iCurrentuser + 1) + " ,memory type = " + iMemType + ",base year = " + iBaseYear
							+ ",Person_index=" + iPerson_index + ",full bits=" + iFull);
				}

				if ((iSys100 + iSys10 + iSys1 < 70) || (iSys100 + iSys10 + iSys1 > 280)) {
					throw new DataFormatException("SYS is not reasonable small than 70 or large than 280 ,Records = " + (i + 1) + ",user = " + (iCurrentuser + 1) + " ,memory type = " + iMemType
							+ ",base year = " + iBaseYear + ",Person_index=" + iPerson_index + ",full bits=" + iFull);
				}

				if ((iDia100 + iDia10 + iDia1 < 40) || (iDia100 + iDia10 + iDia1 > 180)) {
					throw new DataFormatException("DIA is not reasonable small than 40 or large than 180 ,Records = " + (i + 1) + ",user = " + (iCurrentuser + 1) + " ,memory type = " + iMemType
							+ ",base year = " + iBaseYear + ",Person_index=" + iPerson_index + ",full bits=" + iFull);
				}

				aRecord.setMultiRead(iMultiRead);
				aRecord.setTime(sHour + ":" + sMin);
				aRecord.setSystolic(iSys100 + iSys10 + iSys1);
				aRecord.setDiastolic(iDia100 + iDia10 + iDia1);

				if (((aTempValue[(i * 8 + 7)] & 0xff) < 40) || ((aTempValue[(i * 8 + 7)] & 0xff) > 250)) {
					throw new DataFormatException("PULSE is not reasonable small than 40 or large than 250 ,Records = " + (i + 1) + ",user = " + (iCurrentuser + 1) + " ,memory type = "
							+ iMemType + ",base year = " + iBaseYear + ",Person_index=" + iPerson_index + ",full bits=" + iFull);
				}
				aRecord.setPulse(aTempValue[(i * 8 + 7)] & 0xff);

				aRecord.setIHB(iIHB);
				// Unlike parseSingleHexData, this always sets the user ID, including a -1 user
				// taken from the header.
				aRecord.setUserID(iCurrentuser + "");
				aRecord.set3DPosition(i3DPosition);
				aReturn.addRecord(aRecord);
			}

		} catch (Exception ex) {
			if (ex instanceof DataFormatException) {
				throw (DataFormatException) ex;
			}
			throw new DataFormatException(ex.getMessage());
		}
		return aReturn;
	}

	/**
	 * Masking with 0xF0 before shifting removes the sign extension of negative bytes, so (byte)
	 * 0xC8 gives "C8" and not an index error.
	 */
	public static String getHex(byte raw) {
		StringBuilder hex = new StringBuilder(2);
		hex.append("0123456789ABCDEF".charAt((raw & 0xF0) >> 4)).append("0123456789ABCDEF".charAt(raw & 0xF));
		return hex.toString();
	}

	/**
	 * Formats the first iLength bytes as two upper-case digits each, and returns null for a null
	 * array. An iLength longer than the array throws.
	 */
	public static String getHex(byte[] raw, int iLength) {
		if (raw != null) {
			final StringBuilder hex = new StringBuilder(2 * iLength);
			for (int i = 0; i < iLength; i++) {
				hex.append("0123456789ABCDEF".charAt((raw[i] & 0xF0) >> 4)).append("0123456789ABCDEF".charAt(raw[i] & 0xF));
			}
			return hex.toString();
		}
		return null;
	}

	/**
	 * Reads two hex characters per byte and ignores a trailing odd character, so "0AFF" gives {10,
	 * -1}. Values above 128 are moved into the signed byte range, for example 200 becomes -56. A
	 * non-hex pair prints the stack trace and makes the method return null in place of a partial
	 * array.
	 */
	public static byte[] getStringHexToByte(String strValue) {
		String strHex;
		int intHex;
		byte[] byteData;
		int intCounts;
		int intI;

		intCounts = strValue.length() / 2;
		byteData = new byte[intCounts];

		for (intI = 0; intI < intCounts; intI++) {
			try {
				strHex = strValue.substring(0, 2);
				strValue = strValue.substring(2);
				intHex = Integer.parseInt(strHex, 16);
				if (intHex > 128) {
					intHex = intHex - 256;
				}
				byteData[intI] = (byte) intHex;
			} catch (Exception ex) {
				ex.printStackTrace();
				byteData = null;
				break;
			}
		}
		return byteData;
	}

	/**
	 * Copies from srcBegin to the end of the source.
	 */
	public static byte[] subbytes(byte[] source, int srcBegin) {
		return subbytes(source, srcBegin, source.length);
	}

	/**
	 * srcEnd is exclusive, so subbytes(b, 8, 24) returns 16 bytes. An end before the start gives a
	 * negative array size, which throws.
	 */
	public static byte[] subbytes(byte[] source, int srcBegin, int srcEnd) {
		byte destination[];

		destination = new byte[srcEnd - srcBegin];
		getBytes(source, srcBegin, srcEnd, destination, 0);

		return destination;
	}

	/**
	 * Copies the half-open range from srcBegin to srcEnd into destination starting at dstBegin,
	 * and System.arraycopy throws if either range falls outside its array.
	 */
	public static void getBytes(byte[] source, int srcBegin, int srcEnd, byte[] destination, int dstBegin) {
		System.arraycopy(source, srcBegin, destination, dstBegin, srcEnd - srcBegin);
	}
}
