package com.yf.smblib.listener;

import com.yf.smblib.domain.SMBPerMinuteRecord;

/**
 * Turns the answer of a real-time state request into a record for SmbRealTimeStateFragment.
 */
public interface SmbRealTimeStateRequestListener {

    /**
     * @param response the answer of the request
     * @return the record, or null if the answer holds none
     */
    SMBPerMinuteRecord convert(String response);
}
