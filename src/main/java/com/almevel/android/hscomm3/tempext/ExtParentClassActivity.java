/*
 * Shows a list of parenting articles read from a bundled UTF-8 text resource and opens the chosen
 * article's full text on tap. getDatas sorts each line by its one-letter prefix into a title,
 * summary or detail list. initList pairs the first seven titles with their summaries into rows for
 * the two-line item layout. onItemClick uses the row position as the index into those same lists
 * and hands the title and detail text to ExtParentClassDetailActivity, which renders the detail as
 * HTML.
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

public class ExtParentClassActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView list;

    public static final String[] titles = {
            "孩子学习不自觉怎么办？",
            "怎样科学的提高孩子的专注力？",
            "孩子上课不听讲怎么办？",
            "培养孩子注意力的五个方法",
            "过度打扰——破坏孩子专注力",
            "为什么孩子会“厌学”？",
            "小学生有学习困难应该要怎么教育",
    };

    public static final String[] contents = {
            "孩子在自觉性与自制力方面的表现是家庭教育是否成功的标志之一。有的家长的教育方法是放任自流，认为孩子长大了就自然会好；有的家长对孩子严加管教，控制得非常严，结果孩子没有学会自制，而是依赖“他制”。家长要从小对孩子进行科学的训练和正确的管教，培养其良好的自制力，这对孩子的一生都有积极意义。自觉性差异表现最明显的是学习方面，因为学习相对来说是一项艰苦的脑力劳动。",
            "专注力低的危害，会随着咱们年龄的增长越来越明显。有些学生好像一直在学习，其实一个字也没有进入大脑。有些工作者好像一直在加班，可是什么任务也没有完成。如何科学的提高孩子的专注力？",
            "在课堂上，孩子出现上课不注意听讲的情况是比较常见的，偶尔出现这种情况，老师和家长都可以帮助孩子纠正，但是如果长时间出现，那么，有可能就是患上了多动症，家长一定要特别注意，以下让我们跟随专家一起来了解一下孩子上课不注意听讲怎么办。",
            "孩子注意力不集中在学龄期的孩子较常见，但是注意力不集中原因确是多方面的，其中心理问题也不可忽视。如孩子缺少安全感，自信心不足，过分依赖，缺乏耐心或情绪困扰，都是造成注意力不集中的原因。而这些问题多数是由于家长教育方式不当和在不良环境中成长造成的。专家为家长总结出5个指导性极强的注意力训练方法，家长们不妨一试。",
            "孩子的生活处处充满诱惑，时时都会面对各种外来干扰。只有具有自控力的孩子，才能获得成功。吃饭的时候，纵容孩子边看电视边追在后面喂饭；孩子认真在玩的时候，出于关心不断的询问需不需要饮料和饼干……家长出于爱产生的种种“干扰”，很有可能会成为破坏孩子专注力的“罪魁祸首”。",
            "真正不想学习的中学生其实占很少数，但是为什么还是很多学生总是觉得自己学习没动力，心里着急，又不知道怎么办。家长指责孩子没有学习动力，但是往往不关心孩子为什么会这样？",
            "像这样有学习困难的学生更多的只会受到老师和家长的批评和责备，其实他们的内心更需要得到鼓励和认可。老师和家长可以以“朋友”的身份来对待孩子，要细心的观察孩子平时的表现，经常性的给予孩子鼓励，让孩子看到自己的优点，增强自信心。",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ext_parentclass);
        setTitle("家长课堂");

        list = (ListView) findViewById(R.id.lst_parentclass);
        list.setAdapter(createAdapter());

        list.setOnItemClickListener(this);
    }

    private SimpleAdapter createAdapter() {
        String[] from = { "title", "content" };
        return new SimpleAdapter(this, initList(), R.layout.item_simple2, from, new int[] { R.id.title, R.id.content });
    }

    private List<Map<String, Object>> initList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        getDatas();
        // The count is fixed at seven, so the resource needs at least seven t lines and seven c
        // lines. With fewer, get throws an IndexOutOfBoundsException and onCreate fails. Lines
        // past the seventh are read but not shown.
        for (int i = 0; i < 7; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", tList.get(i));
            map.put("content", cList.get(i));
            list.add(map);
        }

        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are built in list order, so the position selects the matching title and detail.
        Intent intent = new Intent(this, ExtParentClassDetailActivity.class);

        intent.putExtra("title", tList.get(position));
        // The detail line is passed on as raw text, and the detail screen interprets it as HTML.
        intent.putExtra("detail", dList.get(position));

        startActivity(intent);
    }

    /**
     * These are parallel lists indexed alike, holding titles, list summaries and detail bodies.
     * getDatas only ever appends to them.
     */
    private ArrayList<String> tList = new ArrayList<String>();
    private ArrayList<String> cList = new ArrayList<String>();
    private ArrayList<String> dList = new ArrayList<String>();

    private void getDatas() {
        // 读取文件
        InputStream inputStream = null;
        try {
            // A missing resource or any read failure is caught below without a message. The lists
            // then keep whatever was read up to that point.
            inputStream = getResources().openRawResource(R.raw.parent_class);
            InputStreamReader inputStreamReader = null;
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = "";

            while ((line = reader.readLine()) != null) {
                // The first character, ignoring case, picks the list, and substring(2) skips the
                // prefix and a one-character separator. An empty line throws from substring(0, 1),
                // which ends the read early.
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
            // Only the raw stream is closed here. The reader wrappers read from this stream alone.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {

                }
            }
        }

    }
}
