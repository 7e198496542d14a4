package com.tencent.qcloud.tim.uikit.modules.entity.response;

/**
 * The IM signature for the user named in the request.
 */
public class TencentSignRes extends BaseResponse {
    private String userSig;

    public String getUserSig() {
        return userSig;
    }
}
