/*
 * Lays out the IC-card service menu and opens the screens that follow from it. initLayout sizes
 * the three tiles from the screen width. The to* methods start QuancunActivity, BoxSwipeActivity,
 * EcashBalanceActivity and EcashDetailActivity; the last two copy extras out of an Intent passed
 * in by the caller.
 */
package com.chinaums.mpos.business.delegate;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.acquire.BoxSwipeActivity;
import com.chinaums.mpos.activity.acquire.EcashBalanceActivity;
import com.chinaums.mpos.activity.acquire.EcashDetailActivity;
import com.chinaums.mpos.activity.acquire.QuancunActivity;
import com.chinaums.mpos.model.TransactionInfo;

public class IcServiceViewDelegate extends AbMposBaseViewDelegate {

	@Override
	public void initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initLayout(inflater, container, savedInstanceState);

		layoutView();
	}

	public void layoutView() {
		View linerIcServiceQuancun = get(R.id.liner_ic_service_quancun); //圈存
		View linerIcServiceBalance = get(R.id.liner_ic_service_balance); //余额查询
		View linerIcServiceDetail = get(R.id.liner_ic_service_detail);	// 余额明细

		View first_layout = this.get(R.id.first_layout);
		View secend_layout = this.get(R.id.secend_layout);
		View layout_root = this.get(R.id.layout_root);

		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int margin = (int) getActivity().getResources().getDimension(R.dimen.home_function_margin); // 间隔
		// Two tiles plus three margins span the width: for 1080 px and a 30 px margin, edgeWidth =
		// (1080 - 90)/2 = 495 and the tile height is (int)(495*0.93) = 460.
		int edgeWidth = (width - margin * 3) / 2; // 边的长度
		ViewGroup.LayoutParams layoutParams = linerIcServiceQuancun.getLayoutParams();
		layoutParams.height = (int) (edgeWidth * 0.93); // 0.93 的高宽比例
		// The one LayoutParams object is shared by all three tiles, so a later change to it
		// affects each of them.
		linerIcServiceQuancun.setLayoutParams(layoutParams);
		linerIcServiceBalance.setLayoutParams(layoutParams);
		linerIcServiceDetail.setLayoutParams(layoutParams);
		
		// One LinearLayout.LayoutParams instance is likewise shared by both rows and the root.
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		first_layout.setLayoutParams(layoutParams1);
		secend_layout.setLayoutParams(layoutParams1);
		layout_root.setLayoutParams(layoutParams1);
	}
	
	public void toQuanCunActivity() {
		Intent intent = new Intent(getActivity(), QuancunActivity.class);
		getActivity().startActivity(intent);
	}
	
	public void toBoxSwipeActivity(TransactionInfo ti, int requestCode) {
        Intent intent = new Intent(getActivity(), BoxSwipeActivity.class);
        intent.putExtra("TransactionInfo", ti); // 传值数据
        // The caller-chosen requestCode comes back with the swipe screen's result to this
        // activity.
        getActivity().startActivityForResult(intent, requestCode);
	}
	
	public void toEcashBalanceActivity(Intent data) {
		Intent intent = new Intent(getActivity(), EcashBalanceActivity.class);
		// Only the TransactionInfoBasic bundle is copied; data must be non-null, and a missing
		// extra is passed on as null.
		intent.putExtra("TransactionInfoBasic", data.getBundleExtra("TransactionInfoBasic"));
        getActivity().startActivity(intent);
	}
	
	public void toEcashDetailActivity(Intent data) {
		Intent intent = new Intent(getActivity(), EcashDetailActivity.class); // ic卡余额明细查询页
		// Forwards the serializable TransactionInfoList extra unchanged under the same key.
		intent.putExtra("TransactionInfoList", data.getSerializableExtra("TransactionInfoList"));
        getActivity().startActivity(intent);
	}
	
	@Override
	public int getRootLayoutId() {
		return R.layout.activity_ic_service;
	}

	@Override
	public int getPageTitleId() {
		return R.string.home_ic_service;
	}

	@Override
	public int getOptionsMenuId() {
		return 0;
	}

}
