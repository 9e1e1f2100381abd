package com.cysalor.sssq.webservice;

/**
 * Joins a path to the game server's base URL or to the Facebook Graph's URL. Both are settings
 * ({@code R.string.server_url}, {@code R.string.graph_url}) that the application hands in at its start.
 */
public class Api {
    private static String baseUrl = "";
    private static String graphUrl = "";

    public static void setUrls(String server, String graph) {
        baseUrl = trim(server);
        graphUrl = trim(graph);
    }

    public static String getUrl(String path) {
        return baseUrl + path;
    }

    public static String getGraphUrl(String path) {
        return graphUrl + "/" + path;
    }

    private static String trim(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
