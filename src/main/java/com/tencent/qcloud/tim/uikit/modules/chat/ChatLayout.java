package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat panel: title bar, message list and input. While a chat is set, new messages of its
 * conversation are added to the list; exitChat stops that.
 */
public class ChatLayout extends LinearLayout implements V2TIMManager.MessageListener {
    private final TitleBarLayout titleBar;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private ChatInfo chatInfo;

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        messageLayout = new MessageLayout(context);
        inputLayout = new InputLayout(context);
        addView(titleBar);
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(inputLayout);
    }

    /**
     * Starts the panel empty, before a chat is set.
     */
    public void initDefault() {
        titleBar.setTitle("");
        messageLayout.setMessages(new ArrayList<MessageInfo>());
    }

    /**
     * Shows the chat's name and its conversation so far, and follows its new messages.
     */
    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        titleBar.setTitle(chatInfo.getChatName());
        List<MessageInfo> list = new ArrayList<>();
        for (V2TIMMessage message : V2TIMManager.getInstance().getC2CHistoryMessageList(chatInfo.getId())) {
            list.add(new MessageInfo(message));
        }
        messageLayout.setMessages(list);
        V2TIMManager.getInstance().addMessageListener(this);
    }

    @Override
    public void onNewMessage(V2TIMMessage message) {
        if (chatInfo != null && (chatInfo.getId().equals(message.getUserID()) || chatInfo.getId().equals(message.getSender()))) {
            messageLayout.addMessage(new MessageInfo(message));
        }
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public void exitChat() {
        V2TIMManager.getInstance().removeMessageListener(this);
        inputLayout.setCurrentPeer("");
    }
}
