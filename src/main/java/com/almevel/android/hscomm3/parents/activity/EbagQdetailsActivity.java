/*
 * Shows a grid of question numbers with result icons, plus right/wrong totals, fetched for the
 * logged-in parent's student. onCreate binds two GridViews to adapters over kg_list (objective)
 * and zg_list (subjective), then calls one of three fetch methods chosen by an intent extra. Each
 * fetch posts a form request to the Volley queue; its listener turns every item into a Question,
 * appends it to a list, bumps a counter, writes the counters to the TextViews and notifies the
 * adapters. A progress dialog opened before the request is closed on both success and error.
 */
package com.almevel.android.hscomm3.parents.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.ParentEbagKhzyVO;
import com.almevel.android.hscomm3.pojo.ParentEbagKqzyVO;
import com.almevel.android.hscomm3.pojo.ParentEbagKtlxVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.UserVO;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 电子书包题目解析
 *
 */
public class EbagQdetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapters hold these same list objects, so filling them in a response and then calling
     * notifyDataSetChanged is enough to refresh the grids.
     */
    private List<Question> kg_list = new ArrayList<Question>();// 客观题数据
    private List<Question> zg_list = new ArrayList<Question>();// 主观题数据

    private Button back; // 返回

    private GridView gv1; // 客观题
    private GridView gv2; // 主观题

    private MyAdapater kg_mAdapter; // 客观题appdater
    private MyAdapater zg_mAdapter; // 主观题adapter
    private TextView kg_r_tv; // 客观题-正确
    private TextView kg_w_tv; // 客观题-错误

    private TextView zg_w_tv; // 主观题-错误
    private TextView zg_o_tv; // 主观题-待定 未对号 其它

    /**
     * Running totals; they start at zero, are only ever incremented by the response listeners, and
     * are written to the four TextViews after each handled response.
     */
    private int kg_right = 0;// 客观题 正确的题目
    private int kg_wrong = 0;// 客观题 错误的题目

    private int zg_wrong = 0;// 主观题 错误的题目
    private int zg_other = 0;// 主观题 待定 未对号 其它的题目

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ebag_qdetails);
        kg_mAdapter = new MyAdapater(this, kg_list);
        zg_mAdapter = new MyAdapater(this, zg_list);
        back = (Button) findViewById(R.id.ebag_qdetails_back);
        back.setOnClickListener(this);
        gv1 = (GridView) findViewById(R.id.qdetails_gv1);
        gv1.setAdapter(kg_mAdapter);
        gv2 = (GridView) findViewById(R.id.qdetails_gv2);
        gv2.setAdapter(zg_mAdapter);

        kg_r_tv = (TextView) findViewById(R.id.ebag_qqdetails_kg_r);
        kg_w_tv = (TextView) findViewById(R.id.ebag_qqdetails_kg_w);
        zg_w_tv = (TextView) findViewById(R.id.ebag_qqdetails_zg_r);
        zg_o_tv = (TextView) findViewById(R.id.ebag_qqdetails_zg_w);

        Intent intent = getIntent();
        String type = intent.getStringExtra("qbag_type");
        String qbag_id = intent.getStringExtra("qbag_id");
        String qbag_stu_pra_id = intent.getStringExtra("qbag_student_practice_id");
        // Type "1" loads with getKqzy and "2" with getKtlx; any other value, including a missing
        // extra (null), falls through to getKhzy.
        if ("1".equals(type)) {
            getKqzy(qbag_id, qbag_stu_pra_id); // 课前作业
        } else if ("2".equals(type)) {
            getKtlx(qbag_id, qbag_stu_pra_id); // 课堂练习
        } else {
            getKhzy(qbag_id, qbag_stu_pra_id); // 课后作业
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ebag_qdetails_back:
                finish();
                break;
            default:
                break;
        }
    }

    //课前作业
    private void getKqzy(String qbagId, String QbagStuPraId) {
        // Returns without a request when no user is held or the user is not a parent, leaving both
        // grids empty and the counters at their layout text.
        UserVO user = MainHolder.Instance().getUser();
        if (user == null || !user.isParent()) {
            return;
        }
        final ParentVO parent = (ParentVO) user;
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));
        // LinkedHashMap keeps the form fields in the order they are put here.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("sessionId", user.getSessionId());
        form.put("studentId", parent.getStuId());
        form.put("dbFlag", "1");
        form.put("paperId", qbagId);
        form.put("answerCardIds", QbagStuPraId);
        JsonReqeust jsonReqeust = new JsonReqeust("dzsb2.KhzyGetQuestionInfo",
                form, new TypeToken<MResourcesVO<ParentEbagKqzyVO>>() {
        }.getType(), new MyReponseListener() {
            @Override
            public boolean onMyResponse(BaseVO response) {
                // Items are only processed when the base listener's check returns true; the
                // progress dialog is stopped whatever the outcome.
                if (super.onMyResponse(response)) {
                    MResourcesVO<ParentEbagKqzyVO> vo = (MResourcesVO<ParentEbagKqzyVO>) response;
                    List<ParentEbagKqzyVO> itemList = vo.getDatas();
                    for (ParentEbagKqzyVO item : itemList) {
                        Question q = new Question();
                        q.setId(item.getSort());
                        // Status maps to a flag: "0" gives "2" (pending), "1" gives "1" (right),
                        // and any other value, including null, gives "0" (wrong).
                        if ("0".equals(item.getStatus())) {
                            q.setFlag("2");
                        } else if ("1".equals(item.getStatus())){
                            q.setFlag("1");
                        } else {
                            q.setFlag("0");
                        }

                        // Question types "1" to "4" count as objective and keep the status-based
                        // flag; every other type, null included, is subjective and has its flag
                        // replaced from isCheck below.
                        if ("1".equals(item.getQtype()) || "2".equals(item.getQtype()) || "3".equals(item.getQtype()) || "4".equals(item.getQtype())) {
                            q.setType("0"); // 客观题
                            kg_list.add(q);
                        } else { // 主观题
                            q.setType("1");
                            // isCheck "1" marks a subjective item as wrong ("0"); anything else
                            // makes it pending ("2"), so subjective items here land only in
                            // zg_wrong or zg_other.
                            if ("1".equals(item.getIsCheck())) {
                                q.setFlag("0");//错误
                            } else {
                                q.setFlag("2");//待定
                            }
                            zg_list.add(q);
                        }

                        // For objective items only flag "0" counts as wrong and any other flag
                        // counts as right; for example an objective item with status "0" gets flag
                        // "2" and is added to kg_right.
                        if ("0".equals(q.getType())) {//客观
                            if ("0".equals(q.getFlag())) {//flag：0为错
                                kg_wrong++;
                            } else {//flag：1为正确
                                kg_right++;
                            }
                        } else {
                            if ("0".equals(q.getFlag())) {//flag：0为错
                                zg_wrong++;
                            } else if ("1".equals(q.getFlag())) {//flag：1为正确
                                //do nothing
                            } else {
                                zg_other++;//待定
                            }
                        }
                    }

                    kg_r_tv.setText(String.valueOf(kg_right));
                    kg_w_tv.setText(String.valueOf(kg_wrong));
                    zg_w_tv.setText(String.valueOf(zg_wrong));
                    zg_o_tv.setText(String.valueOf(zg_other));
                    kg_mAdapter.notifyDataSetChanged();
                    zg_mAdapter.notifyDataSetChanged();
                }
                RefreshDialog.stopProgressDialog();
                return true;
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                RefreshDialog.stopProgressDialog();
            }
        });
        jsonReqeust.setIsGetDataFromCache(true);
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    //课堂练习
    private void getKtlx(String qbagId, String QbagStuPraId) {
        // Same user and parent guard as getKqzy: without a parent user, nothing is requested.
        UserVO user = MainHolder.Instance().getUser();
        if (user == null || !user.isParent()) {
            return;
        }
        final ParentVO parent = (ParentVO) user;
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));

        Map<String, String> form = new LinkedHashMap<>();
        form.put("sessionId", user.getSessionId());
        form.put("paperId", qbagId);
        // Unlike the other two fetches, this one sends the student's class id, so parent.getStu()
        // must return a non-null student.
        form.put("classId", parent.getStu().getClassId());
        form.put("studentId", parent.getStuId());
        form.put("classPracticeId", QbagStuPraId);

        JsonReqeust jsonReqeust = new JsonReqeust("dzsb2.ktlxGetAnswerDetails",
                form, new TypeToken<MResourcesVO<ParentEbagKtlxVO>>() {
        }.getType(), new MyReponseListener() {
            @Override
            public boolean onMyResponse(BaseVO response) {
                if (super.onMyResponse(response)) {
                    MResourcesVO<ParentEbagKtlxVO> vo = (MResourcesVO<ParentEbagKtlxVO>) response;
                    List<ParentEbagKtlxVO> itemList = vo.getDatas();
                    // Every item here is treated as objective, with its flag taken directly from
                    // the server: "0" adds to kg_wrong and any other value, including null, adds
                    // to kg_right.
                    for (ParentEbagKtlxVO item : itemList) {
                        Question q = new Question();
                        q.setId(item.getQsort());
                        q.setFlag(item.getFlag());
                        q.setType("0");
                        if ("0".equals(q.getFlag())) {
                            kg_wrong++;
                        } else {
                            kg_right++;
                        }
                        kg_list.add(q);
                    }

                    // Only the objective counters and adapter are updated; the subjective grid and
                    // its two TextViews are left as they were.
                    kg_r_tv.setText(String.valueOf(kg_right));
                    kg_w_tv.setText(String.valueOf(kg_wrong));
                    kg_mAdapter.notifyDataSetChanged();
                }
                RefreshDialog.stopProgressDialog();
                return true;
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                RefreshDialog.stopProgressDialog();
            }
        });
        jsonReqeust.setIsGetDataFromCache(true);
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    //课后作业
    private void getKhzy(String qbagId, String QbagStuPraId) {
        // Same user and parent guard as the other fetches, followed by a request whose form uses
        // uid, studentPracticeId and questionBagId.
        UserVO user = MainHolder.Instance().getUser();
        if (user == null || !user.isParent()) {
            return;
        }
        final ParentVO parent = (ParentVO) user;
        RefreshDialog.startProgressDialog(this, getString(R.string.loading));

        Map<String, String> form = new LinkedHashMap<>();
        form.put("sessionId", user.getSessionId());
        form.put("uid", parent.getStuId());
        form.put("studentPracticeId", QbagStuPraId);
        form.put("questionBagId", qbagId);
        JsonReqeust jsonReqeust = new JsonReqeust("dzsb2.kqkhGetAnswerDetails",
                form, new TypeToken<MResourcesVO<ParentEbagKhzyVO>>() {
        }.getType(), new MyReponseListener() {
            @Override
            public boolean onMyResponse(BaseVO response) {
                if (super.onMyResponse(response)) {
                    MResourcesVO<ParentEbagKhzyVO> vo = (MResourcesVO<ParentEbagKhzyVO>) response;
                    List<ParentEbagKhzyVO> itemList = vo.getDatas();
                    for (ParentEbagKhzyVO item : itemList) {
                        Question q = new Question();
                        q.setId(item.getQorder());
                        // The flag starts as the server's istrue value and is only rewritten below
                        // for subjective items.
                        q.setFlag(item.getIstrue());
                        if ("1".equals(item.getQtype()) || "2".equals(item.getQtype()) || "3".equals(item.getQtype()) || "4".equals(item.getQtype())) {
                            q.setType("0"); // 客观题
                            kg_list.add(q);
                        } else { // 主观题
                            q.setType("1");
                            // A subjective item with istrue "1" is forced to "0", and one with "0"
                            // keeps it, so both count in zg_wrong; any other istrue value reaches
                            // the final else and counts in zg_other.
                            if ("1".equals(item.getIstrue())) {
                                q.setFlag("0");//错误
                            }
                            zg_list.add(q);
                        }
                        if ("0".equals(q.getType())) {//客观
                            if ("0".equals(q.getFlag())) {//flag：0为错
                                kg_wrong++;
                            } else {//flag：1为正确
                                kg_right++;
                            }
                        } else {
                            if ("0".equals(q.getFlag())) {//flag：0为错
                                zg_wrong++;
                            } else if ("1".equals(q.getFlag())) {//flag：1为正确
                                //do nothing
                            } else {
                                zg_other++;//待定
                            }
                        }
                    }

                    kg_r_tv.setText(String.valueOf(kg_right));
                    kg_w_tv.setText(String.valueOf(kg_wrong));
                    zg_w_tv.setText(String.valueOf(zg_wrong));
                    zg_o_tv.setText(String.valueOf(zg_other));
                    kg_mAdapter.notifyDataSetChanged();
                    zg_mAdapter.notifyDataSetChanged();
                }
                RefreshDialog.stopProgressDialog();
                return true;
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                RefreshDialog.stopProgressDialog();
            }
        });
        jsonReqeust.setIsGetDataFromCache(true);
        MyVolley.getRequestQueue().add(jsonReqeust);
    }

    /**
     * Grid adapter over a list it does not copy; it reads the caller's list on every call, so
     * items appended to kg_list or zg_list show up after notifyDataSetChanged.
     */
    private class MyAdapater extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<Question> list;

        public MyAdapater(Context context, List<Question> list) {
            this.context = context;
            this.list = list;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder;
            // Standard view-holder reuse: a new cell is inflated only when no recycled view is
            // offered, and the holder in its tag saves repeated findViewById calls.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.activity_ebag_qdetails_item, null);
                viewHolder.tv = (TextView) convertView
                        .findViewById(R.id.qdetails_item_tv);
                viewHolder.iv = (ImageView) convertView
                        .findViewById(R.id.qdetails_item_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Question q = list.get(position);
            // The label is the question number followed by a dot, for example id "3" shows as
            // "3.".
            viewHolder.tv.setText(new StringBuilder(String.valueOf(q.getId())).append(".").toString());
            // Flag "0" shows ebag_wrong for objective items and ebag_dz for subjective ones, flag
            // "1" shows ebag_right, and any other flag gets no icon.
            if ("0".equals(q.getFlag())) {
                if ("0".equals(q.getType())) {
                    viewHolder.iv.setBackgroundResource(R.drawable.ebag_wrong);
                } else {
                    viewHolder.iv.setBackgroundResource(R.drawable.ebag_dz);
                }
            } else if ("1".equals(q.getFlag())) {
                viewHolder.iv.setBackgroundResource(R.drawable.ebag_right);
            } else {
                // Clearing the background matters because cells are recycled; without it a pending
                // question would show the icon of whichever question last used the view.
                viewHolder.iv.setBackground(null);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv;
            ImageView iv;
        }

    }

    /**
     * Plain holder for one grid cell; all three fields are Strings that the fetch methods fill
     * with the codes the adapter compares against.
     */
    private class Question {

        private String id; // 题号
        private String flag; // 题目判定结果 0：错误 1：正确 其它：待定
        private String type; // 题目类型 0:客观 1:主观

        public Question() {
            super();
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

}
