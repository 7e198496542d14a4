/*
 * Builds a consent dialog whose description carries two tappable, blue-coloured ranges, each
 * opening its own activity, plus positive and negative buttons that run the caller's listener and
 * then close the dialog. The constructor only keeps the context and default display. builder()
 * inflates the layout, finds the views, creates the Dialog and installs the spanned text, so it
 * must run before any setter or show(), whose fields are null until then. Setters return this so
 * calls can be chained before show().
 */
package com.lorraro.customer.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorraro.customer.R;
import com.lorraro.customer.ui.activity.DisclaimerActivity;
import com.lorraro.customer.ui.activity.PrivacyAgreementActivity;
import com.lorraro.customer.utils.StringUtil;

/**
 * 弹框类
 */
public class AgreementAlertDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private TextView txt_msg;
    private TextView txt_des;
    private TextView btn_neg;
    private TextView btn_pos;
    /**
     * Read only in builder() to size the panel width.
     */
    private Display display;

    public AgreementAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public AgreementAlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog_agreement, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = view.findViewById(R.id.lLayout_bg);
        txt_msg = view.findViewById(R.id.txt_msg);
        txt_des = view.findViewById(R.id.txt_des);
        btn_pos = view.findViewById(R.id.btn_pos);
        btn_neg = view.findViewById(R.id.btn_neg);

        //定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        String privacyString = "你可阅读《服务协议》 和《隐私政策》了解 信息信息，如你同意，请点击“同意”开始使用示例产品。";
        stringBuilder.append(privacyString);
        // Opens PrivacyAgreementActivity from the dialog's context; it is attached below to the
        // first bracketed range.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                context.startActivity(new Intent(context, PrivacyAgreementActivity.class));
            }
        };

        // Opens DisclaimerActivity; it is attached below to the second bracketed range.
        ClickableSpan clickableSpan_disclaimer = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                context.startActivity(new Intent(context, DisclaimerActivity.class));
            }
        };
        // 4..10 覆盖《服务协议》，12..18 覆盖《隐私政策》
        stringBuilder.setSpan(clickableSpan, 4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(clickableSpan_disclaimer, 12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_des.setText(stringBuilder); // 设置TextView文本
        //设置颜色
        ForegroundColorSpan yanseSpan_1=new ForegroundColorSpan(Color.parseColor("#3f81ff"));
        ForegroundColorSpan yanseSpan_2=new ForegroundColorSpan(Color.parseColor("#3f81ff"));
        // Each range gets its own colour span object, because setting the same span again on the
        // builder moves it rather than adding a second copy.
        stringBuilder.setSpan(yanseSpan_1,4,10,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(yanseSpan_2,12,18,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so
        // neither link would open.
        txt_des.setMovementMethod(LinkMovementMethod.getInstance());
        // Apply the color span and set the text
        txt_des.setText(stringBuilder);
        return this;
    }

    /**
     * A null or empty msg leaves the title as the layout defines it.
     */
    public AgreementAlertDialog setMsg(String msg) {
        if (!StringUtil.isEmpty(msg)) {
            txt_msg.setText(msg);
        }
        return this;
    }

    /**
     * A non-empty des replaces the spanned text with plain text, so the two links and their
     * colours are lost. An empty des keeps them.
     */
    public AgreementAlertDialog setDes(String des) {
        if (!StringUtil.isEmpty(des)) {
            txt_des.setText(des);
        }
        return this;
    }


    public AgreementAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * The caller's listener runs before the dialog closes. A null listener only fails when the
     * button is tapped, with a NullPointerException.
     */
    public AgreementAlertDialog setPosButton(final View.OnClickListener listener) {
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * This has the same order as the positive button: the listener runs first, then the dialog is
     * dismissed.
     */
    public AgreementAlertDialog setNegButton(final View.OnClickListener listener) {
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
