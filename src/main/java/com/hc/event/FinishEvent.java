/*
 * Carries a finish type chosen from the two constants, plus empty nested classes whose type alone
 * tells a receiver which screen to close.
 */
package com.hc.event;

public class FinishEvent {

    public static int FINISH_ALL = 1;
    public static int FINISH_GO_BACK_HOME = 2;

    /**
     * The 0 default matches neither constant, but the only constructor overwrites it.
     */
    private int finishType = 0;

    public FinishEvent(int finishType) {
        this.finishType = finishType;
    }

    public int getFinishType() {
        return finishType;
    }

    public void setFinishType(int finishType) {
        this.finishType = finishType;
    }

    /**
     * 结束Gwell主界面
     */
    public static class FinishGwellMainActEvent {
    }

    /**
     * 结束{@code DevManagerAct}
     */
    public static class FinishDevManagerActEvent {
    }

    /**
     * 结束{@code EditConcernPersonAct}
     */
    public static class FinishEditCpActEvent {
    }

    /*------------------------------WF--------------------------------*/

    public static class FinishWfActEvent {
    }

}
