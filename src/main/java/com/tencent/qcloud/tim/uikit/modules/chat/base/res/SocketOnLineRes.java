package com.tencent.qcloud.tim.uikit.modules.chat.base.res;

/**
 * The flat ater_online payload: whether the callee is busy, and who.
 */
public class SocketOnLineRes {
    private boolean busy;
    private String busy_to;

    public boolean isBusy() {
        return busy;
    }

    public String getBusy_to() {
        return busy_to;
    }
}
