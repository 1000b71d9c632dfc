package com.seldelio.forum.listener;

import java.io.File;

/**
 * Progress of a file download. Calls may arrive on a worker thread.
 */
public interface ReqProgressCallBack {

    /**
     * @param total   size of the file in bytes
     * @param current bytes received so far
     */
    void onProgress(long total, long current);

    /**
     * @param success true when the whole file was saved
     * @param file    the destination file
     */
    void onFinish(boolean success, File file);
}
