/*
 * Runs a real-name identity check on the user when prompted: it asks whether to verify, collects a
 * name and ID number, posts them to "third/verify/token" to get a business id and token, and
 * starts RPVerify with that token. On a pass it confirms with "third/verify/checkSuccess". Each
 * reported outcome goes through SocketIoUtil.setVerifyResult together with bizId, followed by
 * finish(). The static MainActivity.verifyCount is shared with other code; it controls whether the
 * input dialog may open and is reset to 0 on the exit paths.
 */
package com.lorraro.customer.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.security.realidentity.RPEventListener;
import com.alibaba.security.realidentity.RPResult;
import com.alibaba.security.realidentity.RPVerify;
import com.google.gson.Gson;
import com.lorraro.customer.R;
import com.lorraro.customer.entity.BaseResult;
import com.lorraro.customer.entity.ThirdVerifyReq;
import com.lorraro.customer.entity.UserVerifyRes;
import com.lorraro.customer.ui.widget.VerifyAlertDialog;
import com.lorraro.customer.utils.StringUtil;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tim.uikit.utils.H5Util;
import com.tencent.qcloud.tim.uikit.utils.OkHttpUtils;
import com.tencent.qcloud.tim.uikit.utils.SocketIoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class VerifyActivity extends Activity {
    /**
     * Created in toInputInfo and read again inside its own button listeners to get the typed name
     * and ID number.
     */
    VerifyAlertDialog verifyAlertDialog = null;
    /**
     * Filled by jsonAnalysis of the token request and read by callBack of the same request.
     */
    UserVerifyRes userVerifyRes = null;
    /**
     * Stays empty until the token response arrives, so a refusal at either dialog reports with
     * this initial value.
     */
    String bizId = "";
    String verifyToken = "";
    /**
     * Parsed reply of the checkSuccess request, handed from jsonAnalysis to callBack.
     */
    BaseResult baseResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        initView();
    }


    protected void initView(){
        // Cancelable confirmation prompt: accepting opens the name and ID input, declining reports
        // "-1" and closes the activity.
        new TUIKitDialog(this)
                .builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle("您收到了一个实人认证申请，是否去认证？")
                .setDialogWidth(0.75f)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resetting to 0 first means the increment in toInputInfo brings it to 1,
                        // which passes the below-2 check and shows the dialog.
                        MainActivity.verifyCount=0;
                        toInputInfo();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SocketIoUtil.setVerifyResult("-1",bizId);
                        MainActivity.verifyCount=0;
                        finish();
                    }
                })
                .show();
    }

    public void toInputInfo(){
        // Example: from 0 the count becomes 1 and the dialog opens; a second call before any reset
        // makes it 2 and nothing is shown.
        MainActivity.verifyCount++;
        if (MainActivity.verifyCount<2) {
            verifyAlertDialog = new VerifyAlertDialog(this).builder();
            verifyAlertDialog.setTitle("实名信息录入");
            verifyAlertDialog.setDes("请您务必录入证实信息！");
            verifyAlertDialog.setInputOneDes("真实姓名");
            verifyAlertDialog.setInputTwoDes("身份证号");
            verifyAlertDialog.setPosButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: name present, ID present, ID format via
                    // StringUtil.isLegalIdNum; any failure shows a toast and returns, leaving the
                    // dialog open for correction.
                    if (TextUtils.isEmpty(verifyAlertDialog.getInputOne())) {
                        ToastUtil.toastLongMessage("请输入真实姓名");
                        return;
                    } else if (TextUtils.isEmpty(verifyAlertDialog.getInputTwo())) {
                        ToastUtil.toastLongMessage("请输入身份证号");
                        return;
                    } else if (!StringUtil.isLegalIdNum(verifyAlertDialog.getInputTwo())) {
                        ToastUtil.toastLongMessage("您输入的身份证格式不正确");
                        return;
                    }
                    verifyAlertDialog.dismiss();
                    MainActivity.verifyCount=0;
                    getVToken(verifyAlertDialog.getInputOne(), verifyAlertDialog.getInputTwo());

                }
            });
            verifyAlertDialog.setNegButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SocketIoUtil.setVerifyResult("-1",bizId);
                    MainActivity.verifyCount=0;
                    finish();
                }
            });

            // Not cancelable, so the dialog only closes through its buttons, each of which either
            // continues the flow or reports and finishes.
            verifyAlertDialog.setCancelable(false);
            verifyAlertDialog.show();
        }
    }


    public void getVToken(String name,String cardId){
        // The request carries the card number, the name and the current user id; the parsed reply
        // is kept in a field so callBack can act on what jsonAnalysis produced.
        OkHttpUtils.post(this, "third/verify/token", new ThirdVerifyReq(cardId,name,H5Util.getCurUserId()), new OkHttpUtils.RequestInterface() {
            @Override
            public void jsonAnalysis(String JsonData) {
                Log.i("tljaaal", "toPhoneLogin：" + JsonData);
                userVerifyRes = new Gson().fromJson(JsonData, UserVerifyRes.class);
            }

            @Override
            public void callBack() {
                // Only code 0 with a non-null info block moves on to verification; any other reply
                // leaves the activity open with nothing reported.
                if (userVerifyRes.getCode() == 0) {
                    if (userVerifyRes.getInfo() != null) {
                        bizId=userVerifyRes.getInfo().getBizId();
                        verifyToken = userVerifyRes.getInfo().getToken();
                        toVerify(verifyToken);
                    }
                }
            }
        });
    }


    public void toVerify(String verifyToken){
        // The listener's onFinish resets the counter, then a pass goes on to server confirmation,
        // while fail or not-verified report the SDK's code string directly and finish.
        RPVerify.start(this, verifyToken, new RPEventListener() {
            @Override
            public void onFinish(RPResult auditStatus, String code, String msg) {
                MainActivity.verifyCount=0;
                if (auditStatus == RPResult.AUDIT_PASS) {
                    Log.i("tljverify","认证通过："+code);
                    checkSuccessVToken();
                } else if (auditStatus == RPResult.AUDIT_FAIL) {
                    Log.i("tljverify","认证不通过："+code);
                    // Concatenating with an empty string turns a null code into the text "null".
                    SocketIoUtil.setVerifyResult(""+code,bizId);
                    finish();
                } else if (auditStatus == RPResult.AUDIT_NOT) {
                    Log.i("tljverify","未认证："+code);
                    SocketIoUtil.setVerifyResult(""+code,bizId);
                    finish();
                }
            }
        });
    }
    /**
     * 认证成功回调通知
     * 成功：1
     * 失败：-1
     */

    public void checkSuccessVToken(){
        // Only bizId is sent; server code 0 reports "1", any other code reports "-1", and the
        // activity finishes in both cases.
        OkHttpUtils.post(this, "third/verify/checkSuccess", new ThirdVerifyReq(bizId), new OkHttpUtils.RequestInterface() {
            @Override
            public void jsonAnalysis(String JsonData) {
                Log.i("tljverify",""+JsonData);
                baseResult = new Gson().fromJson(JsonData, BaseResult.class);
            }

            @Override
            public void callBack() {
                if (baseResult.getCode() == 0) {
                   SocketIoUtil.setVerifyResult("1",bizId);
                } else {
                    SocketIoUtil.setVerifyResult("-1",bizId);
                }
                finish();
            }
        });
    }

}
