/*
 * Lists the student's card recharge records, page by page, for a chosen start period. onCreateView
 * sets the label and start date for filter position 0 and loads page 1. Pulling the header reloads
 * from page 1, pulling the footer requests the next page, and onItemClick, the CardActivity
 * time-filter callback, switches the period and reloads. The page, totalPage and mStartDate fields
 * are shared by these paths and by the response handlers. The handlers append rows to
 * RechargeAdapter, show the monthly total, enable or disable footer pulling, and step page back
 * when a next-page request does not deliver rows.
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
import com.almevel.android.hscomm3.comm.view.PullToRefreshView;
import com.almevel.android.hscomm3.comm.view.RefreshDialog;
import com.almevel.android.hscomm3.pojo.BaseVO;
import com.almevel.android.hscomm3.pojo.CardRechargeVO;
import com.almevel.android.hscomm3.pojo.ParentVO;
import com.almevel.android.hscomm3.pojo.RechargeVO;
import com.almevel.android.hscomm3.util.DateUtil;
import com.almevel.android.hscomm3.volley.JsonReqeust;
import com.almevel.android.hscomm3.volley.MyErrorListener;
import com.almevel.android.hscomm3.volley.MyReponseListener;
import com.almevel.android.hscomm3.volley.MyVolley;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 充值记录
 * <p/>
 */
public class CardRechargeFragment extends Fragment implements CardActivity.TimeFilterOnItemClickLisitener {

    private TextView mRechargeCountLable;
    private TextView mRechargeCount;
    private RechargeAdapter mAdapter;
    private String mStartDate;
    /**
     * The number of records requested per page, sent as "pageSize".
     */
    private final int PAGE_SIZE = 12;
    /**
     * One-based page counter: it is reset to 1 on refresh or filter change, raised before a footer
     * load, and replaced by the server's page on success.
     */
    private int page = 1;
    /**
     * Taken from the last response that carried rows; it is 0 until then.
     */
    private int totalPage;
    private PullToRefreshView pullview;

    public CardRechargeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_card_recharge, null);
        mRechargeCountLable = (TextView) v.findViewById(R.id.recharge_count_lable);
        mRechargeCount = (TextView) v.findViewById(R.id.recharge_count);
        pullview = (PullToRefreshView) v.findViewById(R.id.pull_view);
        // Both listener fields are set by field initializers, which run before onCreateView, so
        // neither is null here.
        pullview.setOnHeaderRefreshListener(onHeaderRefreshListener);
        pullview.setOnFooterRefreshListener(onFooterRefreshListener);
        ListView listView = (ListView) v.findViewById(R.id.recharge_list);
        mAdapter = new RechargeAdapter(getActivity());
        listView.setAdapter(mAdapter);

        mRechargeCountLable.setText(new StringBuilder(String.valueOf(DateUtil.getLableByPosition(0))).append("累计充值").toString());
        // Position 0 is used for both the label and the start date, so the first load matches the
        // filter's first entry.
        mStartDate = DateUtil.getStartDateByPosition(0);

        queryRechargeList();
        return v;
    }

    private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // The page is reset and the old rows are cleared before the request, so the fresh
            // first page is not appended after stale rows.
            page = 1;
            mAdapter.clear();
            queryRechargeList();
        }
    };
    private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            // The step is made before the request, and the handlers undo it on failure: if loading
            // page 3 fails, page returns to 2 and the next pull asks for 3 again.
            page++;
            queryRechargeList();
        }
    };

    /**
     * Both indicators are completed, since the code does not record which pull started the load.
     */
    private void stopPullRefreshIndicator() {
        pullview.onHeaderRefreshComplete();
        pullview.onFooterRefreshComplete();
    }

    /**
     * 查询充值记录
     */
    private void queryRechargeList() {
        ParentVO parentVO = (ParentVO) MainHolder.Instance().getUser();
        if (parentVO != null) {
            RefreshDialog.startProgressDialog(getActivity(), getString(R.string.loading));
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("sessionId", parentVO.getSessionId());
            form.put("studentId", parentVO.getStuId());
            form.put("startDate", mStartDate);
            form.put("page", String.valueOf(page));
            form.put("pageSize", String.valueOf(PAGE_SIZE));
            // Footer pulling is enabled at the start of each request, and the response may turn it
            // off.
            pullview.setUp(true);
            JsonReqeust jsonReqeust = new JsonReqeust("jxhl2.yktQueryRechargeList", form,
                    new TypeToken<CardRechargeVO>() {
                    }.getType(), new MyReponseListener() {
                @Override
                public boolean onMyResponse(BaseVO response) {
                    // The pull indicator is stopped first, whatever the outcome.
                    stopPullRefreshIndicator();
                    if (super.onMyResponse(response)) {
                        CardRechargeVO listVO = (CardRechargeVO) response;
                        // An empty monthly total is shown as "¥0" rather than leaving the previous
                        // period's figure.
                        if (!TextUtils.isEmpty(listVO.getRechargeOfMonth())) {
                            mRechargeCount.setText("¥" + listVO.getRechargeOfMonth());
                        } else {
                            mRechargeCount.setText("¥0");
                        }
                        // When datas is null, totalPage and the footer setting are left as they
                        // were, and the page step of a footer pull is undone.
                        if (listVO.getDatas() != null) {
                            mAdapter.add(listVO.getDatas());
                            // The page number comes from the response, so the next footer pull
                            // continues from what the server reports.
                            page = listVO.getPage();
                            totalPage = listVO.getTotalPage();
                            // For example, page 1 of 3 keeps footer pulling on, while page 3 of 3
                            // turns it off.
                            if (page < totalPage) {
                                pullview.setUp(true);
                            } else {
                                pullview.setUp(false);
                            }
                        } else if (page > 1) {
                            page--;
                        }

                    } else if (page > 1) {
                        // A rejected response undoes the footer step; page 1 is never lowered, so
                        // the counter stays at 1 or above.
                        page--;
                    }
                    RefreshDialog.stopProgressDialog();
                    return true;
                }
            }, new MyErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // A network error also undoes the footer step, so the failed page is requested
                    // again on the next pull.
                    if (page > 1) {
                        page--;
                    }
                    RefreshDialog.stopProgressDialog();
                    stopPullRefreshIndicator();
                }
            });
            jsonReqeust.setIsGetDataFromCache(true);
            MyVolley.getRequestQueue().add(jsonReqeust);
        }

    }

    @Override
    public void onItemClick(String startDate, String lable) {
        mRechargeCountLable.setText(new StringBuilder(String.valueOf(lable)).append("累计充值").toString());
        mStartDate = startDate;
        page = 1;
        mAdapter.clear();
        queryRechargeList();
    }

    /**
     * Holds the rows from every loaded page in arrival order, and clear and add both notify the
     * list to redraw.
     */
    private class RechargeAdapter extends BaseAdapter {

        private ArrayList<RechargeVO> mDatas = new ArrayList<RechargeVO>();

        private LayoutInflater mInflater;

        public RechargeAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public void clear() {
            mDatas.clear();
            notifyDataSetChanged();
        }

        public void add(List<RechargeVO> list) {
            // Callers pass only non-null lists, since the response handler checks getDatas before
            // calling this.
            mDatas.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public RechargeVO getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, because rows have no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once, and their TextViews are cached in a ViewHolder stored as
            // the view's tag, which later calls reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_card_recharge, null);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                holder.balance = (TextView) convertView.findViewById(R.id.balance);
                holder.terminalNo = (TextView) convertView.findViewById(R.id.terminalNo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RechargeVO vo = getItem(position);
            holder.time.setText(vo.getTime());
            // Every text is set in both branches, so a recycled row never keeps the previous
            // record's values; a money value of "50" is shown as "+50".
            if (!TextUtils.isEmpty(vo.getMoney())) {
                holder.money.setText("+" + vo.getMoney());
            } else {
                holder.money.setText("");
            }
            if (!TextUtils.isEmpty(vo.getBalance())) {
                holder.balance.setText("账户余额:¥" + vo.getBalance());
            } else {
                holder.balance.setText("");
            }
            if (!TextUtils.isEmpty(vo.getTerminalNo())) {
                holder.terminalNo.setText(vo.getTerminalNo());
            } else {
                holder.terminalNo.setText("");
            }
            return convertView;
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it keeps the four TextViews of one row.
     */
    private static class ViewHolder {
        TextView time;
        TextView money;
        TextView balance;
        TextView terminalNo;
    }

}
