/*
 * Response with two string lists, allUser and list, plus an int code and a message.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base.res;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoMeetMemberRes implements Serializable {

    public ArrayList<String> allUser;
    public int code;
    public ArrayList<String> list;
    public String msg;
}
