package com.tencent.qcloud.tim.uikit.modules.entity.response;

/**
 * The code and message every backend answer carries; code 0 is success.
 */
public class BaseResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
