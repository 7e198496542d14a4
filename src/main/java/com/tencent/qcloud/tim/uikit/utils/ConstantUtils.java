package com.tencent.qcloud.tim.uikit.utils;

/**
 * Shared static call state; values persist until overwritten, and the strings start empty rather
 * than null.
 */
public class ConstantUtils {
    public static boolean ISSHOWHANDLEVIDEO;//是否能把挂断的视频恢复出来
    public static int VIDEO_AUDIO;//视频是1  音频是2
    public static boolean VIDEO_ISROOM;//是否是房主;
    public static String VIDEO_TITLE = "";//视频的标题
    public static String VIDEO_ROOMURL = "";//房间号链接
    public static String VIDEO_userId = "";//自己的id
    public static String VIDEO_userName = "";//自己的name
    public static String VIDEO_headUrl = "";//自己的头像
    public static String VIDEO_TYPE = "";//语言状态，视频状态，群状态：单聊 or 群聊

    public static boolean isInPictureInPictureMode=false;//是否是画中画模式
    public static boolean isDoForeground =false;//网络电话收到是否进行过前台走出
}
