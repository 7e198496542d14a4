// Stand-in for the real-person check SDK (not served by any registry): see RPVerify.
package com.alibaba.security.realidentity;

public interface RPEventListener {
    void onFinish(RPResult auditStatus, String code, String msg);
}
