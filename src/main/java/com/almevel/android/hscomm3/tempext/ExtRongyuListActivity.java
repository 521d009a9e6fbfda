/*
 * Shows a two-line list built from a bundled text resource. Each line starting with t or T adds a
 * title, and each line starting with c or C adds a content. initList reads the file once through
 * getDatas, then pairs titles and contents by index into maps. A SimpleAdapter binds those maps to
 * the title and content views.
 */
package com.almevel.android.hscomm3.tempext;

import android.os.Bundle;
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

/**
 * 成长记录：荣誉列表，数据来自 R.raw.rongyu_list（t 行为标题，c 行为内容）
 */
public class ExtRongyuListActivity extends BaseActivity {

    /**
     * Filled only by getDatas; initList reads both lists right after that call.
     */
    private ArrayList<String> tList = new ArrayList<String>();
    private ArrayList<String> cList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle("成长记录");

        ListView list = (ListView) findViewById(R.id.list);
        String[] from = { "title", "content" };
        list.setAdapter(new SimpleAdapter(this, initList(), R.layout.item_simple2, from, new int[] { R.id.title,
                R.id.content }));
    }

    private List<Map<String, Object>> initList() {
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        getDatas();
        // Stops at the shorter list, so 3 titles with 2 contents give 2 rows.
        for (int i = 0; i < tList.size() && i < cList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", tList.get(i));
            map.put("content", cList.get(i));
            datas.add(map);
        }
        return datas;
    }

    private void getDatas() {
        // 读取文件
        InputStream inputStream = null;
        // Any exception while opening or reading ends the loop. Lines read before it stay in the
        // lists and still show as rows.
        try {
            inputStream = getResources().openRawResource(R.raw.rongyu_list);
            // The resource is decoded as UTF-8.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // The marker letter is compared case-insensitively. substring(2) then drops the
                // marker and the one character after it, so "t Award" yields "Award".
                if ("t".equalsIgnoreCase(line.substring(0, 1))) {
                    tList.add(line.substring(2));
                }
                if ("c".equalsIgnoreCase(line.substring(0, 1))) {
                    cList.add(line.substring(2));
                }
            }
        } catch (Exception e) {

        } finally {
            // The stream is closed whether or not reading failed, and a failure while closing is
            // ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
