// Stand-in for the real-person check SDK, which no registry serves and which needs a camera and
// the vendor's servers. start() answers onFinish once, on the main thread after it returns:
// AUDIT_PASS, unless a test's own call to setNextResult chose another result.
package com.alibaba.security.realidentity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RPVerify {
    private static RPResult nextResult = RPResult.AUDIT_PASS;

    public static void setNextResult(RPResult result) {
        nextResult = result;
    }

    public static void start(Context context, String token, final RPEventListener listener) {
        final RPResult result = nextResult;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(result, String.valueOf(result.code), result.name());
            }
        });
    }
}
