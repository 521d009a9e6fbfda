/*
 * Shows a paged list of card consumption records and the total spent since a start date picked
 * through the host activity's time filter. Each query needs a logged-in ParentVO and sends the
 * session, student, start date, page and page size. A header pull, or a filter pick, resets to
 * page 1 and clears the list. A footer pull asks for the next page. A response sets the total,
 * appends rows, takes page and totalPage from the server and enables further pulling only while
 * pages remain. An error, or a response with no data, switches to the fail view.
 */
package com.almevel.android.hscomm3.comm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.hscomm3.R;
import com.almevel.android.hscomm3.comm.MainHolder;
import com.almevel.android.hscomm3.comm.activity.CardActivity;
import com.almevel.android.hscomm3.comm.view.LoadFailView;
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.CardConsumeVO;
import com.almevel.android.hscomm3.pojo.ConsumeVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.util.DateUtil;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CardConsumeFragment extends Fragment implements CardActivity.TimeFilterOnItemClickLisitener {

    /**
     * Number of rows asked for in each request.
     */
    private final int PAGE_SIZE = 12;

    private TextView mConsumeCountLable;
    private TextView mConsumeCount;

    private ConsumeAdapter mAdapter;
    private PullToRefreshView pullview;
    private LoadFailView failView;

    /**
     * 1-based page to request next; it is overwritten by the page the server reports.
     */
    private int page = 1;
    /**
     * Taken from the last accepted response and compared with page to decide whether more can be
     * loaded.
     */
    private int totalPage;

    /**
     * Sent as startDate; it starts from filter position 0 and is replaced by onItemClick.
     */
    private String mStartDate;

    private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // Clearing before the query makes the reply replace the list rather than add to it.
            page = 1;
            mAdapter.clear();
            queryConsumeList();
        }
    };

    private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {

        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            // Incremented before the query; the response listener undoes it when the result is
            // rejected.
            page++;
            queryConsumeList();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_card_consume, null);

        mConsumeCountLable = (TextView) v.findViewById(R.id.consume_count_lable);

        mConsumeCount = (TextView) v.findViewById(R.id.consume_count);
        failView = (LoadFailView) v.findViewById(R.id.load_fail);
        pullview = (PullToRefreshView) v.findViewById(R.id.pull_view);
        pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);

        pullview.setOnFooterRefreshListener(onFooterRefreshListener);

        ListView listView = (ListView) v.findViewById(R.id.consume_list);

        mAdapter = new ConsumeAdapter(getActivity());
        listView.setAdapter(mAdapter);

        // Each view creation issues a fresh query for the default filter position 0.
        mConsumeCountLable.setText(DateUtil.getLableByPosition(0) + "累计消费");
        mStartDate = DateUtil.getStartDateByPosition(0);
        queryConsumeList();
        return v;
    }

    /**
     * Both indicators are completed because which pull started the query is not tracked.
     */
    private void stopPullRefreshIndicator() {
        pullview.onHeaderRefreshComplete();
        pullview.onFooterRefreshComplete();
    }

    private void queryConsumeList() {
        // Without a user nothing is sent and no dialog is shown.
        ParentVO parentVO = (ParentVO) MainHolder.Instance().getUser();
        if(null != parentVO){
            RefreshDialog.startProgressDialog(getActivity(), getString(R.string.loading));
            // LinkedHashMap keeps the form fields in insertion order.
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sessionId", parentVO.getSessionId());
            form.put("studentId", parentVO.getStuId());
            form.put("startDate", mStartDate);
            form.put("page", String.valueOf(page));
            form.put("pageSize", String.valueOf(PAGE_SIZE));


            // Reset before each request and set again from page and totalPage once data arrives.
            pullview.setUp(true);

            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.yktQueryConsumptionList", form, new TypeToken<CardConsumeVO>() {
            }.getType(), new MyReponseListener() {
                @Override
                public boolean onMyResponse(BaseVO result) {
                    // Done first so the indicators stop on every outcome, accepted or not.
                    stopPullRefreshIndicator();
                    // When the base listener rejects the result, the refresh indicators are stopped,
                    // a footer pull's page step is undone and the current views stay as they are.
                    if (super.onMyResponse(result)) {

                        setFailView(false);

                        CardConsumeVO listVO = (CardConsumeVO) result;
                        // An empty total is shown as ¥0.
                        if (!TextUtils.isEmpty(listVO.getConsumeOfMonth())) {
                            mConsumeCount.setText("¥" + listVO.getConsumeOfMonth());
                        } else {
                            mConsumeCount.setText("¥0");
                        }

                        // A null data list shows the fail view and hides the list, even when
                        // earlier pages are already in the adapter.
                        if (listVO.getDatas() != null) {

                            mAdapter.add(listVO.getDatas());
                            page = listVO.getPage();
                            totalPage = listVO.getTotalPage();


                            // For example, page 2 of 3 keeps it on, and page 3 of 3 turns it off.
                            if (page < totalPage) {
                                pullview.setUp(true);
                            } else {
                                pullview.setUp(false);
                            }
                        } else {
                            setFailView(true);
                        }
                    } else if (page > 1) {
                        page--;
                    }
                    // Returns true on every path.
                    return true;
                }

            }, new MyErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    stopPullRefreshIndicator();

                    // Any network error hides the list in favour of the fail view.
                    setFailView(true);
                }
            });
            jsonReqeust.setIsGetDataFromCache(true);

            MyVolley.getRequestQueue().add(jsonReqeust);
        }
    }

    /**
     * Shows exactly one of the list and the fail view.
     */
    private void setFailView(boolean isShowFail) {
        if (isShowFail) {
            pullview.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
        } else {
            pullview.setVisibility(View.VISIBLE);
            failView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(String startDate, String lable) {
        mConsumeCountLable.setText(lable + "累计消费");
        mStartDate = startDate;
        page = 1;
        mAdapter.clear();
        queryConsumeList();
    }

    /**
     * Caches a row's four text views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView time;
        TextView place;
        TextView terminal;
        TextView money;
    }

    /**
     * Accumulates pages in arrival order until clear is called by a reset.
     */
    private class ConsumeAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<ConsumeVO> mDatas = new ArrayList<ConsumeVO>();

        public ConsumeAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void clear() {
            mDatas.clear();
            notifyDataSetChanged();
        }

        /**
         * The caller passes only non-null lists.
         */
        public void add(List<ConsumeVO> list) {
            mDatas.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public ConsumeVO getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is given, and recycled views carry
            // their holder as a tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_card_consume, null);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.place = (TextView) convertView.findViewById(R.id.place);
                holder.terminal = (TextView) convertView.findViewById(R.id.terminal);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ConsumeVO vo = getItem(position);
            holder.time.setText(vo.getTime());
            // Empty fields are set to "" explicitly, because a recycled row would otherwise keep
            // the previous record's text.
            if (!TextUtils.isEmpty(vo.getPlace())) {
                holder.place.setText(vo.getPlace());
            } else {
                holder.place.setText("");
            }
            if (!TextUtils.isEmpty(vo.getTerminal())) {
                holder.terminal.setText(vo.getTerminal());
            } else {
                holder.terminal.setText("");
            }
            // The ¥ sign is added only when an amount exists, so an empty amount shows blank.
            if (!TextUtils.isEmpty(vo.getMoney())) {
                holder.money.setText("¥" + vo.getMoney());
            } else {
                holder.money.setText("");
            }
            return convertView;
        }

    }
}
