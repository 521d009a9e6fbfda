package com.almevel.android.hscomm3.tempext;

import android.os.Bundle;
import android.text.TextUtils;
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
    private String sYW, sSX, sYY, sZF, sBP, sNP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ext_chengji);

        String title = getIntent().getStringExtra("title");
        String score = getIntent().getStringExtra("score");

        setTitle(title);

        // All six reads share one try block. getString throws on a missing key, so the first
        // absent key leaves that field and every later one null, while earlier fields keep their
        // values. Unparseable or null JSON leaves all six null.
        try {
            scoreObject = new JSONObject(score);
            sYW = scoreObject.getString("yw");
            sSX = scoreObject.getString("sx");
            sYY = scoreObject.getString("yy");
            sZF = scoreObject.getString("zf");
            sBP = scoreObject.getString("bp");
            sNP = scoreObject.getString("np");
        } catch (Exception e) {
        }

        TextView clsScore = (TextView) findViewById(R.id.clsScore);
        TextView myScore = (TextView) findViewById(R.id.myScore);
        // A null field is concatenated as the literal text "null" here.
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

        // isEmpty is true for null, so a subject whose key was missing, or never reached by the
        // parse, gets no row.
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
