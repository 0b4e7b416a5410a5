package com.yf.smblib.listener;

/**
 * Called when a state column of the day chart is tapped.
 */
public interface SmbClickListener {

    /**
     * @param time the time of the tapped column
     * @param type the state: SmbDayChart.NO_BODY, IN_BED, BODY_MOVE or DEV_OFF_LINE
     */
    void onClick(long time, int type);
}
