/*
 * Shows a swipeable list of transfer cards and opens the add-card screen from its button.
 * initActivity fills a list of maps with fixed test entries, each keyed by bankName, bankCardId
 * and an icon drawable id. It hands that list to the adapter, then calls init to set how far a row
 * slides open.
 */
package com.chinaums.mpos.activity.qmf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.Env;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.adapter.TransferCardListAdapter;
import com.chinaums.mpos.model.TransferCardInfo;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.view.SwipeListView;

import java.util.HashMap;
import java.util.LinkedList;

public class TransferSelectCardActivity extends AutoOrientationActivity {

    private SwipeListView mSwipeListView;
    /**
     * The annotation binds this field by id and names btnClickAddCard as its click handler, so
     * that method's name must stay in step.
     */
    @AbIocView(id = R.id.btn_add_card, click = "btnClickAddCard")
    private Button btnAddCard;
    private TransferCardListAdapter mAdapter;
    private View convertView;
    private LinkedList<HashMap<String,Object>> listData;

    @Override
    protected void initActivity(int orietation) {
        setAbContentView(R.layout.activity_transfer_select_card);
        mSwipeListView = (SwipeListView)findViewById(R.id.transfer_card_list);
        // Both pull gestures are off because the list is filled once in memory.
        mSwipeListView.setPullRefreshEnable(false);
        mSwipeListView.setPullLoadEnable(false);
        listData = new LinkedList<>();
//        测试数据
        HashMap<String, Object> map = new HashMap<>();
        new TransferCardInfo();
        map.put("bankName", "招商银行");
        map.put("bankCardId", "1234");
        map.put("icon", R.drawable.zs2);
        listData.add(map);

        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("bankName", "建设银行");
        map1.put("bankCardId", "3453");
        map1.put("icon", R.drawable.js2);
        listData.add(map1);
        mAdapter = new TransferCardListAdapter(this,listData,mSwipeListView);
        mSwipeListView.setAdapter(mAdapter);
        init();
    }
    @Override
    protected void initAbTitleBar(AbTitleBar abTitleBar) {
        super.initAbTitleBar(abTitleBar);
        abTitleBar.setTitleText(R.string.hint_subbank_info);
        abTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
    }
    /**
     * This screen stays underneath, so back returns here.
     */
    public void btnClickAddCard(View v){
        Intent intent = new Intent(this,TransferAddCardActivity.class);
        startActivity(intent);
    }
    public void delItem(int position){
        MyLog.i("删除执行删除操作");
    }
    public void toConfirm(int position){
        MyLog.i("选择了此银行卡");
    }
    private void init(){
        final int deviceWidth = this.getResources().getDisplayMetrics().widthPixels;
        // 设置菜单方式
        mSwipeListView.setSwipeMode(3);
        // 设置动作
        mSwipeListView.setSwipeActionLeft(0);
        // A row layout is inflated here only to read the declared width of its delete area.
        convertView = getLayoutInflater().inflate(R.layout.activity_transfer_select_card_item, null);
        LinearLayout rleTrading = (LinearLayout) convertView.findViewById(R.id.linear_del);
        if(Env.isPadVersion){//判断是否pad
            // Pads slide a little less. For example, with a width of 1280: 1280 / 25.6 = 50, times
            // 0.54 = 27, times 2 = 54, so the offset is 1280 minus the delete width minus 54.
            final int width = (int) ((deviceWidth / 25.6d) * 0.54 * 2);//计算pad下要滑开多少；
            mSwipeListView.setOffsetLeft(deviceWidth - rleTrading.getLayoutParams().width- width);
        }else{
            // For example, with a width of 720 and a delete area of 200, the offset is 520,
            // leaving just the delete area exposed.
            mSwipeListView.setOffsetLeft(deviceWidth - rleTrading.getLayoutParams().width);
        }
        // A time of zero makes rows open and close without animation.
        mSwipeListView.setAnimationTime(0);
        mSwipeListView.setSwipeOpenOnLongPress(false);
    }
}
