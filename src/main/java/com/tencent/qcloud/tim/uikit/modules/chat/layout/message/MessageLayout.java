/*
 * Shows a conversation as a ListView: a fixed header row, then one row per MessageInfo held in
 * messages, drawn by the inner adapter. setMessages and addMessage change that list and refresh
 * the view. Long presses and avatar taps go out through OnItemClickListener with list positions,
 * and the caller decides what to do, for example calling showItemPopMenu with a message index.
 * Deleting from that menu removes the message from this list and from the IM SDK's stored
 * conversation. Call-record markers in message text become readable words only when a row is
 * drawn.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list. Positions handed to the OnItemClickListener are list positions, which count
 * the header row above the first message.
 */
public class MessageLayout extends ListView {
    /**
     * The only data the adapter reads; message index i shows at list position i + 1 because of the
     * header.
     */
    private final List<MessageInfo> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();
    private OnItemClickListener onItemClickListener;

    /**
     * Both callbacks get list positions, so with the single header added here the message index is
     * position - 1.
     */
    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    public MessageLayout(Context context) {
        super(context);
        TextView header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("以上为全部消息");
        // Added before setAdapter; false makes the header unselectable, and its null data object
        // means getItemAtPosition(0) yields null rather than a message.
        addHeaderView(header, null, false);
        setAdapter(adapter);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    // getItemAtPosition accounts for the header, so list position 2 maps to
                    // messages.get(1).
                    onItemClickListener.onMessageLongClick(view, position, (MessageInfo) parent.getItemAtPosition(position));
                }
                // Returning true consumes the long press, even when no listener is set.
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Copies the contents into the layout's own list, so later changes to the passed list don't
     * show; a null list makes addAll throw NullPointerException after the old messages were
     * already cleared.
     */
    public void setMessages(List<MessageInfo> list) {
        messages.clear();
        messages.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void addMessage(MessageInfo messageInfo) {
        messages.add(messageInfo);
        adapter.notifyDataSetChanged();
    }

    /**
     * The item menu of the message at index (a message index, not a list position): copy puts the
     * message's text on the clipboard, delete removes that message from the list and the
     * conversation.
     */
    public void showItemPopMenu(final int index, final MessageInfo messageInfo, View view) {
        PopupMenu menu = new PopupMenu(getContext(), view);
        // Item id 0 is copy and id 1 is delete; the click handler tests only for 0, so any other
        // id takes the delete branch.
        menu.getMenu().add(0, 0, 0, "复制");
        menu.getMenu().add(0, 1, 1, "删除");
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the raw text, markers included, not the words rowText shows.
                    clipboard.setPrimaryClip(ClipData.newPlainText("message", messageInfo.getText()));
                } else {
                    // remove(index) drops the row and returns the MessageInfo whose SDK message is
                    // deleted; an index outside 0..size-1 throws IndexOutOfBoundsException before
                    // anything is deleted.
                    V2TIMManager.getInstance().deleteMessage(messages.remove(index).getTimMessage());
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        menu.show();
    }

    /** A call record that SocketIoUtil posts shows in words; any other text as it is. */
    private static String rowText(String text) {
        if (text != null && text.startsWith("#ater_callfinish*/")) {
            return "通话时长 " + text.substring("#ater_callfinish*/".length());
        }
        // The remaining markers must match the whole text exactly.
        if ("#ater_cancel*".equals(text)) return "通话已取消";
        if ("#ater_reject*".equals(text)) return "通话已拒绝";
        if ("#ater_overtime*".equals(text)) return "通话未接听";
        if ("#ater_online*".equals(text)) return "对方正在通话中";
        return text;
    }

    /**
     * Positions here are message indexes: ListView wraps this adapter once a header exists and
     * handles the header row itself.
     */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public MessageInfo getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just indexes, so they shift when a message above is deleted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call builds a new row, so the row's listener always holds this position and
            // message.
            final MessageInfo info = messages.get(position);
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setGravity(info.isSelf() ? Gravity.END : Gravity.START);
            ImageView icon = new ImageView(parent.getContext());
            icon.setImageDrawable(new ColorDrawable(info.isSelf() ? Color.rgb(0x3f, 0x81, 0xff) : Color.GRAY));
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // Adding the header count makes avatar taps report list positions, like
                        // the long-click path: message index 0 reports position 1.
                        onItemClickListener.onUserIconClick(v, position + getHeaderViewsCount(), info);
                    }
                }
            });
            TextView text = new TextView(parent.getContext());
            text.setPadding(16, 16, 16, 16);
            // Only the shown text is converted; getText still returns the raw marker.
            text.setText(rowText(info.getText()));
            row.addView(text);
            // The text is added first, so index 1 puts own avatars after the text at the right and
            // index 0 puts others' before it at the left.
            row.addView(icon, info.isSelf() ? 1 : 0, new LinearLayout.LayoutParams(64, 64));
            return row;
        }
    }
}
