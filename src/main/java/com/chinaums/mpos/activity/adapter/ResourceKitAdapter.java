/*
 * Builds grid cells for a list of icon packs, each showing the pack's business name and bitmap on
 * a background colour taken in turn from a colour list. Every getView call inflates a new cell
 * rather than reusing convertView, and sizes it to the full width and 93% of the given edge width
 * in height. The cell's tag stores a HoldView that carries the looked-up views and the IconPack
 * itself, so a caller holding the view can read back which pack it shows.
 */
package com.chinaums.mpos.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinaums.dynamic.download.model.IconPack;
import com.chinaums.mpos.R;

import java.util.ArrayList;
import java.util.List;

public class ResourceKitAdapter extends BaseAdapter {

    private List<IconPack> bizApps;
    private Context mContext;
    private LayoutInflater listContainer;           //视图容器
    /**
     * Cell height derives from this value; for example, 200 gives (int) (200 * 0.93) = 186.
     */
    private int edgeWidth = 0;
    /**
     * Each entry is parsed with Color.parseColor, so it must be in a form that method accepts,
     * such as "#RRGGBB", or it throws IllegalArgumentException.
     */
    private ArrayList<String> colors;
    private int colorIndex = 0;
    private int padding = 0;


    public ResourceKitAdapter(Context context, List<IconPack> listItems, int width, ArrayList<String> colors, int padding) {
        this.mContext = context;
        this.bizApps = listItems;
        this.listContainer = LayoutInflater.from(context);
        this.edgeWidth = width;
        this.colors = colors;
        this.padding = padding;
    }

    @Override
    public int getCount() {
        return bizApps.size();
    }

    @Override
    public Object getItem(int position) {
        return bizApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Colours repeat by position modulo the list size; with 3 colours, position 4 uses
        // colors.get(1). An empty colour list makes the modulo throw ArithmeticException.
        colorIndex = position % colors.size();
        String color = colors.get(colorIndex);
        IconPack item = bizApps.get(position);
        HoldView holdView = new HoldView();
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT, (int) (edgeWidth * 0.93));
        // A fresh cell is inflated on each call, and the convertView argument is ignored. The
        // layout params are set directly afterwards because the view is inflated with no parent.
        convertView = listContainer.inflate(R.layout.activity_grid_view_item, null);

        convertView.setLayoutParams(layoutParams);
        holdView.ivItemImage = (ImageView) convertView
                .findViewById(R.id.iv_item_image);
        holdView.tvItemText = (TextView) convertView
                .findViewById(R.id.tv_item_text);
        holdView.pack = item;
        holdView.animatedImageView = (ImageView) convertView
                .findViewById(R.id.image_animated);
        convertView.setTag(holdView);
        View itemlayout = convertView.findViewById(R.id.layout_item);
        itemlayout.setBackgroundColor(Color.parseColor(color));

        holdView.tvItemText.setText(item.getBizName());
        Bitmap bitmap = item.getBitMap();
        holdView.ivItemImage.setImageBitmap(bitmap);
        return convertView;

    }

    /**
     * Stored in each cell's tag. The pack field lets code that gets the view identify its
     * IconPack; animatedImageView is looked up but not set by this adapter.
     */
    public class HoldView {
        public ImageView ivItemImage;
        public TextView tvItemText;
        public IconPack pack;
        public ImageView animatedImageView;
    }


}
