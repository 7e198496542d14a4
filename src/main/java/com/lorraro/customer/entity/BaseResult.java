package com.lorraro.customer.entity;

import com.tencent.qcloud.tim.uikit.modules.entity.response.BaseResponse;

/**
 * The app's name for the backend's code and message answer.
 */
public class BaseResult extends BaseResponse {
}
