// Stand-in for the Tencent IM cloud SDK, which no registry serves and which needs Tencent's
// servers. Login is refused for an empty user id or signature; one-to-one text messages are kept
// in this process's memory, one conversation for each pair of users, as long as the app runs.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMManager {
    private static final V2TIMManager instance = new V2TIMManager();
    private final Map<String, List<V2TIMMessage>> conversations = new HashMap<>();
    private final List<MessageListener> listeners = new ArrayList<>();
    private String loginUser;

    public interface MessageListener {
        void onNewMessage(V2TIMMessage message);
    }

    public static V2TIMManager getInstance() {
        return instance;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            callback.onError(6017, "invalid userID or userSig");
            return;
        }
        loginUser = userID;
        callback.onSuccess();
    }

    /**
     * Stores the message in the conversation with userID and hands it to every listener.
     */
    public V2TIMMessage sendC2CTextMessage(String text, String userID) {
        V2TIMMessage message = new V2TIMMessage(loginUser, userID, text);
        getC2CHistoryMessageList(userID).add(message);
        for (MessageListener listener : new ArrayList<>(listeners)) {
            listener.onNewMessage(message);
        }
        return message;
    }

    /**
     * The conversation of the logged-in user with userID.
     */
    public List<V2TIMMessage> getC2CHistoryMessageList(String userID) {
        return conversation(loginUser, userID);
    }

    public void deleteMessage(V2TIMMessage message) {
        conversation(message.getSender(), message.getUserID()).remove(message);
    }

    private List<V2TIMMessage> conversation(String one, String other) {
        String key = String.valueOf(one).compareTo(String.valueOf(other)) < 0 ? one + "," + other : other + "," + one;
        List<V2TIMMessage> list = conversations.get(key);
        if (list == null) {
            list = new ArrayList<>();
            conversations.put(key, list);
        }
        return list;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void addMessageListener(MessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }
}
