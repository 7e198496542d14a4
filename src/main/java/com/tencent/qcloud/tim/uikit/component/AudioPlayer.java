package com.tencent.qcloud.tim.uikit.component;

import android.media.MediaPlayer;

/**
 * The one player of the chat's voice messages.
 */
public class AudioPlayer {
    private static final AudioPlayer instance = new AudioPlayer();
    private MediaPlayer player;

    public static AudioPlayer getInstance() {
        return instance;
    }

    public void stopPlay() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
