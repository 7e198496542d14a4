package com.lorraro.customer.utils;

import android.util.Log;

public class DemoLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
