/*
 * Exercises the identity check that a PC client requests from a logged-in app over the socket
 * backend. setUp logs in a new number and connects a Peer under the user's id plus a _lorraro
 * suffix. It then sends userNeedVerify and waits for the app's acknowledgement and for
 * VerifyActivity to start. Each test answers the app's dialogs and reads the userVerifyResult the
 * app sends back to the peer. A test may set RPVerify's next result, and tearDown resets it to a
 * pass and closes both sockets.
 */
package com.lorraro.customer.ui.activity;

import static com.lorraro.customer.TestSupport.object;
import static com.lorraro.customer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.security.realidentity.RPResult;
import com.alibaba.security.realidentity.RPVerify;
import com.lorraro.customer.R;
import com.lorraro.customer.TestSupport;
import com.lorraro.customer.TestSupport.Peer;
import com.tencent.qcloud.tim.uikit.utils.SocketIoUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyTest {
    private Peer pc;
    private VerifyActivity verify;

    /** The PC asks the logged-in app for the check; the app confirms and opens VerifyActivity. */
    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        MainActivity main = TestSupport.login(TestSupport.newPhone());
        // Waits for the app's own socket so that the request below has a connected receiver.
        waitFor("the app's socket", () -> SocketIoUtil.getSocket().connected());
        String pcId = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getString("userId", "") + "_lorraro";
        pc = new Peer(pcId, "bidconnection");
        // Gives the peer's login time to settle on the backend while the main looper keeps
        // running.
        TestSupport.pause(500);
        pc.socket.emit("bidconnection", object("userid", pcId, "platform", "pc", "action", "userNeedVerify"));
        // The app confirms receipt with didReceiveUserVerify before the activity and its dialogs
        // appear.
        assertEquals("didReceiveUserVerify", pc.waitFor("bidconnection").getString("action"));
        verify = TestSupport.started(main, VerifyActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Restores the pass result so that a failure set by one test does not carry into the next.
        RPVerify.setNextResult(RPResult.AUDIT_PASS);
        SocketIoUtil.offSocket(0);
        pc.socket.disconnect();
    }

    /**
     * Looks for buttons in the second child of the dialog content's first view, clicks every one
     * whose label matches, then idles so the click's effects run.
     */
    private static void press(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        buttons = (ViewGroup) buttons.getChildAt(1);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(text)) {
                buttons.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the dialog so callers can check whether it stayed open after validation.
     */
    private static Dialog fillIn(String name, String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_textone)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_input_texttwo)).setText(id);
        dialog.findViewById(R.id.btn_pos).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /**
     * Each call removes one bidconnection payload from the peer, so consecutive calls read
     * successive answers.
     */
    private JSONObject result() {
        JSONObject result = pc.waitFor("bidconnection");
        assertEquals("userVerifyResult", result.optString("action"));
        return result;
    }

    @Test
    public void refusingTheRequestReportsMinusOne() throws Exception {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Refusing reports status -1 and finishes the activity; cancelling the dialog in the next
        // test is treated the same way.
        press("取消");
        assertEquals("-1", result().getString("status"));
        assertTrue(verify.isFinishing());
    }

    @Test
    public void dismissingTheRequestRefusesIt() throws Exception {
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("-1", result().getString("status"));
        assertTrue(verify.isFinishing());
    }

    @Test
    public void theInputDialogChecksNameAndId() throws Exception {
        press("确定");
        Dialog dialog = fillIn("", "");
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        fillIn("张三", "");
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        // This number has a wrong check digit, so the dialog stays open with its ID field still
        // visible.
        fillIn("张三", "110101199003074478");
        assertEquals("您输入的身份证格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_input_texttwo).getVisibility());
        // Backing out of the input dialog also reports -1.
        dialog.findViewById(R.id.btn_neg).performClick();
        assertEquals("-1", result().getString("status"));
        assertTrue(verify.isFinishing());
    }

    @Test
    public void aPassedCheckIsConfirmedAndReported() throws Exception {
        press("确定");
        Dialog dialog = fillIn("张三", "11010519491231002X");
        assertFalse(dialog.isShowing());
        JSONObject result = result();
        assertEquals("1", result.getString("status"));
        // A pass closes the dialog and reports status 1 together with a non-empty bizId.
        assertFalse(result.getString("bizId").isEmpty());
        assertTrue(verify.isFinishing());

        // Confirming the same check a second time reports -1 instead of another pass.
        verify.checkSuccessVToken();
        assertEquals("a confirmed check is not confirmed twice", "-1", result().getString("status"));
    }

    @Test
    public void aFailedCheckReportsItsCode() throws Exception {
        RPVerify.setNextResult(RPResult.AUDIT_FAIL);
        press("确定");
        fillIn("张三", "11010519491231002X");
        // A failure reports the SDK result's numeric code as the status.
        assertEquals(String.valueOf(RPResult.AUDIT_FAIL.code), result().getString("status"));
        assertTrue(verify.isFinishing());
    }
}
