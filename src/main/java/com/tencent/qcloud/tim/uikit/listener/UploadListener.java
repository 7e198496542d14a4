/*
 * Callback that receives the Uri of a successful upload.
 */
package com.tencent.qcloud.tim.uikit.listener;

import android.net.Uri;

public interface UploadListener {
    //上传成功后返回结果
    void onSuccess(Uri uri);
}
