// Stand-in for the Tencent IM cloud SDK (not served by any registry): see V2TIMManager.
package com.tencent.imsdk.v2;

/**
 * One one-to-one text message from sender to userID.
 */
public class V2TIMMessage {
    private final String sender;
    private final String userID;
    private final String text;
    private final long timestamp;

    V2TIMMessage(String sender, String userID, String text) {
        this.sender = sender;
        this.userID = userID;
        this.text = text;
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    public String getSender() {
        return sender;
    }

    public String getUserID() {
        return userID;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
