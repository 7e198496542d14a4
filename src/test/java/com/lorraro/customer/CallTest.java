/*
 * Robolectric tests of the app's video-call flow through SocketIoUtil, run against a backend that
 * TestSupport starts. Before each test this phone logs in, a Peer socket joins under the friend's
 * id, and a chat with the friend opens. Tests then place or receive calls, play the peer's side by
 * sending and awaiting socket events, and check screens, toasts, ringing, broadcasts and the
 * call-record text left in the chat history. Some tests reach SocketIoUtil and MediaPlayerUtil
 * statics by reflection, to reset state or to call socket listeners directly. Timed behaviour is
 * driven by idling the paused main looper for given durations.
 */
package com.lorraro.customer;

import static com.lorraro.customer.TestSupport.object;
import static com.lorraro.customer.TestSupport.waitFor;
import static com.lorraro.customer.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.nkzawa.emitter.Emitter;
import com.lorraro.backend.Backend;
import com.lorraro.customer.TestSupport.Peer;
import com.lorraro.customer.ui.activity.MainActivity;
import com.lorraro.customer.ui.activity.chat.ChatActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.activity.HandleVideoMeetActivity;
import com.tencent.qcloud.tim.uikit.activity.MyJitsiMeetActivity;
import com.tencent.qcloud.tim.uikit.activity.OtherJitsiMeetActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.utils.MediaPlayerUtil;
import com.tencent.qcloud.tim.uikit.utils.SocketIoUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * The event names each Peer is built with; peer.waitFor reads payloads of events the peer has
     * received.
     */
    private static final String[] EVENTS = {"msg", "ater_cancel", "ater_reject", "ater_overtime", "ater_callfinish",
            "ater_startcall", "ater_online", "ater_self", "status", "sign_data", "sign_match"};
    private String friend;
    private String phone;
    private MainActivity main;
    private ActivityController<ChatActivity> chat;
    private Peer peer;
    private ActivityController<MyJitsiMeetActivity> meetingController;

    /**
     * SocketIoUtil's statics outlive a single test, so callTime, lineId and isCall go back to
     * their starting values before anything connects. The media provider gives every ring source
     * 600000 ms with no preparation delay, so a ring is still playing when a test checks it.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        setStatic("callTime", 0L);
        setStatic("lineId", "");
        SocketIoUtil.isCall = false;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        friend = TestSupport.newPhone();
        TestSupport.register(friend);
        phone = TestSupport.newPhone();
        main = TestSupport.login(phone);
        // The peer and the chat start only after the app's socket is connected, so events sent to
        // this phone are not lost.
        waitFor("the app's socket", () -> SocketIoUtil.getSocket().connected());
        // The peer joins as the friend's "_app" identity; pc peers below join as phone + "_pc",
        // this user's other device.
        peer = new Peer(friend + "_app", EVENTS);
        chat = TestSupport.openChat(main, friend);
    }

    /** The app's process ends with the test: its socket goes too. */
    @After
    public void tearDown() {
        // Closes both ends so the next test starts with fresh sockets.
        SocketIoUtil.offSocket(0);
        peer.socket.disconnect();
    }

    /**
     * Writes a private static of SocketIoUtil; a wrong name throws NoSuchFieldException.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = SocketIoUtil.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Null means no ring is loaded. Checked exceptions are wrapped so this can be called inside
     * waitFor lambdas.
     */
    private static MediaPlayer ringPlayer() {
        try {
            return (MediaPlayer) getStatic(MediaPlayerUtil.class, "mediaPlayer");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Text of the last entry in the history with the friend, or null for an empty history; tests
     * compare it with raw markers like "#ater_reject*".
     */
    private String lastChatText() {
        List<com.tencent.imsdk.v2.V2TIMMessage> list = V2TIMManager.getInstance().getC2CHistoryMessageList(friend);
        return list.isEmpty() ? null : list.get(list.size() - 1).getText();
    }

    /**
     * Builds the activity that from started and runs it through setup, so its views exist.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        return TestSupport.started(from, type).setup().get();
    }

    /**
     * Clicks every direct Button child of the screen's root view, then idles the main looper so
     * the posted hang-up work runs.
     */
    private static void hangUp(Activity meeting) {
        ViewGroup view = (ViewGroup) ((ViewGroup) meeting.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof Button) {
                view.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Presses the chat's video-call button and returns the caller's meeting screen. */
    private MyJitsiMeetActivity placeCall() {
        ChatLayout layout = chat.get().findViewById(com.lorraro.customer.R.id.chat_layout);
        layout.getInputLayout().getChildAt(0).performClick();
        meetingController = TestSupport.started(chat.get(), MyJitsiMeetActivity.class).setup();
        MyJitsiMeetActivity meeting = meetingController.get();
        assertEquals(friend, meeting.getIntent().getStringExtra("toId"));
        assertEquals(0, meeting.getIntent().getIntExtra("audio", -1));
        return meeting;
    }

    /** The friend invites this phone and the ringing screen opens. */
    private HandleVideoMeetActivity receiveCall() throws Exception {
        return receiveCall(peer, friend, false);
    }

    /**
     * The invite is sent to this phone; isRoom true makes it a meeting invite instead of a
     * one-to-one call, and userId names the caller.
     */
    private HandleVideoMeetActivity receiveCall(Peer caller, String callerPhone, boolean isRoom) throws Exception {
        caller.send("msg", object("title", "用户邀请你进行视频会议", "url", "https://meet.example/room7", "userName", "用户",
                "headUrl", "", "type", "0", "isRoom", isRoom, "userId", callerPhone, "audio", false), phone);
        return open(main, HandleVideoMeetActivity.class);
    }

    @Test
    public void placingACallRingsTheCalleeAndOpensTheMeeting() throws Exception {
        MyJitsiMeetActivity meeting = placeCall();
        JSONObject invite = peer.waitFor("msg");
        assertEquals(meeting.getIntent().getStringExtra("roomUrl"), invite.getString("url"));
        assertEquals(phone, invite.getString("userId"));
        assertTrue(invite.getString("title").endsWith("邀请你进行视频会议"));
        waitFor("the outgoing ring", () -> ringPlayer() != null && ringPlayer().isPlaying());
        assertFalse(meeting.isFinishing());
    }

    @Test
    public void answeringJoinsTheRoomAndHangingUpEndsIt() throws Exception {
        HandleVideoMeetActivity ringing = receiveCall();
        assertEquals("用户邀请你进行视频会议", ((TextView) ringing.findViewById(R.id.tv_inviter)).getText().toString());
        ringing.findViewById(R.id.btn_answer).performClick();
        assertTrue(ringing.isFinishing());
        OtherJitsiMeetActivity meeting = open(ringing, OtherJitsiMeetActivity.class);
        assertEquals(phone, peer.waitFor("ater_startcall").getString("userId"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        hangUp(meeting);
        assertEquals(phone, peer.waitFor("ater_callfinish").getString("userId"));
        assertTrue(meeting.isFinishing());
    }

    @Test
    public void answeringAMeetingInviteJoinsTheMeeting() throws Exception {
        HandleVideoMeetActivity ringing = receiveCall(peer, friend, true);
        ringing.findViewById(R.id.btn_answer).performClick();
        assertTrue(ringing.isFinishing());
        assertEquals(OtherJitsiMeetActivity.class.getName(), shadowOf(ringing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRingStoppedWhileItLoadsNeverPlays() throws Exception {
        MediaPlayerUtil.getInstance().openAssetMusics(main, "receiveAudio.mp3");
        Thread loader = (Thread) getStatic(MediaPlayerUtil.class, "thread");
        MediaPlayerUtil.getInstance().stopMusic();
        loader.join();
        assertNull(ringPlayer());
    }

    @Test
    public void refusingTellsTheCaller() throws Exception {
        HandleVideoMeetActivity ringing = receiveCall();
        ringing.findViewById(R.id.btn_refuse).performClick();
        assertEquals(phone, peer.waitFor("ater_reject").getString("userId"));
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void leavingTheMeetingScreenKeepsTheCallVolume() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
        placeCall();
        audio.setSpeakerphoneOn(true);
        meetingController.pause().stop();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void theCallerSeesTheRejection() throws Exception {
        MyJitsiMeetActivity meeting = placeCall();
        peer.waitFor("msg");
        peer.send("ater_reject", object("userId", friend), phone);
        waitForToast("对方拒绝了您的通话请求！");
        waitFor("the screen to close", meeting::isFinishing);
        assertEquals("#ater_reject*", lastChatText());
    }

    @Test
    public void theCallerHangsUpAConnectedCall() throws Exception {
        MyJitsiMeetActivity meeting = placeCall();
        peer.waitFor("msg");
        peer.send("ater_startcall", object("userId", friend), phone);
        waitFor("the answer", () -> !SocketIoUtil.nowMeetId.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        hangUp(meeting);
        assertEquals(phone, peer.waitFor("ater_callfinish").getString("userId"));
        assertEquals("the first second counts at the answer", "#ater_callfinish*/00:06", lastChatText());
        assertTrue(meeting.isFinishing());
    }

    @Test
    public void theCalleeHangsUpAConnectedCall() throws Exception {
        String otherPhone = TestSupport.newPhone();
        Peer other = new Peer(otherPhone + "_app", EVENTS);
        receiveCall(other, otherPhone, false).findViewById(R.id.btn_refuse).performClick();
        other.waitFor("ater_reject");
        other.socket.disconnect();

        MyJitsiMeetActivity meeting = placeCall();
        peer.waitFor("msg");
        peer.send("ater_startcall", object("userId", friend), phone);
        waitFor("the answer", () -> !SocketIoUtil.nowMeetId.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        peer.send("ater_callfinish", object("userId", friend), phone);
        waitFor("the screen to close", meeting::isFinishing);
        assertEquals("#ater_callfinish*/00:04", lastChatText());
    }

    @Test
    public void hangingUpBeforeAnAnswerCancels() throws Exception {
        MyJitsiMeetActivity meeting = placeCall();
        peer.waitFor("msg");
        hangUp(meeting);
        assertEquals(phone, peer.waitFor("ater_cancel").getString("userId"));
        assertEquals("#ater_cancel*", lastChatText());
        meetingController.pause().stop().destroy();

        HandleVideoMeetActivity ringing = receiveCall();
        peer.send("ater_cancel", object("userId", friend), phone);
        waitFor("the ringing screen to close", ringing::isFinishing);
    }

    @Test
    public void noAnswerWithinAMinuteEndsTheCall() throws Exception {
        MyJitsiMeetActivity meeting = placeCall();
        peer.waitFor("msg");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("通话未接听", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, peer.waitFor("ater_overtime").getString("userId"));
        assertEquals("#ater_overtime*", lastChatText());
        assertTrue(meeting.isFinishing());
        meetingController.pause().stop().destroy();

        HandleVideoMeetActivity ringing = receiveCall();
        peer.send("ater_overtime", object("userId", friend), phone);
        waitFor("the ringing screen to close", ringing::isFinishing);
    }

    @Test
    public void aBusyCalleeCancelsTheCall() throws Exception {
        Peer other = new Peer(TestSupport.newPhone() + "_app", EVENTS);
        other.send("msg", object("title", "t", "userId", "x", "audio", false), friend);
        peer.waitFor("msg");
        MyJitsiMeetActivity meeting = placeCall();
        waitForToast("对方正在通话中");
        assertEquals(phone, peer.waitFor("ater_cancel").getString("userId"));
        assertEquals("#ater_online*", lastChatText());
        waitFor("the screen to close", meeting::isFinishing);
        other.socket.disconnect();
    }

    @Test
    public void anOfflineCalleeIsReported() throws Exception {
        peer.socket.disconnect();
        ShadowToast.reset();
        MyJitsiMeetActivity meeting = placeCall();
        waitFor("the outgoing ring", () -> ringPlayer() != null);
        waitFor("the answer to stop the ring", () -> ringPlayer() == null);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(meeting.isFinishing());
    }

    @Test
    public void theOtherDeviceOrADroppedPeerEndsTheRinging() throws Exception {
        HandleVideoMeetActivity ringing = receiveCall();
        Peer pc = new Peer(phone + "_pc", EVENTS);
        pc.send("ater_reject", object("userId", phone), friend);
        waitForToast("已在其它端操作");
        waitFor("the ringing screen to close", ringing::isFinishing);

        setStatic("callTime", 0L);
        ringing = receiveCall();
        peer.socket.disconnect();
        waitForToast("通话已结束");
        waitFor("the ringing screen to close", ringing::isFinishing);
        pc.socket.disconnect();
    }

    /** A phone call comes in: the system's phone-state broadcast reaches the app's receiver. */
    private static void phoneRings() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPhoneCallEndsTheMeeting() throws Exception {
        MyJitsiMeetActivity meeting = placeCall();
        peer.waitFor("msg");
        phoneRings();
        assertEquals("接听电话，通话结束", ShadowToast.getTextOfLatestToast());
        assertTrue(meeting.isFinishing());
        assertEquals(phone, peer.waitFor("ater_cancel").getString("userId"));
        meetingController.pause().stop().destroy();

        HandleVideoMeetActivity ringing = receiveCall();
        phoneRings();
        assertTrue(ringing.isFinishing());
        assertNull(ringPlayer());
        assertEquals(phone, peer.waitFor("ater_callfinish").getString("userId"));
    }

    @Test
    public void libraryCallsReachTheBackend() throws Exception {
        Peer pc = new Peer(phone + "_pc", EVENTS);
        SocketIoUtil.returnSignResult("sig1");
        assertEquals("sig1", pc.waitFor("sign_data").getString("signdata"));
        SocketIoUtil.startSignListen("3");
        assertEquals("3", pc.waitFor("sign_match").getString("status"));
        SocketIoUtil.stopSignListen("test");
        waitFor("the last sign status", () -> {
            Object last = pc.received.get("sign_match");
            return last != null && ((JSONObject) last).optString("status").equals("1");
        });
        pc.socket.disconnect();

        // After a reconnect, two connect errors plus 3 s of idling must log the reconnect message
        // once, so a second error does not start a second retry loop.
        SocketIoUtil.getSocket().disconnect();
        waitFor("the reconnect", () -> SocketIoUtil.getSocket().connected());
        call("onConnectError", object());
        call("onConnectError", object());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("one retry loop", 1, ShadowLog.getLogsForTag("tljsocket").stream().filter(log -> log.msg.equals("socket断线重连")).count());
        waitFor("the reconnect", () -> SocketIoUtil.getSocket().connected());

        // Four rounds of 300 ms plus 3 s of idling run the app's retries while the backend's
        // socket is down; the old loggedIn is removed so only the login after the restart
        // satisfies waitFor.
        Backend.stopSocket();
        for (int retry = 0; retry < 4; retry++) {
            TestSupport.pause(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        peer.received.remove("loggedIn");
        Backend.start();
        waitFor("the app's retry", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return SocketIoUtil.getSocket().connected();
        });
        peer.waitFor("loggedIn");
        TestSupport.pause(500);
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        receiveCall();
        peer.send("ater_cancel", object("userId", friend), phone);
        // One cancel must give exactly one broadcast, so the retries did not register the
        // listeners more than once.
        waitFor("the cancel", () -> lastBroadcast() != null);
        TestSupport.pause(500);
        assertEquals("one handler after the retries", 1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());

        // After offSocket(1), an invite to this phone brings the peer an ater_online whose
        // msg.busy is false.
        SocketIoUtil.offSocket(1);
        TestSupport.pause(500);
        peer.send("msg", object("title", "t", "userId", friend, "audio", false), phone);
        assertFalse("offline", peer.waitFor("ater_online").getJSONObject("msg").getBoolean("busy"));
    }

    /**
     * Runs a SocketIoUtil listener directly with the payload, then idles the main looper so work
     * it posted runs.
     */
    private void call(String listener, JSONObject payload) throws Exception {
        ((Emitter.Listener) getStatic(SocketIoUtil.class, listener)).call(payload);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Action of the newest broadcast, or null when none was sent.
     */
    private String lastBroadcast() {
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return intents.isEmpty() ? null : intents.get(intents.size() - 1).getAction();
    }

    @Test
    public void cancelAndFinishFollowTheCallerAndRoomRules() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        setStatic("lineId", "other");
        call("aterCancel", object("userId", friend));
        call("aterCallFinish", object("userId", friend));
        assertNull("another caller's events are ignored", lastBroadcast());

        setStatic("lineId", friend);
        setStatic("thisIsRoom", false);
        call("aterCancel", object("userId", friend));
        assertEquals("OTHERCALLOF", lastBroadcast());
        setStatic("thisIsRoom", true);
        call("aterCancel", object("userId", friend));
        assertEquals("ROOMOTHERCALLOF", lastBroadcast());

        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        setStatic("thisIsRoom", true);
        call("aterCallFinish", object("userId", friend));
        assertNull("meetings are not ended by one member", lastBroadcast());
        setStatic("thisIsRoom", false);
        call("aterCallFinish", object("userId", friend));
        assertEquals("OTHERCALLOF", lastBroadcast());
    }

    @Test
    public void bothOnlinePayloadShapesAreRead() throws Exception {
        call("aterOnline", object("msg", object("busy", true, "audio", true), "to", new org.json.JSONArray().put(friend)));
        assertEquals("对方正在通话中", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, peer.waitFor("ater_cancel").getString("userId"));
        ShadowToast.reset();
        call("aterOnline", object("busy", false, "busy_to", friend));
        assertNull(ShadowToast.getTextOfLatestToast());
        call("aterOnline", object("busy", true, "busy_to", friend));
        assertEquals("对方正在通话中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invitesWithinTwoSecondsOpenOneScreen() throws Exception {
        receiveCall();
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        peer.send("msg", object("title", "again", "url", "https://meet.example/room8", "userName", "用户",
                "headUrl", "", "type", "0", "isRoom", false, "userId", friend, "audio", false), phone);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(main).peekNextStartedActivity());
    }
}
