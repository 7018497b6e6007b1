package com.belsavex.ichoicetemp.application;

/**
 * The server addresses, read here only: the account and sync roots come from the system
 * properties "server.account" and "server.sync" (runs and tests set them to the stand-in's root).
 */
public class ServerSettings {

    public static String account(String path) {
        return System.getProperty("server.account", "https://api.tempcloud.example/") + path;
    }

    public static String sync(String path) {
        return System.getProperty("server.sync", "https://api.sync-host.example/") + path;
    }
}
