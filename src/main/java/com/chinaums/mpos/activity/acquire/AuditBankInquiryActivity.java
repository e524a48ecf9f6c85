/*
 * Lets the user pick a bank or a bank branch and sends the choice back to the caller through
 * setResult. init reads the "requestCode" extra. For bank lookup it fetches all banks through
 * BankListInquiry, whose success callback runs initDataList to tag each bank with a pinyin first
 * letter, sort the list, put the hot banks first under "热" and wire up the letter sidebar, keyword
 * filter and item clicks. For branch lookup nothing is fetched until the search button calls
 * AuditBankInquiry, whose success runs initData to sort and list the branches. A pick returns
 * RESPONSE_BANKLIST or RESPONSE_AUDITBANK, and the back key returns NULL.
 */
package com.chinaums.mpos.activity.acquire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.adapter.AuditBankAdapter;
import com.chinaums.mpos.activity.adapter.BankListAdapter;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.BankInfo;
import com.chinaums.mpos.model.BranchInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.AuditBankAction;
import com.chinaums.mpos.net.action.BankListAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.view.LetterListOther;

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

public class AuditBankInquiryActivity extends AutoOrientationActivity {

	/**
	 * Static, so it is shared by every instance; init overwrites it from the "requestCode" extra,
	 * which defaults to 0 and then matches neither case of init's switch.
	 */
	public static int requestCode; // 请求码（通过其识别此次请求是 查询开户行 ）

	public static final int RESPONSE_AUDITBANK = 3;// 开户行支行列表返回码

	public static final int RESPONSE_BANKLIST = 4;// 开户行列表返回码

	/**
	 * Result code set by dispatchKeyEvent on the back key, distinct from RESPONSE_AUDITBANK and
	 * RESPONSE_BANKLIST so the caller can tell a cancel from a selection.
	 */
	public static final int NULL = 0;// 返回码

	private LetterListOther letterList;// 自定义的字母侧边栏

	@AbIocView(id = R.id.head_title)
	private TextView headTitle; // 标题栏的文本

	@AbIocView(id = R.id.head_back, click = "btnClick")
	private ImageView headBack; // 标题栏后退键

	@AbIocView(id = R.id.search_btn, click = "search")
	private Button searchBtn; // 搜索按钮（仅支行查询需要）

	@AbIocView(id = R.id.search_audit_bank)
	private EditText searchLocation; // 开户行查询关键字

	@AbIocView(id = R.id.container_auditBank)
	private LinearLayout containerAuditBank;

	@AbIocView(id = R.id.empty_text_auditBank)
	private TextView emptyText;
	
	private ListView lvAuditBank;  // 开户行列表

	private Intent intent; // Intent对象

	private List<BranchInfo> branchInfoList; // 支行列表

	/**
	 * Emptied and bound to the list when a branch query fails or times out, so the ListView falls
	 * back to its empty view.
	 */
	private List<BranchInfo> branchInfoListTomporary = new ArrayList<BranchInfo>(); // 用来随着用户关键字变化的支行临时列表

	/**
	 * Replaced by the server's hot list when one is sent; initDataList then appends the whole
	 * sorted bankList, so from then on it holds the hot banks first and every bank after them, and
	 * unfiltered list positions index into it.
	 */
	private List<BankInfo> hotbankList = new ArrayList<BankInfo>();  // 用于存储热门银行列表
	
	private List<BankInfo> bankList;// 银行列表
	
	/**
	 * Rebuilt by the keyword watcher on each edit; the bank click handler reads from it instead of
	 * hotbankList whenever it is non-empty, because the adapter is then showing this list.
	 */
	private List<BankInfo> bankListTomporary = new ArrayList<BankInfo>();  // 用来随着用户关键字变化的银行临时列表
	
	private AuditBankAdapter auditBankAdapter; // 支行名称适配器

	private BankListAdapter bankListAdapter; // 开户行名称适配器

	/**
	 * First-letter tag of each row, at the same index as hotbankList in bank mode or
	 * branchInfoList in branch mode; the keyword watcher scans it to add every row whose tag
	 * matches a typed Latin letter.
	 */
	private String[] strings;

	private String hint; // 提示语

	/**
	 * Maps each first-letter group, including "热", to the index of its first row; filled while
	 * scanning the sorted list, and used by the sidebar to jump to a group.
	 */
	private Hashtable<String, Integer> alphaIndex;

	@Override
	protected void initActivity(int orietation) {
		setContentView(R.layout.activity_auditbank);
		init();
	}

	@SuppressWarnings("deprecation")
	public void init() {

		lvAuditBank = (ListView) findViewById(R.id.audit_bank_listView);
		intent = getIntent();
		// Both cases use the same layout and the request code chooses the flow: bank lookup hides
		// the container until the list arrives and requests it at once, while branch lookup shows
		// the search button and waits for a keyword.
		requestCode = intent.getIntExtra("requestCode", 0);
		switch (requestCode) {
		case R.id.iv_deposit_bank: // 查询开户行或者开户行是否为城商行请求
			lvAuditBank.setEmptyView(findViewById(R.id.list_empty_auditBank));
			containerAuditBank.setVisibility(View.GONE);
			headTitle.setText(R.string.auditBank_title);
			hint = getResources().getString(R.string.auditBank_search_auditBank);
			initSearchLocation();
			
			/*
			 * 开户行查询
			 */
			BankListInquiry();
			break;
		case R.id.btn_subbranch_info_search: // 查询支行请求
			lvAuditBank.setEmptyView(findViewById(R.id.list_empty_auditBank));
			headTitle.setText(R.string.auditBank_subbranch_title);
			hint = getResources().getString(R.string.auditBank_search_branch);
			initSearchLocation();
			searchBtn.setVisibility(View.VISIBLE);
			break;
		}

	}

	/*
	 * 为EditText添加一个可点击的图标
	 */
	public void initSearchLocation() {
		// The ImageSpan covers only the first character (0 to 1), so the icon replaces one of the
		// three leading spaces and the other two pad it from the hint text.
		SpannableString ss = new SpannableString("   " + hint);
		Drawable d = getResources().getDrawable(R.drawable.search_location);
		// An ImageSpan draws its drawable within the drawable's bounds, so they are set to its
		// intrinsic size here, before the span is created.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		searchLocation.setHint(ss);
	}

	/*
	 * 初始化开户行列表
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("DefaultLocale")
	private void initDataList() {
		try {
			alphaIndex = new Hashtable<String, Integer>();
			for (int i = 0; i < bankList.size(); i++) {
				BankInfo bankname = bankList.get(i);
				// The tag is the uppercased first character of the converted name; for example, a
				// name that converts to "zhaoshang" gets "Z", while a name starting with a Latin
				// letter or digit keeps that character.
				String currentStr = getPingYin(bankname.getBankName()).substring(0, 1).toUpperCase(); // 将名称的首字母提取出来
				bankname.setAbbrLet(currentStr);
				bankname.setPinyin(getPingYin(bankname.getBankName()));
			}
			// The grouping pass below records a group start wherever the tag differs from the
			// previous row's, so it expects rows with the same tag to sit next to each other after
			// this sort.
			Collections.sort(bankList);
			
			for (BankInfo bankInfo : hotbankList) {
				// All hot banks share the single "热" tag, so they form one group.
				bankInfo.setAbbrLet("热");
				bankInfo.setPinyin(getPingYin(bankInfo.getBankName()));
			}
			// Hot banks go first, so when there are any the "热" group starts at index 0 and leads
			// the sidebar letters.
			hotbankList.addAll(bankList);
			
			strings = new String[hotbankList.size()];
			List<String> firstLetters = new ArrayList<String>();
			for (int i = 0; i < hotbankList.size(); i++) {
				String currentStr = hotbankList.get(i).getAbbrLet();
				strings[i] = currentStr;
				// A row whose tag differs from the one before it starts a group; for example, tags
				// 热,热,A,A,B give alphaIndex {热:0, A:2, B:4} and sidebar letters [热, A, B].
				String previewStr = i > 0 ? hotbankList.get(i - 1).getAbbrLet() : "";
				// 初始化首字母列表
				if (!previewStr.equals(currentStr)) {
					alphaIndex.put(currentStr, i);
					firstLetters.add(currentStr);
				}
			}
			
			// Static field of the sidebar view class, assigned before the view is looked up and
			// shown, so it draws exactly these group letters.
			LetterListOther.letters = listToArray(firstLetters);
			letterList= (LetterListOther) findViewById(R.id.Letterlist);
			letterList.setVisibility(View.VISIBLE);
			bankListAdapter = new BankListAdapter(this, hotbankList);
			lvAuditBank.setAdapter(bankListAdapter);
			
			lvAuditBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// Kept across clicks so the check image of the previously marked row can be reset
				// before the new row is marked.
				ImageView iv = null;
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					BankInfo bi = new BankInfo();
					// arg2 is a position in whatever the adapter currently shows, which is the
					// filtered list whenever that list is non-empty.
					if(!bankListTomporary.isEmpty()){
						// Saved in the session so that the loop at the end of initDataList can
						// scroll to this bank the next time the list is built.
						SessionManager.getInstance().getOpenInfo().bankCurrentSelect = bankListTomporary.get(arg2).getBankName();
						bi = bankListTomporary.get(arg2);
					}else{
						SessionManager.getInstance().getOpenInfo().bankCurrentSelect = hotbankList
								.get(arg2).getBankName();
						bi = hotbankList.get(arg2);
					}
					
					bankListAdapter.notifyDataSetChanged();
					if (iv != null) {
						iv.setBackgroundResource(R.drawable.location_ischeck_bg);
					}
					iv = (ImageView) arg1.findViewById(R.id.location_isCheck);
					iv.setBackgroundResource(R.drawable.location_select);
					intent = new Intent();
					intent.putExtra("bank", bi);// 将查询的开户行返回
					// The chosen BankInfo goes back under the "bank" key with RESPONSE_BANKLIST,
					// and the screen closes immediately.
					setResult(RESPONSE_BANKLIST, intent);
					finish();
					
				}
			});
			
			letterList
			.setOnTouchingLetterChangedListener(new LetterListOther.OnTouchingLetterChangedListener() {

				@Override
				public void onTouchingLetterChanged(String s) {
					try {
						int position = alphaIndex.get(s);
						if (alphaIndex.get(s) != null) {
							// Scrolls the list so that the first row of the touched letter's group
							// is at the top.
							lvAuditBank.setSelection(position);
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});
			
			searchLocation.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Each edit rebuilds the filtered list from scratch: first substring matches
					// on names in bankList, then matches on the first-letter tag.
					String content = s.toString().trim();
					bankListTomporary.clear();
					try {
						if(Common.hasValue(content)){
							for (int i = 0; i < bankList.size(); i++) {
								if ((bankList.get(i).getBankName().indexOf(content)) != -1) {
									bankListTomporary.add(bankList.get(i));
								}
							}
						}
						
						if (s.length() > 0) {
							// Only the first typed character counts here; if it is a Latin letter,
							// every row tagged with it, ignoring case, is added unless it is
							// already in the list, so typing "z" or "zs" adds every row tagged
							// "Z".
							char letter = s.charAt(0);
							if ((letter >= 'a' && letter <= 'z')
									|| (letter >= 'A' && letter <= 'Z')) {
								// strings与hotbankList下标一一对应
								for (int i = 0; i < strings.length; i++) {
									if (strings[i].equalsIgnoreCase("" + letter + "")
											&& i < hotbankList.size()
											&& !bankListTomporary.contains(hotbankList.get(i))) {
										bankListTomporary.add(hotbankList.get(i));
									}
								}
							}
						}
						// Three outcomes: an empty box restores the full grouped list with its
						// sidebar; text with no match binds the empty list and sets the keyword
						// error message; otherwise only the matches are shown and the sidebar is
						// hidden, because alphaIndex positions do not fit the filtered list.
						if (bankListTomporary.size() == 0 && !Common.hasValue(content)) {
							bankListAdapter = new BankListAdapter(
									AuditBankInquiryActivity.this, hotbankList);
							lvAuditBank.setAdapter(bankListAdapter);
							letterList.setVisibility(View.VISIBLE);
						}else if (bankListTomporary.size() == 0) {
							letterList.setVisibility(View.GONE);
							emptyText.setText(R.string.auditBank_keyWord_error);
							bankListAdapter = new BankListAdapter(AuditBankInquiryActivity.this,
									bankListTomporary);
							lvAuditBank.setAdapter(bankListAdapter);
						} else {
							letterList.setVisibility(View.GONE);
							bankListAdapter = new BankListAdapter(AuditBankInquiryActivity.this,
									bankListTomporary);
							lvAuditBank.setAdapter(bankListAdapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// 使已选中的开户行在列表中可见
			for(int i = 0 ; i < hotbankList.size() ; i++){
				BankInfo bankInfo = hotbankList.get(i);
				// Stops at the first row whose name equals the session's current selection;
				// because hot banks come first, a hot bank is shown in the hot group.
				if(SessionManager.getInstance().getOpenInfo().bankCurrentSelect.equals(bankInfo.bankName)){
					lvAuditBank.setSelection(i);
					break;
				}
			}
			// init hid the container for bank lookup; it is shown again only once the list,
			// sidebar and listeners are set up.
			containerAuditBank.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the list into a new array of the same size, keeping the order.
	 */
	private String[] listToArray(List<String> list){
		String[] array = new String[list.size()];
		for(int i=0;i<list.size();i++){
			array[i] = list.get(i);
		}
		return array;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("DefaultLocale")
	private void initData() {
		// Tags and sorts branches the same way initDataList does for banks, but with no hot group
		// and no sidebar.
		alphaIndex = new Hashtable<String, Integer>();
		strings = new String[branchInfoList.size()];
		for (int i = 0; i < branchInfoList.size(); i++) {
			BranchInfo branchName = branchInfoList.get(i);
			String currentStr = getPingYin(branchName.getBranchName()).substring(0, 1).toUpperCase(); // 将名称的首字母提取出来
			branchName.setAbbrLet(currentStr);
			branchName.setPinyin(getPingYin(branchName.getBranchName()));
		}
		Collections.sort(branchInfoList);
		for (int i = 0; i < branchInfoList.size(); i++) {
			String currentStr = branchInfoList.get(i).getAbbrLet();
			strings[i] = currentStr;
			String previewStr = i > 0 ? branchInfoList.get(i - 1)
					.getAbbrLet() : "";
			// 初始化首字母列表
			if (!previewStr.equals(currentStr)) {
				// Group starts are recorded for branches as well, although no sidebar is wired up
				// in branch mode.
				alphaIndex.put(currentStr, i);
			}
		}

		auditBankAdapter = new AuditBankAdapter(AuditBankInquiryActivity.this,
				branchInfoList);
		lvAuditBank.setAdapter(auditBankAdapter);

		lvAuditBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Holds the last marked row's check image so its background can be reset on the next
			// click.
			ImageView iv = null;

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (iv != null)
					iv.setBackgroundResource(R.drawable.location_ischeck_bg);
				iv = (ImageView) arg1.findViewById(R.id.location_isCheck);
				iv.setBackgroundResource(R.drawable.location_select);
				intent = new Intent();
				// The chosen branch goes back under "auditBank" with RESPONSE_AUDITBANK, and the
				// position indexes branchInfoList, which is the list bound to the adapter.
				intent.putExtra("auditBank", (Parcelable) branchInfoList.get(arg2));// 将查询的支行返回
				setResult(RESPONSE_AUDITBANK, intent);
				finish();

			}
		});

	}

	/**
	 * 总行支行查询
	 */
	public void AuditBankInquiry() {
		AuditBankAction.AuditBankRequest request = new AuditBankAction.AuditBankRequest();
		// The head bank's name and code come from the launching intent, so the caller must supply
		// these extras for the branch query.
		request.bankName = intent.getStringExtra("bankName");
		request.bankCode = intent.getStringExtra("bankCode");
		String keyWord = searchLocation.getText().toString();
		// The keyword must have at least two characters; an empty or one-character keyword shows a
		// toast and sends no request.
		if (!Common.hasValue(keyWord) || keyWord.length() < 2){
			showToast(R.string.auditBank_keyWord_too_short);
			return;
		}
		request.branchNameKeyWord = keyWord;
		
		NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW, AuditBankAction.AuditBankResponse.class, new DefaultRequestCallback() {

			@Override
			public void onSuccess(Context context, BaseResponse resp) {
				AuditBankAction.AuditBankResponse response = (AuditBankAction.AuditBankResponse) resp;
				// Each successful search replaces the branch list, and initData re-tags, sorts and
				// rebinds it.
				branchInfoList = response.branchList;
				initData();
			}

			@Override
			public void onError(Context context, String errorCode,
					String errorMsg, BaseResponse resp) {
				showToast(errorMsg);
				// Binding an empty list makes the ListView show the empty view set in init, which
				// here carries the keyword error text.
				branchInfoListTomporary.clear();
				auditBankAdapter = new AuditBankAdapter(AuditBankInquiryActivity.this,
						branchInfoListTomporary);
				lvAuditBank.setAdapter(auditBankAdapter);
				emptyText.setText(getResources().getString(R.string.auditBank_keyWord_error));
				super.onError(context, errorCode, errorMsg, resp);
			}
			
			@Override
			public void onTimeout(Context context) {
				showToast(R.string.connect_timeout);
				branchInfoListTomporary.clear();
				auditBankAdapter = new AuditBankAdapter(AuditBankInquiryActivity.this,
						branchInfoListTomporary);
				lvAuditBank.setAdapter(auditBankAdapter);
				super.onTimeout(context);
			}

		});

	}

	/**
	 * 返回按钮
	 */
	public void btnClick(View v) {
		finish();
	}

	/*
	 * 取得汉字的拼音
	 */
	public String getPingYin(String inputString) {
		
		// 含“重庆”的名称单独处理
		if(inputString.indexOf(getResources().getString(R.string.auditBank_chongqing)) != -1){
			// Any name that contains this resource string gets this fixed spelling, whatever the
			// rest of the name is, so all such names sort together and are tagged "C".
			return "chongqingshi";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		char[] input = inputString.trim().toCharArray();
		String output = "";

		try {
			for (int i = 0; i < input.length; i++) {
				// Only characters in the range U+4E00 to U+9FA5 are converted, using the first
				// reading the library returns; every other character, such as Latin letters or
				// digits, is appended unchanged, so "abc" stays "abc".
				if (Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(
							input[i], format);
					output += temp[0];
				} else
					output += Character.toString(input[i]);
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		// If the output format is rejected, the part built so far is returned.
		return output;
	}

	public void search(View v) {
		AuditBankInquiry(); // 总行支行查询
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK: // 物理按钮回退事件
			// The back key puts a blank "auditbank" extra, sets the NULL result and closes the
			// screen; the event is still passed on to super afterwards.
			intent.putExtra("auditbank", " ");
			setResult(NULL, intent); // 请求码为0
			finish();
			break;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * 查询所有的开户行
	 */
	public void BankListInquiry() {
		BankListAction.BankListRequest request = new BankListAction.BankListRequest();
		NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW, BankListAction.BankListResponse.class, new DefaultRequestCallback() {

			@Override
			public void onSuccess(Context context, BaseResponse resp) {
				BankListAction.BankListResponse response = (BankListAction.BankListResponse) resp;
				MyLog.d("bankList---------->" + response.toString());
				bankList = response.bankList;
				// When the server sends no hot list, the existing empty list is kept, so
				// initDataList builds the list with no "热" group.
				if(response.hotbankList != null){
					hotbankList = response.hotbankList;
				}
				
				initDataList();
			}

			@Override
			public void onError(Context context, String errorCode,
					String errorMsg, BaseResponse resp) {
				// The container is shown even on failure, so the ListView's empty view becomes
				// visible along with the toast.
				containerAuditBank.setVisibility(View.VISIBLE);
				showToast(errorMsg);
				super.onError(context, errorCode, errorMsg, resp);
			}

			@Override
			public void onTimeout(Context context) {
				containerAuditBank.setVisibility(View.VISIBLE);
				showToast(R.string.connect_timeout);
				super.onTimeout(context);
			}

		});
	}
	
}
