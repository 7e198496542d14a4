/*
 * Runs a two-step phone login. The user enters a mobile number, accepts the agreement and requests
 * a verification code, then types the code to log in. A successful login chains three more steps,
 * each started from the previous step's callback: it stores the returned profile in preferences
 * and H5Util, fetches a user signature keyed by the phone number, then logs into TUIKit with that
 * signature. Each network reply is parsed into a field in jsonAnalysis and read back in callBack.
 * Progress dialogs and the push alias are driven by message codes sent to the shared handler.
 */
package com.lorraro.customer.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.lorraro.customer.MyApplication;
import com.lorraro.customer.R;
import com.lorraro.customer.entity.LoginResponse;
import com.lorraro.customer.entity.LoginReult;
import com.lorraro.customer.ui.widget.AgreementAlertDialog;
import com.lorraro.customer.ui.widget.CustomProgressDialog;
import com.lorraro.customer.utils.DemoLog;
import com.lorraro.customer.utils.PermissionUtils;
import com.lorraro.customer.utils.StringUtil;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.entity.response.BaseResponse;
import com.tencent.qcloud.tim.uikit.modules.entity.response.TencentSignRes;
import com.tencent.qcloud.tim.uikit.utils.H5Util;
import com.tencent.qcloud.tim.uikit.utils.OkHttpUtils;
import com.tencent.qcloud.tim.uikit.utils.PreferencesUtils;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.Set;

/**
 * Both the phone panel and the code panel live in this one screen, and their visibility is swapped
 * instead of opening a new screen. The phone typed in the first panel stays in etUserPhone and is
 * reused by the login step.
 */
public class LoginActivity extends Activity {

    String TAG = "LoginActivity";
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.layout_input_phone)
    LinearLayout layoutInputPhone;
    @BindView(R.id.et_user_phone)
    EditText etUserPhone;
    @BindView(R.id.btn_login_next)
    Button btnLoginNext;
    @BindView(R.id.img_readandagree)
    ImageView imgReadandagree;
    @BindView(R.id.tv_readandagree)
    TextView tvReadandagree;
    @BindView(R.id.tv_service_agreement)
    TextView tvServiceAgreement;
    @BindView(R.id.tv_private_policy)
    TextView tvPrivatePolicy;
    @BindView(R.id.tv_lastphone)
    TextView tvLastphone;
    @BindView(R.id.et_phone_vcode)
    EditText etPhoneVcode;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.layout_input_vcode)
    LinearLayout layoutInputVcode;

    /**
     * Created on the first openProDialog call and reused for every later message.
     */
    protected CustomProgressDialog proDialog;
    /**
     * Set by getTencentSign's jsonAnalysis and read by its callBack.
     */
    TencentSignRes tencentSignRes = null;
    /**
     * Reply of the code request, read in getPhoneCode's callBack.
     */
    BaseResponse baseRes = null;
    /**
     * Reply of the login request; its info supplies the token, id, names and photo stored on
     * success.
     */
    LoginReult loginReult = null;
    /**
     * Handler code for setting the push alias, kept apart from the dialog codes 1, 2 and 3.
     */
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Gate for requesting a code. Toggled by the checkbox image or its text, and set to true by
     * the dialog's accept button.
     */
    boolean isAgree = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binds the annotated fields and the click handler, so any view access must come after
        // this line.
        ButterKnife.bind(this);
        initView();
    }

    protected void initView() {
        PermissionUtils.checkPermission(this);
    }

    @OnClick({R.id.btn_login, R.id.btn_login_next, R.id.img_readandagree, R.id.tv_readandagree, R.id.tv_private_policy, R.id.img_back, R.id.tv_service_agreement})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // The login step checks only that the code is filled in. The phone number is the
                // one already validated when the code was requested.
                if(TextUtils.isEmpty(etPhoneVcode.getText())){
                    ToastUtil.toastShortMessage("请输入验证码");
                    return;
                }
                toPhoneLogin(etUserPhone.getText().toString(), etPhoneVcode.getText().toString());
                break;
            case R.id.btn_login_next:
                // Three checks run in order: non-empty, mobile format, then agreement. Each
                // failure stops before any request is sent.
                if(TextUtils.isEmpty(etUserPhone.getText())){
                    ToastUtil.toastShortMessage("请输入手机号");
                    return;
                }
                if(!StringUtil.isMobile(etUserPhone.getText().toString())){
                    ToastUtil.toastShortMessage("手机号格式不正确");
                    return;
                }
                if(!isAgree){
                    // Accepting in the dialog only marks agreement; the user has to tap next again
                    // to request the code.
                    showAgreeDialog();
                    return;
                }
                getPhoneCode(etUserPhone.getText().toString());
                break;
            case R.id.img_back:
                // Returns to the phone panel and leaves any typed code in its field.
                layoutInputPhone.setVisibility(View.VISIBLE);
                layoutInputVcode.setVisibility(View.GONE);
                imgBack.setVisibility(View.GONE);
                break;
            case R.id.img_readandagree:
            case R.id.tv_readandagree:
                // Flips the flag and keeps the image in step with it, so the image and the text
                // act as one checkbox.
                if(isAgree){
                    isAgree = false;
                    imgReadandagree.setImageResource(R.mipmap.img_notagree);
                }else {
                    isAgree = true;
                    imgReadandagree.setImageResource(R.mipmap.img_isagree);
                }
                break;
            case R.id.tv_private_policy:
                startActivity(new Intent(LoginActivity.this, DisclaimerActivity.class));
                break;
            case R.id.tv_service_agreement:
                startActivity(new Intent(LoginActivity.this, PrivacyAgreementActivity.class));
                break;
        }
    }
    /**
     * The dialog is not cancellable, so the user must either decline, which closes this screen, or
     * accept.
     */
    private void showAgreeDialog(){
        final AgreementAlertDialog agreementAlertDialog = new AgreementAlertDialog(LoginActivity.this);
        agreementAlertDialog.builder().setNegButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).setPosButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isAgree = true;
                imgReadandagree.setImageResource(R.mipmap.img_isagree);
            }
        }).setCancelable(false).show();
    }
    private void getPhoneCode(final String userPhone) {
        // Code 3 shows the sending dialog; callBack sends 2 to close it whatever the reply.
        handler.sendEmptyMessage(3);

        // The phone number goes in the query string, and the reply is parsed as a BaseResponse.
        OkHttpUtils.get(LoginActivity.this, "user/customerInfo/code?mobNo=" + userPhone, new OkHttpUtils.RequestInterface() {
            @Override
            public void jsonAnalysis(String json) {
                Gson gson = new Gson();
                Log.i("tljaaa", "getPhoneCode：" + json);

                baseRes = gson.fromJson(json, BaseResponse.class);
            }

            @Override
            public void callBack() {
                handler.sendEmptyMessage(2);
                // A null reply leaves the screen unchanged with no message. Code 0 switches to the
                // code panel; for 13812345678 the label shows 5678.
                if (baseRes != null) {
                    if (baseRes.getCode() == 0) {
                        ToastUtil.toastShortMessage("验证码已发送！");
                        layoutInputPhone.setVisibility(View.GONE);
                        layoutInputVcode.setVisibility(View.VISIBLE);
                        imgBack.setVisibility(View.VISIBLE);
                        // show the last four digits of the phone number
                        tvLastphone.setText(userPhone.substring(userPhone.length()-4,userPhone.length()));

                    } else {
                        ToastUtil.toastShortMessage(baseRes.getMsg());
                    }
                }
            }
        });
    }

    private void toPhoneLogin(String tel, String vcode) {
        // callBack closes this dialog with 2, and getTencentSign then reopens it with 1, so a
        // dialog stays up across the chain.
        handler.sendEmptyMessage(1);

        LoginResponse lr = new LoginResponse(tel, vcode, "1");

        OkHttpUtils.post(LoginActivity.this, "user/customerInfo/loginV", lr, new OkHttpUtils.RequestInterface() {
            @Override
            public void jsonAnalysis(String json) {
                Gson gson = new Gson();
                Log.i("tljaaal", "toPhoneLogin：response received");

                loginReult = gson.fromJson(json, LoginReult.class);

            }

            @Override
            public void callBack() {
                handler.sendEmptyMessage(2);
                if (loginReult != null) {
                    if (loginReult.getCode() == 0) {
                        ToastUtil.toastShortMessage("登录成功！");
                        // The whole profile is kept as one JSON string under userinfo, in addition
                        // to the single keys below.
                        PreferencesUtils.putString(LoginActivity.this, "userinfo", new Gson().toJson(loginReult.getInfo()));
                        // The keys the requests and the call signalling read.
                        PreferencesUtils.putString(LoginActivity.this, "token", loginReult.getInfo().getToken());
                        PreferencesUtils.putString(LoginActivity.this, "userId", loginReult.getInfo().getId());
                        PreferencesUtils.putString(LoginActivity.this, "userName", loginReult.getInfo().getCustomerName());
                        PreferencesUtils.putString(LoginActivity.this, "userPhoto", loginReult.getInfo().getHeadUrl());
                        // The same values go into H5Util's current-user state, so readers of it
                        // get them without touching preferences.
                        H5Util.setCurToken(loginReult.getInfo().getToken());
                        H5Util.setCurUserId(loginReult.getInfo().getId());
                        H5Util.setCurUserImg(loginReult.getInfo().getHeadUrl());
                        H5Util.setmUserNick(loginReult.getInfo().getCustomerName());
                        H5Util.setmCurUserPhone(loginReult.getInfo().getPhoneNo());

                        // Started before the signature step and not awaited.
                        MyApplication.instance().getContactsFriendList();
                        // The phone number, not the user id, is the identity passed on to the
                        // signature request and the TUIKit login.
                        getTencentSign(loginReult.getInfo().getPhoneNo(), loginReult.getInfo().getCustomerName());
                    } else {
                        ToastUtil.toastShortMessage(loginReult.getMsg());
                    }
                }
            }
        });
    }

    private void getTencentSign(final String userPhone, final String name) {
        handler.sendEmptyMessage(1);

        OkHttpUtils.get(LoginActivity.this, "txCloud/user/sign?identifier=" + userPhone, new OkHttpUtils.RequestInterface() {
            @Override
            public void jsonAnalysis(String json) {
                Gson gson = new Gson();
                Log.i("tlj", "取腾讯云用户签名：response received");

                tencentSignRes = gson.fromJson(json, TencentSignRes.class);
            }

            @Override
            public void callBack() {
                // Closes the dialog directly here instead of going through the handler.
                closeProDialog();
                // Unlike the other two replies, a null reply here shows a failure toast.
                if (tencentSignRes != null) {
                    if (tencentSignRes.getCode() == 0) {
                        // The signature is saved before the TUIKit login, so it persists even if
                        // that login fails.
                        PreferencesUtils.putString(LoginActivity.this, "userSig", tencentSignRes.getUserSig());

                        tencentLogin(tencentSignRes.getUserSig(), userPhone, name);
                    } else {
                        ToastUtil.toastShortMessage(tencentSignRes.getMsg());
                    }
                } else {
                    ToastUtil.toastShortMessage("签名获取失败，请重试！");
                }
            }
        });
    }

    private void tencentLogin(String userSig, final String userPhone, String name) {
        handler.sendEmptyMessage(1);

        // The phone number serves as the user id, paired with the signature just fetched.
        TUIKit.login(userPhone, userSig, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                handler.sendEmptyMessage(2);

                toClearAlias();

                // The alias message is queued on the main looper and handled after this callback
                // returns, so the finish() below does not drop it.
                Message msg = handler.obtainMessage(MSG_SET_ALIAS, userPhone);
                handler.sendMessage(msg);
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                // Clearing the task removes this screen, so going back from MainActivity does not
                // return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("from", "loginForDevActivity");
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String module, final int errCode, final String errMsg) {
                // The handler close and runOnUiThread put both the dialog change and the toast on
                // the main thread. The user stays on the code panel and can retry.
                handler.sendEmptyMessage(2);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toastLongMessage("登录失败, 请重试！");
                    }
                });
                DemoLog.i(TAG, "登录失败" + "imLogin errorCode = " + errCode + ", errorInfo = " + errMsg);
            }
        });
    }

    public void toClearAlias() {
    }

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i(TAG, "Set tag and alias success");
                    break;
                // On timeout, the same alias is re-sent through MSG_SET_ALIAS after 1000 * 60 =
                // 60000 ms. This repeats for as long as timeouts keep coming.
                case 6002:
                    Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    handler.sendMessageDelayed(
                            handler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                // Any other code is only logged and not retried.
                default:
                    String logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };

    /**
     * Built with no looper argument while the activity is constructed, so it runs on the main
     * thread. Every dialog change goes through it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 1 and 3 open the same dialog with different text, and code 2 closes it.
            if (msg.what == 1) {
                openProDialog("登录中...");
            } else if (msg.what == 2) {
                closeProDialog();
            } else if(msg.what == 3){
                openProDialog("发送验证码...");
            }
            else if (msg.what == MSG_SET_ALIAS) {
                Log.d(TAG, "Set alias in handler.");
                // msg.obj carries the alias string; tags are passed as null.
                JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
            }
        }
    };


    /**
     * An empty message falls back to a default loading text.
     */
    public void openProDialog(String message) {

        if (TextUtils.isEmpty(message)) {
            message = "加载中";
        }
        if (proDialog == null) {
            proDialog = CustomProgressDialog.createDialog(this);
            // The back key can cancel the dialog, but a tap outside it cannot.
            proDialog.setCancelable(true);
            proDialog.setCanceledOnTouchOutside(false);
        }
        proDialog.setMessage(message);
        proDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so callbacks can close it
     * unconditionally.
     */
    public void closeProDialog() {
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
