/*
 * Collects the details needed to open a merchant account in a three-section form: identity with
 * three ID photos, shop details with province and city, and the settlement bank account. It then
 * submits them for a server check before moving on to the business-licence step. Province, city,
 * bank, branch and card-swipe picks run in child activities, and onActivityResult writes their
 * results back into the views and into fields such as provinceCode, cityCode, bankCode and info.
 * Pressing Next runs the annotation validator, then submitCheck, then getBranchCode, whose
 * organisation code is passed to checkMsg. Only an "0000" reply from checkMsg fills the session's
 * MerchantOpenInfo and opens BusinessLicenseActivity.
 */
package com.chinaums.mpos.activity.acquire;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.Env;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.adapter.SpinnerAdapter;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.NetManager.TIMEOUT;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.BankInfo;
import com.chinaums.mpos.model.BranchInfo;
import com.chinaums.mpos.model.LocationInfo;
import com.chinaums.mpos.model.Mccinfo;
import com.chinaums.mpos.model.MerchantOpenInfo;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.BranchInquiryAction.BranchInquiryRequest;
import com.chinaums.mpos.net.action.BranchInquiryAction.BranchInquiryResponse;
import com.chinaums.mpos.net.action.LocationInquiryAction.LocationInquiryRequest;
import com.chinaums.mpos.net.action.LocationInquiryAction.LocationInquiryResponse;
import com.chinaums.mpos.net.action.MCCAction.MCCRquest;
import com.chinaums.mpos.net.action.MCCAction.MCCResponse;
import com.chinaums.mpos.net.action.MerchantOpenMsgCheckAction.MerchantOpenMsgCheckRequest;
import com.chinaums.mpos.net.action.MerchantOpenMsgCheckAction.MerchantOpenMsgCheckResponse;
import com.chinaums.mpos.net.action.QueryBankCardAction;
import com.chinaums.mpos.net.action.QueryBankCardAction.Response;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.DisplayUtil;
import com.chinaums.mpos.util.FileUtil;
import com.chinaums.mpos.util.IdcardUtils;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.view.ClearEditText;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MerchantOpenActivity extends AutoOrientationActivity implements Validator.ValidationListener {

	@AbIocView(id = R.id.head_back, click = "btnClick")
	private ImageView headBack;
	@AbIocView(id = R.id.head_title)
	private TextView headTitle;
	/**
	 * The order values set the sequence in which the Saripaar validator checks the annotated
	 * views, so the ID name (order 1) is checked before this ID number (order 2), and so on up to
	 * the branch (order 16).
	 */
	@Required(order = 2, message = "请输入有效的身份证号")
	@AbIocView(id = R.id.et_certificate_identification_no, click = "btnClick")
	private ClearEditText etCertificateEdentificationNo;
	@TextRule(order = 1, minLength = 2, message = "请输入有效的身份证姓名")
	@AbIocView(id = R.id.et_certification_identification_name, click = "btnClick")
	private ClearEditText etCertificateIdentificationName;
	@Required(order = 11, message = "请输入您的店铺具体街道地址")
	@AbIocView(id = R.id.et_shop_addr_road)
	private ClearEditText etShopAddrRoad;
	@Required(order = 8, message = "请输入您的店铺名称")
	@AbIocView(id = R.id.et_shop_name)
	private ClearEditText etShopName;
	@TextRule(order = 13, minLength = 2, message = "请输入有效的帐户名称")
	@AbIocView(id = R.id.et_account_name)
	private ClearEditText etAccountName;
	@Required(order = 12, message = "请输入有效的手机号码")
	@AbIocView(id = R.id.et_shopkeeper_phoneno)
	private ClearEditText etShopkeeperPhoneno;
	/**
	 * The length limits apply to the text as shown in the field, which checkMsg later strips of
	 * spaces before sending.
	 */
	@TextRule(order = 14, minLength = 12, maxLength = 27, message = "请输入有效的银行帐号")
	@AbIocView(id = R.id.et_bank_account)
	private ClearEditText etBankAccount;
	/**
	 * Clicking this field or its icon calls btn_auditBank, which opens the bank list and returns
	 * the choice under REQUEST_BANKLIST.
	 */
	@Required(order = 15, message = "请先选择开户银行")
	@AbIocView(id = R.id.et_deposit_bank, click = "btn_auditBank")
	private TextView etDepositBank;
	/**
	 * The branch can only be picked after a bank is chosen, because btn_auditBank needs the bank
	 * in info to start the branch search.
	 */
	@Required(order = 16, message = "请选择您的支行信息")
	@AbIocView(id = R.id.et_subbranch_info, click = "btn_auditBank")
	private TextView etSubbranchInfo;
	@AbIocView(id = R.id.iv_takephoto_front, click = "btnClick")
	private ImageView ivTakephotoFront;
	@AbIocView(id = R.id.iv_takephoto_back, click = "btnClick")
	private ImageView ivTakephotoBack;
	@AbIocView(id = R.id.iv_takephoto_positive, click = "btnClick")
	private ImageView ivTakephotoPositive;
	@Required(order = 7, message = "请选择您的收款方式")
	@AbIocView(id = R.id.tv_aquire_way)
	private TextView tvAquireWay;
	@Required(order = 6, message = "请选择您的主营业务")
	@AbIocView(id = R.id.tv_major_business)
	private TextView tvMajorBusiness;
	@Required(order = 10, message = "请选择您的店铺所在城市")
	@AbIocView(id = R.id.shop_info_city)
	private TextView tvShopInfoCity;

	@Required(order = 9, message = "请选择您的店铺所在省份")
	@AbIocView(id = R.id.tv_shop_info_province)
	private TextView tvShopInfoProvince;

	@AbIocView(id = R.id.tv_takephoto_positive)
	private TextView tvTakephotoPositive;

	@AbIocView(id = R.id.tv_takephoto_front, click = "btnClick")
	private TextView tvTakephotoFront;

	@AbIocView(id = R.id.tv_takephoto_back, click = "btnClick")
	private TextView tvTakephotoBack;

	@AbIocView(id = R.id.takephoto_positive_prompt)
	private TextView takephotoPositivePrompt;
	@AbIocView(id = R.id.takephoto_front_prompt)
	private TextView takephotoFrontPrompt;
	@AbIocView(id = R.id.takephoto_back_prompt)
	private TextView takephotoBackPrompt;

	@AbIocView(id = R.id.line_1)
	private TextView line1;
	@AbIocView(id = R.id.line_2)
	private TextView line2;
	@AbIocView(id = R.id.line_3)
	private TextView line3;
	@AbIocView(id = R.id.iv_aquire_way)
	private ImageView ivAquireWay;
	@AbIocView(id = R.id.iv_major_business)
	private ImageView ivMajorBusiness;

	@AbIocView(id = R.id.tv_major_business_name)
	private TextView tvMajorBusinessName;
	@AbIocView(id = R.id.tv_aquire_way_name)
	private TextView tvAquireWayName;
	@AbIocView(id = R.id.iv_deposit_bank, click = "btn_auditBank")
	private ImageView ivDepositBank;

	@AbIocView(click = "relativeClickMainBusiness", id = R.id.relative_main_business)
	private RelativeLayout relativeMainBusiness;

	@AbIocView(click = "relativeClickPaymentMethod", id = R.id.relative_payment_method)
	private RelativeLayout relativePaymentmethod;

	@AbIocView(click = "btnClickNext", id = R.id.btn_merchant_open_next)
	private Button btnMerchantOpenNext;

	@AbIocView(id = R.id.prompt)
	private TextView prompt;
	@AbIocView(click = "btnClick", id = R.id.rl_merchant_info)
	private RelativeLayout rlMerchantInfo;
	@AbIocView(click = "btnClick", id = R.id.rl_shop_info)
	private RelativeLayout rlShopInfo;
	@AbIocView(click = "btnClick", id = R.id.rl_account_info)
	private RelativeLayout rlAccountInfo;

	@AbIocView(click = "btnClick", id = R.id.iv_merchant_info)
	private ImageView ivMerchantInfo;
	@AbIocView(click = "btnClick", id = R.id.iv_shop_info)
	private ImageView ivShopInfo;
	@AbIocView(click = "btnClick", id = R.id.iv_account_info)
	private ImageView ivAccountInfo;

	@AbIocView(id = R.id.ll_merchant_info)
	private LinearLayout llMerchantInfo;
	@AbIocView(id = R.id.ll_shop_info)
	private LinearLayout llShopInfo;
	@AbIocView(id = R.id.ll_account_info)
	private LinearLayout llAccountInfo;

	@AbIocView(id = R.id.province_prompt)
	private TextView provincePrompt;

	@AbIocView(id = R.id.city_prompt)
	private TextView cityPrompt;

	@AbIocView(click = "btnLocationSelect", id = R.id.province_envent)
	private RelativeLayout ivShopInfoProvince;

	@AbIocView(click = "btnLocationSelect", id = R.id.city_envent)
	private RelativeLayout ivShopAddrCity;
	@AbIocView(click = "btnClickSwipe", id = R.id.btn_swipe)
	private Button btnSwipe;
	@AbIocView(click = "btn_auditBank", id=R.id.btn_subbranch_info_search)
	private ImageButton btnSubbranchInfoSearch;

	/**
	 * Dimming overlay shown while the selection popup is open; the popup's overridden dismiss
	 * hides it again.
	 */
	@AbIocView(id = R.id.over_Layout)
	private TextView overLayout;
	/**
	 * Request code for the card-swipe screen; the private codes below let onActivityResult tell
	 * apart each child activity's result.
	 */
	public final int BANKCARD_REQUEST = 0;
	private static final int REQUEST_CAMERA_FRONT = 17;
	private static final int REQUEST_CAMERA_POSITIVE = 18;
	private static final int REQUEST_CAMERA_BACK = 33;
	private static final int REQUEST_BANKLIST = 65;
	private static final int REQUEST_LOCATION_SHOP = 49;
	private static final int REQUEST_AUDITBANK = 81;
	/**
	 * Bank returned from the bank list; it stays null until a REQUEST_BANKLIST result arrives, and
	 * the branch search refuses to open while it is null.
	 */
	private BankInfo info;
	/**
	 * Bitmaps are kept so their ImageViews can show them, and they are recycled in onDestroy
	 * through destoryBimap.
	 */
	private Bitmap bmpPhotoFront;
	private Bitmap bmpPhotoBack;
	private Bitmap bmpPhotoPositive;
	/**
	 * Read once in initActivity, so a card mounted or removed later is not noticed; each photo
	 * button needs MEDIA_MOUNTED here.
	 */
	private String storageState;

	private ArrayList<? extends Parcelable> bankList;
	/**
	 * Holds the latest province or city list from locationInquiry so it can be handed to
	 * SelectLocationActivity.
	 */
	private ArrayList<? extends Parcelable> LocationInfoList;
	private Validator validator = null;
	private PopupWindow pop = null;
	/**
	 * Business-type code from the popup list; it is cleared again if the user declines or accepts
	 * the call dialog.
	 */
	private String mccCode = "";
	/**
	 * Key of the chosen collection mode, set only together with tvAquireWay's text; checkMsg
	 * parses it with Integer.parseInt.
	 */
	private String isFixPlace = "";
	/**
	 * Province and city codes come from the location picker results and are sent in checkMsg,
	 * while the displayed names go to getBranchCode.
	 */
	private String provinceCode = "";
	private String cityCode = "";
	private String bankCode = "";
	/**
	 * Id of the chosen province, used as the parent for the city query; it stays null until a
	 * province is picked, and the city button refuses to query while it is null.
	 */
	private String districtId;
	private SpinnerAdapter adapter;
	
	/**
     * 初始化
     */
	@Override
	protected void initActivity(int orietation) {
		// Records an analytics event with the Umeng agent each time the screen is built.
		MobclickAgent.onEvent(this, "syt_shsk_zzkt");
		setContentView(R.layout.activity_merchant_open);
		headTitle.setText(R.string.merchant_open_title);
		// Sizes the Next button from the screen height: in landscape (height < width) it uses
		// 14.1%, e.g. 720 px gives 101 px; in portrait it uses 7.52%, e.g. 1280 px gives 96 px.
		LayoutParams lp = btnMerchantOpenNext.getLayoutParams();
		if (DataManager.getScreen_height() < DataManager.getScreen_width()) {
			lp.height = (int) (DataManager.getScreen_height() * 0.141);
			btnMerchantOpenNext.setLayoutParams(lp);
		} else {
			lp.height = (int) (DataManager.getScreen_height() * 0.0752);
			btnMerchantOpenNext.setLayoutParams(lp);
		}
		// Resets the session's selection state and removes image files through
		// MerchantAgreeActivity before any new photo is taken on this screen.
		SessionManager.getInstance().resetSelect();
		MerchantAgreeActivity.deleteImageFile();
		storageState = Environment.getExternalStorageState();
		// The validator calls back onValidationFailed or onValidationSucceeded on this activity
		// when btnClickNext runs validate.
		validator = new Validator(this);
		validator.setValidationListener(this);
		initPop();
		// Watchers are attached after the layout is set, so text filled in later by
		// onActivityResult also re-evaluates the Next button.
		initTextChanageListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Attaches a watcher to every form field so any change recomputes whether Next is enabled; the
	 * bank account gets the watcher that also formats the number.
	 */
	public void initTextChanageListener() {
		// An exception partway through is only printed, so fields after the failing one would be
		// left without a watcher.
		try {
			addTextViewChange(etCertificateIdentificationName);
			addTextViewChange(etCertificateEdentificationNo);
			addTextViewChange(tvMajorBusiness);
			addTextViewChange(tvAquireWay);
			addTextViewChange(etShopName);
			addTextViewChange(tvShopInfoProvince);
			addTextViewChange(tvShopInfoCity);
			addTextViewChange(etShopAddrRoad);
			addTextViewChange(etShopkeeperPhoneno);
			addTextViewChange(etAccountName);
			addTextViewChange(etDepositBank);
			addTextViewChange(etSubbranchInfo);
			addEditTextChange(etBankAccount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the three photo bitmaps after the framework's own teardown.
		destoryBimap();
	}

	public void initPop() {
		// Overriding dismiss hides the overlay on every way the popup can close, whether by an
		// item click, an outside touch or the back key.
		pop = new PopupWindow(this) {
			@Override
			public void dismiss() {
				overLayout.setVisibility(View.GONE);
				super.dismiss();
			}
		};
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// PopupWindow only reacts to outside touches and the back key when it has a background, so
		// an empty BitmapDrawable is set.
		pop.setBackgroundDrawable(new BitmapDrawable());
	}

	// 点击事件处理
	public void btnClick(View v) {
		LayoutParams lp;
		switch (v.getId()) {
		case R.id.head_back:
			this.finish();
			break;
		case R.id.rl_merchant_info:
		case R.id.iv_merchant_info:
			lp = llMerchantInfo.getLayoutParams();
			// A section counts as collapsed when its measured height is 0. On pads it expands to
			// three editText_height rows plus 3 dp; on other devices it uses WRAP_CONTENT.
			if (llMerchantInfo.getHeight() == 0) {
				if(Env.isPadVersion){
					lp.height = (int) (getResources().getDimension(R.dimen.editText_height)*3)+DisplayUtil.dip2px(this, 3);
				}else{
					lp.height = LayoutParams.WRAP_CONTENT;
				}
				llMerchantInfo.setLayoutParams(lp);
				ivMerchantInfo.setImageResource(R.drawable.icon_expand);
				line1.setVisibility(View.GONE);
			} else {
				lp.height = 0;
				llMerchantInfo.setLayoutParams(lp);
				ivMerchantInfo.setImageResource(R.drawable.icon_shrink);
				line1.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.iv_takephoto_positive:
			// The camera writes to a fixed temp file, and onActivityResult reads the same path
			// back, so the file names in both places must match.
			if(storageState.equals(Environment.MEDIA_MOUNTED)){
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(FileUtil.getTmpDir() + "/photo_positive_source.jpg")));
				startActivityForResult(intent, REQUEST_CAMERA_POSITIVE);
			}else{
				Toast.makeText(this, getResources().getString(R.string.limits_no_sdcard_text), Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.iv_takephoto_back:
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				Uri u = Uri.fromFile(new File(FileUtil.getTmpDir() + "/photo_back_source.jpg"));
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Only the back-photo intent carries an orientation extra of 0.
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, REQUEST_CAMERA_BACK);
			}else{
				Toast.makeText(this, getResources().getString(R.string.limits_no_sdcard_text), Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.iv_takephoto_front:
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(FileUtil.getTmpDir() + "/photo_front_source.jpg")));
				startActivityForResult(intent, REQUEST_CAMERA_FRONT);
			} else {
				Toast.makeText(this, getResources().getString(R.string.limits_no_sdcard_text), Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.rl_shop_info:
		case R.id.iv_shop_info:
			lp = llShopInfo.getLayoutParams();
			if (llShopInfo.getHeight() == 0) {
				// The shop section expands to six editText_height rows plus 7 dp; with rows of 48
				// px and 7 dp = 14 px, that gives 302 px.
				lp.height = (int) (getResources().getDimension(R.dimen.editText_height)*6)+DisplayUtil.dip2px(this, 7);
				llShopInfo.setLayoutParams(lp);
				ivShopInfo.setImageResource(R.drawable.icon_expand);
				line2.setVisibility(View.GONE);
			} else {
				lp.height = 0;
				llShopInfo.setLayoutParams(lp);
				ivShopInfo.setImageResource(R.drawable.icon_shrink);
				line2.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.rl_account_info:
		case R.id.iv_account_info:
			lp = llAccountInfo.getLayoutParams();
			if (llAccountInfo.getHeight() == 0) {
				// The account section expands to four editText_height rows plus 5 dp.
				lp.height = (int) (getResources().getDimension(R.dimen.editText_height)*4)+DisplayUtil.dip2px(this, 5);
				llAccountInfo.setLayoutParams(lp);
				ivAccountInfo.setImageResource(R.drawable.icon_expand);
				line3.setVisibility(View.GONE);
			} else {
				lp.height = 0;
				llAccountInfo.setLayoutParams(lp);
				ivAccountInfo.setImageResource(R.drawable.icon_shrink);
				line3.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful swipe returns encrypted track data, KSN, device id and PAN; verifyBankCard
		// sends them to the server and fills the account field from the reply.
		if (requestCode == BANKCARD_REQUEST && resultCode == RESULT_OK) {
			QueryBankCardAction.Request bankcardRequest = new QueryBankCardAction.Request();
			bankcardRequest.track2DataKsn = data.getStringExtra("encTrack2Ex");
			bankcardRequest.trackKsn = data.getStringExtra("trackKsn");
			bankcardRequest.boxId = data.getStringExtra("deviceId");
			bankcardRequest.account = data.getStringExtra("pan");
			verifyBankCard(bankcardRequest);
		} else if (requestCode == REQUEST_CAMERA_POSITIVE
				&& resultCode == RESULT_OK) {
			// For each photo the steps are the same: decode, rotate, save as the final jpg, store
			// the path as the label's tag, delete the source, then set the flag and re-check Next.
			// If an exception occurs, the flag stays false and submitCheck keeps rejecting the
			// form.
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				String path_source = FileUtil.getTmpDir()
						+ "/photo_positive_source.jpg";
				// inSampleSize 4 decodes at a quarter of each side, so a 3264x2448 capture becomes
				// 816x612, using one sixteenth of the memory.
				options.inSampleSize = 4;
				bmpPhotoPositive = BitmapFactory.decodeFile(path_source, options);
				bmpPhotoPositive = Common.rotaingImageView(path_source,bmpPhotoPositive);
				String path = FileUtil.getTmpDir()
						+ "/photo_positive.jpg";
				File file = new File(path);
				FileUtil.compressBmpToFile(bmpPhotoPositive, file);
				// The tag holds the saved file path; checkMsg reads it back into imgListPath.
				tvTakephotoPositive.setTag(path);
				FileUtil.getInstance().deleteBmp(
						"/photo_positive_source.jpg");
				takephotoPositivePrompt.setText("");
				takephotoPositivePrompt.setText(getResources().getString(
						R.string.ci_photo_front));
				ivTakephotoPositive.setImageBitmap(bmpPhotoPositive);
				cardpositive = true;
				btnMerchantOpenNext.setEnabled(setBtnEnable());
			} catch (Exception e) {
				MyLog.i("系统出现异常！");
				e.printStackTrace();
			}

		} else if (requestCode == REQUEST_CAMERA_FRONT
				&& resultCode == RESULT_OK) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				String path_source = FileUtil.getTmpDir()
						+ "/photo_front_source.jpg";
				options.inSampleSize = 4;
				bmpPhotoFront = BitmapFactory
						.decodeFile(path_source, options);
				bmpPhotoFront = Common.rotaingImageView(path_source, bmpPhotoFront);
				String path = FileUtil.getTmpDir()
						+ "/photo_front.jpg";
				File file = new File(path);
				FileUtil.compressBmpToFile(bmpPhotoFront, file);
				// setBtnEnable requires this tag and the back photo's tag before Next is enabled.
				tvTakephotoFront.setTag(path);
				FileUtil.getInstance().deleteBmp(
						"/photo_front_source.jpg");
				takephotoFrontPrompt.setText("");
				// The front photo also clears the general prompt text shown above the photo area.
				prompt.setText("");
				takephotoFrontPrompt.setText(getResources().getString(
						R.string.ci_photo_hold_front));
				ivTakephotoFront.setImageBitmap(bmpPhotoFront);
				cardfront = true;
				btnMerchantOpenNext.setEnabled(setBtnEnable());
			} catch (Exception e) {
				MyLog.i("系统出现异常！");
				e.printStackTrace();
			}

		} else if (requestCode == REQUEST_CAMERA_BACK
				&& resultCode == RESULT_OK) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				String path_source = FileUtil.getTmpDir()
						+ "/photo_back_source.jpg";
				options.inSampleSize = 4;
				bmpPhotoBack = BitmapFactory.decodeFile(path_source, options);
				bmpPhotoBack = Common.rotaingImageView(path_source, bmpPhotoBack);
				String path = FileUtil.getTmpDir() + "/photo_back.jpg";
				File file = new File(path);
				FileUtil.compressBmpToFile(bmpPhotoBack, file);
				tvTakephotoBack.setTag(path);
				FileUtil.getInstance().deleteBmp("/photo_back_source.jpg");
				takephotoBackPrompt.setText("");
				takephotoBackPrompt.setText(getResources().getString(R.string.ci_photo_back));
				ivTakephotoBack.setImageBitmap(bmpPhotoBack);
				cardback = true;
				btnMerchantOpenNext.setEnabled(setBtnEnable());
			} catch (Exception e) {
				MyLog.i("系统出现异常！");
				e.printStackTrace();
			}
		}
		// The location, branch and bank pickers report through custom result codes 1 to 4 instead
		// of RESULT_OK, and are only handled when data is present.
		if (data != null) {
			// 返回店铺信息省地理位置编码
			if (requestCode == REQUEST_LOCATION_SHOP && resultCode == 1) {
				LocationInfo info = data.getParcelableExtra("location");
				// Keeps the province id so a later city query can be scoped to it.
				districtId = info.getId();
				provincePrompt.setText("");
				// Choosing a different province clears the city text and restores its prompt;
				// choosing the same province leaves the city as it was.
				if (!tvShopInfoProvince.getText().toString().equals(
						info.getName())) {
					tvShopInfoProvince.setText(info.getName());
					tvShopInfoCity.setText("");
					cityPrompt.setText(R.string.city);
				}
				// The province code is updated on every province result, even when the name is
				// unchanged.
				provinceCode = info.getCode();

			} else if (requestCode == REQUEST_LOCATION_SHOP
					&& resultCode == 2) {
				// 返回店铺信息市地理位置编码
				LocationInfo info = data.getParcelableExtra("location");
				cityPrompt.setText("");
				tvShopInfoCity.setText(info.getName());
				cityCode = info.getCode();
			} else if (requestCode == REQUEST_AUDITBANK && resultCode == 3) {
				// 返回开户银行支行编码
				BranchInfo info = data.getParcelableExtra("auditBank");
				etSubbranchInfo.setText(info.getBranchName());
				// The branch code, not the bank code, is what checkMsg later sends as bankNo.
				bankCode = info.getBranchCode();
			} else if (requestCode == REQUEST_BANKLIST && resultCode == 4) {
				// 返回开户银行编码
				info = data.getParcelableExtra("bank");
				if (!info.getBankName().equals(
						etDepositBank.getText().toString())) {
					etDepositBank.setText(info.getBankName());
					etSubbranchInfo.setText("");
				}
			}
		}
	}
	/**
	 * Set only after the matching photo is decoded and saved; submitCheck refuses to continue
	 * while any of them is false.
	 */
	private boolean cardfront = false;
	private boolean cardback = false;
	private boolean cardpositive = false;
	/**
	 * Recycles each bitmap that is still live and drops the reference; an already recycled or null
	 * bitmap is skipped.
	 */
	private void destoryBimap() {
		if (bmpPhotoFront != null && !bmpPhotoFront.isRecycled()) {
			bmpPhotoFront.recycle();
			bmpPhotoFront = null;
		}
		if (bmpPhotoBack != null && !bmpPhotoBack.isRecycled()) {
			bmpPhotoBack.recycle();
			bmpPhotoBack = null;
		}
		if (bmpPhotoPositive != null && !bmpPhotoPositive.isRecycled()) {
			bmpPhotoPositive.recycle();
			bmpPhotoPositive = null;
		}
	}

	// 省市信息
	public void btnLocationSelect(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.province_envent:
			locationInquiry("1", "", id);
			break;
		case R.id.city_envent:
			if(districtId==null){
				showToast(R.string.province_prompt);
			}else{
				locationInquiry("2", districtId, id);
			}
			break;

		default:
			break;
		}

	}
	// 开户银行及支行信息
	public void btn_auditBank(View v) {
		// The bank icon and bank field open the full bank list; the branch field and search button
		// open the branch search for the bank in info.
		int id = v.getId();
		switch (id) {
		case R.id.iv_deposit_bank:
		case R.id.et_deposit_bank:
			bankListInquiry();
			break;
		case R.id.et_subbranch_info:
		case R.id.btn_subbranch_info_search:
			Intent intent = new Intent(this, AuditBankInquiryActivity.class);
			if (info == null) {
				showToast(R.string.bank_prompt);
			} else {
				intent.putExtra("requestCode", R.id.btn_subbranch_info_search);
				intent.putExtra("bankName", info.getBankName());
				intent.putExtra("bankCode", info.getBankCode());
				startActivityForResult(intent, REQUEST_AUDITBANK);
			}
			break;
		default:
			break;
		}
	}
	// 提交前校验表单
	public void btnClickNext(View v) {
		// Validates the annotated views in order; success goes to onValidationSucceeded, and the
		// first failure goes to onValidationFailed.
		validator.validate();
	}

	// 使用刷盒
	public void btnClickSwipe(View v) {
		// Opens the swipe screen with a fixed order id, transaction type 2 and IC cards allowed;
		// the card result comes back under BANKCARD_REQUEST.
		Intent intent = new Intent(this, BoxSwipeActivity.class);
		TransactionInfo ti = new TransactionInfo();
		ti.orderId = "122014062726708688";
		ti.supportICCard = true;
		ti.supportReversal = false;
		ti.transactionType = 2;
		ti.title = getResources().getString(R.string.card_credit_card);
		ti.hint = getResources().getString(R.string.get_track_swipe_hint);
		intent.putExtra("TransactionInfo", ti);
		startActivityForResult(intent, BANKCARD_REQUEST);
	}
	/**
	 * Run when the user cancels the call dialog; it clears the business choice and shows the
	 * placeholder label again.
	 */
	public class MyRunnableCancel implements Runnable {
		@Override
		public void run() {
			mccCode = "";
			tvMajorBusiness.setText("");
			tvMajorBusinessName.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Run when the user accepts the call dialog; it clears the business choice the same way, then
	 * dials the umsPhoneNum resource.
	 */
	public class MyRunnableCall implements Runnable {
		@Override
		public void run() {
			mccCode = "";
			tvMajorBusiness.setText("");
			tvMajorBusinessName.setVisibility(View.VISIBLE);
			String pNumber=String.valueOf(getResources().getString(R.string.about_us_text_call_number));
			Common.giveACall(MerchantOpenActivity.this, getResources().getString(R.string.umsPhoneNum));
		}
	}

	/**
	 * Checks that go beyond the annotations, in a fixed sequence: the first failure shows its hint
	 * and the method returns false; it returns true only when every check passes.
	 */
	private boolean submitCheck() {
		boolean z = false;
		String cardno = String.valueOf(etCertificateEdentificationNo.getText()).trim();
		String cardname = String.valueOf(etCertificateIdentificationName.getText()).trim();
		
			if (!Common.checkNameChese(cardname)) {
				DialogUtil.showHint(this,R.string.merchant_open_cardname_text);
			} else {
				// A lower-case x is upper-cased only when it appears after the first character,
				// e.g. "11010519491231002x" becomes "...002X" before IdcardUtils checks it.
				if (cardno.indexOf("x") > 0) {
					cardno = cardno.toUpperCase();
				}
				if (!IdcardUtils.validateCard(cardno)) {
					DialogUtil.showHint(this,R.string.merchant_open_cardno_text);
				} else if (!cardfront) {
					DialogUtil.showHint(this,R.string.mo_check_card_phone_front);
				} else if(!cardpositive){
					DialogUtil.showHint(this,R.string.mo_check_card_phone_front);
				} else if (!cardback) {
					DialogUtil.showHint(this,R.string.mo_check_card_phone_back);
				} else {
					String pNumber =String.valueOf(etShopkeeperPhoneno.getText()).trim();
					// The phone number must have exactly 11 characters before the pattern check in
					// checkMobilePhone runs.
					if (pNumber.length() != 11) {
						DialogUtil.showHint(this,R.string.inputRightPhoneNum);
					} else if (!Common.checkMobilePhone(pNumber)) {
						DialogUtil.showHint(this,R.string.inputRightPhoneNum);
					} else if (!etCertificateIdentificationName.getText().toString().trim().equals(etAccountName.getText().toString().trim())) {
						DialogUtil.showHint(this,R.string.check_accountname_is_cardname);
					} else {
						z = true;
					}
				}
			}
		return z;
	}

	// 基础信息联系方式的收款方式选择
	public void relativeClickPaymentMethod(View v) {
		// The key and label arrays are matched by index, so both resources must list the same
		// options in the same order.
		String[] items_key = getResources().getStringArray(R.array.merchant_open_payment_key);
		String[] items_value = getResources().getStringArray(R.array.merchant_open_payment);
		showMccDialog(items_value, items_key, "PM");
	}

	/**
	 * 获取BranchCode组织机构代码
	 */
	private void getBranchCode() {
		// Sends the province and city display names, not their codes; the organizeCode in the
		// reply becomes branchId in checkMsg.
		BranchInquiryRequest request = new BranchInquiryRequest();
		request.province = tvShopInfoProvince.getText().toString();
		request.city = tvShopInfoCity.getText().toString();
		NetManager.requestServer(MerchantOpenActivity.this, request,
				TIMEOUT.SLOW, BranchInquiryResponse.class,
				new DefaultRequestCallback() {
					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						BranchInquiryResponse response = (BranchInquiryResponse) resp;
						checkMsg(response.organizeCode);
					}

					public void onError(Context context, String errorCode,
							String errorMsg, BaseResponse resp) {
						showToast(errorMsg);
						super.onError(context, errorCode, errorMsg, resp);
					};

					public void onTimeout(Context context) {
						showToast(R.string.connect_timeout);
						super.onTimeout(context);
					}
				});
	}

	// 基础信息主营业务选择
	public void relativeClickMainBusiness(View v) {
		MCCRquest request = new MCCRquest();
		NetManager.requestServer(MerchantOpenActivity.this, request,
				TIMEOUT.SLOW, MCCResponse.class, new DefaultRequestCallback() {
					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						MCCResponse response = (MCCResponse) resp;
						// mccCount is parsed from the reply's string and sizes both arrays, so
						// mccList must hold at least that many entries.
						int mccCount = Integer.parseInt(response.mccCount);
						List<Mccinfo> mccList = response.mccList;
						String[] items_value = new String[mccCount];
						String[] items_kye = new String[mccCount];
						for (int i = 0; i < mccCount; i++) {
							Mccinfo mccInfo = mccList.get(i);
							items_value[i] = mccInfo.name;
							items_kye[i] = mccInfo.mcc;
						}
						showMccDialog(items_value, items_kye, "MB");
					}

					public void onError(Context context, String errorCode,
							String errorMsg, BaseResponse resp) {
						showToast(errorMsg);
						super.onError(context, errorCode, errorMsg, resp);
					};

					public void onTimeout(Context context) {
						showToast(R.string.connect_timeout);
						super.onTimeout(context);
					}
				});
	}

	/**
	 * Shows a selectable list in the shared popup; optType "MB" stores a business code and "PM"
	 * stores a collection mode.
	 */
	private void showMccDialog(String[] options_value, String[] options_key,
			final String optType) {
		// In landscape the popup is 93.75% by 47.36% of the screen height, e.g. 675x340 for 720
		// px; in portrait it is 93.75% by 67.36% of the width, e.g. 675x484 for 720 px.
		if ((DataManager.getScreen_width() > DataManager.getScreen_height())) {
			int width = (int) ((DataManager.getScreen_height()) * 0.9375);
			int height = (int) ((DataManager.getScreen_height()) * 0.4736);
			pop.setWidth(width);
			pop.setHeight(height);
		} else {
			int width = (int) ((DataManager.getScreen_width()) * 0.9375);
			int height = (int) ((DataManager.getScreen_width()) * 0.6736);
			pop.setWidth(width);
			pop.setHeight(height);
		}
		// The collection-mode list overrides the computed height with WRAP_CONTENT.
		if ("PM".equals(optType)) {
			pop.setHeight(LayoutParams.WRAP_CONTENT);
		}
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.listview_layout, null);
		ListView lv = (ListView) ll.findViewById(R.id.listView);
		adapter = new SpinnerAdapter(MerchantOpenActivity.this, options_value);
		lv.setAdapter(adapter);
		pop.setContentView(ll);
		overLayout.setVisibility(View.VISIBLE);
		// The popup is shown centred and 10 px down, anchored to a freshly inflated copy of the
		// layout.
		pop.showAtLocation(LayoutInflater.from(this).inflate(
				R.layout.activity_merchant_open, null), Gravity.CENTER, 0, 10);
		final String[] options_value_temp = options_value;
		final String[] options_key_temp = options_key;
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismissing first also hides the overlay through the overridden dismiss.
				pop.dismiss();
				if ("MB".equals(optType)) {
					mccCode = options_key_temp[position];
					tvMajorBusiness.setText(options_value_temp[position]);
					tvMajorBusinessName.setVisibility(View.GONE);
					// When the chosen key equals the merchant_open_other_business string, a dialog
					// offers a phone call, and both answers clear the choice.
					if (getResources().getString(
							R.string.merchant_open_other_business).equals(
							options_key_temp[position])) {
						showDialogCall();
					}
				} else if ("PM".equals(optType)) {
					isFixPlace = options_key_temp[position];
					tvAquireWay.setText(options_value_temp[position]);
					tvAquireWayName.setVisibility(View.GONE);
				}
			}
		});

	}

	private void showDialogCall() {
		MyRunnableCall runCall = new MyRunnableCall();
		MyRunnableCancel runCancel = new MyRunnableCancel();
		DialogUtil.showConfirmDialog(this,
				R.string.merchant_open_dialog_text,
				R.string.merchant_open_call, R.string.cancel, runCall,
				runCancel);
	}

	// 验证监听
	@Override
	public void onValidationFailed(View view, Rule<?> failedRule) {
		// Shows the message of the failing rule's annotation as a hint dialog.
		String message = failedRule.getFailureMessage();
		DialogUtil.showHint(this,message);
	}

	@Override
	public void onValidationSucceeded() {
		// Only when submitCheck passes does the network chain start: getBranchCode, then checkMsg.
		if (submitCheck()) {
			getBranchCode();
		}
	}

	/**
	 * Enables Next only when all thirteen text fields are non-empty and the front and back photo
	 * tags are set; the positive photo is enforced later through cardpositive in submitCheck.
	 */
	private boolean setBtnEnable() {
		if (!Common.hasValue(etCertificateIdentificationName.getText()
				.toString())) {
			return false;
		} else if (!Common.hasValue(etCertificateEdentificationNo.getText()
				.toString())) {
			return false;
		} else if (!Common.hasValue(tvMajorBusiness.getText().toString())) {
			return false;
		} else if (!Common.hasValue(tvAquireWay.getText().toString())) {
			return false;
		} else if (!Common.hasValue(etShopName.getText().toString())) {
			return false;
		} else if (!Common
				.hasValue(tvShopInfoProvince.getText().toString())) {
			return false;
		} else if (!Common.hasValue(tvShopInfoCity.getText().toString())) {
			return false;
		} else if (!Common.hasValue(etShopAddrRoad.getText().toString())) {
			return false;
		} else if (!Common.hasValue(etShopkeeperPhoneno.getText().toString())) {
			return false;
		} else if (!Common.hasValue(etAccountName.getText().toString())) {
			return false;
		} else if (!Common.hasValue(etBankAccount.getText().toString())) {
			return false;
		} else if (!Common.hasValue(etDepositBank.getText().toString())) {
			return false;
		} else if (!Common.hasValue(etSubbranchInfo.getText().toString())) {
			return false;
		} else if (!Common.hasValue((String) tvTakephotoFront.getTag())) {
			return false;// 判断照片
		} else if (!Common.hasValue((String) tvTakephotoBack.getTag())) {
			return false;// 判断照片
		}
		return true;
	}

	private void addEditTextChange(final EditText et) {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Passes each change to Common.fillBankcardSpace with the count of inserted
				// characters, so the card number is reformatted as the user types.
				Common.fillBankcardSpace(s, et, count);
			}
			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				btnMerchantOpenNext.setEnabled(setBtnEnable());
			}
		});
	}

	// 进行三方校验
	public void checkMsg(final String branchId) {
		MerchantOpenMsgCheckRequest request = new MerchantOpenMsgCheckRequest();
		request.merchantName = etShopName.getText().toString();
		request.idName = etCertificateIdentificationName.getText().toString();
		// The ID number is trimmed and upper-cased here and again in the session copy, so a
		// trailing x is always sent as X.
		request.idNo = etCertificateEdentificationNo.getText().toString()
				.trim().toUpperCase();
		request.contactTel = etShopkeeperPhoneno.getText().toString();
		request.province = provinceCode;
		request.city = cityCode;
		request.address = etShopAddrRoad.getText().toString();
		// Spaces shown in the account field are removed before sending.
		request.accountNo = etBankAccount.getText().toString().replace(" ", "");
		request.accountName = etAccountName.getText().toString();
		// bankName is filled from the branch field, and bankNo holds the branch code from
		// REQUEST_AUDITBANK.
		request.bankName = etSubbranchInfo.getText().toString();
		request.bankNo = bankCode;
		request.mcc = mccCode;
		request.isFixPlace = Integer.parseInt(isFixPlace); // 是否固定场所
		request.branchId = branchId;
		MyLog.i("==盒子号==" + request.seriaNo);

		NetManager.requestServer(MerchantOpenActivity.this, request,
				TIMEOUT.SLOW, MerchantOpenMsgCheckResponse.class,
				new DefaultRequestCallback() {
					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						MerchantOpenMsgCheckResponse response = (MerchantOpenMsgCheckResponse) resp;
						// A non-"0000" errCode arrives through onSuccess, so its errInfo is shown
						// as a toast and the screen stays open.
						if (!"0000".equals(response.errCode)) {
							// 进行三要素校验，校验不成功则弹出提示
							showToast(response.errInfo);
						} else {
							// On success the same values are copied into the session's
							// MerchantOpenInfo so later screens can read them after this one.
							MerchantOpenInfo merchantOpenInfo = SessionManager
									.getInstance().getOpenInfo();
							merchantOpenInfo.merchantName = etShopName.getText()
									.toString();
							merchantOpenInfo.idName = etCertificateIdentificationName
									.getText().toString();
							merchantOpenInfo.idNo = etCertificateEdentificationNo
									.getText().toString().trim().toUpperCase();
							merchantOpenInfo.contactTel = etShopkeeperPhoneno
									.getText().toString();
							merchantOpenInfo.province = provinceCode;
							merchantOpenInfo.city = cityCode;
							merchantOpenInfo.address = etShopAddrRoad.getText()
									.toString();
							merchantOpenInfo.accountNo = etBankAccount.getText()
									.toString().replace(" ", "");
							merchantOpenInfo.accountName = etAccountName
									.getText().toString();
							merchantOpenInfo.bankName = etSubbranchInfo
									.getText().toString();
							merchantOpenInfo.bankNo = bankCode;
							merchantOpenInfo.mcc = mccCode;
							merchantOpenInfo.isFixPlace = Integer
									.parseInt(isFixPlace); // 是否固定场所
							merchantOpenInfo.branchId = branchId;
							// Photo paths are added in the order positive, back, front, each only
							// when its tag has a value.
							List<String> imgList = new ArrayList<>();
							if(Common.hasValue(tvTakephotoPositive.getTag().toString())){
								String filePath=(String) tvTakephotoPositive.getTag();
								imgList.add(filePath);
							}
							if(Common.hasValue(tvTakephotoBack.getTag().toString())){
								String filePath=(String)tvTakephotoBack.getTag();
								imgList.add(filePath);
							}
							if(Common.hasValue(tvTakephotoFront.getTag().toString())){
								String filePath=(String) tvTakephotoFront.getTag();
								imgList.add(filePath);
							}
							merchantOpenInfo.imgListPath=imgList;
							SessionManager.getInstance().setOpenInfo(
									merchantOpenInfo);
							Intent intent = new Intent(MerchantOpenActivity.this,
									BusinessLicenseActivity.class);
							startActivity(intent);
						}
					}
					public void onError(Context context, String errorCode,
							String errorMsg, BaseResponse resp) {
						showToast(errorMsg);
						super.onError(context, errorCode, errorMsg, resp);
					};

					@Override
					public void onTimeout(Context context) {
						showToast(R.string.connect_timeout);
						super.onTimeout(context);
					}
				});
	}

	/**
	 * Generic watcher: after any change it recomputes whether Next is enabled.
	 */
	private void addTextViewChange(final TextView et) {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				btnMerchantOpenNext.setEnabled(setBtnEnable());
			}
		});
	}

	// 进行省市信息的请求：district_level=1时 district_id传""
	public void locationInquiry(final String districtLevel,String districtId,final int id) {
		LocationInquiryRequest request = new LocationInquiryRequest();
		request.districtLevel = districtLevel;
		// A null districtId leaves the request field at its default, while the province query
		// passes "".
		if (districtId != null) {
			request.districtId = districtId;
		}
		NetManager.requestServer(MerchantOpenActivity.this, request,TIMEOUT.SLOW, LocationInquiryResponse.class,new DefaultRequestCallback() {
							@Override
							public void onSuccess(Context context, BaseResponse resp) {	
								LocationInquiryResponse response = (LocationInquiryResponse) resp;
								// The reply's district list is handed unchanged to
								// SelectLocationActivity, which reports back with result code 1
								// for a province or 2 for a city.
								LocationInfoList = (ArrayList<? extends Parcelable>) response.districtList;
								Intent intent = new Intent(MerchantOpenActivity.this, SelectLocationActivity.class);
								intent.putParcelableArrayListExtra("LocationInfoList",LocationInfoList);
								// The clicked view id decides the extras; both cases return under
								// REQUEST_LOCATION_SHOP, and onActivityResult tells them apart by
								// the result code.
								switch (id) {
								case R.id.province_envent:
									intent.putExtra("requestCode", R.id.iv_shop_info_province);
									intent.putExtra("districtLevel", "1");
									startActivityForResult(intent,REQUEST_LOCATION_SHOP);
									break;
								case R.id.city_envent:
									intent.putExtra("requestCode", R.id.iv_shop_addr_city);
									intent.putExtra("districtLevel", "2");
									startActivityForResult(intent,REQUEST_LOCATION_SHOP);
									break;
								default:
									break;
								}
							}
							public void onError(Context context, String errorCode,String errorMsg, BaseResponse resp) {
								showToast(errorMsg);
								super.onError(context, errorCode, errorMsg, resp);
							};
							public void onTimeout(Context context) {
								showToast(R.string.connect_timeout);
								super.onTimeout(context);
							}
						});
	}

	private void verifyBankCard(
			final QueryBankCardAction.Request bankcardRequest) {
		NetManager.requestServer(this, bankcardRequest, TIMEOUT.NORMAL,
				Response.class, new DefaultRequestCallback() {

					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						Response respData = (Response) resp;
						// Fills the account field with the formatted card number from the reply,
						// which also fires the account watcher.
						etBankAccount.setText(Common.cardNoFormat(respData.account));
					}

					public void onError(Context context, String errorCode,
							String errorMsg, BaseResponse resp) {
						super.onError(context, errorCode, errorMsg, resp);
					};

					@Override
					public void onTimeout(Context context) {
						// On timeout this callback only shows a toast and does not call the
						// default handler.
						showToast(R.string.connect_timeout);
					}
				});
	}

	// 打开AuditBankInquiryActivity选择开户银行
	public void bankListInquiry() {
		// The chosen bank comes back under REQUEST_BANKLIST with result code 4 and a "bank" extra.
		Intent intent = new Intent(this, AuditBankInquiryActivity.class);
		intent.putExtra("requestCode", R.id.iv_deposit_bank);
		startActivityForResult(intent, REQUEST_BANKLIST);
	}
}
