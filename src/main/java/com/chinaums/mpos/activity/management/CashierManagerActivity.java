/*
 * Lists the merchant's cashiers with paging, pull-to-refresh and load-more. doLoadData sends one
 * ActionGetCashiers request per page, and its callback merges the page into listData, which
 * CashierListAdapter reads directly, updates the cashier count and paging state, and ends the
 * list's refresh animations. pageNo, remoteTotal, returnTotal and isLoading are shared by the list
 * listeners and the callback: a QUERY load restarts from page 1 and replaces the list, a LOAD load
 * appends. Adding or editing a cashier opens AddCasherActivity for a result, and a positive result
 * reloads page 1.
 */
package com.chinaums.mpos.activity.management;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.user.AddCasherActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.ActionGetCashiers;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.view.AbOnListViewListener;
import com.chinaums.mpos.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @title CashierManagerActivity
 */
public class CashierManagerActivity extends AutoOrientationActivity {
	@AbIocView(id = R.id.head_title)
	private TextView headTitle;

	@AbIocView(id = R.id.head_back, click = "btnClickImageBack")
	private ImageView headBack;
	
	@AbIocView(id = R.id.head_ivRight, click = "btnAddCashier")
	private ImageView ivAddCasher;
	
	@AbIocView(id = R.id.tvCasherSum)
	private TextView tvCasherSum;
	
	@AbIocView(id = R.id.noClerk_view)
	private LinearLayout llNoClerk;
	
	@AbIocView(id = R.id.linear_view_container_parent)
	private LinearLayout llClerk;
	
	@AbIocView(id = R.id.ll_no_more_data)
	private LinearLayout llNoMoreData;
	
	@AbIocView(id = R.id.slv_list)
	private SwipeListView mSwipeListView;
	
	private CashierListAdapter mAdapter;
	
	/**
	 * Backing list shared with the adapter; it is cleared and appended in place, never replaced,
	 * so the adapter keeps seeing it.
	 */
	private List<Casher> listData;
	
	/**
	 * Rows asked for per request, sent as a string.
	 */
	private static final int PAGE_SIZE = 20;
	
    /**
     * Request codes for the add and edit screens; onActivityResult treats both the same way.
     */
    private static final int ADD_CASHIER = 40;

    private static final int MODIFY_CASHIER = 41;
    
	/**
	 * Set when a request starts and cleared in every callback, so refresh and load-more ignore
	 * gestures while a request is out.
	 */
	private boolean isLoading = false;
	
	/**
	 * Number of the next page to ask for, kept as a string; "1" means the next load starts over.
	 */
	public String pageNo = "1";
	
	/** 服务器返回的记录总数 */
    private int remoteTotal = 0;
    
    /** 客户端已获取的累计记录总数 */
    private int returnTotal = 0;
	
	/** 收银员总数 */
	private int cashierCount = 0;
	
	private final String QUERY = "QUERY";
	
	private final String LOAD = "LOAD";
	
	/**
	 * Runs on the main thread, so the timer below can hide the no-more-data banner from its own
	 * thread through it.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            llNoMoreData.setVisibility(View.GONE);
        }
    };
    
	@Override
	protected void initActivity(int orietation) {
	    setContentView(R.layout.activity_clerk_list);
        headTitle.setText(R.string.myCashier);
        ivAddCasher.setVisibility(View.VISIBLE);
        ivAddCasher.setImageResource(R.drawable.cashermanager_add);
        tvCasherSum.setText(String.valueOf(cashierCount));
        
        initSwipeListView();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Only a RESULT_OK with a true "result" extra reloads; it restarts at page 1 as a QUERY so
	    // the list is rebuilt.
	    if (resultCode == RESULT_OK) {
	        if (data.getBooleanExtra("result", false)) {
                pageNo = "1";
                doLoadData(QUERY);
            }
	    }
	}
	
    public void btnAddCashier(View v) {
        Intent cashier = new Intent(this, AddCasherActivity.class);
        startActivityForResult(cashier, ADD_CASHIER);
    }
	
	public void btnClickImageBack(View v) {
		finish();
	};
	
	private void initSwipeListView() {
        mSwipeListView.setPullRefreshEnable(true); // 是否支持下拉刷新
        mSwipeListView.setPullLoadEnable(true); // 是否支持上拉刷新
		mSwipeListView.setSwipeMode(0);
		mSwipeListView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mSwipeListView.getHeaderView().setBackgroundColor(getResources().getColor(R.color.white));
		mSwipeListView.getFooterView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mSwipeListView.getFooterView().setBackgroundColor(getResources().getColor(R.color.white));
		
		listData = new ArrayList<Casher>();
		mAdapter = new CashierListAdapter(CashierManagerActivity.this, listData);
		mSwipeListView.setAdapter(mAdapter);
		
		mSwipeListView.setAnimationTime(0);
		mSwipeListView.setSwipeOpenOnLongPress(false);
        
        mSwipeListView.setAbOnListViewListener(new AbOnListViewListener() {
            
            @Override
            public void onRefresh() {
                // Pull-down restarts at page 1 and zeroes the count; the response then supplies
                // the real total.
                if (!isLoading) {
                    pageNo = "1";
                    cashierCount = 0;
                    doLoadData(QUERY);
                }
            }
            
            @Override
            public void onLoadMore() {
                if (!isLoading) {
                    // All rows are loaded once the summed page sizes equal the server total; e.g.
                    // a total of 45 is reached after pages of 20, 20 and 5, and the banner then
                    // shows for one second.
                    if (remoteTotal == returnTotal) {
                        mSwipeListView.stopLoadMore();
                        llNoMoreData.setVisibility(View.VISIBLE);
                        // The task runs on the Timer's thread, so it posts to handler instead of
                        // touching the view, then cancels the timer so its thread ends.
                        final Timer t = new Timer();
                        t.schedule(new TimerTask() {  
                            @Override  
                            public void run() {  
                                handler.sendEmptyMessage(0);
                                t.cancel();
                            }  
                        }, 1000);
                        
                    } else {
                        // If no page has loaded yet, load-more acts as a first query.
                        doLoadData("1".equals(pageNo) ? QUERY : LOAD);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        
        doLoadData(QUERY);
	}
	
	/**
	 * optType is QUERY to replace the list from page 1 or LOAD to append the page in pageNo; the
	 * callback captures it.
	 */
	public void doLoadData(final String optType) {
	    isLoading = true;
	    ActionGetCashiers.Request request = new ActionGetCashiers.Request();
	    request.customerId = SessionManager.getUserInfo().usrsysid;
	    request.pageIndex = String.valueOf(pageNo);
	    request.pageSize = String.valueOf(PAGE_SIZE);
	    request.time = "";
	    
	    NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW, true, ActionGetCashiers.Response.class, new DefaultRequestCallback() {

            @Override
            public void onSuccess(Context context, BaseResponse resp) {
                ActionGetCashiers.Response respData = (ActionGetCashiers.Response) resp;
                // A zero or negative total keeps the previous count, except that an empty first
                // page below resets it to 0.
                if (respData.totalAcount > 0) {
                    cashierCount = respData.totalAcount;
                }
                tvCasherSum.setText(String.valueOf(cashierCount));
                isLoading = false;
                
                List<Casher> details = respData.casherList;
                if (details != null) {
                    // A QUERY clears the rows and the running total only once a page has arrived,
                    // so the old list stays visible until then.
                    if (QUERY.equals(optType)) {
                        returnTotal = 0;
                        listData.clear();
                    }
                    
                    // An empty page shows the no-cashier view only on a QUERY; an empty appended
                    // page changes nothing visible.
                    if (details.size() <= 0) {
                        if (QUERY.equals(optType)) {
                            cashierCount = 0;
                            tvCasherSum.setText(String.valueOf(cashierCount));
                            llClerk.setVisibility(View.GONE);
                            llNoClerk.setVisibility(View.VISIBLE);
                        }
                    } else {
                        returnTotal = returnTotal + respData.casherList.size();
                        listData.addAll(details);
                        llNoClerk.setVisibility(View.GONE);
                        llClerk.setVisibility(View.VISIBLE);
                        // The next page comes from the server's own page number; a response for
                        // page "1" sets pageNo to "2".
                        pageNo = String.valueOf(Integer.parseInt(respData.pageNo) + 1);
                    }
                }
                // Updated on every success, even when casherList is null, so the load-more check
                // compares with the latest total.
                remoteTotal = respData.totalAcount;
                mSwipeListView.stopRefresh();
                mSwipeListView.stopLoadMore();
                mAdapter.notifyDataSetChanged();
                
                //换页后列表回滚到顶部
                if ("2".equals(pageNo)) {
                    // A pageNo of "2" means the first page was just loaded, so the list scrolls
                    // back to the top.
                    mSwipeListView.setSelection(0);
                }
            }

            @Override
            public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
                // Errors leave pageNo and the rows untouched, so the next gesture retries the same
                // page.
                isLoading = false;
                showToast(errorMsg);
                mSwipeListView.stopRefresh();
                mSwipeListView.stopLoadMore();
            }

            @Override
            public void onTimeout(Context context) {
                mSwipeListView.stopLoadMore();
                isLoading = false;
                mSwipeListView.stopRefresh();
                showToast(R.string.connect_timeout);
            }
        });
	}
	
    /**
     * Reads the activity's listData by reference, so it reflects changes after
     * notifyDataSetChanged.
     */
    private class CashierListAdapter extends BaseAdapter {

        private LayoutInflater listContainer;// 视图容器

        private List<Casher> listItems;

        public CashierListAdapter(Context context, List<Casher> listItems) {
            this.listContainer = LayoutInflater.from(context);
            this.listItems = listItems;
        }

        public int getCount() {
            return listItems.size();
        }

        public Object getItem(int position) {
            return listItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ListItemView listItemView = null;
            // New rows are inflated once and keep their views in a ListItemView tag; recycled rows
            // reuse that tag.
            if (convertView == null) {
                listItemView = new ListItemView();

                // 获取list_item布局文件的视图
                convertView = listContainer.inflate(R.layout.cashier_list_item, null);

                // 去掉背景删除按钮
                RelativeLayout back = (RelativeLayout) convertView.findViewById(R.id.back);
                // Hides the row's back layer so only the front content shows.
                back.setVisibility(View.GONE);

                // 获取控件对象
                listItemView.ivCasherEdit = (ImageView) convertView.findViewById(R.id.ivCasherEdit);
                listItemView.ivCasherState = (ImageView) convertView.findViewById(R.id.ivCasherState);

                listItemView.tvCasherIdNo = (TextView) convertView.findViewById(R.id.tvCasherIdNo);
                listItemView.tvCasherName = (TextView) convertView.findViewById(R.id.tvCasherName);

                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            // 设置列表项值
            Casher casher = listItems.get(position);
            listItemView.tvCasherIdNo.setText(casher.getCasherIdNo());
            listItemView.tvCasherName.setText(casher.getCasherName());
            // A state of "1" shows the normal icon; any other value shows the frozen one.
            listItemView.ivCasherState
                    .setImageResource(casher.getCasherState().equals("1") ? R.drawable.casher_state_normal_l : R.drawable.casher_state_frazed_l);

            // 修改按钮
            listItemView.ivCasherEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CashierManagerActivity.this, AddCasherActivity.class);
                    intent.putExtra("action", "modify");
                    intent.putExtra("casherName", ((Casher) getItem(position)).getCasherName());
                    intent.putExtra("casherIdNo", ((Casher) getItem(position)).getCasherIdNo());
                    intent.putExtra("casherPwd", ((Casher) getItem(position)).getCasherPwd());
                    intent.putExtra("casher", (Casher) getItem(position));
                    startActivityForResult(intent, MODIFY_CASHIER);
                }
            });
            return convertView;
        }

        private final class ListItemView { // 自定义控件集合
            ImageView ivCasherEdit;
            ImageView ivCasherState;

            TextView tvCasherIdNo;
            TextView tvCasherName;
        }
    }
}
