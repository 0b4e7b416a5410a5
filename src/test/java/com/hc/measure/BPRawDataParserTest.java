package com.hc.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.hc.FreshAppRunner;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPRecord;
import com.norvefen.tools.bp.BPValues;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;

/** The rules by which the app's BPRawDataParser turns a BT-BPM meter's bytes into a reading. */
@RunWith(FreshAppRunner.class)
public class BPRawDataParserTest {

    private static final BPRawDataParser PARSER = BPRawDataParser.getInstance();

    private static byte[] bytes(String hex) {
        return BPRawDataParser.getStringHexToByte(hex);
    }

    private static String reading(BPRecord r) {
        return r.getDate() + " " + r.getTime() + " " + (int) r.getSystolic() + "/" + (int) r.getDiastolic()
                + " " + r.getPulse();
    }

    /** Header: memory type 0, base year 2024, current user 0, one record stored. */
    private static final String HEADER = "0018000100000000" + "0000000000000000";

    @Test
    public void storedRecordIsReadFromBcdWithBaseYearAndAfternoonHour() throws Exception {
        BPValues values = PARSER.convertToDeviceLatestRecord(bytes(BloodPressureTest.RECORD));

        assertEquals(1, values.getRecordList().size());
        BPRecord r = values.getRecordList().get(0);
        assertEquals("20250615 15:30 128/82 72", reading(r));
        assertEquals("0", r.getUserID());
    }

    @Test
    public void fortyTwoByteFrameCarriesTheRecordOneByteLater() throws Exception {
        String frame = "0000000000000000" + HEADER + "00000000000000000000" + "160F831E10288248";

        BPValues values = PARSER.convertToDeviceLatestRecord(bytes(frame));

        assertEquals(42, bytes(frame).length);
        assertEquals("20250615 15:30 128/82 72", reading(values.getRecordList().get(0)));
    }

    @Test
    public void hourTwelveIsMidnightWithoutAndNoonWithThePmBit() throws Exception {
        assertEquals("00:05", PARSER.parseSingleHexData(24, bytes("160F0C0510288248")).getTime());
        assertEquals("12:05", PARSER.parseSingleHexData(24, bytes("160F8C0510288248")).getTime());
        BPRecord withIhb = PARSER.parseSingleHexData(24, bytes("160F930510288248"));
        assertEquals("15:05", withIhb.getTime());
        assertEquals(1, withIhb.getIHB());
    }

    @Test
    public void hundredsDigitsOfBothPressuresShareOneByte() throws Exception {
        BPRecord r = PARSER.parseSingleHexData(24, bytes("160F831E21285148"));

        assertEquals("228/151", (int) r.getSystolic() + "/" + (int) r.getDiastolic());
    }

    @Test
    public void valuesOutsideTheMetersRangeAreRefused() {
        // systolic 69, diastolic 181, pulse 39, and a BCD digit A
        assertThrows(DataFormatException.class, () -> PARSER.parseSingleHexData(24, bytes("160F831E00698248")));
        assertThrows(DataFormatException.class, () -> PARSER.parseSingleHexData(24, bytes("160F831E11288148")));
        assertThrows(DataFormatException.class, () -> PARSER.parseSingleHexData(24, bytes("160F831E10288227")));
        assertThrows(DataFormatException.class, () -> PARSER.parseSingleHexData(24, bytes("160F831E102A8248")));
    }

    @Test
    public void multiReadRecordNeedsItsThreeReadingsInTheFrame() throws Exception {
        String multi = "160FE31E10288248";
        String shortFrame = "0000000000000000" + HEADER + "000000000000000000" + multi;
        String fullFrame = shortFrame + "160F831E10208048" + "160F831E10308448" + "160F831E10289050";

        assertEquals(0, PARSER.convertToDeviceLatestRecord(bytes(shortFrame)).getRecordList().size());
        BPValues values = PARSER.convertToDeviceLatestRecord(bytes(fullFrame));
        assertEquals(4, values.getRecordList().size());
        assertEquals(2, values.getRecordList().get(0).getMultiRead());
        assertEquals("20250615 15:30 128/90 80", reading(values.getRecordList().get(3)));
    }

    @Test
    public void remoteMeasurementHasItsOwnLayoutAndALowerDiastolicLimit() throws Exception {
        BPRecord r = PARSER.convertToRemoteStartingFinalRecord(bytes("001E1028824821060F83"));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(year + "0615 15:30 128/82 72", reading(r));
        assertEquals("2", r.getUserID());
        assertEquals(1, r.getIHB());
        assertThrows(DataFormatException.class,
                () -> PARSER.convertToRemoteStartingFinalRecord(bytes("001E1128514821060F83")));
    }

    @Test
    public void withoutBaseYearTheRecordIsOfThePastTwelveMonths() throws Exception {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // yesterday's month/day keeps this year; a day that lies ahead this year belongs to last year
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -1);
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.DAY_OF_MONTH, 2);
        String pastRecord = String.format("%02X%02X831E10288248", past.get(Calendar.MONTH) + 1, past.get(Calendar.DAY_OF_MONTH));
        String aheadRecord = String.format("%02X%02X831E10288248", ahead.get(Calendar.MONTH) + 1, ahead.get(Calendar.DAY_OF_MONTH));

        String pastYear = PARSER.parseSingleHexData(0, bytes(pastRecord)).getDate().substring(0, 4);
        String aheadYear = PARSER.parseSingleHexData(0, bytes(aheadRecord)).getDate().substring(0, 4);

        assertEquals(String.valueOf(past.get(Calendar.YEAR)), pastYear);
        assertEquals(String.valueOf(ahead.get(Calendar.YEAR) - 1), aheadYear);
    }
}
