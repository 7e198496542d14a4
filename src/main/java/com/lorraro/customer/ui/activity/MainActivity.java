package com.lorraro.customer.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lorraro.customer.ui.activity.chat.ChatActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.entity.bean.FriendUserBean;
import com.tencent.qcloud.tim.uikit.modules.entity.response.ContactsListRes;
import com.tencent.qcloud.tim.uikit.utils.H5Util;
import com.tencent.qcloud.tim.uikit.utils.PreferencesUtils;
import com.tencent.qcloud.tim.uikit.utils.SocketIoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Home after login: the cached contacts by name, each opening a one-to-one chat. Keeps the call
 * socket connected and opens the real-person check when the PC asks for it.
 */
public class MainActivity extends Activity {
    /**
     * How many times the verify input dialog was opened since the last reset; see VerifyActivity.
     */
    public static int verifyCount = 0;

    private final List<FriendUserBean> friends = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final SharedPreferences.OnSharedPreferenceChangeListener contactsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            if ("contactList".equals(key)) {
                showContacts();
            }
        }
    };

    private final BroadcastReceiver verifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SocketIoUtil.stopSendVerify();
            startActivity(new Intent(MainActivity.this, VerifyActivity.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setType(1);
                chatInfo.setId(friends.get(position).getToUid());
                chatInfo.setChatName(friends.get(position).getName());
                startActivity(new Intent(MainActivity.this, ChatActivity.class).putExtra("chatInfo", chatInfo));
            }
        });
        setContentView(list);
        getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, MODE_PRIVATE).registerOnSharedPreferenceChangeListener(contactsListener);
        showContacts();
        registerReceiver(verifyReceiver, new IntentFilter("ACCOUNT_NEED_VERIFY"));
        SocketIoUtil.init(this);
    }

    private void showContacts() {
        friends.clear();
        adapter.clear();
        ContactsListRes res = new Gson().fromJson(H5Util.getUserFriendList(), ContactsListRes.class);
        if (res != null && res.getList() != null) {
            friends.addAll(res.getList());
            for (FriendUserBean friend : friends) {
                adapter.add(friend.getName());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(verifyReceiver);
        getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(contactsListener);
    }
}
