/*
 * Keeps a grid of picked picture paths in which the sentinel entry ADD_FLAG is the "add" tile,
 * kept last while the cap allows. Tapping the sentinel opens the picker with request code 302. The
 * result, forwarded here by the host, is compressed into the cache directory and inserted before
 * the sentinel. Tapping any other tile removes that picture. The list survives recreation through
 * saved state, and getFileData turns the entries ahead of the sentinel into JSON records.
 */
package com.almevel.android.hscomm3.comm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.adapter.AddPicAdapter;
import com.almevel.android.hscomm3.comm.activity.PicSelectActivity;
import com.almevel.android.hscomm3.comm.view.NoSlideGridview;
import com.almevel.android.hscomm3.util.FileUtil;
import com.almevel.android.hscomm3.util.PhotoUtil;
import com.almevel.android.hscomm3.util.UICommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可添加多张图片Fragment
 * <p>
 * 使用:
 * （1）注意在宿主Activity中使用onActivityResult分发</br>
 * if (requestCode == 302) {
 * AddPicsFragment fragment = (AddPicsFragment) getSupportFragmentManager()
 * .findFragmentById(R.id.addpics);
 * fragment.onActivityResult(requestCode, resultCode, data);
 * </p>
 */
public class AddPicsFragment extends Fragment implements
        AdapterView.OnItemClickListener {
    public final String TAG = AddPicsFragment.class.getSimpleName();

    /**
     * Built in onCreateView from imgPaths; every change to imgPaths is followed by
     * notifyDataSetChanged on it.
     */
    AddPicAdapter adapter;
    /* 用于缓存添加图片的临时目录 */
    public final static String ADD_PICTURES_CACHE_FILE = FileUtil.getSDCardRootPath() + File.separator + "addPics";


    /* 添加图片标志 */
    public static final String ADD_FLAG = "add_flag";
    /* 添加图片数据源 */
    private List<String> imgPaths;
    private NoSlideGridview gv;
    private Activity context;

    /* 添加图片数量上限 */

    private final int COUNT_DEFAULT = 4;

    /**
     * Caps the number of pictures, not the list size: with 4, three pictures plus the add tile
     * make 4 entries, and a fourth picture leaves no room for the tile.
     */
    private int maxCount = COUNT_DEFAULT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        imgPaths = new ArrayList<>();
        // A restored list already holds the sentinel if it had one, so it is added only on a fresh
        // start, giving a list of one add tile.
        ArrayList<String> saved = savedInstanceState == null ? null
                : savedInstanceState.getStringArrayList("img_paths");
        if (saved != null) {
            imgPaths.addAll(saved);
        } else {
            imgPaths.add(ADD_FLAG);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is copied because putStringArrayList needs an ArrayList.
        outState.putStringArrayList("img_paths", new ArrayList<>(imgPaths));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_pics, null);
        gv = (NoSlideGridview) v.findViewById(R.id.gv_add_pic);
        adapter = new AddPicAdapter(context, imgPaths);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 302 is the request code sent from onItemClick; any other code goes to the superclass.
        if (requestCode == 302) {

            if (resultCode == context.RESULT_OK) {
                String itemName = data
                        .getStringExtra("filename");
                Log.i(TAG, "itemName == " + itemName);
                File file = new File(itemName);
                // A missing source file is ignored without a toast, and the list stays unchanged.
                if (file.exists()) {
                    String targetPath = ADD_PICTURES_CACHE_FILE + File.separator + file.getName();
                    boolean isCompress = PhotoUtil.compressPhoto(itemName, targetPath);

                    if (isCompress) {

                        // The sentinel is removed first so the new path lands before it, then
                        // re-added only while below the cap: with a cap of 4 and [a, b, flag], the
                        // result is [a, b, c, flag]; with [a, b, c, flag] it is [a, b, c, d].
                        imgPaths.remove(ADD_FLAG);
                        imgPaths.add(targetPath);
                        if (imgPaths.size() < maxCount) {
                            imgPaths.add(ADD_FLAG); // 添加图片标志放到最后。
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        // On compression failure the list is left untouched.
                        UICommonUtil.showToast(context, "添加图片失败!");
                    }
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /* 设置最大可加图片数量 */
    public void setMaxCount(int maxCount) {
        // Takes effect at the next add or remove; the current list and add tile are not adjusted
        // here.
        this.maxCount = maxCount;
    }

    /**
     * Stops at the first sentinel and returns what it has built, so the log line at the end runs
     * only when no sentinel is present. An exception is logged, and the records built before it
     * are returned.
     */
    public JSONArray getFileData() {
        JSONArray jArray = new JSONArray();
        try {
            for (int i = 0; i < imgPaths.size(); i++) {
                String item = imgPaths.get(i);
                if (ADD_FLAG.equals(item)) {
                    return jArray;
                }
                String fileUrl = imgPaths.get(i);
                String fileName = FileUtil.getBriefName(fileUrl);
                // The size is turned into text by string concatenation and sent as attr.
                String fileSize = FileUtil.getFileSize(fileUrl) + "";

                JSONObject jObject = new JSONObject();
                jObject.put("name", fileName);
                jObject.put("type", "1"); // 类型1 图片
                jObject.put("attr", fileSize);
                jObject.put("url", fileUrl);
                jArray.put(jObject);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        Log.e(TAG, "getFileData:" + jArray.toString());
        return jArray;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Grid positions index imgPaths directly, including the add tile.
        String path = imgPaths.get(position);
        if (ADD_FLAG.equals(path)) {
            Intent intent = new Intent(context, PicSelectActivity.class);
            startActivityForResult(intent, 302);
        } else {
            // After a removal the add tile is restored if there is room and it is absent: with a
            // cap of 4 and four pictures, removing one leaves three, and the tile is appended.
            imgPaths.remove(position);
            if (imgPaths.size() < maxCount && !imgPaths.contains(ADD_FLAG)) {
                imgPaths.add(ADD_FLAG);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
