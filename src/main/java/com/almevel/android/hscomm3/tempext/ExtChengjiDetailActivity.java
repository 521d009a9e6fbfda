package com.almevel.android.hscomm3.tempext;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExtChengjiDetailActivity extends BaseActivity {

    private ListView list;
    private JSONObject scoreObject;
    private String sYW = "", sSX = "", sYY = "", sZF = "", sBP = "", sNP = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ext_chengji);

        String title = getIntent().getStringExtra("title");
        String score = getIntent().getStringExtra("score");

        setTitle(title);

        // All six reads share one try block. optString yields empty text for a missing key, so
        // each field is read independently. Unparseable or null JSON leaves all six empty.
        try {
            scoreObject = new JSONObject(score);
            sYW = scoreObject.optString("yw");
            sSX = scoreObject.optString("sx");
            sYY = scoreObject.optString("yy");
            sZF = scoreObject.optString("zf");
            sBP = scoreObject.optString("bp");
            sNP = scoreObject.optString("np");
        } catch (Exception e) {
            Log.e("ExtChengjiDetailActivity", "Cannot parse score", e);
        }

        TextView clsScore = (TextView) findViewById(R.id.clsScore);
        TextView myScore = (TextView) findViewById(R.id.myScore);
        // A missing field is shown as empty text here.
        clsScore.setText("班级总评分：" + sBP + "  年级总评分：" + sNP);
        myScore.setText(sZF);

        list = (ListView) findViewById(R.id.list);
        list.setAdapter(createAdapter());
    }

    private SimpleAdapter createAdapter() {
        // The "date" key carries the averages text and is bound to R.id.content.
        String[] from = { "title", "date", "score" };
        return new SimpleAdapter(this, initList(), R.layout.item_chengji_detail, from, new int[] { R.id.title,
                R.id.content, R.id.score });
    }

    private List<Map<String, Object>> initList() {
        String sAvg = "班级平均分：" + sBP + "  年级平均分：" + sNP;
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        // isEmpty is true for empty text, so a subject whose key was missing, or whose score
        // could not be parsed, gets no row.
        if (!TextUtils.isEmpty(sYW)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", "语文");
            map.put("date", sAvg);
            map.put("score", sYW);
            list.add(map);
        }

        if (!TextUtils.isEmpty(sSX)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", "数学");
            map.put("date", sAvg);
            map.put("score", sSX);
            list.add(map);
        }

        if (!TextUtils.isEmpty(sYY)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", "英语");
            map.put("date", sAvg);
            map.put("score", sYY);
            list.add(map);
        }

        return list;
    }
}
