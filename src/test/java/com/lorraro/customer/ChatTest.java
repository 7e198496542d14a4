/*
 * Robolectric tests of the chat screen built on MessageLayout. The friend sends one message
 * through the IM SDK before this phone logs back in. Each test then checks the title, rows,
 * sending, the item menu, profile links or how call-record markers read. List positions in these
 * tests count the header row at 0, so the first message is at position 1.
 */
package com.lorraro.customer;

import static com.lorraro.customer.TestSupport.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorraro.customer.ui.activity.MainActivity;
import com.lorraro.customer.ui.activity.chat.ChatActivity;
import com.lorraro.customer.ui.activity.chat.FriendProfileActivity;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.SocketIoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private String friend;
    private String phone;
    private ActivityController<ChatActivity> chat;
    private ChatLayout layout;
    private ListView messages;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        friend = newPhone();
        TestSupport.register(friend);
        phone = newPhone();
        MainActivity main = TestSupport.login(phone);
        imLogin(friend);
        V2TIMManager.getInstance().sendC2CTextMessage("在吗", phone);
        imLogin(phone);

        chat = TestSupport.openChat(main, friend);
        layout = chat.get().findViewById(R.id.chat_layout);
        messages = layout.getMessageLayout();
    }

    @After
    public void tearDown() {
        SocketIoUtil.offSocket(0);
    }

    /**
     * The callbacks are empty: the login result is not checked here.
     */
    private static void imLogin(String user) {
        V2TIMManager.getInstance().login(user, "sig", new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    /**
     * The expected shown name: "用户" followed by the phone's characters from index 7 on.
     */
    private static String name(String phone) {
        return "用户" + phone.substring(7);
    }

    /**
     * Takes a list position; position 0 is the header and has no message.
     */
    private String textAt(int position) {
        return ((MessageInfo) messages.getItemAtPosition(position)).getText();
    }

    /**
     * Child 2 of the input layout is the text box and child 3 is the send button.
     */
    private void send(String text) {
        ((EditText) layout.getInputLayout().getChildAt(2)).setText(text);
        layout.getInputLayout().getChildAt(3).performClick();
    }

    @Test
    public void theChatShowsTheFriendsNameAndTheConversation() {
        ChatInfo info = (ChatInfo) chat.get().getIntent().getSerializableExtra("chatInfo");
        assertEquals(friend, info.getId());
        assertEquals(1, info.getType());
        assertEquals(name(friend), ((TextView) layout.getTitleBar().getChildAt(1)).getText().toString());
        assertEquals(2, messages.getCount());
        assertEquals("在吗", textAt(1));
        assertFalse(((MessageInfo) messages.getItemAtPosition(1)).isSelf());
    }

    @Test
    public void sentTextsShowAsOwnMessages() {
        send("");
        assertEquals(2, messages.getCount());
        send("晚上好");
        assertEquals(3, messages.getCount());
        assertEquals("晚上好", textAt(2));
        assertTrue(((MessageInfo) messages.getItemAtPosition(2)).isSelf());
        assertEquals(2, V2TIMManager.getInstance().getC2CHistoryMessageList(friend).size());
    }

    @Test
    public void theItemMenuActsOnThePressedMessage() {
        send("第一条");
        send("第二条");
        View row = messages.getAdapter().getView(2, null, messages);
        messages.getOnItemLongClickListener().onItemLongClick(messages, row, 2, 2);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("第一条", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        assertEquals(3, messages.getCount());
        assertEquals("在吗", textAt(1));
        assertEquals("第二条", textAt(2));
        assertEquals(2, V2TIMManager.getInstance().getC2CHistoryMessageList(friend).size());
    }

    /** The row's view at that list position: its avatar and its text. */
    private View rowChild(int position, Class<? extends View> type) {
        ViewGroup row = (ViewGroup) messages.getAdapter().getView(position, null, messages);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (type.isInstance(row.getChildAt(i))) {
                return row.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void avatarsAndTheTitleBarOpenProfiles() {
        rowChild(1, ImageView.class).performClick();
        assertProfile(friend, name(friend));
        send("我的消息");
        rowChild(2, ImageView.class).performClick();
        assertProfile(phone, name(phone));

        layout.getTitleBar().getChildAt(2).performClick();
        assertProfile(friend, name(friend));

        layout.getTitleBar().getChildAt(0).performClick();
        assertTrue(chat.get().isFinishing());
    }

    /**
     * Starts the profile screen from the next started intent and checks that its first content
     * view shows both id and name; the shown text is the failure message.
     */
    private void assertProfile(String id, String name) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FriendProfileActivity profile = Robolectric.buildActivity(FriendProfileActivity.class, intent).setup().get();
        String shown = ((TextView) ((ViewGroup) profile.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains(id) && shown.contains(name));
    }

    @Test
    public void callRecordsGoToTheOpenChatOnlyAndReadAsWords() {
        String[][] records = {{"#ater_reject*", "通话已拒绝"}, {"#ater_cancel*", "通话已取消"}, {"#ater_overtime*", "通话未接听"},
                {"#ater_online*", "对方正在通话中"}, {"#ater_callfinish*/00:05", "通话时长 00:05"}};
        for (int i = 0; i < records.length; i++) {
            InputLayout.sendTextMsg(null, records[i][0], 121, "2");
            assertEquals(records[i][0], textAt(2 + i));
            assertEquals(records[i][1], ((TextView) rowChild(2 + i, TextView.class)).getText().toString());
        }
        assertEquals("在吗", ((TextView) rowChild(1, TextView.class)).getText().toString());

        // After the chat is destroyed, further messages leave the list at 7 positions: the header
        // and the six messages it held.
        chat.pause().stop().destroy();
        InputLayout.sendTextMsg(null, "#ater_cancel*", 121, "1");
        V2TIMManager.getInstance().sendC2CTextMessage("关闭后", friend);
        assertEquals("the closed view gets no updates", 7, messages.getCount());
        assertEquals(7, V2TIMManager.getInstance().getC2CHistoryMessageList(friend).size());
    }
}
