/*
 * Holds a list of the latest environment-monitoring readings. The list starts null and is stored
 * and returned by reference through the accessor pair.
 */
package com.hc.event;

import com.hc.iaparam.ECSParam;

import java.util.ArrayList;

public class EnvironmentDetectingEvent {

    //环境监测数据
    private ArrayList<ECSParam.DevLatestData> _ediDataList = null;


    public ArrayList<ECSParam.DevLatestData> get_ediDataList() {
        return _ediDataList;
    }


    public void set_ediDataList(ArrayList<ECSParam.DevLatestData> _ediDataList) {
        this._ediDataList = _ediDataList;
    }

}
