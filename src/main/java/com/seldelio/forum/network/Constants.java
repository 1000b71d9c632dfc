package com.seldelio.forum.network;

/**
 * Values shared with the forum server.
 */
public class Constants {

    /**
     * Leads every RSA-encrypted value (RSAUtils.encryptByPublic), so the server can tell this app's values apart.
     */
    public static final String api_key = "seldelio-forum-android";
}
