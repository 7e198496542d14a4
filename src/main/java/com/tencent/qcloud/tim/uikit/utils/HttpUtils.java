package com.tencent.qcloud.tim.uikit.utils;

import javax.net.ssl.SSLSocketFactory;

public class HttpUtils {

    /**
     * The platform's default factory, so certificates are checked as usual.
     */
    public static SSLSocketFactory createSSLSocketFactory() {
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }
}
