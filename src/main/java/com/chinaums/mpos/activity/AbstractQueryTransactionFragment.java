/*
 * Fragment version of the paged transaction list, hosted by a ReviewFragmentActivity. onCreateView
 * inflates the subclass layout, stores the host activity and calls initListView. initListView
 * wires the pull list, adapter and swipe offset, then requests page 1. getTransactionData takes
 * operType from the host on each request, lets the subclass add parameters and sends the request
 * with the host as context. The callbacks manage isLoading, the page counters, the list and
 * container visibility as in the activity version, and toasts go through the host.
 */
package com.chinaums.mpos.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.mpos.Env;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.management.ReviewFragmentActivity;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.CommonTransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.QueryCommonTransactionAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.view.AbOnListViewListener;
import com.chinaums.mpos.view.AbPullListView;
import com.chinaums.mpos.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractQueryTransactionFragment extends Fragment {

	/**
	 * Shared with the adapter; only mutated in place so the adapter sees the same rows.
	 */
	protected List<CommonTransactionInfo> list;// list列表

	protected BaseAdapter adapter;// Adapter

	protected AbPullListView listView; // 自定义的ListView，对应的XML,支持下拉刷新，上扩加载等功能

	public LinearLayout container;// 数据载入的显示界面
	
	protected final int REFRESH = 1;//刷新（重新加载）
	private final int PULL = 0;//加载更多
	/**
	 * Blocks overlapping requests; set on send and cleared in each callback.
	 */
	private boolean isLoading = false;//是否处于加载数据状态

	private int totalPageNo = 0;//最大页数
	/**
	 * Load-more proceeds while nextPageNo <= totalPageNo. Example: pageNo "1" with totalPage "1"
	 * gives 2, so the next load-more only shows the last-item toast.
	 */
	private int nextPageNo = 1;//下一页
	
	public QueryCommonTransactionAction.Request request;
	
	/**
	 * Read once when the fragment object is created; it is not refreshed afterwards.
	 */
	protected Casher casher = SessionManager.getCasher();
	
	/**
	 * Set in onCreateView by a cast, so a host that is not a ReviewFragmentActivity throws
	 * ClassCastException.
	 */
	protected ReviewFragmentActivity  parentActivity;
	
	/**
	 * The inflated root; all view lookups go through it because the fragment's view is not yet
	 * attached while onCreateView runs.
	 */
	protected View contentView;
	
	/**
	 * Looked up in initListView and left for subclasses to use.
	 */
	protected TextView empty_text;
	
	public AbstractQueryTransactionFragment(){
		request = new QueryCommonTransactionAction.Request();
	}
	
	public static class RequestResultState{
		public static final int SUCCESS = 0;
		public static final int ERROR = 1;
		public static final int TIMEOUT = 2;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		contentView = inflater.inflate(initContentViewResId(), container, false);
		// Must be set before initListView, since init, the toasts and getTransactionData all use
		// the host.
		parentActivity = (ReviewFragmentActivity)getActivity();
		initListView();
		return contentView;
	}
	
	public void initListView() {
		empty_text=(TextView)contentView.findViewById(R.id.empty_text);
		container = (LinearLayout) contentView.findViewById(R.id.linear_view_container);
		// Hidden until the first response arrives.
		container.setVisibility(View.GONE);
		container.invalidate();
		listView = (AbPullListView) contentView.findViewById(R.id.transaction_listView);
		listView.setEmptyView(contentView.findViewById(R.id.transaction_lv_list_empty));// 设置显示的空view
		listView.setPullRefreshEnable(true); // 设置可以刷新（下拉刷新）
		listView.setPullLoadEnable(true); // 设置可以加载(上扩加载)
		
		// 设置进度条的样式
		listView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		listView.getHeaderView().setBackgroundColor(this.getResources().getColor(R.color.listView_background_color));
		listView.getFooterView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		listView.getFooterView().setBackgroundColor(this.getResources().getColor(R.color.listView_background_color));

		list = new ArrayList<CommonTransactionInfo>();
		// The list exists before initAdapter so the adapter binds to it.
		adapter = initAdapter(list);
		listView.setAdapter(adapter);

		init();//初始化数据
		
		//首次加载数据
		getTransactionData(REFRESH, 1);
		
		//实现回调接口
		listView.setAbOnListViewListener(new AbOnListViewListener() {
			public void onRefresh() {
				if (!isLoading) {
					getTransactionData(REFRESH,1);
				}
			}

			public void onLoadMore() {
				if (!isLoading) {
					// Past the last page, only the footer is stopped and the host shows a toast.
					if (nextPageNo <= totalPageNo) {
						getTransactionData(PULL,nextPageNo);
					} else {
						//停止加载更多  
						listView.stopLoadMore();
						parentActivity.showToast(R.string.transactionLastItem);
					}
				}
			}
		});
	}

	private void init() {
		// Swipe setup applies only when the list is a SwipeListView.
		if(listView instanceof SwipeListView){
			((SwipeListView) listView).setSwipeMode(3);
			((SwipeListView) listView).setSwipeActionLeft(0);

			LayoutInflater inflater = parentActivity.getLayoutInflater();
			LinearLayout insert = (LinearLayout) inflater.inflate(R.layout.reviewed_item, null);
			LinearLayout agentPayLayout=(LinearLayout) insert.findViewById(R.id.agentPay_layout);
			/**
			 * It is necessary to calculate the right offset so that the other buttons would be hidden
			 */
			int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
			// Screen width minus the agentPay layout's declared width, e.g. 720 - 240 = 480.
			int offSet = widthPixels-agentPayLayout.getLayoutParams().width; 
			//修改平板版本侧滑宽度
			if(Env.isPadVersion){
				// Example: width 2560 gives 100.0, and (int)(0.54 * 100.0 * 2) = 108 is
				// subtracted.
				double density = widthPixels/25.6;
				double spaceLength = 0.54;
				int  dipSpaceLength = (int) (spaceLength * density*2);
				offSet = offSet-dipSpaceLength;
			}
			
			
			((SwipeListView) listView).setOffsetLeft(offSet);          
			((SwipeListView) listView).setAnimationTime(0); // Change for default animation
			((SwipeListView) listView).setSwipeOpenOnLongPress(false); // enable or disable SwipeOpenOnLongPress
		}
	}
	
	/**
	 * 根据需要取值设值（设置filds、request等请求参数）
	 */
	public abstract void setRequestParams(QueryCommonTransactionAction.Request request);
	
	/**
	 * 返回对应的adapter
	 */
	public abstract BaseAdapter initAdapter(List<CommonTransactionInfo> list);
	
	/**
	 * 点击某一item跳转页面或者触发事件
	 */
	public abstract void toItemDetail(int position);
	
	public abstract int initContentViewResId();
	
	/**
	 * Optional hook with an empty default; sourceList is null on error and timeout.
	 */
	public void handleData(int queryType,int requestResultState,List<CommonTransactionInfo> sourceList){}
	/**
	 * 加载数据接口
	 */
	public void getTransactionData(final int queryType, int nextPageNo) {
		isLoading = true;
		switch (queryType) {
		case PULL:
			// Uses the parameter, which shadows the field of the same name.
			request.pageIndex = "" + nextPageNo;// 当前页
			break;

		case REFRESH:
			request.pageIndex = "1";// 当前页
			break;

		default:
			break;
		}
		// Read from the host on every request, before setRequestParams, so a subclass may still
		// override it.
		request.operType = parentActivity.getOperType();
        setRequestParams(request);
		// The host activity is the context, because NetManager needs an Activity-level context
		// rather than the fragment.
		NetManager.requestServer(parentActivity, request, NetManager.TIMEOUT.SLOW, true,
				QueryCommonTransactionAction.Response.class,
				new com.chinaums.mpos.net.DefaultRequestCallback() {

			public void onSuccess(Context context, BaseResponse resp) {
				QueryCommonTransactionAction.Response response = (QueryCommonTransactionAction.Response) resp;
				QueryCommonTransactionAction.Response respData = (QueryCommonTransactionAction.Response) resp;

				// parseInt throws NumberFormatException on non-numeric page fields.
				AbstractQueryTransactionFragment.this.totalPageNo = Integer.parseInt(respData.totalPage);
				AbstractQueryTransactionFragment.this.nextPageNo = Integer.parseInt(respData.pageNo) + 1;
				List<CommonTransactionInfo> sourceList = respData.details;

				// 如果是重新加载数据，则清空list
				if (queryType == REFRESH) {
					// A reload drops the old rows before adding page 1.
					list.clear();
				}

				// details is dereferenced here, so a null list would throw.
				if (!sourceList.isEmpty()) {
					list.addAll(sourceList);
				}

				// 获取数据，设置当前页，停止刷新和加载
				isLoading = false;
				listView.stopRefresh();
				listView.stopLoadMore();
				adapter.notifyDataSetChanged();
				container.setVisibility(View.VISIBLE);
				container.invalidate();
				handleData(queryType,RequestResultState.SUCCESS, sourceList);
			}

			public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
				// Rows and counters stay unchanged on error; only the loading state and indicators
				// reset.
				isLoading = false;
				parentActivity.showToast(errorMsg);
				listView.stopLoadMore();
				listView.stopRefresh();
				container.setVisibility(View.VISIBLE);
				container.invalidate();
				handleData(queryType,RequestResultState.ERROR, null);
			}

			public void onTimeout(Context context) {
				parentActivity.showToast(R.string.connect_timeout);
				isLoading = false;
				listView.stopRefresh();
				listView.stopLoadMore();
				// Runs the default timeout handling after the toast and indicator resets.
				super.onTimeout(context);
				container.setVisibility(View.VISIBLE);
				container.invalidate();
				handleData(queryType,RequestResultState.TIMEOUT, null);
			}
		});

	}	
	
}
