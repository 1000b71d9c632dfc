/*
 * Adapts one request's settings to LoadListData's delegate interface. setBaseParameter stores the
 * URL path, the header and body maps and the response type, and the four getters hand them back
 * unchanged. Subclasses supply only loadSuccess and loadFailure, as SplashActivity's anonymous
 * delegates do.
 */
package com.seldelio.forum.abstraction;

import com.seldelio.forum.network.LoadListData;
import com.seldelio.forum.network.RequestUrl;

import java.lang.reflect.Type;
import java.util.HashMap;

public abstract class CommonRequestDelegate implements LoadListData.LoadListDataDelegate {

    private String requestUrl;
    private HashMap<String, String>  headMap;
    private HashMap<String, String>  bodyMap;
    private Type type;

    public void setBaseParameter(String requestUrl, HashMap<String, String> headMap, HashMap<String, String> bodyMap, Type type){
        this.requestUrl = requestUrl;
        this.headMap = headMap;
        this.bodyMap = bodyMap;
        this.type = type;
    }



    @Override
    public String getRequestUrl() {
        // Prefixes the stored path with RequestUrl.baseUrl, so "mobile/system/init.json" becomes
        // baseUrl followed by that path. Before setBaseParameter runs, the path is null and "null"
        // is appended instead.
        return RequestUrl.baseUrl + requestUrl;
    }

    @Override
    public HashMap<String, String>  getRequestHeaderMap()
    {
        return headMap;
    }

    @Override
    public HashMap<String, String> getRequestBodyMap() {
        return bodyMap;
    }

    @Override
    public Type getParseRequestType() {
        return type;
    }
}
