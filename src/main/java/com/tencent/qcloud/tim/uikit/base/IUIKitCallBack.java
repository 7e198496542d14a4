package com.tencent.qcloud.tim.uikit.base;

/**
 * Result of a chat kit call.
 */
public interface IUIKitCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
