package com.lorraro.customer;

import android.app.Application;

import com.google.gson.Gson;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.modules.entity.request.ContactListReq;
import com.tencent.qcloud.tim.uikit.modules.entity.response.BaseResponse;
import com.tencent.qcloud.tim.uikit.utils.H5Util;
import com.tencent.qcloud.tim.uikit.utils.OkHttpUtils;
import com.tencent.qcloud.tim.uikit.utils.PreferencesUtils;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        TUIKit.init(this);
    }

    /**
     * Fetches the current user's contacts and, on code 0, caches the answer under "contactList",
     * where H5Util.getUserFriendList reads it.
     */
    public void getContactsFriendList() {
        OkHttpUtils.post(this, "user/customerInfo/contactList", new ContactListReq(H5Util.getmCurUserPhone(), ""), new OkHttpUtils.RequestInterface() {
            String json;

            @Override
            public void jsonAnalysis(String result) {
                json = result;
            }

            @Override
            public void callBack() {
                BaseResponse res = new Gson().fromJson(json, BaseResponse.class);
                if (res != null && res.getCode() == 0) {
                    PreferencesUtils.putString(MyApplication.this, "contactList", json);
                }
            }
        });
    }
}
