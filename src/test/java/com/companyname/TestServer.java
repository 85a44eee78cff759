/*
 * Starts one stub server per JVM on the first call and publishes its base URL under both system
 * properties; synchronized so that concurrent first calls start it only once.
 */
package com.companyname;

import stubserver.StubServer;

/** One stub server for the whole run, with the app's server settings pointed at it. */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() throws Exception {
        if (server == null) {
            server = StubServer.start();
            System.setProperty("garvefen.api.base", server.baseUrl());
            System.setProperty("bradalix.sdk.host", server.baseUrl());
        }
        return server;
    }
}
