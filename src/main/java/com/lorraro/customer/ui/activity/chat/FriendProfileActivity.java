package com.lorraro.customer.ui.activity.chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.H5Util;

/**
 * A friend's id and name, the name from the cached contact list; for the user's own id, the
 * user's own name.
 */
public class FriendProfileActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatInfo info = (ChatInfo) getIntent().getSerializableExtra("content");
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        String name = info.getId().equals(H5Util.getmCurUserPhone()) ? H5Util.getCurUserNick() : H5Util.getUserName(info.getId());
        text.setText("账号：" + info.getId() + "\n名字：" + name);
        setContentView(text);
    }
}
