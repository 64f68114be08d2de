package com.raldefen.onlinefinance.new_im.util;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.belvoria.util.log.Logs;

/**
 * 聊天语音播放：同一时间只播放一条，播放结束时回调并停止语音动画
 */
public class PlayChatAudioHelper {

    public interface AudioPlayCallBack {
        void onAudioPlayEnd(ChatMessage message);
    }

    private static PlayChatAudioHelper instance;

    private MediaPlayer player;
    private String playingUrl;
    private AnimationDrawable animationDrawable;

    public static synchronized PlayChatAudioHelper getIntance() {
        if (instance == null) {
            instance = new PlayChatAudioHelper();
        }
        return instance;
    }

    private PlayChatAudioHelper() {
    }

    /**
     * 播放语音(本地路径或网络地址)
     */
    public synchronized void start(String url, final AudioPlayCallBack callBack, final ChatMessage message) throws Exception {
        stopAll();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(url);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish(mp);
                if (callBack != null) {
                    callBack.onAudioPlayEnd(message);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Logs.v("--IM--", "语音播放失败 what=" + what);
                finish(mp);
                return true;
            }
        });
        player = mp;
        playingUrl = url;
        try {
            mp.prepare();
        } catch (Exception e) {
            stopAll();
            throw e;
        }
        mp.start();
    }

    private synchronized void finish(MediaPlayer mp) {
        if (mp == player) {
            stopAll();
        } else {
            mp.release();
        }
    }

    public synchronized boolean isPlaying() {
        return player != null;
    }

    public synchronized boolean isPlayingThis(String url) {
        return player != null && url != null && url.equals(playingUrl);
    }

    /**
     * 正在播放的语音所在气泡的动画，停止播放时一起停止
     */
    public synchronized void updateAnimationDrawable(AnimationDrawable drawable) {
        this.animationDrawable = drawable;
    }

    public synchronized void stopAll() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                Logs.logE(e);
            }
            player.release();
            player = null;
        }
        playingUrl = null;
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
            animationDrawable = null;
        }
    }
}
