package com.lorraro.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lorraro.backend.Backend;
import com.lorraro.customer.ui.activity.LoginActivity;
import com.lorraro.customer.ui.activity.MainActivity;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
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

    /** Logs in through the login screen and returns the MainActivity it opens. */
    public static MainActivity login(String phone) {
        LoginActivity login = openLogin();
        requestCode(login, phone);
        type(login, R.id.et_phone_vcode, Backend.smsCode(phone));
        click(login, R.id.btn_login);
        waitFor("MainActivity", () -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
