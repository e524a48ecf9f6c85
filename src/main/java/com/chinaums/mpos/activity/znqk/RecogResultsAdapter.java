/*
 * List adapter that shows one recognised serial number per row and builds each row in code instead
 * of inflating a layout. Row sizes come from the height passed to the constructor, and getView
 * finds the text field again by its "moneyid" tag.
 */
package com.chinaums.mpos.activity.znqk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinaums.mpos.R;

import java.util.List;

public class RecogResultsAdapter extends BaseAdapter {

    private int height;
    private Context context;
    /**
     * Kept by reference, so the caller's later changes show up after notifyDataSetChanged.
     */
    private List<String> recogResults;

    public RecogResultsAdapter(Context context, List<String> recogResult, int width, int height) {
        this.recogResults = recogResult;
        this.height = height;
        this.context = context;
    }

    @Override
    public int getCount() {
        return recogResults.size();
    }

    @Override
    public Object getItem(int position) {
        return recogResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built only when no recycled one is given; in both cases the TextView is
        // looked up by its tag before the text is set.
        if (convertView == null) {
            convertView = creatView();
        }
        TextView tv_recogsults = (TextView) convertView.findViewWithTag("moneyid");
        tv_recogsults.setText(recogResults.get(position));
        return convertView;
    }

    private View creatView() {
        RelativeLayout convertView = new RelativeLayout(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        convertView.setLayoutParams(params);
        convertView.setBackgroundResource(R.drawable.white_gray_selecter_bg);

        TextView tv = new TextView(context);
        tv.setTag("moneyid");
        // The text height is height / 17 and the top margin is 2% of height, so 1920 gives 112 and
        // 38 pixels.
        RelativeLayout.LayoutParams tv_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, (int) (height / 17));
        tv_params.topMargin = (int) (height * 0.02);
        tv_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv.setLayoutParams(tv_params);
        tv.setTextSize(21);
        tv.setTextColor(Color.parseColor("#666666"));

        convertView.addView(tv);
        return convertView;
    }

}
