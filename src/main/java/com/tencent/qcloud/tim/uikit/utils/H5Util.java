/*
 * Holds the logged-in user's session values in static fields and finds a friend's display name in
 * the contact list cached in preferences. The setters fill the token, id, nick, phone and image,
 * and other code reads them back, as NoticeInfoReq does for the phone when it is built.
 * getUserName parses the cached JSON again through getUserFriendList on every call.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.modules.entity.response.ContactsListRes;

public class H5Util   {
    /**
     * Overwritten by each getUserName call with the freshly parsed contact list.
     */
    static ContactsListRes contactsListRes;
    private static String curToken;//登录后返回的token
    private static String curUserId;//当前用的id
    private static String curUserNick;//当前用的name
    private static String curUserPhone;//当前用的phone
    private static String curUserImg;//当前用的img

    public static String getCurUserNick() {
        return curUserNick;
    }

    public static void setmUserNick(String mCurUserNick) {
        H5Util.curUserNick = mCurUserNick;
    }

    public static String getmCurUserPhone() {
        return curUserPhone;
    }

    public static void setmCurUserPhone(String mCurUserPhone) {
        H5Util.curUserPhone = mCurUserPhone;
    }

    public static void setCurUserId(String curUserId) {
        H5Util.curUserId = curUserId;
    }
    public static String getCurUserId() {
        return curUserId;
    }

    public static void setCurToken(String curToken) {
        H5Util.curToken = curToken;
    }
    public static String getCurToken() {
        return curToken;
    }

    public static void setCurUserImg(String curUserImg) {
        H5Util.curUserImg = curUserImg;
    }

    public static String  getCurUserImg() {
        return curUserImg;
    }
    //获取好友的name
    public static String getUserName(String toId){
        // Returns null when the code is not 0, when the list fails the emptiness check, or when no
        // entry's toUid equals toId. It also returns null on any exception, including a missing
        // cache or an entry with a null toUid. For toId "42" and entries with toUid "7" and "42",
        // the loop returns the second entry's name.
        try {
            String userFriendList =   getUserFriendList();
            contactsListRes = new Gson().fromJson(userFriendList, ContactsListRes.class);
            if(contactsListRes.getCode() == 0 && StringUtil.isObjNotEmpty(contactsListRes.getList())){
                for(int i = 0;i<contactsListRes.getList().size();i++){
                    if(contactsListRes.getList().get(i).getToUid().equals(toId)){
                        return   contactsListRes.getList().get(i).getName();
                    }
                }
            }
            return null;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    //获取好友列表
    public static String getUserFriendList(){
        // The default "" and a stored empty string both come back as null, so callers get a single
        // value meaning nothing is cached.
        String contactList = PreferencesUtils.getString(TUIKit.getAppContext(), "contactList", "");
        if (!TextUtils.isEmpty(contactList)) {
            return contactList;
        } else {
            return null;
        }
    }



}
