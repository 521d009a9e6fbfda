/*
 * Records an MP3 voice clip of up to two minutes, lets the user play it back, and returns the file
 * path and length in seconds to the caller. A single state field moves from NONE to RECD to DONE,
 * and then between DONE and PLAY, driven by the action button. While the state is RECD, a
 * background thread posts to recordHandler every 100 ms to update the volume meter, and about once
 * a second to advance the duration counter. The cancel, exit and back paths, and confirm once the
 * file passes its size check, go through mFinish. mFinish releases the recorder, player and
 * thread, and deletes the file unless confirm has cleared notSave.
 */
package com.almevel.android.hscomm3.comm.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;

import java.io.File;

/**
 * 录音
 * 
 */
public class VocRecordActivity extends BaseActivity implements View.OnClickListener {


    /**
     * A confirmed file smaller than this many bytes is taken as an empty recording, so it is
     * deleted and the screen resets.
     */
    private static final int MIN_FILE_SIZE = 1024;
    /**
     * recordHandler stops recording when the duration counter reaches this value.
     */
    private static final int MAX_DURATION = 2 * 60;// 最大录音时长，单位：s
    private static final int STATE_NONE = -1;// 未录音前的的按钮显示状态
    private static final int STATE_RECD = 0;// 录制中的按钮图片
    private static final int STATE_DONE = 1;// 录制完成的按钮图片
    private static final int STATE_PLAY = 2;// 播放中的按钮图片

    /**
     * Message codes that timerRunnable sends to recordHandler.
     */
    private static final int TIMER_RECODETIME = 0x29A;// 录音时间
    private static final int TIMER_UPDATEVOLUMN = 0x309;// 音量
    /** 录音文件 */
    private String filename;
    /** 录音文件的时长 单位：秒 */
    private int duration;
    /** 是否确定保存录制的文件 true:不保存 false:保存 */
    private boolean notSave = true;
    /** 用于实现刷新显示 当前声音 音量等信息的线程 */
    private Thread timerThread;
    /** 用于 重置更新显示 当前录制时间的值 */
    private int tictac;
    /** 录制控制状态 */
    private int state = STATE_NONE;
    /** 播放音频文件 */
    private MediaPlayer voicePlayer;
    /** 录制音频的实例 */
    private MP3Recorder mRecorder;
    private LinearLayout lyt_result;
    private ImageView img_action;
    private TextView txv_hint, txv_duration;
    private Button btn_action;

    /**
     * When playback ends, the state goes back to DONE through stopRewind, so the next press
     * replays.
     */
    private MediaPlayer.OnCompletionListener playbackListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            stopRewind();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voc_record);
        initUI();
      
    }
    

    @Override
    protected void onDestroy() {
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.stop();
        }
        // state is reset before the interrupt because timerRunnable catches the interrupt and
        // keeps looping while the state is RECD.
        if (timerThread != null && timerThread.isAlive()) {
            state = STATE_NONE;
            timerThread.interrupt();
        }
        if (voicePlayer != null) {
            voicePlayer.release();
        }
        super.onDestroy();
    }

    private void mFinish() {
    	// Exceptions during cleanup are swallowed so finish is still reached.
    	try {
    		// 停止 录制
            if (mRecorder != null && mRecorder.isRecording()) {
                mRecorder.stop();
            }
            // 停止 播放
            if (voicePlayer != null) {
                if (voicePlayer.isPlaying()) {
                    voicePlayer.stop();
                }
                voicePlayer.release();
            }
            // 停止 用于实现刷新显示 当前声音 音量等信息的线程
            if(timerThread!=null&&timerThread.isAlive()){
                timerThread.interrupt();
            }
            if (notSave) {
                FileUtil.deleteFile(filename);
            }
		} catch (Exception e) {
		}
        finish();
    }

    private void initUI() {
        img_action = (ImageView) findViewById(R.id.img_action);
        lyt_result = (LinearLayout) findViewById(R.id.lyt_result);
        txv_hint = (TextView) findViewById(R.id.txv_hint);
        txv_duration = (TextView) findViewById(R.id.txv_duration);
        btn_action = (Button) findViewById(R.id.btn_action);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
            case R.id.btn_exit:
                notSave=true;
                setResult(RESULT_CANCELED);
                mFinish();
                break;
            case R.id.btn_action:
                // The action button's meaning depends on the state: start, stop, play or pause.
                switch (state) {
                    case STATE_NONE:
                        startRecording();
                        break;
                    case STATE_RECD:
                        stopRecording();
                        break;
                    case STATE_DONE:
                        startRewind();
                        break;
                    case STATE_PLAY:
                        stopRewind();
                        break;
                }
                break;
            case R.id.btn_confirm:
                File file = new File(filename);
                Log.d("VocRecord", "fileSize:"+FileUtil.getFileSize(file));
                if(FileUtil.getFileSize(file)<MIN_FILE_SIZE){
                	// Resetting to STATE_NONE makes the next action press start a new recording.
                	state=STATE_NONE;
                	UICommonUtil.showToast(this, "录音权限被用户禁用，请手动开启。");
                	txv_duration.setText("0" + "”");
                	if(file.exists()){
                		file.delete();
                	}
                	return;
                }
                notSave = false;
                Intent intent = new Intent();
                Log.e("VocRecord", "filename"+filename);
                intent.putExtra("filename", this.filename);
                // The duration is passed as a string of whole seconds.
                intent.putExtra("duration", duration + "");
                setResult(RESULT_OK, intent);
                mFinish();
                break;
        }
    }
    
    /** 开始录音 */
    private void startRecording() {
        state = STATE_RECD;
        duration = 0;
        tictac = 0;
        
        btn_action.setBackgroundResource(R.drawable.record_stop);
        txv_hint.setText("正在录制。。。");
        lyt_result.setVisibility(View.INVISIBLE);
        img_action.setImageResource(R.drawable.record_v1);

        try {
        	// Each recording gets a new file named with the current time in milliseconds, under
        	// FileUtil's voice folder.
        	filename = FileUtil.getSDCardVoicPath() + "/" + System.currentTimeMillis() + ".MP3";
        	mRecorder = new MP3Recorder(new File(filename));
        	mRecorder.start();
            // 开始刷新显示 当前声音 音量等信息的线程
            timerThread = new Thread(timerRunnable);
            timerThread.start();
		} catch (Exception e) {
			// If the recorder or thread fails to start, the state goes back to NONE so the button
			// tries again.
			state = STATE_NONE;
			UICommonUtil.showToast(this, "录音失败，请确定您是否有录音权限");
		}
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
    	// Setting DONE first makes the timer loop exit on its next check, since its interrupt is
    	// caught inside the loop.
    	state = STATE_DONE;
    	// Stopping, player setup and the UI switch run only when both a recorder and a timer
    	// thread exist.
    	if(mRecorder!=null&&timerThread!=null){
    		if(mRecorder.isRecording()){
    			mRecorder.stop();
    		}
    		if(timerThread.isAlive()){
    			timerThread.interrupt();
    		}
    		try {
    			if(voicePlayer!=null){
    				voicePlayer.release();
    			}
    			// A fresh player is prepared for each recording. If preparing fails, voicePlayer
    			// is null and startRewind and stopRewind do nothing.
    			voicePlayer=new MediaPlayer();
        		voicePlayer.setDataSource(filename);
        		voicePlayer.setLooping(false);
        		voicePlayer.setOnCompletionListener(playbackListener);
        		voicePlayer.prepare();
    		} catch (Exception e) {
    			if(voicePlayer!=null){
    				voicePlayer.release();
    			}
    			voicePlayer=null;
			}
    		// Resets the volume meter's scale, which updateVolume changed during recording.
    		img_action.setScaleY(1.0f);
            img_action.setImageResource(R.drawable.record_v0);
            btn_action.setBackgroundResource(R.drawable.record_play);
            txv_hint.setText("录制完成！");
            lyt_result.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * 开始 播放音频文件
     */
    private void startRewind() {
        if(voicePlayer!=null){
            state = STATE_PLAY;
            btn_action.setBackgroundResource(R.drawable.record_stop);
            voicePlayer.start();
        }
    }

    /**
     * 停止 播放音频文件
     */
    private void stopRewind() {
        if(voicePlayer!=null){
            state = STATE_DONE;
            btn_action.setBackgroundResource(R.drawable.record_play);
            // pause keeps the player prepared, so the next startRewind resumes from the paused
            // position rather than reloading.
            voicePlayer.pause();
        }
    }

    /**
     * 更新声音
     *
     * @param volume
     */
    private void updateVolume(int volume) {
    	// Maps volume 0..1000 to a scale of 0.1..1.0; for example, 500 gives 0.1 + 0.5 × 0.9 =
    	// 0.55.
    	img_action.setScaleY(0.1f + (volume / 1000f) * 0.9f);
    }

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the background thread; it only posts messages, so the views are changed on
            // the thread that created recordHandler.
            while (state == STATE_RECD) {
                try {
                    Thread.sleep(100);
                    // With a 100 ms sleep, the post-increment resets on the 10th pass (old value
                    // 9). That gives one duration tick about every 1 s.
                    if (tictac++ > 8) {
                        tictac = 0;
                        recordHandler.sendEmptyMessage(TIMER_RECODETIME);
                    }
                    recordHandler.sendEmptyMessage(TIMER_UPDATEVOLUMN);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_RECODETIME:
                    // The post-increment compares the old value with 118, so when the old value is
                    // 119 the count becomes 120, recording stops and "120”" is shown.
                    if(duration++>MAX_DURATION-2){
                    	stopRecording();
                    }
                    txv_duration.setText(duration + "”");
                    break;
                case TIMER_UPDATEVOLUMN:
                	// Polls the recorder's current volume each 100 ms tick while recording.
                	updateVolume(mRecorder.getVolume());
                    break;
            }
        }
    };
   

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back behaves like cancel: the file is deleted and RESULT_CANCELED is returned.
                notSave = true;
                setResult(RESULT_CANCELED);
                mFinish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
