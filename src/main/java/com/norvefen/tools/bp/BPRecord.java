/*
 * Holds one blood pressure reading as date and time strings, systolic and diastolic pressure,
 * pulse, owning user ID, memo and three int flags, all set and read through plain accessors.
 * Records are ordered by time: compareTo compares the long that getSeed builds from the date and
 * time strings, so sorting a list puts older readings first.
 */
package com.norvefen.tools.bp;

public class BPRecord implements Comparable<BPRecord>
{
    /** 不支持/没有检测到心率不齐 */
    public final static int NO_IHB_OR_NO_IHB_FUNCTION = 0;

    /** 支持/检测到心率不齐 */
    public final static int HAS_IHB                   = 1;

    /** 不支持/没有检测到3D位置检查 */
    public final static int NO_3D_POSITION_OR_NO_3D_POSITION_FUNCTION = 0;

    /** 支持/检测到3D位置检查 */
    public final static int HAS_3D_POSITION                           = 1;

    /** 不是多次测量结果 */
    public final static int NOT_MULTI_READ            = 0;

    /** 是多次测量结果 */
    public final static int MULTI_READ                = 1;

    /** 是多次测量结果的平均值 */
    public final static int MULTI_READ_AVG            = 2;

    /** 测量日期 */
    private String  sDate;

    /** "hh:mm:ss"格式的时间 */
    private String  sTime;

    /** 单位: mmHg */
    private float   fSystolic;

    /** 单位: mmHg */
    private float   fDiastolic;

    /** 单位: bpm */
    private int     iPulse;

    /** 测量结果的所属用户ID */
    private String  sUserID;

    /**
     * Free text that only setMemo and getMemo touch; it plays no part in ordering.
     */
    private String  sMemo;

    /** 心率不齐 */
    private int     iIHB                      = NO_IHB_OR_NO_IHB_FUNCTION;

    /** 多次测量结果 */
    private int     iMutiRead                 = NOT_MULTI_READ;

    /** 是否检测了机器与人体三维位置 */
    private int     i3DPostion                = NO_3D_POSITION_OR_NO_3D_POSITION_FUNCTION;

    /**
     * 比较两条记录是新的还是旧的。
     * 
     * @return -1：该记录比较旧；
     * 
     *         0：该记录时间正好等于目标记录；
     * 
     *         <p>
     *         1：该记录比较新。
     */
    public int compareTo(BPRecord otherRecord)
    {
        // Seeds are compared numerically, so two readings in the same minute compare equal because
        // getSeed drops the seconds; a null argument throws NullPointerException.
        return Long.compare(getSeed(), otherRecord.getSeed());
    }

    /**
     * 将日期以及"hh:mm:ss"转换成long
     */
    public long getSeed()
    {
        long lTime;

        // A record missing either its date or its time gets seed -1 and is ordered by that value.
        lTime = -1;

        if(sDate != null &&
           sTime != null)
        {
            // Joins the date without its first two characters, then the hours and the minutes,
            // skipping the colon and the seconds; for time "08:30:15" the time part is "0830". A
            // non-digit left in the date makes parseLong throw NumberFormatException, and a time
            // shorter than five characters makes substring throw.
            lTime = Long.parseLong(""+sDate.substring(2)
                                   +sTime.substring(0, 2)
                                   +sTime.substring(3, 5));
        }

        return lTime;
    }

    /**
     * 得到测量结果的所属用户ID
     * 
     * @return String 测量结果的所属用户ID
     */
    public String getUserID()
    {
        return sUserID;
    }

    /**
     * 设置测量结果的所属用户ID
     * 
     * @param sUserID
     *            测量结果的所属用户ID
     */
    public void setUserID(String sUserID)
    {
        this.sUserID = sUserID;
    }

    /**
     * @return 血压测量日期
     */
    public String getDate()
    {
        return sDate;
    }

    /**
     * @param sDate
     *            血压测量日期
     */
    public void setDate(String sDate)
    {
        this.sDate = sDate;
    }

    /**
     * @return 血压测量时间(格式: hh:mm:ss)
     */
    public String getTime()
    {
        return sTime;
    }

    /**
     * @param sTime
     *            血压测量时间(格式: hh:mm:ss)
     */
    public void setTime(String sTime)
    {
        // getSeed takes the hours from characters 0-1 and the minutes from characters 3-4 of this
        // string, so it must keep the hh:mm:ss layout.
        this.sTime = sTime;
    }

    /**
     * @return 测量结果中的收缩压,单位:mmHg
     */
    public float getSystolic()
    {
        return fSystolic;
    }

    /**
     * @param fSystolic
     *            测量结果中的收缩压,单位:mmHg
     */
    public void setSystolic(float fSystolic)
    {
        this.fSystolic = fSystolic;
    }

    /**
     * @return 测量结果中的舒张压,单位:mmHg
     */
    public float getDiastolic()
    {
        return fDiastolic;
    }

    /**
     * @param fDiastolic
     *            测量结果中的舒张压,单位:mmHg
     */
    public void setDiastolic(float fDiastolic)
    {
        this.fDiastolic = fDiastolic;
    }

    /**
     * @return 测量结果中的脉搏,单位:bpm
     */
    public int getPulse()
    {
        return iPulse;
    }

    /**
     * @param iPulse
     *            测量结果中的脉搏,单位:bpm
     */
    public void setPulse(int iPulse)
    {
        this.iPulse = iPulse;
    }

    public void setMemo(String sMemo)
    {
        this.sMemo = sMemo;
    }

    public String getMemo()
    {
        return sMemo;
    }

    /**
     * 设置心率不齐
     */
    public void setIHB(int iYesNo)
    {
        // Stored as given, with no check against the IHB constants; the default is
        // NO_IHB_OR_NO_IHB_FUNCTION.
        this.iIHB = iYesNo;
    }

    public int getIHB()
    {
        return iIHB;
    }

    /**
     * 设置是否检测了机器与人体三维位置
     */
    public void set3DPosition(int iYesNo)
    {
        // Any int is kept; the named values are NO_3D_POSITION_OR_NO_3D_POSITION_FUNCTION (0) and
        // HAS_3D_POSITION (1).
        this.i3DPostion = iYesNo;
    }

    /**
     * 获取是否检测了机器与人体三维位置
     */
    public int get3DPosition()
    {
        return i3DPostion;
    }

    /**
     * 设置多次测量结果
     */
    public void setMultiRead(int iYesNo)
    {
        // The named values are NOT_MULTI_READ (0), MULTI_READ (1) and MULTI_READ_AVG (2), the
        // average of several readings; nothing here enforces that range.
        this.iMutiRead = iYesNo;
    }

    /**
     * 获取多次测量结果
     */
    public int getMultiRead()
    {
        return iMutiRead;
    }
}
