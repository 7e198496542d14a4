/*
 * Wraps one IM SDK message and reads sender, text and timestamp from it on each call; isSelf
 * compares the sender with the user currently logged in.
 */
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * One message as the chat shows it.
 */
public class MessageInfo {
    private final V2TIMMessage timMessage;

    public MessageInfo(V2TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public V2TIMMessage getTimMessage() {
        return timMessage;
    }

    public String getFromUser() {
        return timMessage.getSender();
    }

    public String getText() {
        return timMessage.getText();
    }

    public long getMsgTime() {
        return timMessage.getTimestamp();
    }

    public boolean isSelf() {
        // Recomputed on every call, so the answer follows a later login; a null sender is never
        // self.
        return getFromUser() != null && getFromUser().equals(V2TIMManager.getInstance().getLoginUser());
    }
}
