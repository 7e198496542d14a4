// Stand-in for the Jitsi Meet SDK's conference view: the SDK is not served by any registry and
// needs a Jitsi server and React Native. It shows the room and a hang-up button. join() reports
// will-join, then joined, to the listener after it returns; the hang-up button reports
// terminated once; leave() and dispose() end the conference silently.
package org.jitsi.meet.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class JitsiMeetView extends LinearLayout {
    private final TextView roomLabel;
    private JitsiMeetViewListener listener;
    private boolean ended;
    private String room;

    public JitsiMeetView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.DKGRAY);
        roomLabel = new TextView(context);
        roomLabel.setTextColor(Color.WHITE);
        Button hangUp = new Button(context);
        hangUp.setText("挂断");
        hangUp.setBackgroundColor(Color.RED);
        hangUp.setTextColor(Color.WHITE);
        hangUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ended && listener != null) {
                    ended = true;
                    listener.onConferenceTerminated(data());
                }
            }
        });
        addView(roomLabel);
        addView(hangUp);
    }

    public void setListener(JitsiMeetViewListener listener) {
        this.listener = listener;
    }

    public void join(final JitsiMeetConferenceOptions options) {
        room = options.getRoom();
        roomLabel.setText((options.getAudioOnly() ? "语音通话：" : "视频会议：") + options.getRoom());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!ended && listener != null) {
                    listener.onConferenceWillJoin(data());
                    listener.onConferenceJoined(data());
                }
            }
        });
    }

    public void leave() {
        ended = true;
    }

    public void dispose() {
        ended = true;
        listener = null;
    }

    private Map<String, Object> data() {
        Map<String, Object> data = new HashMap<>();
        data.put("url", room);
        return data;
    }
}
