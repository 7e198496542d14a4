/*
 * Shows toasts by posting them to a handler on the main looper, using TUIKit's application
 * context.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.qcloud.tim.uikit.TUIKit;

/**
 * Toasts on the main thread, whichever thread asks.
 */
public class ToastUtil {
    /**
     * Bound to the main looper when the class loads, so every toast is made there.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void toastShortMessage(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    public static void toastLongMessage(String message) {
        toast(message, Toast.LENGTH_LONG);
    }

    private static void toast(final String message, final int duration) {
        // Posting even from the main thread defers the toast until the current main-thread work
        // ends.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TUIKit.getAppContext(), message, duration).show();
            }
        });
    }
}
