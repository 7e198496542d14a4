package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.activity.MyJitsiMeetActivity;
import com.tencent.qcloud.tim.uikit.listener.SocketListener;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.SocketIoUtil;
import com.tencent.qcloud.tim.uikit.utils.StringUtil;

/**
 * The text box with its send button, and the video-call and voice-call buttons of the current
 * chat.
 */
public class InputLayout extends LinearLayout {
    /**
     * The peer of the chat on screen; empty while no chat is open.
     */
    private static String currentPeer = "";
    private final EditText input;

    public InputLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        input = new EditText(context);
        addButton("视频", new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCall(false);
            }
        });
        addButton("语音", new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCall(true);
            }
        });
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addButton("发送", new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (!text.isEmpty()) {
                    V2TIMManager.getInstance().sendC2CTextMessage(text, currentPeer);
                    input.setText("");
                }
            }
        });
    }

    private void addButton(String text, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        addView(button);
    }

    /**
     * Invites the peer; once the backend gives the room, the caller's meeting screen opens.
     */
    private void startCall(final boolean audio) {
        final String peer = currentPeer;
        SocketIoUtil.setOnSocketListener(new SocketListener() {
            @Override
            public void onStartVideoMeet(String roomUrl) {
                Intent intent = new Intent(getContext(), MyJitsiMeetActivity.class);
                intent.putExtra("roomUrl", roomUrl);
                intent.putExtra("toId", peer);
                intent.putExtra("audio", audio ? 1 : 0);
                getContext().startActivity(intent);
            }
        });
        SocketIoUtil.inviteVideoMeet(audio, peer);
    }

    public void setCurrentPeer(String peerId) {
        currentPeer = peerId;
    }

    /**
     * Sends a call record text into the given chat, or into the current one when chatInfo is null;
     * does nothing while no chat is open. type and status name the kind of record.
     */
    public static void sendTextMsg(ChatInfo chatInfo, String text, int type, String status) {
        String peer = chatInfo != null ? chatInfo.getId() : currentPeer;
        if (!StringUtil.isEmpty(peer)) {
            V2TIMManager.getInstance().sendC2CTextMessage(text, peer);
        }
    }
}
