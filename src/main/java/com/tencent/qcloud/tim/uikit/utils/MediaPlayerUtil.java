/*
 * Plays one looping sound from the app's assets through a single shared MediaPlayer, and stops it.
 * openAssetMusics loads and prepares the player on a new thread, then starts it while holding the
 * instance lock. stopMusic is synchronized on the same instance; it clears thread and releases the
 * player. The completion, error and exception paths all end in stopMusic.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;

public class MediaPlayerUtil {
    private static MediaPlayer mediaPlayer;
    /**
     * volatile so that the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private static volatile MediaPlayerUtil mSingleton = null;
    private MediaPlayerUtil() {
    }

    public static MediaPlayerUtil getInstance() {
        // Checked once without the lock and again inside it, so two callers racing here still
        // create only one instance.
        if (mSingleton == null) {
            synchronized (MediaPlayerUtil.class) {
                if (mSingleton == null) {
                    mSingleton = new MediaPlayerUtil();
                }
            }
        }
        return mSingleton;
    }

    private static Thread thread;

    //使用assets目录下的音乐文件
    public void openAssetMusics(final Context context, final String filename) {
        // Loading runs on a new thread because prepare() blocks; each call replaces both thread
        // and the player. A stopMusic that comes before the loaded player starts forgets the
        // thread, and then the player is released instead of started.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //获得assets资源管理器
                    AssetManager assetManager = context.getAssets();
                    //打开音乐文件
                    AssetFileDescriptor afd = assetManager.openFd(filename);
                    // A player left over from an earlier call is released before the field is
                    // replaced.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                    // The descriptor is closed once the player has its data source; prepare then
                    // blocks this thread until the asset is ready to play.
                    afd.close();
                    mediaPlayer.prepare();//让MediaPlayer进入到准备状态

                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//当媒体文件播放完成时回调
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopMusic();
                        }
                    });

                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer player, int arg1, int arg2) {
                            stopMusic();
                            return true;
                        }
                    });
                    mediaPlayer.setVolume(1,1 );
                    mediaPlayer.setLooping(true);//无限循环
                    // Locks the same monitor as stopMusic, so a stop cannot slip in between the
                    // null check and start.
                    synchronized (MediaPlayerUtil.this) {
                        if (thread == null) {
                            stopMusic();
                            return;
                        }
                        mediaPlayer.start();//开始播放
                    }
                } catch (Exception e) {
                    Log.i("tljException","Exception:"+e);
                    stopMusic();
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    //停止播放音乐
    public synchronized void stopMusic() {
        thread = null;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                // A player in the error or idle state cannot stop; it is released all the same.
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
