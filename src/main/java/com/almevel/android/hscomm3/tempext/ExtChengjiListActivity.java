/*
 * Builds a list of score reports from a bundled UTF-8 text resource and opens a detail screen for
 * the tapped report. onCreate builds the adapter, whose rows come from initList. initList first
 * calls getDatas, which fills three parallel lists by line prefix, and then pairs their entries by
 * index into rows. Tapping a row sends that index's title and raw score text to
 * ExtChengjiDetailActivity, which parses the JSON itself.
 */
package com.almevel.android.hscomm3.tempext;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExtChengjiListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView list;
    private List<Map<String, Object>> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle("成绩分析");

        list = (ListView) findViewById(R.id.list);
        list.setAdapter(createAdapter());
        list.setOnItemClickListener(this);
    }

    private SimpleAdapter createAdapter() {
        String[] from = { "title", "date", "score" };
        return new SimpleAdapter(this, initList(), R.layout.item_chengji_list, from, new int[] { R.id.tvTitle,
                R.id.tvDate, R.id.tvScore });
    }

    private List<Map<String, Object>> initList() {
        datas = new ArrayList<Map<String, Object>>();

        getDatas();

        // Builds one row per title line. cList must hold at least as many entries as tList,
        // because cList.get is outside the try and a shortfall throws.
        for (int i = 0; i < tList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", tList.get(i));
            map.put("date", cList.get(i));
            // Only the "zf" value reaches this screen. If the line is not JSON, lacks "zf" or is
            // missing from dList, the row gets no "score" key, and SimpleAdapter shows that as
            // empty text.
            try {
                JSONObject json = new JSONObject(dList.get(i).trim());
                map.put("score", json.get("zf"));
            } catch (Exception e) {

            }
            datas.add(map);
        }

        return datas;
    }

    /**
     * The row position equals the tList index, because initList adds exactly one row per title, in
     * order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ExtChengjiDetailActivity.class);

        intent.putExtra("title", tList.get(position));
        // The untrimmed line is passed on, and the detail screen reads its per-subject fields from
        // it.
        intent.putExtra("score", dList.get(position));

        startActivity(intent);
    }

    /**
     * getDatas fills these lists and only ever appends to them. Entries at the same index belong
     * to the same report.
     */
    private ArrayList<String> tList = new ArrayList<String>();
    private ArrayList<String> cList = new ArrayList<String>();
    private ArrayList<String> dList = new ArrayList<String>();

    private void getDatas() {
        // 读取文件
        InputStream inputStream = null;
        try {
            inputStream = getResources().openRawResource(R.raw.chengji_list);
            InputStreamReader inputStreamReader = null;
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = "";

            while ((line = reader.readLine()) != null) {
                // Each line has the form prefix, one separator character, then the value. The
                // first character, compared ignoring case, picks the list, and substring(2) drops
                // the prefix and separator, so "t:Midterm" stores "Midterm". Lines with any other
                // prefix are skipped. An empty line makes substring(0, 1) throw, which ends
                // reading there and keeps the lines already stored.
                if ("t".equalsIgnoreCase(line.substring(0, 1))) {
                    tList.add(line.substring(2));
                }
                if ("c".equalsIgnoreCase(line.substring(0, 1))) {
                    cList.add(line.substring(2));
                }
                if ("d".equalsIgnoreCase(line.substring(0, 1))) {
                    dList.add(line.substring(2));
                }
            }
        } catch (Exception e) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {

                }
            }
        }

    }
}
