// Stand-in for the Tencent IM cloud SDK (not served by any registry): see V2TIMManager.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
