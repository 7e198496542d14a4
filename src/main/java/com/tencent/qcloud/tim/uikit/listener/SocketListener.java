/*
 * Callback for starting a video meeting, given one message string.
 */
package com.tencent.qcloud.tim.uikit.listener;

public interface SocketListener {
    //开始视频会议
    void onStartVideoMeet(String msg);
}
