package com.lorraro.customer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import android.view.ViewGroup;
import android.widget.ListView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.lorraro.backend.Backend;
import com.lorraro.customer.ui.activity.LoginActivity;
import com.lorraro.customer.ui.activity.MainActivity;
import com.lorraro.customer.ui.activity.chat.ChatActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the backend in stubs/ and drives the app's screens as a user would.
 */
public class TestSupport {
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

    public static void startBackend() {
        Backend.start();
    }

    /** A phone number no other test has used. */
    public static String newPhone() {
        return String.format("139%08d", phones.incrementAndGet() % 100000000);
    }

    /** Runs the main looper until the condition holds; the network answers on other threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the other side's socket work go through, keeping the main looper running. */
    public static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("the pause", () -> System.currentTimeMillis() > end);
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Ticks the agreement and asks for the code; returns when the code step shows. */
    public static void requestCode(LoginActivity login, String phone) {
        type(login, R.id.et_user_phone, phone);
        click(login, R.id.img_readandagree);
        click(login, R.id.btn_login_next);
        waitFor("the code step", () -> login.findViewById(R.id.layout_input_vcode).getVisibility() == View.VISIBLE);
    }

    /** Another user signs up on their own phone: the backend then lists them as a contact. */
    public static void register(String phone) throws Exception {
        String api = System.getProperty("lorraro.api");
        new URL(api + "user/customerInfo/code?mobNo=" + phone).openStream().close();
        HttpURLConnection login = (HttpURLConnection) new URL(api + "user/customerInfo/loginV").openConnection();
        login.setDoOutput(true);
        login.setRequestProperty("Content-Type", "application/json");
        login.getOutputStream().write(object("tel", phone, "vcode", Backend.smsCode(phone)).toString().getBytes("UTF-8"));
        login.getInputStream().close();
    }

    /** Logs in through the login screen and returns the MainActivity it opens. */
    public static MainActivity login(String phone) {
        LoginActivity login = openLogin();
        requestCode(login, phone);
        type(login, R.id.et_phone_vcode, Backend.smsCode(phone));
        click(login, R.id.btn_login);
        waitFor("MainActivity", () -> login.isFinishing());
        return started(login, MainActivity.class).setup().get();
    }

    /** The next activity of that type the app started, passing over the others (permission requests). */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, found[0]);
    }

    /** Taps the friend's row in the contact list and opens the chat it starts. */
    public static ActivityController<ChatActivity> openChat(MainActivity main, String friend) {
        ListView contacts = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        String name = "用户" + friend.substring(7);
        waitFor("the contact list", () -> {
            for (int row = 0; row < contacts.getCount(); row++) {
                if (contacts.getItemAtPosition(row).equals(name)) {
                    contacts.performItemClick(null, row, row);
                    return true;
                }
            }
            return false;
        });
        return started(main, ChatActivity.class).setup();
    }

    /**
     * Another client of the socket backend, logged in under its own id: the other side of a call,
     * or the user's PC. Keeps the last payload of each event ("" for none).
     */
    public static class Peer {
        public final Socket socket;
        public final Map<String, Object> received = new ConcurrentHashMap<>();

        public Peer(String userId, String... events) throws Exception {
            IO.Options options = new IO.Options();
            options.forceNew = true;
            socket = IO.socket(System.getProperty("lorraro.socket"), options);
            for (String event : events) {
                socket.on(event, args -> received.put(event, args.length > 0 && args[0] != null ? args[0] : ""));
            }
            socket.on(Socket.EVENT_CONNECT, args -> socket.emit("login", new Object[]{object("userId", userId)},
                    ack -> received.put("loggedIn", "")));
            socket.connect();
            TestSupport.waitFor(userId + " logged in", () -> received.containsKey("loggedIn"));
        }

        public JSONObject waitFor(String event) {
            TestSupport.waitFor(event, () -> received.containsKey(event));
            Object payload = received.remove(event);
            return payload instanceof JSONObject ? (JSONObject) payload : null;
        }

        /** Sends msg to the given users, as the app's signalling does. */
        public void send(String event, JSONObject msg, String... to) {
            socket.emit(event, object("msg", msg, "to", new JSONArray(java.util.Arrays.asList(to))));
        }
    }

    public static JSONObject object(Object... keysAndValues) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return object;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
