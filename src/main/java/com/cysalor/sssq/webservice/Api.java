package com.cysalor.sssq.webservice;

/**
 * Joins a path to the game server's base URL or the Facebook Graph's URL, and a picture key to the question pictures'
 * URL. All are settings ({@code R.string.server_url}, {@code R.string.graph_url}, {@code R.string.assets_url}) that the
 * application hands in at its start.
 */
public class Api {
    private static String baseUrl = "";
    private static String graphUrl = "";
    private static String assetsUrl = "";

    public static void setUrls(String server, String graph, String assets) {
        baseUrl = trim(server);
        graphUrl = trim(graph);
        assetsUrl = trim(assets);
    }

    public static String getUrl(String path) {
        return baseUrl + path;
    }

    public static String getGraphUrl(String path) {
        return graphUrl + "/" + path;
    }

    /** A question's picture by its key: what the quiz shows and what the turn fetches ahead are the same address. */
    public static String getQuestionImageUrl(String key) {
        return assetsUrl + "/live/small/" + key + ".jpg";
    }

    private static String trim(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
