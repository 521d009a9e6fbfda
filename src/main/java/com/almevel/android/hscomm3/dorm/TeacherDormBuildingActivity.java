/*
 * Lists the dorm buildings returned by the "jxhl2.DormGetBuildList" service and opens the dorm
 * list for the building a teacher taps. onCreate sets up the title, a search button and the list,
 * then makes one request. On success, the buildings are appended to the datas list shared with the
 * adapter. The list's empty view covers the case where nothing arrives. Tapping a row passes that
 * row's DormBuildingVO to TeacherDormListActivity.
 */
package com.almevel.android.hscomm3.dorm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.BaseActivity;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.dorm.adapter.DormBuildingAdapter;
import com.almevel.android.hscomm3.dorm.pojo.DormBuildingVO;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.MResourcesVO;
import com.almevel.android.hscomm3.pojo.TeacherVO;
import com.almevel.android.hscomm3.util.Util;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @Name: 楼宇列表
 * @Description: 楼宇列表
 */
public class TeacherDormBuildingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

  private ListView listview;
  private DormBuildingAdapter<DormBuildingVO> adapter;
  /**
   * The same list is handed to the adapter, so rows appended here show up after
   * notifyDataSetChanged.
   */
  private List<DormBuildingVO> datas = new ArrayList<>();
  private View emptyView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dorm_building);

    setTitle("寝室管理");
    setRightBtn1(R.drawable.search_icon_white, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(TeacherDormBuildingActivity.this, DormManagerSearchActivity.class));
      }
    });

    listview = (ListView) findViewById(R.id.lv_dorm_building);
    emptyView = findViewById(R.id.load_fail);
    adapter = new DormBuildingAdapter<DormBuildingVO>(TeacherDormBuildingActivity.this, datas);
    listview.setAdapter(adapter);
    // ListView shows emptyView on its own whenever the adapter has no rows, which covers both a
    // failed request and an empty result.
    listview.setEmptyView(emptyView);
    listview.setOnItemClickListener(this);
    getDatas();
  }


  private void getDatas() {
    // The cast assumes the logged-in user is a teacher, and no request is made when no user is
    // held.
    TeacherVO teacher = (TeacherVO) MainHolder.Instance().getUser();
    if (teacher != null) {
      RefreshDialog.startProgressDialog(this, getString(R.string.loading));

      Map<String, String> form = new LinkedHashMap<String, String>();
      form.put("sessionId", teacher.getSessionId());
      // An empty classId is sent, so the request is not tied to any class.
      form.put("classId", "");

      JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.DormGetBuildList", form, new TypeToken<MResourcesVO<DormBuildingVO>>() {
      }.getType(), new MyReponseListener() {
        @Override
        public boolean onMyResponse(BaseVO response) {
          if (super.onMyResponse(response)) {
            MResourcesVO<DormBuildingVO> baseVo = (MResourcesVO<DormBuildingVO>) response;
            // Results are appended rather than replacing old rows, and the list is loaded only
            // once, from onCreate.
            datas.addAll(baseVo.getDatas());
            adapter.notifyDataSetChanged();
            RefreshDialog.stopProgressDialog();
          }
          return true;
        }
      }, new MyErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          super.onErrorResponse(error);
          RefreshDialog.stopProgressDialog();
        }
      });

      // With no network connection the request is flagged to read from cache.
      jsonReqeust.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.Instance()
          .getBaseActivity()));
      MyVolley.getRequestQueue().add(jsonReqeust);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Intent intent = new Intent(this, TeacherDormListActivity.class);
    // The whole building object is passed as an extra, so the next screen receives the same data
    // that this row shows.
    intent.putExtra("buildingVO", datas.get(position));
    startActivity(intent);
  }
}
