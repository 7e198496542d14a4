/*
 * Keeps one app-wide Socket.IO connection for one-to-one calls and group video meetings, and also
 * carries a few desktop verification and sign signals. Everything is static. init or getSocket
 * creates the socket, and toAgainConnect registers every listener and connects. Each listener
 * moves to the UI thread to stop ringing, cancel timers and broadcast intents such as OTHERCALLOF
 * or ROOMOTHERCALLOF for the call screens. Most send methods connect if needed, build a
 * platform/msg/to payload and emit one event. The shared fields nowMeetId, thisIsRoom, isCall,
 * lineId and isOnline carry call state between incoming events and outgoing sends, while three
 * Handlers run repeating loops: a one-second status ping, a three-second reconnect retry and a
 * five-second sign ping.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telecom.Call;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.UiThreadUtil;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.activity.HandleVideoMeetActivity;
import com.tencent.qcloud.tim.uikit.listener.SocketListener;
import com.tencent.qcloud.tim.uikit.modules.chat.base.req.VideoMeetUrlReq;
import com.tencent.qcloud.tim.uikit.modules.chat.base.res.SocketOnLineRes;
import com.tencent.qcloud.tim.uikit.modules.chat.base.res.VideoMeetUrlRes;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  SocketIoUtil {
    /**
     * Only disconnectCall reads this, and it disconnects the call when the field is non-null.
     */
    static Call call;
    /**
     * Context stored by init; listeners and senders use it for broadcasts, the "user_info"
     * preferences, the network check and starting the call screen, so init must run before any
     * socket event arrives.
     */
    private static Context mActivity;
    private static Socket mSocket;
    /**
     * Each of these Handlers binds to the Looper of the thread that first loads this class, so
     * that first use must happen on a thread with a Looper, normally the main thread; their
     * runnables then run there.
     */
    final static Handler mHandlers = new Handler();
    final static Handler signHandlers = new Handler();
    final static Handler reConnectHandlers = new Handler();
    /**
     * The three loop runnables are kept in fields so that the matching stop method can remove them
     * from their Handler.
     */
    static Runnable reConnectRunnables = null;
    static Runnable runnables = null;
    static Runnable signRunnables = null;
    /**
     * Time startStatus last began a status loop; another start within 400 ms of it is ignored.
     */
    private static long exitTime = 0;//时间
    /**
     * Time the last incoming invite was acted on; invites arriving within 2000 ms after it are
     * only logged.
     */
    private static long callTime = 0;//时间
    /**
     * Time startSignListen last began a sign loop; calls within 1000 ms after it are ignored.
     */
    private static long signExitTime = 0;//时间
    /**
     * Filled by the parsing step of inviteVideoMeet and read in its callBack step.
     */
    private static VideoMeetUrlRes videoMeetUrlRes; //视频会议
    /**
     * Null until an inviteVideoMeet request succeeds; commitVideoMeet hands it to the listener
     * even when the call was placed with another URL.
     */
    private static String videoMeetUrl;
    /**
     * Single listener set by setOnSocketListener; commitVideoMeet notifies it only when it is
     * non-null.
     */
    private static SocketListener mListener;
    //socket相关
    static int count = 0;
    /**
     * Saved by commitVideoMeet so that the 60-second countdown's onFinish can send ater_overtime
     * to the same callee with the same audio flag.
     */
    static String toUserId = null;
    static boolean toAudio = false;
    /**
     * True for a group meeting. An incoming invite's isRoom sets it, and so does the delayed send
     * in commitVideoMeet. It selects which broadcast aterCancel sends, makes aterCallFinish ignore
     * the event, and turns sendAterCancel into a no-op.
     */
    static boolean thisIsRoom = false;
    /**
     * Empty while no call is connected. aterStartCall sets it to the own phone and
     * sendAterStartCall sets it to the peer id; most end events and stopStatus clear it.
     * aterCancel reads empty as an unanswered one-to-one call.
     */
    public static String nowMeetId = "";
    /**
     * Set by commitVideoMeet; while it is true, onNewMessage drops every incoming invite.
     */
    public static boolean isCall = false; //是否正在由本端发起通话
    /**
     * Set on the first run of the status loop and cleared by stopStatus; startStatus returns at
     * once while it is true, which keeps a second loop from starting.
     */
    public static boolean isOnline = false; //是否已发送在线信号（status:已发送）
    /**
     * Set only when an incoming invite opens HandleVideoMeetActivity directly, and cleared when
     * this side places a call. While empty, aterCancel and aterCallFinish accept events from any
     * user id.
     */
    public static String lineId = ""; //来电对象的id


    /**
     * Takes the socket for the address (the client keeps one per address, so later calls get the
     * same socket back) and then registers listeners and connects. If the URI cannot be parsed,
     * mSocket keeps its previous value.
     */
    public static void init(Context mActivity) {
        // The context is stored before toAgainConnect so that listeners firing right after connect
        // already have it.
        SocketIoUtil.mActivity = mActivity;
        //初始化开启socket链接
        try {
            // The "lorraro.socket" system property points it at another server.
            mSocket = IO.socket(System.getProperty("lorraro.socket", "https://chat.example:8091"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        toAgainConnect();
    }

    /**
     * Socket.IO delivers events off the UI thread, so this and every other listener repost their
     * work through UiThreadUtil. On connect, any pending reconnect retry is cancelled first so the
     * retry loop does not rebuild a working socket.
     */
    private static final Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopReConntect();
                    Log.i("tljsocket", "mSocket.id():" + mSocket.id());
                    Log.i("tljsocket", "onConnect:" + new Gson().toJson(args));
                    Log.i("tljsocket", "onConnectparamsObj():" + new Gson().toJson(paramsObj()));
                    // Login is emitted on every connect, reconnects included, so the server side
                    // gets the app user id again after each drop.
                    mSocket.emit("login", paramsObj());
                }
            });
        }
    };

    /**
     * Builds the login and logout payload {"userId": phone + "_app"}; for a phone value "abc" this
     * gives "abc_app".
     */
    private static JSONObject paramsObj() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", H5Util.getmCurUserPhone() + "_app");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Reconnects at once after any disconnect as long as H5Util still reports a current user
     * phone; when that phone is empty the socket stays down.
     */
    private static final Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("tljsocket", "onDisconnect" + mSocket.id());
                    if (!TextUtils.isEmpty(H5Util.getmCurUserPhone()))
                        mSocket.connect();
                }
            });
        }
    };

    /**
     * When the socket is connected, it is torn down. All listeners are removed before they are
     * registered again, also on the retries while it is not connected, so each event keeps one
     * handler. Calls init when no socket exists yet.
     */
    public static void toAgainConnect() {
        if (mSocket != null) {
            if (mSocket.connected()) {
                mSocket.disconnect();
                // Disconnect and close are followed by connect below on the same socket object, so
                // a call while connected amounts to a full restart.
                mSocket.close();
            }
            mSocket.off();
            mSocket.on(Socket.EVENT_CONNECT, onConnect);//开启链接
            mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);//断开链接
            mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);//连接错误
            mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeOut);//连接超时
            mSocket.on("msg", onNewMessage);//收到通话邀请
            mSocket.on("ater_cancel", aterCancel);//拨号方取消
            mSocket.on("ater_reject", aterReject);//接听方拒绝
            mSocket.on("ater_overtime", aterOvertime);//超时未接
            mSocket.on("ater_callfinish", aterCallFinish);//通话结束
            mSocket.on("ater_online", aterOnline);//接听方离线&接听方忙
            mSocket.on("ater_startcall", aterStartCall);//接听方已接听
            mSocket.on("status", aterStatus);//定时推送状态
            mSocket.on("ater_self", aterSelf);//已在其它端操作
            mSocket.on("open_invite", openInvite);//打开人员列表
            mSocket.on("bidconnection", isPCConnection);//电脑端是否连接手机端
            // Connect comes last so that every listener above is in place before the first event
            // can arrive.
            mSocket.connect();
        } else {
            getSocket();
        }
    }

    /**
     * Lazily creates the socket through init with the stored context; when a socket already exists
     * it is returned unchanged.
     */
    public static Socket getSocket() {
        if (mSocket == null) {
            init(mActivity);
        }
        return mSocket;
    }

    /**
     * A failed connect attempt starts the three-second retry loop, or restarts it if one is
     * already pending.
     */
    private static final Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("tljsocket", "onConnectError" + new Gson().toJson(args));
                    startReConntect();
                }
            });
        }
    };

    /**
     * A connect timeout shows a toast and then restarts the same three-second retry loop as a
     * connect error.
     */
    private static final Emitter.Listener onConnectTimeOut = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "连接超时", Toast.LENGTH_SHORT).show();
                    startReConntect();
                }
            });
        }
    };
    /**
     * The caller cancelled. The payload's userId must match lineId unless lineId is empty, so a
     * cancel meant for a different caller is ignored.
     */
    private static final Emitter.Listener aterCancel = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The first argument is cast to JSONObject; a payload of another type or
                        // one without userId throws, and the catch below drops the event.
                        JSONObject objStr = (JSONObject) args[0];
                        Log.i("tljsoc", "JSONObject:" + new Gson().toJson(objStr));
                        String userId = objStr.getString("userId");
                        if (StringUtil.isEmpty(lineId) || lineId.equals(userId)) {
                            Log.i("tljaaaa", "aterCancel:" + nowMeetId);
                            Log.i("tljaaaa", "thisIsRoom:" + thisIsRoom);
                            MediaPlayerUtil.getInstance().stopMusic();
                            // stopStatus runs before the branch and empties nowMeetId whenever a
                            // status loop was ever created, so in that case thisIsRoom alone
                            // chooses between the two broadcasts.
                            stopStatus("utilaterCancel");
                            //判断是否是未接通的单人通话被取消了
                            if (!thisIsRoom && (TextUtils.isEmpty(nowMeetId) || nowMeetId.equals(""))) {
                                //没接收的广播
                                Intent intent = new Intent();
                                // OTHERCALLOF goes to screens of an unanswered one-to-one call;
                                // ROOMOTHERCALLOF below goes to group or connected calls.
                                intent.setAction("OTHERCALLOF");
                                intent.putExtra("from", "已取消aterCancel");
                                mActivity.sendBroadcast(intent);
                            } else {
                                //群会议或已接通的通话关闭
                                Intent intent = new Intent();
                                intent.setAction("ROOMOTHERCALLOF");
                                intent.putExtra("from", "已取消aterCancel");
                                mActivity.sendBroadcast(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };


    //推送退出
    public static void disconnectCall() {
        // Ends the stored telecom call, if there is one; sendAterReject calls this before it
        // emits.
        if (call != null) {
            Log.i("tljaaaa", "Call.STATE_ACTIVE=4");
            call.disconnect();
        }
    }

    /**
     * The callee rejected an outgoing call. Ringing stops and the no-answer countdown is cancelled
     * so it cannot also fire ater_overtime. A chat marker is posted and the call screen gets
     * OTHERCALLOF.
     */
    private static final Emitter.Listener aterReject = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("tljaaaa", "aterReject:" + args[0]);
                    nowMeetId="";
                    try {
                        MediaPlayerUtil.getInstance().stopMusic();
                        stopCountTime();
                        ToastUtil.toastShortMessage("对方拒绝了您的通话请求！");
                        // The chat markers posted across this class pass the fourth argument "1"
                        // for cancel, "2" for reject, "3" for overtime, "4" for call finish and
                        // "5" for busy.
                        InputLayout.sendTextMsg(null, "#ater_reject*", 121, "2");
                        Intent intent = new Intent();
                        intent.setAction("OTHERCALLOF");
                        intent.putExtra("from", "对方已拒绝aterReject");
                        mActivity.sendBroadcast(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };
    /**
     * The server reports that the invite timed out unanswered; the status loop stops and the call
     * screen gets OTHERCALLOF.
     */
    private static final Emitter.Listener aterOvertime = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nowMeetId="";
                    MediaPlayerUtil.getInstance().stopMusic();
                    stopStatus("utilaterOvertime");
                    //没接收的广播
                    Intent intent = new Intent();
                    intent.setAction("OTHERCALLOF");
                    intent.putExtra("from", "未接听aterOvertime");
                    mActivity.sendBroadcast(intent);
                }
            });
        }
    };
    /**
     * The peer ended a connected one-to-one call. For a room, or for a userId that differs from a
     * non-empty lineId, nothing happens.
     */
    private static final Emitter.Listener aterCallFinish = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i("tljsocket", "收到aterCallFinish" + thisIsRoom + "----" + new Gson().toJson(args));
                        JSONObject objStr = (JSONObject) args[0];
                        String userId = objStr.getString("userId");
                        if ((StringUtil.isEmpty(lineId) || lineId.equals(userId)) && !thisIsRoom) {
                            nowMeetId = "";
                            //没接收的广播
                            Intent intent = new Intent();
                            intent.setAction("OTHERCALLOF");
                            intent.putExtra("from", "通话结束aterCallFinish");
                            mActivity.sendBroadcast(intent);
                            //发送通话时长消息
                            InputLayout.sendTextMsg(null, "#ater_callfinish*/" + stopTaskTimer(2), 121, "4");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };
    /**
     * Reply to an invite when the callee is busy or offline. Only the busy case acts: it cancels
     * the outgoing call, posts the busy marker and closes the call screen.
     */
    private static final Emitter.Listener aterOnline = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nowMeetId="";
                    JSONObject objStr = (JSONObject) args[0];
                    try {
                        boolean isBusy;
                        boolean audios;
                        String toId;
                        MediaPlayerUtil.getInstance().stopMusic();
                        Log.i("tljsocketaterOnline", "aterOnline" + objStr);
                        // Gson serializes the JSONObject reflectively, so its keys appear quoted
                        // in the text; a quoted msg anywhere, as a key or as a string value,
                        // selects the nested shape.
                        if (new Gson().toJson(objStr).contains("\"msg\"")) {
                            // Nested shape {msg:{busy, audio}, to:[ids]}: the callee id is taken
                            // from to[0], and a missing key throws into the outer catch.
                            JSONObject msg = objStr.getJSONObject("msg");
                            isBusy = msg.getBoolean("busy");
                            audios = msg.getBoolean("audio");
                            JSONArray to = objStr.getJSONArray("to");
                            toId = to.getString(0);
                        } else {
                            // The payload's own JSON text: Gson would wrap a JSONObject's fields in nameValuePairs.
                            SocketOnLineRes socketOnLineRes = new Gson().fromJson(objStr.toString(), SocketOnLineRes.class);
                            // Flat shape read through SocketOnLineRes; it holds no audio flag, so
                            // false is used and the callee id comes from busy_to.
                            isBusy = socketOnLineRes.isBusy();
                            audios = false;
                            toId = socketOnLineRes.getBusy_to();
                        }

                        Log.i("tljsocketaterOnline", "audios:" + audios + "--toId" + toId);
                        //对方忙,离线,
                        if (isBusy) {
                            // The status loop stops before the cancel so that no further status
                            // pings go to the busy callee.
                            ToastUtil.toastShortMessage("对方正在通话中");
                            //关闭在线信息
                            stopStatus("aterOnline");
                            // The cancel goes to the busy callee with sendMsg false, so the
                            // "#ater_cancel*" marker is skipped and the busy marker below is
                            // posted instead; for a room, sendAterCancel sends nothing.
                            sendAterCancel(toId, "cancle,呼出方挂断", audios, false);

                            stopCountTime();

                            InputLayout.sendTextMsg(null, "#ater_online*", 121, "5");

                            // The broadcast is sent 500 ms later on a plain thread, after the
                            // cancel and the chat marker were issued; sendBroadcast may be called
                            // from any thread.
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                        Intent intent = new Intent();
                                        intent.setAction("OTHERCALLOF");
                                        intent.putExtra("from", "对方忙aterOnline");
                                        mActivity.sendBroadcast(intent);

                                    } catch (Exception e) {
                                        Log.i("tljsocketaterOnline111", "aterOnline--error:" + e);
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        Log.i("tljsocketaterOnline222", "aterOnline--error:" + e);
                        e.printStackTrace();
                    }
                }
            });
        }
    };
    /**
     * The callee answered an outgoing call. nowMeetId becomes non-empty to mark the call as
     * connected, ringing stops, the duration count restarts from zero and STOPTIMER tells the
     * screen.
     */
    private static final Emitter.Listener aterStartCall = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //停止响铃;
                    Log.i("tljsoc", "aterStartCall:");
                    nowMeetId = H5Util.getmCurUserPhone();
                    MediaPlayerUtil.getInstance().stopMusic();
                    //开启计时器
                    startTaskTimer();
                    // The no-answer countdown is cancelled here so that onFinish cannot report
                    // ater_overtime after the answer.
                    stopCountTime();
                    Intent intent = new Intent();
                    intent.setAction("STOPTIMER");
                    mActivity.sendBroadcast(intent);
                }
            });
        }
    };
    /**
     * Periodic status push. Only an empty push means the call is over; any push carrying data is
     * just logged.
     */
    private static final Emitter.Listener aterStatus = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("tljaterStatus", "这里是定时检测args:" + new Gson().toJson(args));
                    // An event with one null argument serializes to "[null]", so it ends the call
                    // just like args being null.
                    if (args == null || new Gson().toJson(args).equals("[null]")) {
                        stopStatus("aterStatus");
                        ToastUtil.toastShortMessage("通话已结束");
                        MediaPlayerUtil.getInstance().stopMusic();
                        stopStatus("aterSelf");
                        //没接收的广播
                        Intent intent = new Intent();
                        intent.setAction("OTHERCALLOF");
                        intent.putExtra("from", "PC与APP同时收到aterSelf");
                        mActivity.sendBroadcast(intent);
                    }
                }
            });
        }
    };


    //推送的退出
    private static final Emitter.Listener aterSelf = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //停止响铃并停止在线状态推送
                    ToastUtil.toastShortMessage("已在其它端操作");
                    MediaPlayerUtil.getInstance().stopMusic();
                    stopStatus("aterSelf");
                    Intent intent = new Intent();
                    intent.setAction("OTHERCALLOF");
                    intent.putExtra("from", "PC与APP同时收到aterSelf");
                    mActivity.sendBroadcast(intent);
                }
            });
        }
    };
    /**
     * Listens on bidconnection, the same event setVerifyResult and stopSendVerify emit on. An
     * action containing userNeedVerify turns into an ACCOUNT_NEED_VERIFY broadcast.
     */
    private static final Emitter.Listener isPCConnection = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject objStr = (JSONObject) args[0];
                        Log.i("tljsocketPC", "JSONObject:" + new Gson().toJson(objStr));
                        // A payload without action, or one that is not a JSONObject, throws and is
                        // logged by the catch.
                        String action = objStr.getString("action");
                        if (action.contains("userNeedVerify")) {
                            //需要实名认证，发送广播
                            mActivity.sendBroadcast(new Intent().setAction("ACCOUNT_NEED_VERIFY"));
                        }
                    } catch (Exception e) {
                        Log.i("tljsocketPC", e.toString());
                        e.printStackTrace();
                    }

                }
            });
        }
    };
    /**
     * Only shows a toast and logs the payload; no state changes.
     */
    private static final Emitter.Listener openInvite = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.toastShortMessage("收到了打开人员列表的信号");
                    Log.i("tljopenInvite", "openInvite:" + new Gson().toJson(args));
                }
            });
        }
    };


    /**
     * Incoming call or meeting invite. nowMeetId is cleared on the socket thread before the UI
     * work is posted, and this happens even when the invite is later dropped.
     */
    private static final Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            nowMeetId = "";
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("tljsoc", "isCall:" + isCall + "-onNewMessage:" + new Gson().toJson(args));
                    // While this side is placing its own call (isCall), every invite is dropped.
                    if (!isCall) {
                        JSONObject objStr = (JSONObject) args[0];
                        Log.i("tljsoc", "JSONObject:" + new Gson().toJson(objStr));
                        String title = null;
                        String userName = null;
                        String type = null;
                        String headUrl = null;
                        String userId = null;
                        String roomUrl = null;
                        boolean isRoom;
                        boolean audio = false;
                        try {
                            // Keys are read in order and any missing key skips the rest. For
                            // example, a payload without isRoom leaves thisIsRoom unchanged,
                            // userId null, audio false and type null, while title, url, userName
                            // and headUrl are kept.
                            title = objStr.getString("title");
                            roomUrl = objStr.getString("url");
                            userName = objStr.getString("userName");
                            headUrl = objStr.getString("headUrl");
                            // type is only kept when the remaining fields were read as well
                            String typeValue = objStr.getString("type");
                            isRoom = objStr.getBoolean("isRoom");
                            thisIsRoom = isRoom;
                            userId = objStr.getString("userId");
                            audio = objStr.getBoolean("audio");
                            type = typeValue;
                        } catch (JSONException e) {
                            Log.i("tjjroom", e.toString());
                            e.printStackTrace();
                        }
                        // Starts the status loop toward the own phone before the 2-second check,
                        // so it runs even for a duplicate invite; startStatus returns at once when
                        // a loop is already marked online.
                        startStatus(H5Util.getmCurUserPhone(), roomUrl, userId, userName);

                        //直接打开界面
                        if (System.currentTimeMillis() - callTime > 2000) {
                            // Example: an invite accepted at t = 10000 ms sets callTime; one at
                            // 11500 ms is only logged; one at 12500 ms is accepted again.
                            callTime = System.currentTimeMillis();
                            // The ConstantUtils values are shared with code outside this class,
                            // which reads them to show the incoming call.
                            ConstantUtils.ISSHOWHANDLEVIDEO = false;
                            ConstantUtils.VIDEO_userId = userId;
                            ConstantUtils.VIDEO_AUDIO = audio ? 1 : 0;
                            //振铃提示
                            MediaPlayerUtil.getInstance().openAssetMusics(mActivity, "receiveAudio.mp3");
                            // When isDoForeground is true, the invite details are only parked in
                            // ConstantUtils with ISSHOWHANDLEVIDEO true. Otherwise lineId is set
                            // and HandleVideoMeetActivity is opened right away.
                            if (ConstantUtils.isDoForeground) {
                                ConstantUtils.ISSHOWHANDLEVIDEO = true;
                                ConstantUtils.VIDEO_TITLE = title;
                                ConstantUtils.VIDEO_ISROOM = thisIsRoom;
                                ConstantUtils.VIDEO_ROOMURL = roomUrl;
                                ConstantUtils.VIDEO_TYPE = type;
                                ConstantUtils.VIDEO_headUrl = headUrl;
                                ConstantUtils.VIDEO_userName = userName;
                            } else {
                                ConstantUtils.ISSHOWHANDLEVIDEO = false;
                                lineId = userId;
                                Intent intent = new Intent(mActivity, HandleVideoMeetActivity.class);
                                intent.putExtra("title", title);
                                intent.putExtra("header", headUrl);
                                intent.putExtra("userName", userName);
                                intent.putExtra("userId", userId);
                                Log.i("tjjroom", "thisIsRoom:" + thisIsRoom);
                                intent.putExtra("isRoom", thisIsRoom);
                                intent.putExtra("roomUrl", roomUrl);
                                intent.putExtra("type", type);
                                intent.putExtra("audio", audio ? 1 : 0);
                                Log.i("tjjroomUrlaudio", roomUrl + "+++++" + (audio ? 1 : 0));
                                mActivity.startActivity(intent);
                            }
                        } else {
                            Log.i("tjjroomUrlelse", roomUrl);
                        }

                    }

                }
            });
        }
    };
    /**
     * Places an outgoing call or meeting. It refuses while picture-in-picture is active. It marks
     * isCall, forgets the last caller, starts the own status loop, the outgoing ring and the
     * 60-second no-answer countdown, then sends the invite one second later.
     */
    public static void commitVideoMeet(final String roomUrl, final boolean toAudio, final String toUserId, final boolean isRoom) {
        if(ConstantUtils.isInPictureInPictureMode){
            ToastUtil.toastLongMessage("您正在视频会议中");
            return;
        }
        // Connecting is asynchronous, which is why the invite below is emitted one second later on
        // a separate thread instead of right away.
        if (mSocket == null) {
            init(mActivity);
        }
        if (!mSocket.connected()) {
            mSocket.connect();
        }
        try {
            isCall = true;
            lineId = "";
            count = 0;
            // Name and photo come from the "user_info" preferences and default to empty strings.
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            String userName = sharedPreferences.getString("userName", "");
            String userPhoto = sharedPreferences.getString("userPhoto", "");

            StringBuilder builder = new StringBuilder();
            builder.append(userName);
            // The status loop is pointed at the own phone; startStatus returns at once when a loop
            // is already online.
            startStatus(H5Util.getmCurUserPhone(), roomUrl, H5Util.getmCurUserPhone(), userName);
            // The title is the user's name followed by a fixed video-meeting phrase, or by a
            // voice-call phrase when toAudio is true.
            if (!toAudio) {
                builder.append("邀请你进行视频会议");
            } else {
                builder.append("邀请你进行语音通话");
            }
            JSONObject jabig = new JSONObject();  //总
            JSONObject msg = new JSONObject();//信息
            JSONObject platform = new JSONObject();//平台参数
            JSONArray toUserIdArray = new JSONArray();
            msg.put("title", builder.toString());
            msg.put("userName", userName);
            msg.put("headUrl", userPhoto);
            msg.put("type", "0");
            msg.put("isRoom", isRoom);
            msg.put("userId", H5Util.getmCurUserPhone());
            msg.put("room", getRoom(roomUrl));
            msg.put("url", roomUrl);
            msg.put("audio", toAudio);
            // msgTime is in whole seconds since the epoch.
            msg.put("msgTime", System.currentTimeMillis() / 1000);

            // For rooms toUserId is a comma list, so "a,b,c" becomes ["a","b","c"] and an empty or
            // null value gives an empty array; a one-to-one call puts the single id as given.
            if(isRoom){
                if(!TextUtils.isEmpty(toUserId)){
                    String[] users = toUserId.split(",");
                    for (int i = 0; i < users.length; i++) {
                        toUserIdArray.put(users[i]);
                    }
                }
            }else{
                toUserIdArray.put(toUserId);
            }
            platform.put("device", "android");
            platform.put("name", "app");
            jabig.put("platform", platform);
            jabig.put("msg", msg);
            jabig.put("to", toUserIdArray);
            // ispush is 1 only for this invite; every other payload in this class sends 0.
            jabig.put("ispush", 1);

            MediaPlayerUtil.getInstance().openAssetMusics(mActivity, "makeCallAudio.mp3");
            SocketIoUtil.toUserId = toUserId;
            SocketIoUtil.toAudio = toAudio;
            if (mListener != null) {
                mListener.onStartVideoMeet(videoMeetUrl);
            }

            // Restarts the existing 60-second no-answer countdown, or creates and starts one after
            // stopCountTime has dropped it.
            if (mCountDownTimer != null) {
                mCountDownTimer.start();
            } else {
                setmCountDownTimer(1);
            }
            // thisIsRoom is only updated when the delayed send runs, so during that first second
            // it still holds the previous call's value.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(1000);
                        nowMeetId = "";
                        thisIsRoom = isRoom;
                        Log.i("tljVideoMeet", thisIsRoom+"====="+new Gson().toJson(jabig));
                        mSocket.emit("msg", jabig);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } catch (Exception e) {
            Log.i("tljException", "Exception:" + e);
            e.printStackTrace();
        }
    }

    //----------------------------------------视频会议开始--------------------------------------------//
    //开启视频会议
    public static void inviteVideoMeet(boolean audio, String toUserId) {

        // Requests a meeting URL from "file/conference" with an empty request. The parsing step
        // stores the response, and callBack reads it: code "0" places a one-to-one call with the
        // returned url, while any other code shows the server msg.
        VideoMeetUrlReq videoMeetUrlReq = new VideoMeetUrlReq();
        OkHttpUtils.post(TUIKit.getAppContext(), "file/conference", videoMeetUrlReq, new OkHttpUtils.RequestInterface() {
            @Override
            public void jsonAnalysis(String jsonStr) {
                Gson gson = new Gson();
                Log.i("tljVideoMeet", "jsonStr:" + jsonStr);
                videoMeetUrlRes = gson.fromJson(jsonStr, VideoMeetUrlRes.class);
            }

            @Override
            public void callBack() {
                if ("0".equals(videoMeetUrlRes.code)) {
                    videoMeetUrl = videoMeetUrlRes.url;
                    commitVideoMeet(videoMeetUrl, audio, toUserId, false);

                } else {
                    ToastUtil.toastShortMessage(videoMeetUrlRes.msg);
                }
            }
        });
    }

    //保持在线
    public static void sendAterStatus(String toId, String roomUrl, String userId, String userName) {
        // One ping of the status loop. It connects if needed, then emits "status" with the room
        // taken from roomUrl and the fromUserName and fromUserId of the call.
        if (mSocket == null) {
            init(mActivity);
        }
        if (!mSocket.connected()) {
            mSocket.connect();
        }

        JSONObject jabig = new JSONObject();  //总
        JSONObject msg = new JSONObject();//信息
        JSONObject platform = new JSONObject();//平台参数
        JSONArray toUserIdArray = new JSONArray();

        try {
            // The title is the own phone followed by a fixed joined-meeting phrase.
            msg.put("title", H5Util.getmCurUserPhone() + "加入视频会议啦！");
            msg.put("userId", H5Util.getmCurUserPhone());
            msg.put("room", getRoom(roomUrl));

            toUserIdArray.put(toId);

            platform.put("device", "android");
            platform.put("name", "app");
            platform.put("fromUserName", userName);
            platform.put("fromUserId", userId);
            platform.put("name", "app");
            jabig.put("platform", platform);
            jabig.put("msg", msg);
            jabig.put("to", toUserIdArray);
            jabig.put("ispush", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("tljSend", "定时检测组合：" + new Gson().toJson(jabig));
        mSocket.emit("status", jabig);
    }

    /**
     * 获得房间号
     *
     * @param roomUrl
     * @return
     */
    public static String getRoom(String roomUrl) {
        if (roomUrl.contains("/")) {
            String[] split = roomUrl.split("/");
            return split[3];
        } else {
            return roomUrl;
        }
    }

    /**
     * Duration ticker; it is non-null only while the call timer is running.
     */
    static MyRunnable mRunnable = null;
    /**
     * time counts ticks, about one per second, of the running call; timeEnd keeps the last value
     * that stopTaskTimer read before resetting time.
     */
    public static long time = 0;
    public static long timeEnd = 0;

    //停止计时，记录通话时长
    public static String stopTaskTimer(int fromWhere) {
        Log.i("tljsoc", "2222222222222");

        // Removes the pending tick, moves time to timeEnd, resets time and returns timeEnd
        // formatted; for example 3725 ticks give "01:02:05".
        if (mRunnable != null) mHandler.removeCallbacks(mRunnable);
        mRunnable = null;
        timeEnd = time;
        time = 0;
        return formatTimeS(timeEnd);
    }


    //开启定时器
    public static void startTaskTimer() {
        Log.i("tljsoc", "111111111111");
        // time is reset even when the ticker already runs, while the null check keeps a second
        // ticker from starting, so calling this twice restarts the count without doubling its
        // speed.
        time = 0;
        if (mRunnable == null) {
            mRunnable = new MyRunnable();
            // The first tick runs right away, so time is already 1 at the start and reads about n
            // + 1 after n seconds.
            mHandler.postDelayed(mRunnable, 0);
        }

    }

    static Handler mHandler = new Handler();

    /**
     * Adds one to time and reposts itself every 1000 ms on mHandler until stopTaskTimer removes
     * it.
     */
    public static class MyRunnable implements Runnable {
        @Override
        public void run() {
            time++;
            mHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Formats seconds as mm:ss, or hh:mm:ss from one hour on. For example, 125 gives "02:05" and
     * 3725 gives "01:02:05".
     */
    public static String formatTimeS(long ss) {
        StringBuffer sb = new StringBuffer();
        if (ss >= 3600) {// 一个小时及以上
            // pen is the minutes within the current hour; for 3725 seconds it is 2.
            int pen = (int) (ss % 3600 / 60);
            long hor = ss / 3600;
            // Hours are padded to two digits and longer values print in full, so 360000 seconds
            // give "100:00:00".
            sb.append(hor < 10 ? "0" + hor + ":" : hor + ":");
            changeSeconds(ss, pen, sb);
        } else {
            int pen = (int) (ss % 3600 / 60);
            changeSeconds(ss, pen, sb);
        }
        return sb.toString();
    }

    private static void changeSeconds(long ss, int pen, StringBuffer sb) {
        // Appends the minutes as two digits and a colon; seconds follow.
        sb.append(pen < 10 ? "0" + pen + ":" : pen > 0 ? pen + ":" : "00" + ":");
        // ss % 3600 % 60 equals ss % 60, so 125 gives 5, which is padded to "05".
        int se = (int) (ss % 3600 % 60);
        sb.append(se < 10 ? "0" + se : "" + se);
    }

    private static CountDownTimer mCountDownTimer = null;

    //每一秒接收
    public static void setmCountDownTimer(final int onOff) {
        // A 60-second countdown whose ticks do nothing. If it reaches the end, the callee did not
        // answer, so it sends ater_overtime with the saved toUserId and toAudio, which also posts
        // the overtime marker, then stops the status loop and closes the call screen.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                mCountDownTimer.cancel();
                //超时未接听;
                ToastUtil.toastShortMessage("通话未接听");
                sendAterOvertime(toUserId, "超时未接", toAudio);
                stopStatus("myJonFinish");
                //没接收的广播
                Intent intent = new Intent();
                intent.setAction("OTHERCALLOF");
                intent.putExtra("from", "倒计时Overtime");
                mActivity.sendBroadcast(intent);

            }
        };
        // onOff 1 starts the countdown right away; any other value only creates it, and
        // commitVideoMeet starts it later.
        if (onOff == 1) {
            mCountDownTimer.start();
        }
    }

    //停止倒计时
    public static void stopCountTime() {
        // The timer is cancelled and then dropped, so the next commitVideoMeet builds a new one
        // through setmCountDownTimer.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    //----------------------------------------视频会议结束--------------------------------------------//

    public static void startStatus(final String toId, final String roomUrl, final String userId, final String userName) {
        Log.i("tljsoc", "isOnline:" + isOnline);
        if (isOnline) return;
        // isOnline is only set once the posted runnable runs, so two calls close together could
        // both pass the check above; the 400 ms window drops the second one, for example one made
        // 300 ms after the first.
        if (System.currentTimeMillis() - exitTime > 400) {
            exitTime = System.currentTimeMillis();
            runnables = new Runnable() {
                @Override
                public void run() {
                    isOnline = true;
                    sendAterStatus(toId, roomUrl, userId, userName);
                    // The loop reposts itself every 1000 ms and pings again each time until
                    // stopStatus removes it.
                    mHandlers.postDelayed(this, 1000);
                }
            };
            mHandlers.postDelayed(runnables, 0);
        }
    }

    /**
     * Acts only once a status runnable has ever been created. It clears isOnline so that
     * startStatus can begin a new loop, and it empties nowMeetId; from is only logged.
     */
    public static void stopStatus(String from) {
        if (runnables != null) {
            isOnline = false;
            Log.i("tljstop", "stopStatus:" + from);
            if (mHandlers != null)
                mHandlers.removeCallbacks(runnables);
            nowMeetId = "";
        }
    }

    //结束通话，上传通话时长
    public static void sendAterCallFinish(int fromWhere, String toId, String flag, boolean audio) {
        Log.i("tljsocket", "发送aterCallFinish");
        MediaPlayerUtil.getInstance().stopMusic();
        nowMeetId = "";
        if (mSocket == null) {
            init(mActivity);
        }
        if (!mSocket.connected()) {
            mSocket.connect();
        }

        JSONObject jabig = new JSONObject();  //总
        JSONObject msg = new JSONObject();//信息
        JSONObject platform = new JSONObject();//平台参数
        JSONArray toUserIdArray = new JSONArray();

        try {
            msg.put("title", "通话时长time");
            msg.put("userId", H5Util.getmCurUserPhone());
            msg.put("flag", flag);
            msg.put("audio", audio);
            toUserIdArray.put(toId);

            platform.put("device", "android");
            platform.put("name", "app");
            jabig.put("platform", platform);
            jabig.put("msg", msg);
            jabig.put("to", toUserIdArray);
            jabig.put("ispush", 0);
            mSocket.emit("ater_callfinish", jabig);
            if (flag.equals("1")) {
                InputLayout.sendTextMsg(null, "#ater_callfinish*/" + stopTaskTimer(1), 121, "4");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //接听方已接听
    public static void sendAterStartCall(String toId, String roomUrl, String userName, boolean audio) {
        // Sent by the answering side. nowMeetId becomes the caller id before the emit, and the
        // flag field carries userName.
        MediaPlayerUtil.getInstance().stopMusic();
        if (mSocket == null) {
            init(mActivity);
        }
        if (!mSocket.connected()) {
            mSocket.connect();
        }

        JSONObject jabig = new JSONObject();  //总
        JSONObject msg = new JSONObject();//信息
        JSONObject platform = new JSONObject();//平台参数
        JSONArray toUserIdArray = new JSONArray();
        nowMeetId = toId;

        try {
            msg.put("title", "对方已接听");
            msg.put("userId", H5Util.getmCurUserPhone());
            msg.put("room", getRoom(roomUrl));
            msg.put("flag", userName);
            msg.put("audio", audio);
            toUserIdArray.put(toId);

            platform.put("device", "android");
            platform.put("name", "app");
            jabig.put("platform", platform);
            jabig.put("msg", msg);
            jabig.put("to", toUserIdArray);
            jabig.put("ispush", 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        mSocket.emit("ater_startcall", jabig);
    }

    //接听方拒绝
    public static void sendAterReject(String toId, String userName, boolean audio) {
        // Rejects an incoming call: nowMeetId is cleared, the stored telecom call is ended,
        // ringing stops, and then ater_reject is emitted to toId.
        nowMeetId="";
        disconnectCall();
        MediaPlayerUtil.getInstance().stopMusic();
        if (mSocket == null) {
            init(mActivity);
        }
        if (!mSocket.connected()) {
            mSocket.connect();
        }

        JSONObject jabig = new JSONObject();  //总
        JSONObject msg = new JSONObject();//信息
        JSONObject platform = new JSONObject();//平台参数
        JSONArray toUserIdArray = new JSONArray();

        try {
            msg.put("title", "对方已拒绝，已拒绝");
            msg.put("userId", H5Util.getmCurUserPhone());
            msg.put("flag", userName);
            msg.put("audio", audio);
            toUserIdArray.put(toId);

            platform.put("device", "android");
            platform.put("name", "app");
            jabig.put("platform", platform);
            jabig.put("msg", msg);
            jabig.put("to", toUserIdArray);
            jabig.put("ispush", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mSocket.emit("ater_reject", jabig);
    }
    //超时未接听
    public static void sendAterOvertime(String toId, String userName, boolean audio) {
        // Reports no answer to toId, emits ater_overtime and then posts the "#ater_overtime*" chat
        // marker; the countdown's onFinish calls this.
        nowMeetId="";
        MediaPlayerUtil.getInstance().stopMusic();

        if (mSocket == null) {
            init(mActivity);
        }
        if (!mSocket.connected()) {
            mSocket.connect();
        }

        JSONObject jabig = new JSONObject();  //总
        JSONObject msg = new JSONObject();//信息
        JSONObject platform = new JSONObject();//平台参数
        JSONArray toUserIdArray = new JSONArray();
        try {
            msg.put("title", "对方无应答,未接听");
            msg.put("userId", H5Util.getmCurUserPhone());
            msg.put("flag", userName);
            msg.put("audio", audio);
            toUserIdArray.put(toId);
            platform.put("device", "android");
            platform.put("name", "app");
            jabig.put("platform", platform);
            jabig.put("msg", msg);
            jabig.put("to", toUserIdArray);
            jabig.put("ispush", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSocket.emit("ater_overtime", jabig);
        InputLayout.sendTextMsg(null, "#ater_overtime*", 121, "3");

    }

    //取消通话
    public static void sendAterCancel(String toId, String userName, boolean audio, boolean sendMsg) {
        // For a room meeting (thisIsRoom true) the method does nothing at all, and no payload or
        // marker is sent.
        if (!thisIsRoom) {
            nowMeetId="";

            MediaPlayerUtil.getInstance().stopMusic();
            if (mSocket == null) {
                init(mActivity);
            }
            if (!mSocket.connected()) {
                mSocket.connect();
            }
            JSONObject jabig = new JSONObject();  //总
            JSONObject msg = new JSONObject();//信息
            JSONObject platform = new JSONObject();//平台参数
            JSONArray toUserIdArray = new JSONArray();
            try {
                msg.put("title", "已取消,对方已取消");
                msg.put("userId", H5Util.getmCurUserPhone());
                msg.put("flag", userName);
                msg.put("audio", audio);
                toUserIdArray.put(toId);

                platform.put("device", "android");
                platform.put("name", "app");
                jabig.put("platform", platform);
                jabig.put("msg", msg);
                jabig.put("to", toUserIdArray);
                jabig.put("ispush", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The countdown is cancelled before the emit so that onFinish cannot also report
            // ater_overtime for a call already cancelled.
            stopCountTime();
            mSocket.emit("ater_cancel", jabig);
            // sendMsg decides whether the "#ater_cancel*" chat marker is posted; aterOnline passes
            // false because it posts the busy marker instead.
            if (sendMsg) {
                InputLayout.sendTextMsg(null, "#ater_cancel*", 121, "1");
            }

        }

    }

    //移动端返回配置指令完成
    public static void returnSignResult(String signData) {
        // Connects if needed and emits sign_data addressed to the own phone, with signData inside
        // msg and no platform block.
        if (mSocket == null) {
            init(mActivity);
        }
        if (!mSocket.connected()) {
            mSocket.connect();
        }
        JSONObject jabig = new JSONObject();  //总
        JSONObject msg = new JSONObject();//信息
        JSONArray toUserIdArray = new JSONArray();


        try {
            msg.put("userId", H5Util.getmCurUserPhone());
            msg.put("signdata", signData);
            jabig.put("msg", msg);

            toUserIdArray.put(H5Util.getmCurUserPhone());
            jabig.put("to", toUserIdArray);

        } catch (Exception e) {
            e.printStackTrace();

        }
        mSocket.emit("sign_data", jabig);
    }

    //断开重连 无网络
    public static void startReConntect() {
        // The retry runnable is created once and then reused by every later call.
        if (reConnectRunnables == null) {
            reConnectRunnables = new Runnable() {
                @Override
                public void run() {
                    // Every 3 seconds, while a network is available, init runs again: it fetches
                    // the socket, re-registers all listeners and connects. Without a network the
                    // loop only waits. It runs until stopReConntect, which onConnect calls.
                    if (NetWorkUtils.IsNetWorkEnable(mActivity)) {
                        init(mActivity);
                        Log.i("tljsocket", "socket断线重连");
                    }
                    reConnectHandlers.postDelayed(this, 3 * 1000);
                }
            };
        }
        // One loop at a time: a retry already waiting is replaced.
        reConnectHandlers.removeCallbacks(reConnectRunnables);
        reConnectHandlers.postDelayed(reConnectRunnables, 3 * 1000);
    }

    /**
     * Removes any pending retry; the runnable itself is kept for the next startReConntect.
     */
    public static void stopReConntect() {
        if (reConnectRunnables != null) {
            Log.i("tljstop", "stop断线重连");
            if (reConnectHandlers != null)
                reConnectHandlers.removeCallbacks(reConnectRunnables);
        }
    }

    /**
     * Acts only when the socket is connected. type 1 emits logout first. After that every listener
     * is removed, so no event is handled until toAgainConnect or init registers them again.
     */
    public static void offSocket(int type) {
        if (mSocket != null && mSocket.connected()) {
            if (type == 1) {
                mSocket.emit("logout", paramsObj());
            }
            Log.i("tljsocket", "11111111offSocket");
            mSocket.disconnect();
            mSocket.close();
            mSocket.off();
        }
    }

    /**
     * Only the msg listener is removed, so a later connect still handles every other event but no
     * incoming invites.
     */
    public static void closeSocket() {
        if (mSocket != null && mSocket.connected()) {
            mSocket.disconnect();
            mSocket.close();
            mSocket.off("msg", onNewMessage);
        }
    }

    //pc    人脸认证结果
    public static void setVerifyResult(String status, String bizId) {
        // Sent only while the socket is connected; nothing reconnects here. The user id is read
        // from "user_info" with "_lorraro" appended.
        if (mSocket.connected()) {
            // The socket must already exist, since mSocket is read here without a null check.
            JSONObject jabig = new JSONObject();  //总
            try {
                jabig.put("userid", mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("userId", "") + "_lorraro");
                jabig.put("platform", "android");
                jabig.put("action", "userVerifyResult");
                jabig.put("status", status);
                jabig.put("bizId", bizId);
            } catch (JSONException e) {
                Log.i("tljsocketPC", "mSocket.id():" + e);
                e.printStackTrace();
            }
            // The payload is flat, with no msg or to block, and it goes out on bidconnection, the
            // event isPCConnection listens on.
            mSocket.emit("bidconnection", jabig);
        }
    }

    //pc    通知已收到认证请求
    public static void stopSendVerify() {
        // Sends the didReceiveUserVerify action only while connected, with the same flat payload
        // and "_lorraro" user id as setVerifyResult; mSocket must already exist.
        if (mSocket.connected()) {
            JSONObject jabig = new JSONObject();  //总
            try {
                jabig.put("userid", mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("userId", "") + "_lorraro");
                jabig.put("platform", "android");
                jabig.put("action", "didReceiveUserVerify");
            } catch (JSONException e) {
                Log.i("tljsocketPC", "mSocket.id():" + e);
                e.printStackTrace();
            }
            mSocket.emit("bidconnection", jabig);

        }
    }

    /**
     * Replaces any earlier listener; passing null stops the commitVideoMeet notification.
     */
    public static void setOnSocketListener(SocketListener mListener) {
        SocketIoUtil.mListener = mListener;
    }


    //----------------------------------------活体检测--------------------------------------------//
    public static void startSignListen(final String status) {


        Log.i("tljSign2222", new Gson().toJson(status));
        // Calls within 1000 ms of the last start are ignored. Otherwise the old runnable is
        // removed before a new one is built, so only one sign loop runs; it sends status right
        // away and then every 5000 ms.
        if (System.currentTimeMillis() - signExitTime > 1000) {
            signExitTime = System.currentTimeMillis();
            signHandlers.removeCallbacks(signRunnables);
            signRunnables = new Runnable() {
                @Override
                public void run() {
                    sendSignLine(status);
                    signHandlers.postDelayed(this, 5000);
                }
            };
            signHandlers.postDelayed(signRunnables, 0);
        }

    }

    /**
     * Removes the sign loop if one exists and then always sends status "1" once, even when no loop
     * ever ran.
     */
    public static void stopSignListen(String from) {
        if (signRunnables != null) {
            Log.i("tljstop", "stopStatus:" + from);
            if (signHandlers != null)
                signHandlers.removeCallbacks(signRunnables);
        }
        sendSignLine("1");
    }

    //    发送是否在线
    public static void sendSignLine(String status) {
        // Connects if needed and emits sign_match addressed to the own phone with the given
        // status; any exception is logged and the ping is dropped.
        if (mSocket == null) {
            init(mActivity);
        }
        if (!mSocket.connected()) {
            mSocket.connect();
        }
        try {
            JSONObject jabig = new JSONObject();  //总
            JSONObject msg = new JSONObject();//信息
            JSONArray toUserIdArray = new JSONArray();
            msg.put("userId", H5Util.getmCurUserPhone());
            msg.put("status", status);
            toUserIdArray.put(H5Util.getmCurUserPhone());
            jabig.put("to", toUserIdArray);
            jabig.put("msg", msg);
            mSocket.emit("sign_match", jabig);

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("tljSign3333", "" + e);
        }
    }
    //----------------------------------------活体检测--------------------------------------------//
}
