/*
 * Collects recorded voice clips as VoiceButtonView children of a layout, whose child count is the
 * only record of how many exist. The add button starts the recorder with request code 301. Each
 * result becomes a new child, and the add button hides once the count reaches maxCount. Deleting a
 * child shows the button again below the cap. The optional callback gets the new count after each
 * add and delete, and getFileData reads the children back into JSON records.
 */
package com.almevel.android.hscomm3.comm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.easemob.util.DensityUtil;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.activity.VocRecordActivity;
import com.almevel.android.hscomm3.comm.view.VoiceButtonView;
import com.almevel.android.hscomm3.util.VoicePlayer;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加语音Fragment
 * <P>使用:
 * （1） implements AddVocsFragment.AddVoiceCallback</br>
 *  (2) vocsFragment.setCallback(this);</br>
 *  (3) 重写addVoiceSuccess 和 deleteVoiceSuccess 根据 vocCount = 0 动态处理背景状态等。</br>
 *
 * </p>
 */
public class AddVocsFragment extends Fragment {

    private static final String TAG = AddVocsFragment.class.getSimpleName();

    private static final int COUNT_DEFAULT = 5;

    private Context context;

    /**
     * getFileData casts every child to VoiceButtonView, so only such items may be added here.
     */
    private LinearLayout lyt_addvoc;

    private ImageView btn_addvoc;

    private int maxCount = COUNT_DEFAULT;

    /**
     * May be null; it is checked before each call.
     */
    private AddVoiceCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_vocs, null);
        lyt_addvoc = (LinearLayout) v.findViewById(R.id.lyt_addvoc);
        btn_addvoc = (ImageView) v.findViewById(R.id.btn_addvoc);
        btn_addvoc.setOnClickListener(addVocClicked);
        return v;
    }

    /**
     * 点击添加语音
     */
    private View.OnClickListener addVocClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, VocRecordActivity.class);
            // 301 is the code onActivityResult matches.
            startActivityForResult(intent, 301);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 301) {

            if (resultCode == Activity.RESULT_OK) {

                // The filename and duration extras go straight to setData and are later read back
                // as url, name and attr.
                String filename = data
                        .getStringExtra("filename");
                String duration = data
                        .getStringExtra("duration");
                VoiceButtonView vocItem = new VoiceButtonView(context,
                        1);
                // The listener removes the clicked view from lyt_addvoc, so it depends on
                // receiving this item as its view.
                vocItem.setDelListener(vocDelListener);
                vocItem.setData("is_local_voice", duration, filename,
                        false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 10dp top margin is converted to pixels for this device.
                lp.setMargins(0, DensityUtil.dip2px(context, 10), 0, 0);
                vocItem.setLayoutParams(lp);
                lyt_addvoc.addView(vocItem);
                lyt_addvoc.requestLayout();
                if (callback != null) {
                    // The count already includes the new item.
                    callback.addVoiceSuccess(lyt_addvoc.getChildCount());
                }
                // Hides the button at the cap: with 5, the fifth clip gives 5 >= 5.
                if (lyt_addvoc.getChildCount() >= maxCount) {
                    btn_addvoc.setVisibility(View.GONE);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 设置最大可加语音个数
     *
     * @param maxCount
     */
    public void setMaxCount(int maxCount) {
        // Only checked at the next add or delete; the button's current visibility is not changed
        // here.
        this.maxCount = maxCount;
    }

    /**
     * 删除语音监听 根据callback处理删除后的状态变化
     */
    private View.OnClickListener vocDelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            lyt_addvoc.removeView(v);
            // With 5 as cap, deleting from 5 leaves 4 < 5, so the button shows again.
            if (lyt_addvoc.getChildCount() < maxCount) {
                btn_addvoc.setVisibility(View.VISIBLE);
            }
            if (callback != null) {
                callback.deleteVoiceSuccess(lyt_addvoc.getChildCount());
            }
        }
    };

    /**
     * 添加语音/删除语音成功 状态回调监听
     */
    public interface AddVoiceCallback {
        public void addVoiceSuccess(int vocCount);

        public void deleteVoiceSuccess(int vocCount);
    }


    public void setCallback(AddVoiceCallback callback) {
        this.callback = callback;
    }

    /**
     * An exception stops the loop, and the records built so far are returned.
     */
    public JSONArray getFileData() {

        JSONArray jArray = new JSONArray();

        try {
            int n = lyt_addvoc.getChildCount();

            for (int i = 0; i < n; i++) {
                VoiceButtonView vocItem = (VoiceButtonView) lyt_addvoc.getChildAt(i);

                JSONObject jObject = new JSONObject();
                jObject.put("name", new File(vocItem.getTargetFile()).getName()); // 类型:name 语音文件名
                jObject.put("type", "2");   // type 2-语音
                // attr carries the duration string as given by the recorder result.
                jObject.put("attr", vocItem.getDuration());    // attr 文件大小/语音秒数
                jObject.put("url", vocItem.getTargetFile());    // url  文件地址
                jArray.put(jObject);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }


        return jArray;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is stopped so no clip keeps playing once the fragment stops.
        VoicePlayer.getInstance().stopPlay();
    }
}
