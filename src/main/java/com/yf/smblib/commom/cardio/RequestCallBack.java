package com.yf.smblib.commom.cardio;

import java.util.List;

/**
 * Callbacks of a cardio request (see FetcherRequest). FetcherRequest calls them on the main thread.
 */
public interface RequestCallBack {

    /**
     * The server has no cardio data for the device.
     */
    void noData();

    /**
     * The server did not answer in time.
     */
    void timeOut();

    /**
     * The request was stopped.
     */
    void stopRequest();

    /**
     * One batch of cardio points arrived.
     *
     * @param cardioList the decoded points
     * @param num        the data type of the batch
     */
    void success(List<Integer> cardioList, int num);
}
