package com.hc.event;

/**
 * configErr stays null unless set, so receivers must check for null before using it.
 */
public class ConfigBtDevInfoEvent {

    /**
     * configure the device info result error
     */
    private String configErr = null;

    public String getConfigErr() {
        return configErr;
    }

    public void setConfigErr(String configErr) {
        this.configErr = configErr;
    }

}
