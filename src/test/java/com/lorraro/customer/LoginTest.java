/*
 * Drives the login screen under Robolectric against the backend started before each test, checking
 * the phone step, the agreement dialog and its links, the code step, and what a successful login
 * stores. Each test gets a new LoginActivity from setUp and draws its own phone numbers from
 * newPhone's counter. Clicks idle the main looper, but network answers arrive on other threads, so
 * steps that depend on the backend poll through waitFor or waitForToast. Backend.smsCode reads the
 * code the backend issued for a number, so a test can type the real code or a deliberately wrong
 * one.
 */
package com.lorraro.customer;

import static com.lorraro.customer.TestSupport.click;
import static com.lorraro.customer.TestSupport.newPhone;
import static com.lorraro.customer.TestSupport.type;
import static com.lorraro.customer.TestSupport.waitFor;
import static com.lorraro.customer.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorraro.backend.Backend;
import com.lorraro.customer.ui.activity.DisclaimerActivity;
import com.lorraro.customer.ui.activity.LoginActivity;
import com.lorraro.customer.ui.activity.MainActivity;
import com.lorraro.customer.ui.activity.PrivacyAgreementActivity;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity login;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        login = TestSupport.openLogin();
    }

    @Test
    public void phoneStepChecksTheNumberThenAsksForAgreement() {
        // An empty number is rejected with a toast before any dialog or request, and a ten-digit
        // number then fails the format check.
        click(login, R.id.btn_login_next);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_user_phone, "1234567890");
        click(login, R.id.btn_login_next);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        type(login, R.id.et_user_phone, phone);
        click(login, R.id.btn_login_next);
        // With the agreement unticked, a valid number brings up the agreement dialog instead of
        // requesting a code.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_pos).performClick();
        assertFalse(dialog.isShowing());
        // Accepting only closes the dialog and leaves the user on the phone step; the code is
        // requested only when next is pressed again.
        assertNull("accepting sends no code", Backend.smsCode(phone));
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_input_phone).getVisibility());

        click(login, R.id.btn_login_next);
        waitForToast("验证码已发送！");
        // The backend now holds a six-digit code for this number, and the screen has switched to
        // the code step.
        assertEquals(6, Backend.smsCode(phone).length());
        assertEquals(View.GONE, login.findViewById(R.id.layout_input_phone).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.img_back).getVisibility());
        // newPhone numbers are 11 digits, so substring(7) gives the last four: 13900012345 shows
        // as 2345.
        assertEquals(phone.substring(7), ((TextView) login.findViewById(R.id.tv_lastphone)).getText().toString());

        // A partly typed code survives going back, because the back arrow only swaps the two
        // layouts and hides itself.
        type(login, R.id.et_phone_vcode, "12");
        click(login, R.id.img_back);
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_input_phone).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.layout_input_vcode).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.img_back).getVisibility());
        assertEquals("12", ((TextView) login.findViewById(R.id.et_phone_vcode)).getText().toString());
    }

    @Test
    public void decliningTheAgreementClosesTheLoginScreen() {
        type(login, R.id.et_user_phone, newPhone());
        click(login, R.id.btn_login_next);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void theImageAndItsLabelToggleTheAgreement() {
        ImageView box = login.findViewById(R.id.img_readandagree);
        // Records the starting drawable so that the final assertion proves the box began unticked.
        int unticked = shadowOf(box.getDrawable()).getCreatedFromResId();
        // Tapping the label toggles the same state as tapping the image: the label ticks the box,
        // and the image then unticks it.
        click(login, R.id.tv_readandagree);
        assertEquals(R.mipmap.img_isagree, shadowOf(box.getDrawable()).getCreatedFromResId());
        click(login, R.id.img_readandagree);
        assertEquals(R.mipmap.img_notagree, shadowOf(box.getDrawable()).getCreatedFromResId());
        assertEquals(unticked, R.mipmap.img_notagree);
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        // The two links under the box open the service agreement page and the policy page
        // respectively.
        click(login, R.id.tv_service_agreement);
        assertOpened(login, PrivacyAgreementActivity.class);
        click(login, R.id.tv_private_policy);
        assertOpened(login, DisclaimerActivity.class);

        type(login, R.id.et_user_phone, newPhone());
        click(login, R.id.btn_login_next);
        TextView des = ShadowDialog.getLatestDialog().findViewById(R.id.txt_des);
        Spanned text = (Spanned) des.getText();
        // Offsets 5 and 13 fall inside the dialog text's two clickable spans, and calling onClick
        // directly fires the same launches the links do.
        text.getSpans(5, 6, ClickableSpan.class)[0].onClick(des);
        assertOpened(login, PrivacyAgreementActivity.class);
        text.getSpans(13, 14, ClickableSpan.class)[0].onClick(des);
        assertOpened(login, DisclaimerActivity.class);

        // PrivacyAgreementActivity is assignable to DisclaimerActivity, so the subclass is built
        // and checked for its own title and for finishing on the home button.
        DisclaimerActivity page = Robolectric.buildActivity(PrivacyAgreementActivity.class).setup().get();
        assertEquals("服务协议", page.getTitle().toString());
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(page.isFinishing());
    }

    /**
     * Pops the next started intent from the shadow's queue, so each call consumes one launch and
     * the checks must follow the click order.
     */
    private static void assertOpened(Activity from, Class<?> page) {
        assertEquals(page.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginNeedsTheRightCode() {
        String phone = newPhone();
        // requestCode ticks the agreement itself, so no dialog appears and the code step is
        // showing when it returns.
        TestSupport.requestCode(login, phone);
        click(login, R.id.btn_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that always differs from the issued one, so the rejection cannot
        // pass by chance.
        String wrong = Backend.smsCode(phone).equals("000000") ? "000001" : "000000";
        type(login, R.id.et_phone_vcode, wrong);
        click(login, R.id.btn_login);
        waitForToast("验证码错误");
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginSavesTheAccountAndListsTheContacts() {
        // The friend logs in first so that the backend has a second account to list as this user's
        // contact.
        String friend = newPhone();
        TestSupport.login(friend);
        String phone = newPhone();
        MainActivity main = TestSupport.login(phone);

        // Masking out the other flags means only the presence of both NEW_TASK and CLEAR_TASK is
        // checked.
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clearTask, main.getIntent().getFlags() & clearTask);
        // Login writes the account under several keys of user_info; the default name is a prefix
        // plus the last four digits, and the photo is stored as an empty string.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        assertTrue(prefs.getString("userinfo", "").contains(phone));
        assertFalse(prefs.getString("token", "").isEmpty());
        assertFalse(prefs.getString("userId", "").isEmpty());
        assertEquals("用户" + phone.substring(7), prefs.getString("userName", null));
        assertEquals("", prefs.getString("userPhoto", null));
        assertFalse(prefs.getString("userSig", "").isEmpty());
        assertEquals(phone, V2TIMManager.getInstance().getLoginUser());
        // The alias is set asynchronously, so its success is detected through the activity's log
        // tag.
        waitFor("the alias", () -> ShadowLog.getLogsForTag("LoginActivity").stream()
                .anyMatch(log -> log.msg.equals("Set tag and alias success")));

        // The contact ListView is the first child of the content view, and it fills only after the
        // contact list arrives and is cached under contactList.
        ListView contacts = (ListView) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        waitFor("the contact list", () -> contacts.getCount() > 0);
        assertTrue(prefs.getString("contactList", "").contains(friend));
        boolean listed = false;
        for (int i = 0; i < contacts.getCount(); i++) {
            // The friend's display name must appear at least once, and the user's own name must
            // never be listed.
            listed |= contacts.getItemAtPosition(i).equals("用户" + friend.substring(7));
            assertNotEquals("用户" + phone.substring(7), contacts.getItemAtPosition(i));
        }
        assertTrue(listed);
    }
}
