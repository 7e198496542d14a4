package com.tencent.qcloud.tim.uikit.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tencent.qcloud.tim.uikit.utils.H5Util;
import com.tencent.qcloud.tim.uikit.utils.SocketIoUtil;

import java.util.Map;

import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetView;
import org.jitsi.meet.sdk.JitsiMeetViewListener;

/**
 * The answering side's meeting screen. Once in the room it tells the caller and starts the
 * duration timer; hanging up (or a system phone call) reports the finished call; the caller's
 * end of the call closes it.
 */
public class OtherJitsiMeetActivity extends Activity {
    private JitsiMeetView view;
    private String roomUrl;
    private String userId;
    private boolean audio;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("STARTCALL".equals(intent.getAction())) {
                hangUp();
            } else {
                SocketIoUtil.stopStatus("otherJMyReceiver");
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomUrl = getIntent().getStringExtra("roomUrl");
        userId = getIntent().getStringExtra("userId");
        audio = getIntent().getBooleanExtra("audio", false);
        view = new JitsiMeetView(this);
        view.setListener(new JitsiMeetViewListener() {
            @Override
            public void onConferenceJoined(Map<String, Object> data) {
                SocketIoUtil.sendAterStartCall(userId, roomUrl, H5Util.getCurUserNick(), audio);
                SocketIoUtil.startTaskTimer();
            }

            @Override
            public void onConferenceTerminated(Map<String, Object> data) {
                hangUp();
            }

            @Override
            public void onConferenceWillJoin(Map<String, Object> data) {
            }
        });
        view.join(new JitsiMeetConferenceOptions.Builder()
                .setRoom(roomUrl)
                .setAudioOnly(audio)
                .setWelcomePageEnabled(false)
                .build());
        setContentView(view);
        IntentFilter filter = new IntentFilter();
        filter.addAction("OTHERCALLOF");
        filter.addAction("ROOMOTHERCALLOF");
        filter.addAction("STARTCALL");
        registerReceiver(receiver, filter);
    }

    private void hangUp() {
        SocketIoUtil.sendAterCallFinish(2, userId, "1", audio);
        SocketIoUtil.stopStatus("otherJhangUp");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        view.leave();
        view.dispose();
    }
}
