package com.hc;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import ecsserver.EcsServer;

/**
 * Base of the tests that run the app against the ECS server stand-in: one server for the test
 * class, started before the app first reads its address.
 */
public abstract class WithEcsServer {

    protected static EcsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = EcsServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
