/*
 * Shows one conversation with the chat UI kit's ChatLayout. onCreateView only inflates the view.
 * The ChatInfo is read from the "chatInfo" argument in onResume, and the layout is wired there, so
 * wiring repeats on every resume and is skipped when that argument is missing. The title bar's
 * left button closes the host activity, and for type 1 the right button and avatar taps open
 * FriendProfileActivity. Audio stops on pause and the chat is exited on destroy.
 */
package com.lorraro.customer.ui.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.lorraro.customer.MyApplication;
import com.lorraro.customer.R;
import com.tencent.qcloud.tim.uikit.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * 会话界面
 */
public class ChatFragment extends BaseFragment {

    /**
     * Root view from onCreateView, kept so initView can find the chat layout inside it.
     */
    private View mBaseView;

    private ChatLayout mChatLayout;
    private ChatInfo mChatInfo;
    private TitleBarLayout mTitleBar;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.chat_fragment, container, false);
        return mBaseView;
    }

    /**
     * Needs mBaseView and a non-null mChatInfo; since onResume calls it on each resume, listeners
     * are set again and replace the previous ones.
     */
    private void initView() {
        // 从布局文件中获取会话面板
        mChatLayout = mBaseView.findViewById(R.id.chat_layout);
        // 传入会话信息
        mChatLayout.getInputLayout().setCurrentPeer(mChatInfo.getId());
        mChatLayout.initDefault();
        mChatLayout.setChatInfo(mChatInfo);
        // 获取标题面板
        mTitleBar = mChatLayout.getTitleBar();
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // 单聊面板定制
        if (mChatInfo.getType() == 1) {
            mTitleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyApplication.instance(), FriendProfileActivity.class);
                    // The activity is started from the application context rather than an
                    // activity, which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The whole conversation info is passed, whereas an avatar tap passes a new
                    // ChatInfo holding only the sender id.
                    intent.putExtra("content", mChatInfo);
                    MyApplication.instance().startActivity(intent);
                }
            });
        }

        // 更改消息列表的事件监听
        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                // The popup receives the clicked position minus one rather than the position given
                // to this listener.
                mChatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                // Taps with no message attached are ignored.
                if (messageInfo == null) {
                    return;
                }
                ChatInfo info = new ChatInfo();
                info.setId(messageInfo.getFromUser());
                Intent intent = new Intent(MyApplication.instance(), FriendProfileActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("content", info);
                MyApplication.instance().startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the conversation on every resume, so a caller must have stored a ChatInfo under
        // "chatInfo"; without it the layout is left unwired.
        mChatInfo = (ChatInfo) getArguments().getSerializable("chatInfo");
        if (mChatInfo == null) {
            return;
        }
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        //退出聊天界面时将语音播放关闭
        AudioPlayer.getInstance().stopPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mChatLayout stays null when initView never ran, as when the argument was missing, so
        // exitChat is skipped then.
        if (mChatLayout != null) {
            mChatLayout.exitChat();
        }
    }
}
