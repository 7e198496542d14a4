/*
 * Hosts a Jitsi Meet conference in a JitsiMeetView for the room URL, peer id ("toId") and audio
 * flag taken from the intent. Lifecycle, result, permission and back events are forwarded to
 * JitsiMeetActivityDelegate. The end of the call is reported through SocketIoUtil from four
 * places: conference termination, onStop while in picture-in-picture, and the STARTCALL and
 * USEROUTLOGIN broadcasts. In each of them a call-finish is sent when a STOPTIMER broadcast has
 * set isCall and SocketIoUtil.time is nonzero, and otherwise a cancel; then the status is stopped
 * and the screen finishes. A static listener registered through setVideoMeetListener is told when
 * the conference is joined.
 */
package com.tencent.qcloud.tim.uikit.activity;

import android.Manifest;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Rational;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.modules.core.PermissionListener;
import com.google.gson.Gson;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.utils.ConstantUtils;
import com.tencent.qcloud.tim.uikit.utils.MediaPlayerUtil;
import com.tencent.qcloud.tim.uikit.utils.SocketIoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.Map;

import org.jitsi.meet.sdk.JitsiMeetActivityDelegate;
import org.jitsi.meet.sdk.JitsiMeetActivityInterface;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetView;
import org.jitsi.meet.sdk.JitsiMeetViewListener;

public class MyJitsiMeetActivity extends
        FragmentActivity implements JitsiMeetActivityInterface {
    /**
     * Static, so the view is shared by every instance of this screen; onDestroy leaves, disposes
     * and nulls it.
     */
    private static JitsiMeetView view;

    private String roomUrl;
    private String userId;
    boolean audio=false;

    private PictureInPictureParams.Builder mPictureInPictureParamsBuilder = null;

    /**
     * Static time of the last STARTCALL or USEROUTLOGIN handling, used to ignore a STARTCALL that
     * comes within 1500 ms of it.
     */
    private static long exitTime;
    /**
     * Registered on the application context, so it keeps receiving after the activity is gone
     * unless onDestroy unregisters it.
     */
    MyReceiver receiver = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("tljbbbbb", "onActivityResult");
        JitsiMeetActivityDelegate.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
            // The back press goes only to the SDK, and super is not called, so this method never
            // finishes the activity by itself.
            JitsiMeetActivityDelegate.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            view = new JitsiMeetView(this);
            // Each new screen starts as not yet connected; only a STOPTIMER broadcast sets it
            // true.
            isCall=false;
            roomUrl = getIntent().getStringExtra("roomUrl");
            userId = getIntent().getStringExtra("toId");
            audio = getIntent().getIntExtra("audio",0) != 0;
            // The voice-call volume before the conference, which closeSpeaker restores.
            currVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            // Joins the room named by roomUrl with the welcome page off, video off when audio is
            // true, and video on otherwise.
            JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions.Builder()
                    .setRoom(roomUrl)
                    .setAudioOnly(audio)
                    .setWelcomePageEnabled(false)
                    .build();

            view.join(options);
            Log.i("tljoption", "2222potion:" + new Gson().toJson(options));

            // The conference view is the whole content view; the small overlay layout is added to
            // it as a child below.
            setContentView(view);
            // The instance serves only as a marker: its methods are called statically, and onStop
            // and onDestroy check this field before calling onHostPause or onHostDestroy.
            if (jitsiMeetActivityDelegate == null) {
                jitsiMeetActivityDelegate = new JitsiMeetActivityDelegate();
            }
            View layoutView = getLayoutInflater().inflate(R.layout.layout_less_meetview , null);
            // setMargins works in pixels, so the overlay sits 10 px from the left and 15 px from
            // the top whatever the screen density.
            layoutView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //获取要设置的Layout，这是类的Layout都是其父类Layout，所以强制转化一下
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutView.getLayoutParams());
            //设置leftmargin
            params.setMargins(10, 15, 0, 0);
            //填充控件的布局
            layoutView.setLayoutParams(params);
            view.addView(layoutView);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
            }

            // Setting a listener makes the overlay clickable, so it consumes taps even though the
            // handler does nothing.
            layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The null check makes sure each instance registers its receiver only once.
            if (receiver == null){
                receiver = new MyReceiver();
                IntentFilter intentFilter = new IntentFilter();
                //注册事件，告诉接收者哪些action是和自己有关的
                intentFilter.addAction("OTHERCALLOF");
                intentFilter.addAction("STOPTIMER");
                intentFilter.addAction("STARTCALL");
                intentFilter.addAction("USEROUTLOGIN");
                getApplicationContext().registerReceiver(receiver, intentFilter);
            }
            }catch (Exception e){
            e.printStackTrace();
        }
        // The listener is set outside the try, after the view was built inside it.
        view.setListener(new JitsiMeetViewListener() {
            @Override
            public void onConferenceJoined(Map<String, Object> data) {
                Log.i("tljPic","onConferenceJoined1111111");
                Log.e("onConferenceJoined",data+"");
                try {
                    // The listener is static and may be null if no one called
                    // setVideoMeetListener, or after onDestroy cleared it.
                    if (mVideoMeetListener != null){
                        mVideoMeetListener.sendVideoMeetMsg();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }



            @Override
            public void onConferenceTerminated(Map<String, Object> data) {
                Log.i("tljPic","onConferenceTerminated22222");
                Log.e("onConferenceTerminated",data+"");
                try {
                    // Picks which report to send. If STOPTIMER has arrived and SocketIoUtil.time
                    // is nonzero, a finish with code 2 is sent. If the conference ends before
                    // STOPTIMER, a cancel is sent instead.
                    if (isCall &&(SocketIoUtil.time!=0)) {
                        SocketIoUtil.sendAterCallFinish(2, userId,"1",audio);
                    }else {
                        SocketIoUtil.sendAterCancel(userId,"cancle,呼出方挂断",audio,true);
                    }
                    SocketIoUtil.stopStatus("myJhandler==1");
                    finish();
                    // The flag is cleared after finish is called, so onStop, which comes later,
                    // does not send a second report.
                    ConstantUtils.isInPictureInPictureMode=false;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onConferenceWillJoin(Map<String, Object> data) {
                Log.i("tljPic","onConferenceWillJoin3333333");
                Log.e("onConferenceWillJoin",data+"");
            }
        });
    }

    boolean isCall=false;

    /**
     * Enters picture-in-picture only on API 26 or later; the ratio 3:5 is 0.6, which lies inside
     * the range from 1/2.39 (about 0.42) to 2.39.
     */
    private void enterPicInPic() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //获取builder
            mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
            if (mPictureInPictureParamsBuilder == null) {
                mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
            }
            /**
             * 设置宽高比例，必须符合下面的条件：
             宽高要在2.39:1到1:2.39的范围之内。
             参数必须是新的 Rational 实例。
             */
            Rational rational = new Rational(3, 5);
            mPictureInPictureParamsBuilder.setAspectRatio(rational);
            //进入画中画模式
            enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());


        }
    }

    /**
     * 在活动的生命周期内进入或退出画中画模式时会调用，你也可以用这个来隐藏或者显示消息。
     *
     * @param isInPictureInPictureMode 是否处于画中画模式
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        Log.i("tljPic","isInPictureInPictureMode:"+isInPictureInPictureMode);
        // Both branches copy the new mode into the shared flag, which onStop reads to decide
        // whether stopping ends the call.
        if (isInPictureInPictureMode) {
            ConstantUtils.isInPictureInPictureMode=isInPictureInPictureMode;
        } else {
            ConstantUtils.isInPictureInPictureMode=isInPictureInPictureMode;

        }
    }

    @Override
    protected void onDestroy() {
       super.onDestroy();
        Log.i("tljPic","isInPictureInPictureMode:33333333333333333333333333333333333" );
        // Both shared flags are cleared before the view and receiver are torn down, so later
        // screens start with picture-in-picture off and no call active.
        ConstantUtils.isInPictureInPictureMode=false;
        SocketIoUtil.isCall=false;
        try{
            if (view != null){
                Log.i("tljbbbbb", "onDestroy");
                view.leave();
                view.dispose();
                view = null;
            }
            MediaPlayerUtil.getInstance().stopMusic();
            SocketIoUtil.stopStatus("myJonDestroy");
            // onHostDestroy is only called if onCreate got far enough to create the delegate
            // marker.
            if (jitsiMeetActivityDelegate != null) {
                JitsiMeetActivityDelegate.onHostDestroy(this);
                jitsiMeetActivityDelegate = null;
            }
            // The static listener is cleared, so a later conference screen gets no join callback
            // unless setVideoMeetListener is called again.
            mVideoMeetListener = null;
            // The microphone check runs after teardown, and its result is only logged.
            Log.i("tljbbbbb", "onDestroy===" + validateMicAvailability());
            if (receiver != null){
                getApplicationContext().unregisterReceiver(receiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the microphone at 44100 Hz mono to test it. Returns false if the recorder is not idle
     * at first or does not enter recording, also when it cannot start (microphone busy or not
     * allowed). The recorder is always released.
     */
    private boolean validateMicAvailability() {
        boolean available = true;
        AudioRecord recorder =
                new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, 44100);
        try {
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                available = false;

            }
            recorder.startRecording();
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
                available = false;

            }
            recorder.stop();
        } catch (IllegalStateException e) {
            available = false;
        } finally {
            recorder.release();
        }

        return available;
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("tljPic","onNewIntent");
        // The new intent goes to the SDK only; this screen keeps the roomUrl, userId and audio
        // read in onCreate.
        JitsiMeetActivityDelegate.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        JitsiMeetActivityDelegate.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JitsiMeetActivityDelegate.onHostResume(this);
        Log.i("tljPic","isInPictureInPictureMode:333"+"onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("tljPic","isInPictureInPictureMode:333"+"onPause");
    }

    int currVolume=0;
    /**
     * Called from onStop to turn the speakerphone off when the screen is no longer visible.
     */
    public void closeSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {

                // Only acts when the speakerphone is on. The voice-call stream is then set back to
                // currVolume, its volume when the screen opened.
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currVolume, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The speaker is turned off and the SDK is paused first. Then, if the screen was in
        // picture-in-picture when stopped, the same finish-or-cancel report as on termination is
        // sent and the screen finishes.
        closeSpeaker();
        if (jitsiMeetActivityDelegate != null) {
            JitsiMeetActivityDelegate.onHostPause(this);
        }
        Log.i("tljPic","isInPictureInPictureMode:2222222222222222222222222"+"onStop");
        try {
            if (ConstantUtils.isInPictureInPictureMode){
                if (isCall &&(SocketIoUtil.time!=0)) {
                    SocketIoUtil.sendAterCallFinish(2, userId,"1",audio);
                }else {
                    SocketIoUtil.sendAterCancel(userId,"cancle,呼出方挂断",audio,true);
                }
                SocketIoUtil.stopStatus("myJhandler==1");
                finish();
                ConstantUtils.isInPictureInPictureMode=false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static VideoMeetListener mVideoMeetListener;


    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // OTHERCALLOF closes the screen without sending a finish or cancel report.
                if (intent.getAction().equals("OTHERCALLOF")) {
                    Log.i("tljsoc", "MyReceiver收到了" + intent.getStringExtra("from") + "关闭页面的广播");
                    MediaPlayerUtil.getInstance().stopMusic();
                    SocketIoUtil.stopStatus("myJMyReceiver");

                    MyJitsiMeetActivity.this.finish();
                } else if (intent.getAction().equals("STOPTIMER")) {
                    // STOPTIMER only marks the call as connected, which turns later end reports
                    // into finish reports instead of cancels.
                    isCall=true;
                } else if (intent.getAction().equals("STARTCALL")) {
                    Log.i("tljsoc", "MyReceiver收到了系统电话STARTCALL");
                    // A STARTCALL within 1500 ms of the last handled one is ignored. For example,
                    // one handled at t is followed by one at t+800 ms, which is dropped, and one
                    // at t+1600 ms, which is handled. Because exitTime starts at 0, the first
                    // STARTCALL always passes.
                    if ((System.currentTimeMillis() - exitTime) > 1500) {
                        exitTime = System.currentTimeMillis();
                        ToastUtil.toastShortMessage("接听电话，通话结束");
                        if (isCall &&(SocketIoUtil.time!=0)) {
                            SocketIoUtil.sendAterCallFinish(2, userId,"1",audio);
                        }else {
                            SocketIoUtil.sendAterCancel(userId,"cancle,呼出方挂断",audio,true);
                        }

                        SocketIoUtil.stopStatus("myJhandler==1");
                        MyJitsiMeetActivity.this.finish();
                    }

                } else if (intent.getAction().equals("USEROUTLOGIN")) {
                    // Stamping exitTime here makes a STARTCALL that follows within 1500 ms do
                    // nothing.
                    exitTime = System.currentTimeMillis();
                    MediaPlayerUtil.getInstance().stopMusic();
                    if (isCall&&(SocketIoUtil.time!=0)) {
                        SocketIoUtil.sendAterCallFinish(2, userId,"1",audio);
                    }else {
                        SocketIoUtil.sendAterCancel(userId,"cancle,呼出方挂断",audio,true);
                    }
                    SocketIoUtil.stopStatus("myJhandler==1");
                    MyJitsiMeetActivity.this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }



    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        try {
            // 收集尚未授予的权限
            String[] mStringArray = new String[0];
            if (ActivityCompat.checkSelfPermission(TUIKit.getAppContext(), Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                String[] mStringArrayTem = new String[mStringArray.length + 1];
                System.arraycopy(mStringArray, 0, mStringArrayTem, 0, mStringArray.length);
                mStringArray = mStringArrayTem;
                mStringArray[mStringArray.length - 1] = Manifest.permission.CAMERA;
            }
            if (ActivityCompat.checkSelfPermission(TUIKit.getAppContext(), Manifest.permission.RECORD_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED) {
                String[] mStringArrayTem = new String[mStringArray.length + 1];
                System.arraycopy(mStringArray, 0, mStringArrayTem, 0, mStringArray.length);
                mStringArray = mStringArrayTem;
                mStringArray[mStringArray.length - 1] = Manifest.permission.RECORD_AUDIO;
            }
            if (ActivityCompat.checkSelfPermission(TUIKit.getAppContext(), Manifest.permission.MODIFY_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                String[] mStringArrayTem = new String[mStringArray.length + 1];
                System.arraycopy(mStringArray, 0, mStringArrayTem, 0, mStringArray.length);
                mStringArray = mStringArrayTem;
                mStringArray[mStringArray.length - 1] = Manifest.permission.MODIFY_PHONE_STATE;
            }

            // The SDK's listener gets the result.
            JitsiMeetActivityDelegate.requestPermissions(this,mStringArray,100,listener);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    JitsiMeetActivityDelegate jitsiMeetActivityDelegate=null;


    /**
     * Static, so one listener serves all instances and each call replaces the previous one;
     * onDestroy sets it back to null.
     */
    public static void setVideoMeetListener(VideoMeetListener videoMeetListener){
        mVideoMeetListener = videoMeetListener;
    }

    /**
     * Callback run from onConferenceJoined once the local user has joined the room.
     */
    public interface VideoMeetListener{
        void sendVideoMeetMsg();
    }
}
