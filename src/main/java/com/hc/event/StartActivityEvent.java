/*
 * Groups empty classes, each telling a receiver by its type alone which screen to start.
 */
package com.hc.event;

/**
 * activity启动事件
 */
public class StartActivityEvent {

    //启动添加摄像头网关
    public static class StartAddCameraGatewayActEvent {

    }

    //启动添加路由器
    public static class StartAddLightActEvent {

    }

    //启动添加窗帘
    public static class StartAddCurtainActEvent {

    }

    //启动实体桥
    public static class StartAppEvent {

    }

    /**
     * Empty like the others, with no data.
     */
    public static class StartIRCtrlEvent {

    }
}
