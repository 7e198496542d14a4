/*
 * Shows an incoming video-meeting invitation and lets the user answer or refuse it. The avatar,
 * title, peer id, room URL and audio flag come from the launching intent. Answering opens
 * OtherJitsiMeetActivity with the room details. Refusing reports a reject through SocketIoUtil.
 * Both buttons then close this screen. While the screen is open, a broadcast receiver registered
 * in onCreate and unregistered in onDestroy closes it on four actions, and two of those also
 * report to the socket first.
 */
package com.tencent.qcloud.tim.uikit.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.utils.ConstantUtils;
import com.tencent.qcloud.tim.uikit.utils.MediaPlayerUtil;
import com.tencent.qcloud.tim.uikit.utils.SocketIoUtil;

public class HandleVideoMeetActivity extends Activity implements  View.OnClickListener{

    private TextView mTvInviter;
    private Button mBtnAnswer;
    private Button mBtnRefuse;
    private ImageView mImgHeader;
    private String title;
    private String roomUrl;
    private String header;
    private String userName;
    private String userId;
    private boolean isRoom=false;
    /**
     * True when the intent's int extra "audio" is nonzero, for example 0 gives false and 1 or 2
     * give true. It is passed on as a boolean to the call screen and to every SocketIoUtil report.
     */
    private boolean audio;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_video_meet);
        Log.i("", "doForeground success2222222222222222222222222" );
        Log.i("tljHadleVideo", "接听页面onCreate");
        // The receiver is registered on this activity before the extras are read, so it must be
        // unregistered in onDestroy or it leaks with the activity.
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("OTHERCALLOF");
        intentFilter.addAction("USEROUTLOGIN");
        intentFilter.addAction("ROOMOTHERCALLOF");
        intentFilter.addAction("STARTCALL");
        registerReceiver(receiver, intentFilter);
        title=getIntent().getStringExtra("title");
        roomUrl=getIntent().getStringExtra("roomUrl");
        header=getIntent().getStringExtra("header");
        userName=getIntent().getStringExtra("userName");
        userId=getIntent().getStringExtra("userId");
        isRoom=getIntent().getBooleanExtra("isRoom",false);
        audio = getIntent().getIntExtra("audio",0) != 0;
        Log.i("tjjroomUrlaudio","audio+++++:"+audio);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the shared static ISSHOWHANDLEVIDEO flag each time this screen comes to the
        // foreground.
        ConstantUtils.ISSHOWHANDLEVIDEO=false;
    }

    private void initView() {
        mImgHeader=findViewById(R.id.img_header);
        mTvInviter=findViewById(R.id.tv_inviter);
        Glide.with(this).load(header).into(mImgHeader);
        mTvInviter.setText(title);
        mBtnAnswer=findViewById(R.id.btn_answer);
        mBtnRefuse=findViewById(R.id.btn_refuse);
        mBtnAnswer.setOnClickListener(this);
        mBtnRefuse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_answer) {
            // Disabling the button first stops a quick second tap from starting the call screen
            // twice before finish takes effect.
            mBtnAnswer.setEnabled(false);
            // A meeting (isRoom) is joined on the same screen as a one-to-one call.
            Log.i("tjjroom", "isRoom:"+isRoom);
            // The room URL, peer id and audio flag go to the call screen, with audio sent as a
            // boolean extra. isHostFlag false and "from" = "other" are passed as fixed values.
            Intent intent = new Intent(HandleVideoMeetActivity.this,OtherJitsiMeetActivity.class);
            intent.putExtra("isHostFlag",false);
            intent.putExtra("roomUrl",roomUrl);
            intent.putExtra("userId",userId);
            intent.putExtra("audio",audio);
            intent.putExtra("from", "other");
            startActivity(intent);
            // Finishing means Back from the call screen does not return here; onDestroy then stops
            // the music and unregisters the receiver.
            finish();
        } else if (id == R.id.btn_refuse) {
            mBtnRefuse.setEnabled(false);
            // Refusing sends the reject with the audio flag before stopStatus ends the call
            // status, tagged with this screen's name.
            SocketIoUtil.sendAterReject(userId,"对方拒接",audio);
            SocketIoUtil.stopStatus("handlevideoMeetActivity");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaPlayerUtil.getInstance().stopMusic();
        // Pairs with registerReceiver in onCreate; each create must be matched by exactly one
        // unregister.
        unregisterReceiver(receiver);
    }

    MyReceiver receiver=null;
    /**
     * Closes this screen when another part of the app broadcasts one of the registered actions;
     * each branch does different socket reporting before finishing.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i("tljHadleVideo", "广播通知:" + intent.getAction());
            // OTHERCALLOF only stops the music and closes, sending nothing to the socket.
            if (intent.getAction().equals("OTHERCALLOF")) {
                MediaPlayerUtil.getInstance().stopMusic();
                HandleVideoMeetActivity.this.finish();
            } else if (intent.getAction().equals("STARTCALL")) {
                MediaPlayerUtil.getInstance().stopMusic();
                SocketIoUtil.sendAterCallFinish(2, userId,"对方拒接",audio);
                SocketIoUtil.stopStatus("handlevideoMeetActivity");
                HandleVideoMeetActivity.this.finish();
            }else if (intent.getAction().equals("USEROUTLOGIN")){
                MediaPlayerUtil.getInstance().stopMusic();
                SocketIoUtil.sendAterReject(userId,"对方拒接",audio);
                SocketIoUtil.stopStatus("handlevideoMeetActivity");
                HandleVideoMeetActivity.this.finish();
            }else if (intent.getAction().equals("ROOMOTHERCALLOF")){
                Log.i("tljsocket", "222222222222222");
                SocketIoUtil.stopStatus("");
                HandleVideoMeetActivity.this. finish();

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
