/*
 * Resolves the cloud and cardio server addresses once, at class load, from JVM system properties
 * with built-in defaults, and builds the REST and APK download URLs from them. Each URL is
 * concatenated from the host and port fields during initialization, so reassigning a host field
 * later leaves the URLs already built unchanged.
 */
package com.hc.config;

public class SysConfig {
    // 云端地址
    public static String CONNECT_SERVER_BACK_UP_IP = System.getProperty("ecs.host", "server.example"); // 备用地址
    public static String CONNECT_SERVER_PRIMARY_IP = System.getProperty("ecs.host", "server.example"); // 主用地址
    // 云端端口
    public static String CONNECT_SERVER_PORT = ":" + System.getProperty("ecs.port", "8080");

    // ECS restful 主用URL
    public static String ECS_RESTFUL_PRIMARY_URL = "http://" + CONNECT_SERVER_PRIMARY_IP + CONNECT_SERVER_PORT + "/ECSServer";
    // ECS restful 备用URL
    public static String ECS_RESTFUL_BACK_UP_URL = "http://" + CONNECT_SERVER_BACK_UP_IP +CONNECT_SERVER_PORT + "/ECSServer";
    // 应用更新 主用URL
    public static String ECS_DOWNLOAD_APK_PRIMARY_URL = "http://" + CONNECT_SERVER_PRIMARY_IP + CONNECT_SERVER_PORT + "/ECSServer/download/HcSleepMgr";
    // 应用更新 备用URL
    public static String ECS_DOWNLOAD_APK_BACK_UP_URL = "http://" + CONNECT_SERVER_BACK_UP_IP +CONNECT_SERVER_PORT + "/ECSServer/download/HcSleepMgr";

    /**
     * Integer.getInteger returns the default 52025 when cardio.port is unset or cannot be parsed
     * as an integer.
     */
    public static final int CARDIO_SERVER_PORT = Integer.getInteger("cardio.port", 52025); // 服务器端口
    public static String CARDIO_SERVER_IP = System.getProperty("cardio.host", "203.0.113.10");
    public static final int FM_UPGRADE_LISTEN_PORT = Integer.getInteger("fmupgrade.port", 52026);

}
