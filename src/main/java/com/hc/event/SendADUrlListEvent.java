package com.hc.event;

import com.hc.iaparam.ECSParam;

import java.util.ArrayList;

/**
 * 引导页广告图片地址列表
 */
public class SendADUrlListEvent {

    private ArrayList<String> urlList;

    public SendADUrlListEvent(ArrayList<String> urlList) {
        this.urlList = urlList;
    }

    public ArrayList<String> getUrlList() {
        return urlList;
    }

    /**
     * 服务器下发的引导页和广告图片地址
     */
    public static class SendADUrlEvent {

        private ECSParam.ADUrlInfo adUrlInfo;

        public SendADUrlEvent(ECSParam.ADUrlInfo adUrlInfo) {
            this.adUrlInfo = adUrlInfo;
        }

        public ECSParam.ADUrlInfo getAdUrlInfo() {
            return adUrlInfo;
        }
    }

    /**
     * 服务器不支持当前客户端版本, retValue is the server's reason; null when the check failed.
     */
    public static class UnSupportAPIEvent {

        private String retValue;

        public UnSupportAPIEvent() {
        }

        public UnSupportAPIEvent(String retValue) {
            this.retValue = retValue;
        }

        public String getRetValue() {
            return retValue;
        }
    }
}
