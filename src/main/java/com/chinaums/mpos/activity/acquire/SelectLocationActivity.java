/*
 * Shows a province or city list passed in by the caller, lets the user pick one by tapping,
 * jumping through a first-letter bar or filtering by Chinese text or a pinyin prefix, and returns
 * the pick as an activity result. initActivity calls initSearchLocation first, which reads the
 * intent extras, then initData, which computes pinyin, sorts the list, builds the letter index and
 * wires the listeners. The full list LocationInfoList and the filtered LocationInfo_list are
 * shared by the search watcher and the click listener: when the filtered list is non-empty, list
 * positions refer to it, otherwise to the full list.
 */
package com.chinaums.mpos.activity.acquire;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.adapter.LocationAdapter;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.LocationInfo;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.view.LetterList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 功能描述：适用于省市地区选择界面
 */
@SuppressLint("DefaultLocale")
public class SelectLocationActivity extends AutoOrientationActivity {

    // 当前省/市/地区
    @AbIocView(id = R.id.head_title)
    private TextView headTitle;

    // 输入地址框
    @AbIocView(id = R.id.search_location)
    private EditText searchLocation;

    // 查询数据为空时的提示
    @AbIocView(id = R.id.list_empty_loaction)
    private LinearLayout listEmptyLoaction;

    private ListView lvLocation;

    /**
     * Full list from the "LocationInfoList" intent extra; initData sorts it in place and fills
     * each entry's pinyin and first letter.
     */
    private List<LocationInfo> LocationInfoList;

    /**
     * Search results rebuilt on every text change; an empty list means no filter is showing, so
     * clicks index into LocationInfoList.
     */
    private List<LocationInfo> LocationInfo_list = new ArrayList<LocationInfo>();

    private LetterList letterlist;// 自定义的字母表

    private LocationAdapter adapter;// 自定义的适配器

    private Intent intent;

    /**
     * First letter of each entry, by position in the sorted list; its length bounds the pinyin
     * search loop.
     */
    private String[] strings;

    @AbIocView(click = "btnClick", id = R.id.head_back)
    private ImageView headBack;// 头返回

    // 未选择时的返回值
    public static final int NOTHING = 0;

    // 省/市返回值
    public static final int RESPONSE_PROVINCE = 1;

    public static final int RESPONSE_CITY = 2;

    /**
     * Maps each first letter to the position where it first occurs in the sorted list, used by the
     * letter bar to scroll.
     */
    private Hashtable<String, Integer> alphaIndex;

    /**
     * View id of the caller's control, compared against R.id.iv_shop_info_province and
     * R.id.iv_shop_addr_city to choose which session field to set and which result code to return.
     */
    public static int REQUESTCODE;

    String districtLevel;
    String hint;

    // 省/市选择
    LocationInfo info;

    @Override
    protected void initActivity(int orietation) {
        setContentView(R.layout.activity_location);
        // Must run before initData, which relies on lvLocation and LocationInfoList set here.
        initSearchLocation();
        initData();
    }

    public void initSearchLocation() {
        lvLocation = (ListView) findViewById(R.id.location_listView);
        lvLocation.setEmptyView(listEmptyLoaction);
        intent = getIntent();
        LocationInfoList = intent.getParcelableArrayListExtra("LocationInfoList");
        REQUESTCODE = intent.getIntExtra("requestCode", 0);
        districtLevel = intent.getStringExtra("districtLevel");
        // Integer.parseInt throws if the "districtLevel" extra is missing or not numeric.
        setText(Integer.parseInt(districtLevel));
        // The three leading spaces leave room for the icon: the span below replaces only the first
        // character, so the other two pad the hint text.
        SpannableString ss = new SpannableString("   " + hint);
        Drawable d = getResources().getDrawable(R.drawable.search_location);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        searchLocation.setHint(ss);
    }

    /**
     * Level 1 selects the province title and hint, level 2 the city ones; any other value leaves
     * both untouched.
     */
    public void setText(int districtLevel) {
        switch (districtLevel) {
        case 1:
            headTitle.setText(R.string.current_province);
            hint = getResources().getString(R.string.current_search_province);
            break;
        case 2:
            headTitle.setText(R.string.current_city);
            hint = getResources().getString(R.string.current_search_city);
            break;

        default:
            break;
        }
    }

    @SuppressLint("DefaultLocale")
    private void initData() {
        alphaIndex = new Hashtable<String, Integer>();// 存放存在的汉语拼音首字母和与之对应的列表位置
        strings = new String[LocationInfoList.size()];
        // 将所有的需求对象的数据进行初始化
        for (int i = 0, length = LocationInfoList.size(); i < length; i++) {
            LocationInfo info = LocationInfoList.get(i);
            // 得到首字母
            String currentLetter = getPingYin(info.getName()).substring(0, 1).toUpperCase();
            // 设置首字母
            info.setAbbrLet(currentLetter);
            info.setPinyin(getPingYin(info.getName()));
        }
        // 对LocationInfoList集合进行排序
        Collections.sort(LocationInfoList);

        List<String> letterList = new ArrayList<String>();// 有序的，可重复的集合
        for (int i = 0, length = LocationInfoList.size(); i < length; i++) {
            String currentLetter = LocationInfoList.get(i).getAbbrLet();
            // 将首字母放入到数组中
            strings[i] = currentLetter;
            // A letter is recorded only where it differs from the previous entry's, so sorted
            // letters A, A, B give alphaIndex {A=0, B=2} and letterList [A, B].
            String previewLetter = (i - 1) >= 0 ? LocationInfoList.get(i - 1).getAbbrLet() : "";
            if (!previewLetter.equals(currentLetter)) {// 判断首字母有没有重复项
                alphaIndex.put(currentLetter, i);
                letterList.add(currentLetter);
            }
        }
        // The de-duplicated letters are assigned to LetterList's static field before the bar view
        // is looked up and shown.
        LetterList.letters = list2array(letterList);

        letterlist = (LetterList) findViewById(R.id.LetterlistForLocation);
        letterlist.setVisibility(View.VISIBLE);

        adapter = new LocationAdapter(this, LocationInfoList);
        lvLocation.setAdapter(adapter);// 放入适配器
        lvLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Holds the check mark of the last tapped row so its background can be reset when
            // another row is tapped.
            ImageView iv = null;

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the tapped position; it is read from the filtered list whenever that
                // list is non-empty, matching what the adapter is showing.
                switch (REQUESTCODE) {
                case R.id.iv_shop_info_province:
                    if (!LocationInfo_list.isEmpty()) {
                        SessionManager.getInstance().getOpenInfo().provinceCurrentSelect = LocationInfo_list.get(arg2)
                                .getName();
                    } else {
                        SessionManager.getInstance().getOpenInfo().provinceCurrentSelect = LocationInfoList.get(arg2)
                                .getName();
                    }
                    break;
                case R.id.iv_shop_addr_city:
                    if (!LocationInfo_list.isEmpty()) {
                        SessionManager.getInstance().getOpenInfo().cityCurrentSelect = LocationInfo_list.get(arg2)
                                .getName();
                    } else {
                        SessionManager.getInstance().getOpenInfo().cityCurrentSelect = LocationInfoList.get(arg2)
                                .getName();
                    }
                    break;
                default:
                    break;
                }
                adapter.notifyDataSetChanged();
                if (iv != null) {
                    iv.setBackgroundResource(R.drawable.location_ischeck_bg);
                }
                iv = (ImageView) arg1.findViewById(R.id.location_isCheck);
                iv.setBackgroundResource(R.drawable.location_select);
                // A fresh intent carries the chosen LocationInfo under "location"; with any other
                // request code no result is set before finishing.
                intent = new Intent();
                LocationInfo info;
                if (!LocationInfo_list.isEmpty()) {
                    info = LocationInfo_list.get(arg2);
                } else {
                    info = LocationInfoList.get(arg2);
                }
                intent.putExtra("location", info);
                switch (REQUESTCODE) {
                case R.id.iv_shop_info_province:
                    setResult(RESPONSE_PROVINCE, intent);
                    break;
                case R.id.iv_shop_addr_city:
                    setResult(RESPONSE_CITY, intent);
                    break;
                default:
                    break;
                }
                finish();
            }
        });

        letterlist.setOnTouchingLetterChangedListener(new LetterList.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                try {
                    // 该字母首次出现的位置
                    int position = alphaIndex.get(s);
                    // 若字母在索引中，跳转到对应的列表位置
                    if (alphaIndex.get(s) != null) {
                        lvLocation.setSelection(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchLocation.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void afterTextChanged(Editable s) {
                // 获取editText最新输入值
                String content = s.toString().trim();
                // Results are rebuilt from scratch, so both passes below only add to an empty
                // list.
                LocationInfo_list.clear();
                // First pass: entries whose name contains the trimmed text anywhere.
                if (Common.hasValue(content)) {
                    for (int i = 0; i < LocationInfoList.size(); i++) {
                        if (LocationInfoList.get(i).getName().indexOf(content) != -1) {
                            LocationInfo_list.add(LocationInfoList.get(i));
                        }
                    }
                }
                if (content.length() > 0) {
                    char c = content.charAt(0);
                    // Second pass runs only when the text starts with an ASCII letter and matches
                    // it as a pinyin prefix: the stored pinyin is cut to the input's length and
                    // compared with the lowercased input, so "Bei" matches "beijingshi" while "bj"
                    // does not.
                    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                        for (int i = 0; i < strings.length; i++) {
                            // Skips pinyin shorter than the input, where substring would throw.
                            if (content.length() <= LocationInfoList.get(i).getPinyin().length()) {
                                if (LocationInfoList.get(i).getPinyin().substring(0, content.length())
                                        .indexOf(content.toLowerCase()) != -1) {
                                    LocationInfo_list.add(LocationInfoList.get(i));
                                }
                            }
                        }
                    }
                }

                // 根据筛选结果刷新列表
                if (LocationInfo_list.size() == 0 && !Common.hasValue(content)) {
                    letterlist.setVisibility(View.VISIBLE);
                    adapter = new LocationAdapter(SelectLocationActivity.this, LocationInfoList);
                    lvLocation.setAdapter(adapter);// 放入适配器
                } else if (LocationInfo_list.size() == 0) {
                    letterlist.setVisibility(View.GONE);
                    adapter = new LocationAdapter(SelectLocationActivity.this, LocationInfo_list);
                    lvLocation.setAdapter(adapter);// 放入适配器
                } else {
                    letterlist.setVisibility(View.GONE);
                    adapter = new LocationAdapter(SelectLocationActivity.this, LocationInfo_list);
                    lvLocation.setAdapter(adapter);// 放入适配器
                }

            }
        });

        // Scrolls to the first entry whose name equals the city or province already chosen in the
        // session.
        for (int i = 0; i < LocationInfoList.size(); i++) {
            LocationInfo locationInfo = LocationInfoList.get(i);
            if (SessionManager.getInstance().getOpenInfo().cityCurrentSelect.equals(locationInfo.getName())
                    || SessionManager.getInstance().getOpenInfo().provinceCurrentSelect.equals(locationInfo.getName())) {
                lvLocation.setSelection(i);
                break;
            }
        }
    }

    /**
     * Copies the list into a new array of the same length and order.
     */
    private String[] list2array(List<String> list) {
        String[] array = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Click handler bound to the back image through the AbIocView annotation; it finishes without
     * setting a result.
     */
    public void btnClick(View v) {
        finish();
    }

    /**
     * 此方法将传进来的值，行一下检查， 如果是汉字，就转化成拼音，如果不是，就原样输出
     * 
     * @param inputString
     * 
     * @return
     */
    public String getPingYin(String inputString) {
        String output;
        // Any name containing the R.string.auditBank_chongqing text gets the fixed pinyin
        // "chongqingshi" instead of the per-character conversion.
        if (inputString.indexOf(getResources().getString(R.string.auditBank_chongqing)) != -1) {
            output = "chongqingshi";
        } else {
            // Lowercase, tone-less output with ü written as v, so the prefix search can compare
            // plain ASCII.
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format.setVCharType(HanyuPinyinVCharType.WITH_V);

            char[] input = inputString.trim().toCharArray();
            output = "";

            try {
                for (int i = 0; i < input.length; i++) {
                    // Only characters in the CJK range U+4E00 to U+9FA5 are converted; letters,
                    // digits and other symbols are copied unchanged.
                    if (java.lang.Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
                        String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                        // A character with several readings contributes only the first one the
                        // library returns.
                        output += temp[0];
                    } else
                        output += java.lang.Character.toString(input[i]);
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // If the format is rejected, the pinyin built so far is returned.
                e.printStackTrace();
            }
        }
        return output;

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Intercepts the back key: the result code is NOTHING and "location" holds a single space,
        // so callers can tell no place was chosen.
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
        // 拦截返回按钮的事件，若返回空的code，只执行finish操作
            intent.putExtra("location", " ");
            setResult(NOTHING, intent);
            finish();
            break;
        }
        // The event still goes on to the default handling after finish has been requested.
        return super.dispatchKeyEvent(event);
    }
}
