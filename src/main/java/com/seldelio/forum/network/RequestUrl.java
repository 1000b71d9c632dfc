package com.seldelio.forum.network;

/**
 * Where the forum server is. Every request path is relative to baseUrl, which ends with "/".
 * The address comes from the forum.baseUrl setting (a system property) and defaults to the
 * replacement server on this machine (stubs/forum-server); tests point it at their own server.
 */
public class RequestUrl {

    public static String baseUrl = System.getProperty("forum.baseUrl", "http://127.0.0.1:8090/");
}
