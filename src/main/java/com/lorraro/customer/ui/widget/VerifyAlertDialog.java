/*
 * Builds a dialog with a title, a description and up to two labelled text inputs whose trimmed
 * contents the caller can read back. builder() inflates the layout and resolves every view, so it
 * must be called before any other method. setInputOneDes and setInputTwoDes reveal an input row
 * and label it. The negative button closes the dialog after its listener, but the positive one
 * does not, so closing after a positive tap is left to the caller's dismiss().
 */
package com.lorraro.customer.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.customer.R;
import com.lorraro.customer.utils.StringUtil;

/**
 * 弹框类
 */
public class VerifyAlertDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private TextView txt_msg;
    private TextView txt_des;
    private Display display;
    private TextView btn_neg;
    private TextView btn_pos;

    /**
     * These rows become visible only through the matching setInput…Des call with a non-empty
     * label.
     */
    RelativeLayout layout_input_textone;
    RelativeLayout layout_input_texttwo;
    TextView tv_input_textone, tv_input_texttwo;
    EditText et_input_textone, et_input_texttwo;


    public VerifyAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public VerifyAlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.view_verify_alertdialog, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = view.findViewById(R.id.lLayout_bg);
        btn_pos = view.findViewById(R.id.btn_pos);
        btn_neg = view.findViewById(R.id.btn_neg);
        txt_msg = view.findViewById(R.id.txt_msg);
        txt_des = view.findViewById(R.id.txt_des);
        layout_input_textone = view.findViewById(R.id.layout_input_textone);
        tv_input_textone = view.findViewById(R.id.tv_input_textone);
        et_input_textone = view.findViewById(R.id.et_input_textone);
        layout_input_texttwo = view.findViewById(R.id.layout_input_texttwo);
        tv_input_texttwo = view.findViewById(R.id.tv_input_texttwo);
        et_input_texttwo = view.findViewById(R.id.et_input_texttwo);

        //定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.95), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    /**
     * This writes to txt_msg; a null or empty title is ignored.
     */
    public VerifyAlertDialog setTitle(String msg) {
        if (!StringUtil.isEmpty(msg)) {
            txt_msg.setText(msg);
        }
        return this;
    }

    public VerifyAlertDialog setDes(String des) {
        if (!StringUtil.isEmpty(des)) {
            txt_des.setText(des);
        }
        return this;
    }

    /**
     * For des "手机号" the row is shown, the label reads "手机号" and the hint becomes "请输入手机号". An
     * empty des leaves the row's visibility as the layout defines it.
     */
    public VerifyAlertDialog setInputOneDes(String des) {
        if (!StringUtil.isEmpty(des)) {
            layout_input_textone.setVisibility(View.VISIBLE);
            tv_input_textone.setText(des);
            et_input_textone.setHint("请输入" + des);
        }
        return this;
    }

    /**
     * This is the same as setInputOneDes but for the second row.
     */
    public VerifyAlertDialog setInputTwoDes(String des) {
        if (!StringUtil.isEmpty(des)) {
            layout_input_texttwo.setVisibility(View.VISIBLE);
            tv_input_texttwo.setText(des);
            et_input_texttwo.setHint("请输入" + des);
        }
        return this;
    }

    public VerifyAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * Unlike the negative button, this does not dismiss, so the listener can check the inputs and
     * keep the dialog open.
     */
    public VerifyAlertDialog setPosButton(final View.OnClickListener listener) {
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Surrounding whitespace is trimmed, so "  123 " yields "123" and an untouched field yields
     * "".
     */
    public String getInputOne() {
        return et_input_textone.getText().toString().trim();
    }

    public String getInputTwo() {
        return et_input_texttwo.getText().toString().trim();
    }

    /**
     * The dialog is dismissed after the listener returns.
     */
    public VerifyAlertDialog setNegButton(final View.OnClickListener listener) {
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
