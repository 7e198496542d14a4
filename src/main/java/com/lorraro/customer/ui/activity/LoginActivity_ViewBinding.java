/*
 * Connects LoginActivity's annotated fields and click handler to the views of its layout, and
 * later releases them. The constructor looks up each view by id, casts it to the field's type and
 * assigns it. For the seven clickable views it also keeps the view and installs a debounced
 * listener that forwards to onViewClicked. unbind reverses both steps: it nulls the activity's
 * fields and removes the listeners, and it can run only once.
 */
package com.lorraro.customer.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorraro.customer.R;

/**
 * Keeps the target and each clickable view so that unbind can remove exactly the listeners set
 * here.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View clickImgBack;

  private View clickBtnLoginNext;

  private View clickImgReadandagree;

  private View clickTvReadandagree;

  private View clickTvServiceAgreement;

  private View clickTvPrivatePolicy;

  private View clickBtnLogin;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the search root, so lookups cover the whole content set by
    // setContentView, which must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout. The description string names
    // the field and method for that error.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    clickImgBack = view;
    // A debounced listener drops a tap that arrives before the main thread has re-enabled clicks
    // after the previous one. For example, a double tap on next sends one code request, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Views with no click handling use findRequiredViewAsType, which finds and casts in one call.
    target.layoutInputPhone = Utils.findRequiredViewAsType(source, R.id.layout_input_phone, "field 'layoutInputPhone'", LinearLayout.class);
    target.etUserPhone = Utils.findRequiredViewAsType(source, R.id.et_user_phone, "field 'etUserPhone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_login_next, "field 'btnLoginNext' and method 'onViewClicked'");
    target.btnLoginNext = Utils.castView(view, R.id.btn_login_next, "field 'btnLoginNext'", Button.class);
    clickBtnLoginNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_readandagree, "field 'imgReadandagree' and method 'onViewClicked'");
    target.imgReadandagree = Utils.castView(view, R.id.img_readandagree, "field 'imgReadandagree'", ImageView.class);
    clickImgReadandagree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_readandagree, "field 'tvReadandagree' and method 'onViewClicked'");
    target.tvReadandagree = Utils.castView(view, R.id.tv_readandagree, "field 'tvReadandagree'", TextView.class);
    clickTvReadandagree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_service_agreement, "field 'tvServiceAgreement' and method 'onViewClicked'");
    target.tvServiceAgreement = Utils.castView(view, R.id.tv_service_agreement, "field 'tvServiceAgreement'", TextView.class);
    clickTvServiceAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_private_policy, "field 'tvPrivatePolicy' and method 'onViewClicked'");
    target.tvPrivatePolicy = Utils.castView(view, R.id.tv_private_policy, "field 'tvPrivatePolicy'", TextView.class);
    clickTvPrivatePolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvLastphone = Utils.findRequiredViewAsType(source, R.id.tv_lastphone, "field 'tvLastphone'", TextView.class);
    target.etPhoneVcode = Utils.findRequiredViewAsType(source, R.id.et_phone_vcode, "field 'etPhoneVcode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    clickBtnLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.layoutInputVcode = Utils.findRequiredViewAsType(source, R.id.layout_input_vcode, "field 'layoutInputVcode'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call throws instead of passing silently; the target is cleared right after, so the
    // check sees null next time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to every bound view.
    target.imgBack = null;
    target.layoutInputPhone = null;
    target.etUserPhone = null;
    target.btnLoginNext = null;
    target.imgReadandagree = null;
    target.tvReadandagree = null;
    target.tvServiceAgreement = null;
    target.tvPrivatePolicy = null;
    target.tvLastphone = null;
    target.etPhoneVcode = null;
    target.btnLogin = null;
    target.layoutInputVcode = null;

    // Each listener is removed before its reference is cleared, so the views no longer call back
    // into the activity.
    clickImgBack.setOnClickListener(null);
    clickImgBack = null;
    clickBtnLoginNext.setOnClickListener(null);
    clickBtnLoginNext = null;
    clickImgReadandagree.setOnClickListener(null);
    clickImgReadandagree = null;
    clickTvReadandagree.setOnClickListener(null);
    clickTvReadandagree = null;
    clickTvServiceAgreement.setOnClickListener(null);
    clickTvServiceAgreement = null;
    clickTvPrivatePolicy.setOnClickListener(null);
    clickTvPrivatePolicy = null;
    clickBtnLogin.setOnClickListener(null);
    clickBtnLogin = null;
  }
}
