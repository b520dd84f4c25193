/*
 * Receives an upload's outcome: a success flag plus a URL or a message.
 */
package com.privelio.tenthapp.utils.AWS;

public interface UploadCallBack {
    void result(boolean isUploaded,String url);
}
