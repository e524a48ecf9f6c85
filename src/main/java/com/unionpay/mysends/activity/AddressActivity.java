/*
 * Shows the sender's saved addresses in a paged list with swipe and long-press actions, backed by
 * a local cache and two remote services. On start, a cached list for the same sender account is
 * reused and the page counter is worked out from its size. Otherwise page 1 is requested with
 * service code PTX4, and each response either replaces or extends allList before the cache is
 * rewritten. Long press or swipe stores the row index in pos, which the modify result (request
 * 2002) and the delete call (PTX2) later read. When not opened from the main screen, tapping a row
 * returns that address to the caller.
 */
package com.unionpay.mysends.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unionpay.mysends.R;
import com.unionpay.mysends.adapter.AddressAdapter;
import com.unionpay.mysends.application.Constans;
import com.unionpay.mysends.http.HttpListener;
import com.unionpay.mysends.http.VolleyHttp;
import com.unionpay.mysends.http.monitor.Monitor;
import com.unionpay.mysends.model.AddressInfo;
import com.unionpay.mysends.utils.ACache;
import com.unionpay.mysends.utils.BasicTools;
import com.unionpay.mysends.utils.L;
import com.unionpay.mysends.view.actionbar.ActionBarViewModel;
import com.unionpay.mysends.view.actionbar.InitializeActionBar;
import com.unionpay.mysends.view.dialog.ActionSheet;
import com.unionpay.mysends.view.listView.rerefsh.PullToRefreshLayout;
import com.unionpay.mysends.view.listView.swipeMenu.SwipeMenu;
import com.unionpay.mysends.view.listView.swipeMenu.SwipeMenuCreator;
import com.unionpay.mysends.view.listView.swipeMenu.SwipeMenuItem;
import com.unionpay.mysends.view.listView.swipeMenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for dialog cancel, action-sheet choice and list clicks, so those callbacks
 * all land on this instance and share its fields.
 */
public class AddressActivity extends BaseActivity implements DialogInterface.OnCancelListener, ActionSheet.OnActionSheetSelected, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private final String Tag = "AddressActivity";

    private SwipeMenuListView listView;

    private PullToRefreshLayout referch_view;

    private AddressAdapter adapter;

    /**
     * Holds only the most recent page parsed from PTX4; setData merges it into allList.
     */
    private List<AddressInfo> findList; // 从服务器返回的结果

    /**
     * isSuccess is set to true by both onResponse and onError and is read and cleared by
     * onLoadMore. isLastPage stops further page requests once a short page has arrived or the
     * cache held a partial page.
     */
    private boolean isSuccess, isLastPage; // 标识是否访问成功

    /**
     * One-based page number sent as currPage; onLoadMore increments it and an add result resets it
     * to 1.
     */
    private int page = 1;

    /**
     * The last-page checks compare against the literal 10 rather than this field, so both must
     * stay equal for paging to line up.
     */
    private int pageSize = 10;

    /**
     * Backing list shared with the adapter; mutations here are followed by notifyDataSetChanged or
     * a new adapter.
     */
    private List<AddressInfo> allList = new ArrayList<AddressInfo>();

    private ACache aCache;

    private TextView tv_address_prompt;

    /**
     * Row index chosen by long press or swipe, read later by the modify result and by delete, so
     * it must still match allList when those run.
     */
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_address);
        initView();
    }

    private void initView() {

        ActionBarViewModel actionBar = InitializeActionBar.initActionRightImage(this);
        actionBar.getBack().setOnClickListener(new back());
        actionBar.getActionBarCenter().setText("常用地址");
        ImageView add = actionBar.getActionBarRight();
        add.setImageResource(R.drawable.ms_add);
        add.setOnClickListener(new addAddress());

        // Source "02" only changes the screen background.
        if (Constans.customerSource.equals("02")) {
            findViewById(R.id.mainLayout_address).setBackgroundResource(R.color.ms_syt_background);
        }

        tv_address_prompt = (TextView) findViewById(R.id.tv_address_prompt);

        referch_view = (PullToRefreshLayout) findViewById(R.id.referch_view);
        referch_view.setOnRefreshListener(new refreshListener());

        listView = (SwipeMenuListView) findViewById(R.id.listView_address);
        listView.setOnItemLongClickListener(this);
        // Row taps select an address only when the screen was opened from somewhere other than the
        // main page; from the main page taps do nothing.
        if (!Constans.isFromMain)// 不是从主页来的，点击条目即选择地址
        {
            listView.setOnItemClickListener(this);
        }

        // 地址的缓存
        aCache = ACache.get(this);
        String cacheStr = aCache.getAsString("cacheData");
        String custom = aCache.getAsString("customId");
        // 上次请求的地址中有数据&&上次的customId的等于这次的customId——说明用户没变

        if (!(cacheStr == null || cacheStr.equals("")) && !cacheStr.equals("[]") && custom.equals(Constans.senderAccount)) {
            Gson gson = new Gson();
            allList = gson.fromJson(cacheStr, new TypeToken<List<AddressInfo>>() {
            }.getType());
            // Page is recovered from the cached count. For example, 20 cached gives page 2 with
            // more possibly available, while 25 cached gives 25/10+1 = 3 and marks the last page,
            // since a partial page means the server had no more.
            if (allList.size() % 10 == 0)// 因为是有数据的，所以至少是从第一页开始
            {
                page = allList.size() / 10;
            } else {
                page = allList.size() / 10 + 1;
                isLastPage = true;
            }

            adapter = new AddressAdapter(this, allList);
            listView.setAdapter(adapter);
        } else {
            getAddresses();
        }
    }

    /**
     * 获取地址列表
     */
    private void getAddresses() {
        showProgress();
        String data = null;
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customerid", Constans.senderAccount);
            jsonObject.put("addressType", "0");
            jsonObject.put("currPage", page);
            jsonObject.put("pageSize", pageSize);
            jsonArray.put(jsonObject);
            String jsonstr = jsonArray.toString();
            // The request body is the single object's text: the outer "[" and "]" of the
            // one-element array are cut off, turning "[{...}]" into "{...}". If building fails,
            // data stays null and the call is still made.
            data = jsonstr.substring(1, jsonstr.length() - 1);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new VolleyHttp().volleyPOST(getApplicationContext(), data, "PTX4", getAddressListener);
    }

    HttpListener getAddressListener = new HttpListener() {

        @Override
        public void onResponse(String result) {
            dismissProgress();
            // Marks that a reply arrived so the next onLoadMore can close its loading indicator.
            isSuccess = true;
            // Ends the load-more animation whether or not the reply carries data.
            referch_view.loadmoreFinish(0);
            L.i(Tag, "result ====" + result.toString());
            try {
                JSONObject jsonObject = new JSONObject(result);
                String responseCode = jsonObject.getString("response_code");
                if (responseCode.equals("00")) {

                    String data = jsonObject.getString("data");
                    // The "data" field is itself JSON text and is parsed a second time to reach
                    // tblAddressList.
                    JSONObject d = new JSONObject(data);
                    String responseMsg = d.getString("tblAddressList");
                    // 请求到的数据
                    Gson gson = new Gson();
                    findList = gson.fromJson(responseMsg, new TypeToken<List<AddressInfo>>() {
                    }.getType());
                    // 第一次就改变文字显示
                    if (findList.size() == 0 && page == 1) {
                        // An empty first page means the sender has no addresses, so the prompt is
                        // shown and the add screen opens at once with request code 2001.
                        tv_address_prompt.setVisibility(View.VISIBLE);
                        // 因为没有保存过的地址，所以直接进入添加地址的页面
                        Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                        intent.putExtra("Tag", "add");
                        startActivityForResult(intent, 2001);
                    }
                    // 如果这次取到的值小于十个，既是到了最后一页
                    if (findList.size() < 10) {
                        // A page shorter than 10 rows is taken as the end of the list; an exactly
                        // full last page leaves isLastPage false, and the following request then
                        // returns empty.
                        isLastPage = true;
                    }
                    setData();

                } else {
                    // All whitespace is stripped from the server message before it is shown.
                    String msg = jsonObject.getString("response_msg").replaceAll("\\s*", "");
                    BasicTools.showToast(getApplicationContext(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(String error) {
            isSuccess = true;
            referch_view.loadmoreFinish(0);
            dismissProgress();
            BasicTools.showToast(getApplicationContext(), error);
        }
    };

    private void setData() {
        // Page 1 replaces the list and builds a new adapter; later pages append to allList and
        // reuse the existing adapter.
        if (page == 1) {
            allList = findList;
            adapter = new AddressAdapter(this, allList);
            listView.setAdapter(adapter);

        } else {
            allList.addAll(findList);
            adapter.notifyDataSetChanged();
        }

        // Passing 0 always satisfies the condition in caCheData, so every successful page load
        // rewrites the cache.
        caCheData(0);
    }

    /**
     * 对数据进行缓存
     * 
     * @param i
     *            从哪里过来，是添加还是修改
     */
    private void caCheData(int i) {
        String num = aCache.getAsString("DataNum");
        if (num == null) {
            num = "0";
        }
        L.i(Tag, "----------------list.size()==" + allList.size() + "------ num ====" + num);
        // The cache is rewritten when the stored count differs from the list size, or
        // unconditionally for an add result (2001) or a caller passing 0; a modify result (2002)
        // therefore rewrites only on a count mismatch.
        if (Integer.parseInt(num) != allList.size() || i == 2001 || i == 0) {

            JSONArray jsonArray = new JSONArray();
            for (int j = 0; j < allList.size(); j++) {
                AddressInfo bean = allList.get(j);
                try {
                    JSONObject object = new JSONObject();
                    object.put("sid", bean.getSid());
                    object.put("customerid", bean.getCustomerid());
                    object.put("provName", bean.getProvName());
                    object.put("provCode", bean.getProvCode());
                    object.put("cityName", bean.getCityName());
                    object.put("cityCode", bean.getCityCode());
                    object.put("areaName", bean.getAreaName());
                    object.put("areaCode", bean.getAreaCode());
                    object.put("detailAddress", bean.getDetailAddress());
                    object.put("name", bean.getName());
                    object.put("phone", bean.getPhone());
                    object.put("phone2", bean.getPhone2());
                    object.put("addressType", bean.getAddressType());
                    object.put("updateTime", bean.getUpdateTime());
                    object.put("isDefault", bean.getIsDefault());
                    jsonArray.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            L.i(Tag, "jsonStirng =======" + jsonArray.toString());
            // The address list and the owning customerId are stored together so initView can
            // reject a cache saved for another sender; each entry gets a lifetime of 1800 passed
            // to put.
            aCache.put("num", allList.size(), 1800);
            aCache.put("cacheData", jsonArray.toString(), 1800);
            aCache.put("customId", Constans.senderAccount, 1800);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Saves the row so the dialog's delete and modify actions act on it.
        pos = arg2;
        showDialog();
        // Returning true consumes the long press so the row's click handler does not also fire.
        return true;
    }

    private void showDialog() {
        // 仿ios的选择框
        View v = LayoutInflater.from(this).inflate(R.layout.ms_delete_dialog, null);
        TextView delate = (TextView) v.findViewById(R.id.tv_delete_dialog);
        TextView update = (TextView) v.findViewById(R.id.tv_update_dialog);
        final Dialog mDialog = new Dialog(this, R.style.dialogStyle);
        mDialog.setContentView(v);
        mDialog.show();
        delate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the confirm sheet with this activity as both the choice and cancel
                // listener; the choice arrives in onClick(int).
                ActionSheet.showSheet(AddressActivity.this, AddressActivity.this, AddressActivity.this);
                mDialog.dismiss();
            }
        });
        update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                intent.putExtra("Tag", "modify");
                // The selected address travels to the edit screen under the "data" key; its result
                // comes back with request code 2002.
                intent.putExtra("data", allList.get(pos));
                L.i(Tag, "修改传递的参数 -------" + allList.get(pos));
                startActivityForResult(intent, 2002);
                mDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i(Tag, "requestCode ==" + requestCode + "\n resultCode ==" + resultCode);
        // Only confirmed results that carry an Intent are handled; a cancelled edit leaves list
        // and cache untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                tv_address_prompt.setVisibility(View.GONE);
                if (requestCode == 2001) {
                    // 添加后重新请求一次数据，改变列表
                    page = 1;
                    // An add result restarts paging from page 1, so setData will replace allList
                    // with fresh server data when the reply arrives.
                    isLastPage = false;
                    getAddresses();
                } else if (requestCode == 2002) {
                    AddressInfo bean = (AddressInfo) data.getSerializableExtra("data");
                    // A modify result swaps the edited address into the same position, keeping
                    // list order.
                    allList.remove(pos);
                    allList.add(pos, bean);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // For an add this runs before the refetch returns, using the list as it stands;
                // setData rewrites the cache again once page 1 arrives.
                caCheData(requestCode);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        L.e(Tag, "position =====" + arg2);
        AddressInfo bean = allList.get(arg2);
        Intent data = new Intent();
        data.putExtra("data", bean);
        this.setResult(Activity.RESULT_OK, data);
        // Hands the tapped address back to the calling screen and closes this one.
        finish();
    }

    private class addAddress implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (Constans.isFromMain) // 点击完成了地址薄生成

            {
                // Reports a Monitor event with "1" when opened from the main page and "4"
                // otherwise, before opening the add screen.
                Monitor.createMonitorId(AddressActivity.this, "1", "");
            } else { // 点击完成了添加联系人动作
                Monitor.useMonitorId(AddressActivity.this, "4", "");
            }
            Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
            intent.putExtra("Tag", "add");
            startActivityForResult(intent, 2001);
        }
    }

    private class back implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class refreshListener implements PullToRefreshLayout.OnRefreshListener {

        /**
         * Pull-down refresh has an empty handler, so only load-more changes the data.
         */
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // 上拉加载操作：是最后一页就提示没有更多数据，否则加载下一页

            if (isLastPage) {

                // On the last page the indicator is closed after 500 ms with a "no more data"
                // toast and no request is made.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 千万别忘了告诉控件加载完毕了哦！
                        BasicTools.showToast(AddressActivity.this, "没有更多数据");
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                }, 500);
            } else {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Page is advanced only inside the delayed task, so the request for the
                        // next page starts 500 ms after the pull.
                        page = page + 1;
                        getAddresses();
                    }
                }, 500);
            }
            // If an earlier reply left isSuccess set, the indicator is closed both now and again
            // after 500 ms, and the flag is cleared each time.
            if (isSuccess) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 千万别忘了告诉控件加载完毕了哦！
                        pullToRefreshLayout.loadmoreFinish(0);
                        isSuccess = false;
                    }
                }, 500);
                pullToRefreshLayout.loadmoreFinish(0);
                isSuccess = false;
            }
        }
    }

    @Override
    public void onCancel(DialogInterface arg0) {}

    // 点击删除按钮触发的方法
    @Override
    public void onClick(int whichButton) {
        // 删除这条数据
        if (whichButton == 0) {
            // Only the first sheet button (index 0) deletes; any other index does nothing.
            deleteData();
        }
    }

    /**
     * 删除数据
     */
    private void deleteData() {
        showProgress();
        String deleteData = null;
        // Deletion targets the row saved in pos and sends its sid and customerid, unwrapped from
        // the array the same way as in getAddresses.
        AddressInfo b = allList.get(pos);
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            L.i(Tag, "删除--- sid ===" + b.getSid());
            jsonObject.put("sid", b.getSid());
            jsonObject.put("customerid", b.getCustomerid());
            jsonArray.put(jsonObject);
            String jsonstr = jsonArray.toString();
            deleteData = jsonstr.substring(1, jsonstr.length() - 1);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // PTX2 is the delete service code; the reply is handled by deleteListener.
        new VolleyHttp().volleyPOST(getApplicationContext(), deleteData, "PTX2", deleteListener);
    }

    HttpListener deleteListener = new HttpListener() {

        @Override
        public void onResponse(String response) {
            dismissProgress();
            L.i(Tag, "result:" + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                String responseCode = jsonObject.getString("response_code");
                // A response code of "00" alone is not treated as deletion: the row is removed
                // only when the returned message text contains "成功".
                if (responseCode.equals("00")) {

                    String data = jsonObject.getString("data");
                    JSONObject d = new JSONObject(data);
                    String responseMsg = d.getString("message");

                    BasicTools.showToast(getApplicationContext(), responseMsg);
                    // 在删除成功后，移除一条数据并更新缓存
                    if (responseMsg.contains("成功")) {
                        // Removing by pos relies on the list not having changed since the row was
                        // chosen; the prompt reappears when the last address is gone, and the
                        // cache is rewritten with code 0.
                        allList.remove(pos);
                        adapter.notifyDataSetChanged();
                        if (allList.size() == 0) {
                            tv_address_prompt.setVisibility(View.VISIBLE);
                        }
                        caCheData(0);
                    }
                } else {
                    String msg = jsonObject.getString("response_msg").replaceAll("\\s*", "");
                    BasicTools.showToast(getApplicationContext(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(String error) {
            dismissProgress();
            BasicTools.showToast(getApplicationContext(), error);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Pressing back cancels pending Volley requests so their listeners do not update a
            // closing screen, then defers to the default handling.
            VolleyHttp.cancle();
        }
        return super.onKeyDown(keyCode, event);
    }

    private int dp2px(int dp) {
        // Converts density-independent pixels to pixels using the display density; at density 2.0,
        // 90 dp becomes 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void showMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(AddressActivity.this);
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle("修改");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(AddressActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                pos = position;
                // Swipe button index 0 is modify and 1 is delete, matching the order the creator
                // adds them; pos is saved first so the result and delete paths use this row.
                switch (index) {
                case 0:
                    Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                    intent.putExtra("Tag", "modify");
                    intent.putExtra("data", allList.get(position));
                    L.i(Tag, "修改传递的参数 -------" + allList.get(position));
                    startActivityForResult(intent, 2002);
                    break;
                case 1:
                    ActionSheet.showSheet(AddressActivity.this, AddressActivity.this, AddressActivity.this);
                    break;
                }
                return false;
            }
        });
    }

}
