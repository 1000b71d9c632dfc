package com.seldelio.forum.network;

import android.content.Context;

import com.seldelio.forum.abstraction.CommonRequestDelegate;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * One-shot requests: the delegate gets the path, the session headers, the body and the parse type,
 * then a LoadListData sends it. Holds no per-call state, so one instance may serve several
 * concurrent calls.
 */
public class CommonRequest {

    private Context context;

    public CommonRequest(Context context) {
        this.context = context;
    }

    /**
     * @param path relative to RequestUrl.baseUrl, for example "topic/records/trees.json"
     * @param type the class the response is parsed into, or null for the raw JSON string
     */
    public void getCommonRequest(CommonRequestDelegate delegate, Type type, String path) {
        getCommonRequest(delegate, type, path, null);
    }

    public void getCommonRequest(CommonRequestDelegate delegate, Type type, String path, HashMap<String, String> params) {
        delegate.setBaseParameter(path, HttpRequestUtils.getRequestHeaderMap(context), params, type);
        new LoadListData(delegate, context).loadByGet();
    }

    public void postCommonRequest(CommonRequestDelegate delegate, Type type, String path) {
        postCommonRequest(delegate, type, path, null);
    }

    public void postCommonRequest(CommonRequestDelegate delegate, Type type, String path, HashMap<String, String> body) {
        delegate.setBaseParameter(path, HttpRequestUtils.getRequestHeaderMap(context), body, type);
        new LoadListData(delegate, context).loadByPost();
    }

    /**
     * Multipart POST; file (may be null) is sent under the body entry whose value is its file name.
     */
    public void uploadCommonRequest(CommonRequestDelegate delegate, Type type, String path, HashMap<String, String> body, File file) {
        delegate.setBaseParameter(path, HttpRequestUtils.getRequestHeaderMap(context), body, type);
        new LoadListData(delegate, context).loadByUpload(file);
    }
}
