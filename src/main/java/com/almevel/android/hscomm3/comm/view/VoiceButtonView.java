/*
 * Shows a voice message as a bubble with its duration and an optional unread dot, and plays it
 * through the shared VoicePlayer when its play area is tapped. setData stores the remote address,
 * the local file path and the duration. A tap plays the local file, or downloads the file first
 * when it does not yet exist locally. As the player's state listener, the view swaps its icon for
 * a running animation when playback starts and restores the still icon when it stops. TYPE_RIGIT
 * uses the mirrored layout and drawables.
 */
package com.almevel.android.hscomm3.comm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.util.PTTJDownLoadUtil;
import com.almevel.android.hscomm3.util.SDCardIOUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;
import com.almevel.android.hscomm3.util.VoicePlayer;

import java.io.File;

/**
 * 音频按钮视图
 */

public class VoiceButtonView extends LinearLayout implements VoicePlayer.PlayerStateChangedListener {
    private static final String TAG = VoiceButtonView.class.getSimpleName();

    private Context context;

    /**
     * 语音时长
     */
    private String duration;
    /**
     * 远程语音文件地址
     */
    private String uri;
    /**
     * 本地语音文件
     */
    private String targetFile;
    /**
     * 视图类型，TYPE_EDIT 时显示删除按钮
     */
    public static final int TYPE_LEFT = 0;
    public static final int TYPE_EDIT = 1;
    /**
     * Selects the right-hand layout and the voice_right drawables; every other type uses the
     * left-hand ones.
     */
    public static final int TYPE_RIGIT = 2;
    private ImageView voice_img, voice_tip;
    private TextView voice_txt, del_txt;

    private RelativeLayout ryt_play;

    /**
     * Defaults to TYPE_LEFT. The XML constructors can only change it to TYPE_RIGIT, so TYPE_EDIT
     * is reachable only through the (Context, int) constructor.
     */
    private int type = TYPE_LEFT;
    private LayoutInflater inflater;
    /**
     * Holds the drawable started in onStartPlay so onStopPlay can stop it; it is null until
     * playback first starts.
     */
    private AnimationDrawable animate;

    // 为播放布局添加点击事件
    private OnClickListener playListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.w(TAG, "Play Layout clicked!");
            // When uri equals the IS_LOCAL_VOICE marker, targetFile is played at once, with no
            // SD-card check and no download. Calling equals on the constant also copes with a null
            // uri.
            if (IS_LOCAL_VOICE.equals(uri)) {
                VoicePlayer.getInstance().playLocalVoice(targetFile, VoiceButtonView.this);
            } else {
                playVoice();
            }
        }
    };

    public VoiceButtonView(Context context, int type) {
        super(context);
        this.context = context;
        this.type = type;
        // type is set before initView because it decides which layout is inflated.
        initView();
    }

    public VoiceButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
        initView();
    }

    public VoiceButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
        initView();
    }

    public void init(AttributeSet attrs) {
        TypedArray t = this.getContext().obtainStyledAttributes(attrs, R.styleable.VoiceButton);
        // The voice_types attribute defaults to true; only an explicit false switches the view to
        // the right-hand type.
        boolean hasTypes = t.getBoolean(R.styleable.VoiceButton_voice_types, true);
        if (!hasTypes)
            type = TYPE_RIGIT;
        t.recycle();
        Log.i("type  === ", type + "");
    }

    private void initView() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout must hold voice_img, voice_tip, voice_txt, lyt_play and del_txt,
        // since each is looked up right after.
        if (type != TYPE_RIGIT)
            inflater.inflate(R.layout.view_voice_button, this);
        else
            inflater.inflate(R.layout.view_voice_button_right, this);
        voice_img = (ImageView) findViewById(R.id.voice_img);
        voice_tip = (ImageView) findViewById(R.id.voice_tip);
        voice_txt = (TextView) findViewById(R.id.voice_txt);
        ryt_play = (RelativeLayout) findViewById(R.id.lyt_play);
        // Only the play area starts playback; clicks on the rest of the view are left to
        // setDelListener.
        ryt_play.setOnClickListener(playListener);
        del_txt = (TextView) findViewById(R.id.del_txt);

        if (type == TYPE_EDIT) {
            del_txt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置语音界面的动态数据
     *
     * @param strUri         加载语音所需的远程地址
     * @param intDuration    语音时长
     * @param targetFile     远程语音文件在本地的文件
     * @param isShowRedPoint 是否显示小红点
     */
    public void setData(String strUri, String intDuration, String targetFile, boolean isShowRedPoint) {

        this.duration = intDuration;
        this.uri = strUri;
        this.targetFile = targetFile;

        // Resets the icon to the same still image that onStopPlay restores.
        if (type != TYPE_RIGIT)
            voice_img.setImageResource(R.drawable.voice_left_4);
        else
            voice_img.setImageResource(R.drawable.voice_right_4);

        // Appends a closing quote mark, so a duration of "5" shows as 5”.
        voice_txt.setText(duration + "”");

        if (isShowRedPoint)
            voice_tip.setVisibility(View.VISIBLE);
        else
            voice_tip.setVisibility(View.GONE);
    }

    /**
     * Marker passed as strUri to setData for a voice that has no remote copy.
     */
    public static final String IS_LOCAL_VOICE = "is_local_voice";

    /**
     * 播放语音
     */
    public void playVoice() {
        // Nothing happens when uri is null or empty. targetFile must be set, because new File
        // throws NullPointerException on null.
        if (!TextUtils.isEmpty(uri)) {
            if (!SDCardIOUtil.isSDCardExist()) {
                UICommonUtil.showToast(context, "未找到SD卡，不能播放语音。");
            } else {
                File file = new File(targetFile);
                if (file.exists()) {
                    VoicePlayer.getInstance().playLocalVoice(targetFile, this);
                } else {
                    // The file is downloaded to targetFile, and playback starts only from the
                    // finish callback.
                    PTTJDownLoadUtil.downLoaderFile(context, uri, targetFile,
                            new PTTJDownLoadUtil.FinishedDownLoaderListener() {
                                @Override
                                public void setOnFinishedDownLoader() {
                                    VoicePlayer.getInstance().playLocalVoice(targetFile, VoiceButtonView.this);
                                }
                            });
                }
            }

        }
    }

    /**
     * 设置删除监听（作用于整个视图的点击事件）
     */
    public void setDelListener(OnClickListener listener) {
        // Sets the listener on the whole view; the play area has its own listener, so taps there
        // start playback instead.
        this.setOnClickListener(listener);
    }

    public String getDuration() {
        return duration;
    }

    public String getUri() {
        return uri;
    }

    public String getTargetFile() {
        return targetFile;
    }

    @Override
    public void onStartPlay() {
        if (type != TYPE_RIGIT)
            voice_img.setImageResource(R.anim.animation1);
        else
            voice_img.setImageResource(R.anim.animation2);
        // The cast needs the animation resource to load as an AnimationDrawable; otherwise it
        // throws ClassCastException.
        animate = (AnimationDrawable) voice_img.getDrawable();
        animate.start();
    }

    @Override
    public void onStopPlay() {
        // Does nothing unless an animation is running, so a stop that comes before any start
        // leaves the icon unchanged.
        if (animate != null && animate.isRunning()) {
            animate.stop();
            if (type != TYPE_RIGIT)
                voice_img.setImageResource(R.drawable.voice_left_4);
            else
                voice_img.setImageResource(R.drawable.voice_right_4);
        }
    }

    @Override
    public String getKey() {
        // Reports the local file path as this listener's key.
        return targetFile;
    }
}
