/*
 * Plays local voice files through one shared MediaPlayer and toggles playback per item, telling
 * each item's listener when its playback starts or stops. The singleton VoicePlayer is itself the
 * player. playLocalVoice compares the new listener's key with the last one to decide whether to
 * start, stop the current item or switch items. playVoice resets the player, loads the file and
 * starts it. The static playState flag is cleared on completion, on stop and before each start,
 * and nothing here synchronizes these calls.
 */
package com.almevel.android.hscomm3.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

public class VoicePlayer extends MediaPlayer {
    private String TAG = "VoicePlayer";
    /**
     * Created once when the class loads; the private constructor keeps other classes from making
     * more.
     */
    private static VoicePlayer player = new VoicePlayer();
    private static boolean playState = false;
    private VoicePlayer(){

    }

    public static VoicePlayer getInstance(){
        return player;
    }

    public interface PlayerStateChangedListener{
        /**
         * 关联监听器拥有的key
         * @return
         */
        String getKey();

        /**
         * 播放开始时的回调
         */
        void onStartPlay();

        /**
         * 播放停止时的回调（包含播放完成或手动停止播放）
         */
        void onStopPlay();
    }

    /**
     * Listener of the item started most recently; its key decides which item the next call
     * toggles. It is never set back to null, so after the first playback the null branch is not
     * taken again.
     */
    private PlayerStateChangedListener lastListener;

    /**
     * 播放本地语音文件消息
     *
     * @param voicePath     本地语音文件地址
     * @param listener      播放状态监听器
     */
    public void playLocalVoice(String voicePath, final PlayerStateChangedListener listener){
        Log.i(TAG, "voicePath == " + voicePath);
        if (lastListener == null) {// 还没播放过语音
            lastListener = listener;// 赋值
            playVoice(voicePath, listener);

        } else if (lastListener.getKey().equals(listener.getKey())) {// 控制上次播放/停止播放的点击事件
            // For the same item, playback stops if it is playing; otherwise it restarts from the
            // beginning, because playVoice resets the player.
            if (playState) {
                player.stop();
                playState = false;
                listener.onStopPlay();
            } else {// 播放完毕后停止，又点击该语音时，需要再次播放
                playVoice(voicePath, listener);
            }
        } else {// 控制播放不同的语音消息
            // The previous item is told to stop even if it has already finished, so its onStopPlay
            // can run twice.
            lastListener.onStopPlay();
            lastListener = listener;
            playVoice(voicePath, listener);

        }
    }

    private void playVoice(String voicePath, final PlayerStateChangedListener listener){
        // reset returns the player to the idle state, so setDataSource is allowed again whatever
        // state the last file left it in.
        player.reset();
        playState = false;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(voicePath);
            // Passing the descriptor lets the finally block close the stream after setup. A file
            // that fails to load only prints the exception, leaves playState false and calls
            // neither listener method.
            player.setDataSource(fis.getFD());
            player.prepare();
            player.start();
            playState = true;
            listener.onStartPlay();
            // Set after start, replacing the previous item's listener, so only the current
            // listener hears completion.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    listener.onStopPlay();
                    playState = false;
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stopPlay(){
        // Does not notify any listener. After stop the player needs reset, which playVoice
        // performs before the next file.
        player.stop();
        playState = false;
    }
}
