/*
 * Screen that lets the operator, after a card transaction is signed, send the receipt by SMS, not
 * send it, or print a paper slip on the connected card reader. btnClick styles the buttons and
 * routes each choice to sendElectricSign, which builds a SendReceiptSignAction request with the
 * signature as a PNG (or a blank one for small-amount signature exemption) and passes it to
 * requestServer. A successful upload leaves for a list or home screen, or returns a SaleSlipResult
 * to the caller; a failed one goes to the uploadAgain retry dialog. Printing runs queryOrder
 * (fetch slip lines), then printBill (start Bluetooth), then onDeviceConnected (send text), then
 * onReturnPrintInfoResult and getPrintResult (choose the next step). isFlagSend, the per-action
 * counters and paperSalesSlipDetails are shared by all these paths.
 */
package com.chinaums.mpos.activity.acquire;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.management.DeviceManagerFragmentActivity;
import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.activity.management.ReviewFragmentActivity;
import com.chinaums.mpos.activity.qmf.QmfTransactionsActivity;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.DeviceManager;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.dynamic.load.activity.DynamicBizActivity;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.DriverInfo;
import com.chinaums.mpos.model.SaleSlipResult;
import com.chinaums.mpos.model.SignRemarkInfo;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.OrderInquiryAction;
import com.chinaums.mpos.net.action.ReceiptSignStateUpdateAction;
import com.chinaums.mpos.net.action.SendReceiptSignAction;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Base64Encoder;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DeviceUtil;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.FileUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.util.PageJumpUtil;
import com.chinaums.mpos.util.UploadEVoucherUtil;
import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.api.UMSSwipeICCDelegate;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements UMSSwipeICCDelegate so the reader driver reports connection, printing, battery and
 * error events back here. Only onBatteryLow, onDeviceConnected, onDeviceDisconnected, onError and
 * onReturnPrintInfoResult do anything; the other callbacks are empty.
 */
public class ElectricSignatureMsgActivity extends AutoOrientationActivity implements UMSSwipeICCDelegate {
  /**
   * Request code for opening DeviceManagerFragmentActivity with startActivityForResult.
   * onActivityResult matches it, reloads the driver and prints again.
   */
  public static final int RESULT_DEVICE_SET = 154;

  /**
   * AbIocView binds each field to its view id. Where click is given, taps on that view go to
   * btnClick. This button confirms the phone number and starts the SEND upload.
   */
  @AbIocView(id = R.id.dzqgd_btn_ok, click = "btnClick")
  private Button mBtnOk;
  /**
   * Phone number input. The watcher in phoneNumberListen keeps it at 11 characters, not counting
   * spaces, and sendElectricSign validates it before a SEND upload.
   */
  @AbIocView(id = R.id.dzqgd_msg)
  private EditText mEtMobileNumber;
  @AbIocView(id = R.id.dzqgd_msg_line1)
  private TextView dzqgd_msg_line1;
  @AbIocView(id = R.id.dzqgd_msg_line2)
  private TextView dzqgd_msg_line2;
  @AbIocView(id = R.id.line_one)
  private ImageView line_one;
  @AbIocView(id = R.id.line_two)
  private ImageView line_two;
  @AbIocView(id = R.id.btn_sign_send, click = "btnClick")
  private Button btnSignSend;
  @AbIocView(id = R.id.btn_sign_print, click = "btnClick")
  private Button btnSignPrint;
  @AbIocView(id = R.id.btn_sign_unsend, click = "btnClick")
  private Button btnSignUnsend;
  /**
   * Transaction read from the "TransactionInfo" intent extra in initActivity. Nearly every method
   * reads ti's fields (payResponse, VoucherType, signFile, needPayResult), so the extra must be
   * present.
   */
  private TransactionInfo ti;
  private UploadEVoucherUtil uploadEVoucherUtil;
  /**
   * Reader driver taken when the activity is constructed. onActivityResult replaces it after
   * device setup, and printBill treats a driverId below 0 as no reader connected.
   */
  private DriverInfo driverInfo = DeviceManager.getDriver();
  /**
   * Lines to print. They start as the transaction's own slip lines, queryOrder's success replaces
   * them, and onDeviceConnected joins them into the print text.
   */
  public List<String> paperSalesSlipDetails = new ArrayList<String>();
  // 打印时是否显示连接机具的加载框
  private boolean isFlagPrint = true;

  /**
   * Attempt counters. The send and unsend counts become the signCount shown by the upload retry
   * dialog. signPrintCount rises on every printBill call, and getPrintResult escalates once it is
   * above 3. Clicking one action resets the counters of the other two.
   */
  private int signSendCount = 0;
  private int signPrintCount = 0;
  private int signUnSendCount = 0;
  /**
   * Counts order queries for the query retry dialog. queryOrder raises it, and btnClick resets it
   * to 0 on every click.
   */
  private int signQueryCount = 0;
  /**
   * Set once any upload succeeds. After that, sendElectricSign no longer attaches a signature,
   * Print goes straight to queryOrder, and Unsend goes to the main page.
   */
  private boolean isFlagSend = false;

  /**
   * 操作类型 发送 不发送 打印
   */
  public enum OperationType {

    /**
     * These numeric codes are what sendElectricSign and requestServer compare the int type
     * argument against.
     */
    SEND(1), UNSEND(2), PRINT(3);

    private final int value;

    OperationType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  /**
   * 打印结果
   */
  UMSSwipeBasic.PrintInfoResult printResult = UMSSwipeBasic.PrintInfoResult.FAIL;

  /**
   * The content view is set first so the injected views exist before the listener and button texts
   * are applied. ti must be read before setButtonContent and initView, which both depend on it.
   */
  @Override
  protected void initActivity(int orietation) {
    setAbContentView(R.layout.activity_electric_sign_msg);
    phoneNumberListen(this.mEtMobileNumber);
    this.ti = getIntent().getParcelableExtra("TransactionInfo");
    paperSalesSlipDetails = ti.paperSalesSlipDetails;
    setButtonContent(ti);

    uploadEVoucherUtil = new UploadEVoucherUtil();

    initView();

    // The TextWatcher only reacts to later edits, so a number already in the field at start is
    // checked here to enable the OK button.
    if (mEtMobileNumber.getText().toString().length() == 11) {
      this.mBtnOk.setEnabled(true);
    }
  }

  /**
   * The title comes from the transaction. In reprint mode it is replaced with the
   * same_day_revocation0 string, and the logo is hidden but keeps its space.
   */
  @Override
  protected void initAbTitleBar(AbTitleBar abTitleBar) {
    super.initAbTitleBar(abTitleBar);
    abTitleBar.setTitleText(ti.title);
    MyLog.d("电子签名上送标题" + ti.title + "为啥不居中");
    if (ti.isReprint) {
      abTitleBar.setTitleText(R.string.same_day_revocation0);
    }
    abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    abTitleBar.getLogoView().setVisibility(View.INVISIBLE);
  }

  /**
   * In reprint mode the Unsend button and both divider images are removed, leaving only Send and
   * Print.
   */
  public void initView() {

    if (ti.isReprint) {
      btnSignUnsend.setVisibility(View.GONE);
      line_one.setVisibility(View.GONE);
      line_two.setVisibility(View.GONE);
    } else {
      btnSignUnsend.setVisibility(View.VISIBLE);
    }
  }

  /**
   * True only when the merchant's isSupportSignatureLess flag is "1", the paid amount is no more
   * than the merchant limit, and VoucherType is 1. Both amounts are parsed as doubles; a null or
   * unparsable value ends in the catch and gives false. Example: amount "50.00", limit "300", flag
   * "1", type 1 gives 50 <= 300, so true.
   */
  private boolean isSupportSignatureLess() {
    try {
      double amount = Double.parseDouble(this.ti.payResponse.amount);
      double limitAmount = Double.parseDouble(SessionManager.getMerchantInfo().supportSignatureLessAmount);
      return ("1".equals(SessionManager.getMerchantInfo().isSupportSignatureLess)
          && amount <= limitAmount
          && ti.VoucherType == 1);
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * 根据不同类型的交易设置按钮文字和输入提示
   */
  public void setButtonContent(TransactionInfo info) {

    // Voucher types 2, 7 and 16 get voucher wording on all three buttons plus the coupon hint.
    // Type 3 only changes the hint, and every other type keeps the layout's defaults.
    switch (info.VoucherType) {
      case 2:
      case 7:
        btnSignUnsend.setText(R.string.electric_voucher_unnecessary_);
        btnSignSend.setText(R.string.electric_voucher_necessary_);
        btnSignPrint.setText(R.string.electric_sign_msg_printVoucher);
        mEtMobileNumber.setHint(R.string.electric_voucher_coupon_hint);
        break;

      case 3:
        mEtMobileNumber.setHint(R.string.electric_voucher_necessary_msg_hint);
        break;

      //易食惠优惠券
      case 16:
        mEtMobileNumber.setHint(R.string.electric_voucher_coupon_hint);
        btnSignUnsend.setText(R.string.electric_voucher_unnecessary_);
        btnSignSend.setText(R.string.electric_voucher_necessary_);
        btnSignPrint.setText(R.string.electric_sign_msg_printVoucher);
        break;
    }
  }

  /**
   * 监听手机号输入，控制确认按钮
   */
  private void phoneNumberListen(final EditText etPhoneNumber) {

    // 获取焦点时显示"确认"键
    final View.OnFocusChangeListener oldFocusListener = etPhoneNumber.getOnFocusChangeListener();
    // Wraps any listener already set on the field so it still runs. Gaining focus shows the OK
    // button again after hideMobileNumberView made it invisible.
    etPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          mBtnOk.setVisibility(View.VISIBLE);
        }
        if (oldFocusListener != null) {
          oldFocusListener.onFocusChange(v, hasFocus);
        }
      }
    });
    etPhoneNumber.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // An 11-character value that fails checkMobilePhone only shows a hint. The enable/disable
        // branch is skipped, so the OK button keeps its current state.
        if (s.length() == 11 && !Common.checkMobilePhone(etPhoneNumber.getText().toString())) {
          DialogUtil.showHint(ElectricSignatureMsgActivity.this, getResources().getString(R.string.phone_valid));
        } else {
          //过滤出去间隔
          if (s.toString().replace(" ", "").length() > 11) {
            s.delete(s.length() - 1, s.length());
            int tempSelection = s.length();
            etPhoneNumber.setText(s);
            etPhoneNumber.setSelection(tempSelection);
          }

          // OK is enabled whenever Common.hasValue accepts the text. The full phone check runs
          // later, in sendElectricSign.
          if (Common.hasValue(s.toString())) {
            ElectricSignatureMsgActivity.this.mBtnOk.setEnabled(true);
          } else {
            ElectricSignatureMsgActivity.this.mBtnOk.setEnabled(false);
          }
        }

      }
    });
  }

  /**
   * 不发送事件
   */
  private void eventUnsend() {
    // 友盟 小票签名界面 跳转事件
    switch (ti.VoucherType) {
      // Each voucher type logs its own analytics event for "not send". Type 1 with transactionType
      // 1 logs an extra bank-card event, and types with no case log nothing.
      case 1:
        MobclickAgent.onEvent(this, "syt_shsk_bfsqgd");
        if (ti.transactionType == 1) {
          MobclickAgent.onEvent(this, "syt_trans_voucher_click_notsend_bankcard_pv");
        }
        break;
      case 2:
        //刷卡付款 不发送电子签购单点击
        MobclickAgent.onEvent(this, "syt_shfk_bfsqgd");
        break;

      case 3:
        MobclickAgent.onEvent(this, "syt_sszz_bfsqgd");
        break;
      case 5:
        MobclickAgent.onEvent(this, "syt_ic_dzxjqc_fsqgd");
        break;
      case 7:
        //农产品付款 不发送电子签购单点击
        MobclickAgent.onEvent(this, "syt_ncpfk_bfsqgd");
        break;

      case 9:
        //农产品水果类刷卡储值
        MobclickAgent.onEvent(this, "syt_ncpsg_edcz_bfsqgd");
        break;

      case 16:
        //易食惠优惠券
        MobclickAgent.onEvent(this, "syt_yshyhq_bfsqgd");
        break;

      case 17:
        //手机充值
        MobclickAgent.onEvent(this, "syt_sjcz_bfsqgd");
        break;

      case 18:
        //信用卡还款
        MobclickAgent.onEvent(this, "syt_xykhk_bfsqgd");
        break;

    }
  }

  /**
   * 发送事件
   */
  private void eventSend() {
    // Same per-type event logging for "send". Type 16 has no case here, so sending a type-16
    // voucher logs nothing.
    switch (ti.VoucherType) {
      case 1:
        MobclickAgent.onEvent(this, "syt_shsk_fsqgd");
        if (ti.transactionType == 1) {
          MobclickAgent.onEvent(this, "syt_trans_voucher_click_send_bankcard_pv");
        }
        break;

      case 2:
        //刷卡付款
        MobclickAgent.onEvent(this, "syt_shfk_fsqgd");
        break;

      case 3:
        MobclickAgent.onEvent(this, "syt_sszz_fsqgd");
        break;

      case 5:
        //电子现金圈存
        MobclickAgent.onEvent(this, "syt_ic_dzxjqc_bfsqgd");
        break;

      case 7:
        //农产品付款 发送电子签购单点击
        MobclickAgent.onEvent(this, "syt_ncpfk_dyqgd");
        break;

      case 9:
        //农产品水果类刷卡 发送点击事件
        MobclickAgent.onEvent(this, "syt_ncpsg_edcz_fsqgd");
        break;

      case 17:
        //手机充值
        MobclickAgent.onEvent(this, "syt_sjcz_fsqgd");
        break;

      case 18:
        //信用卡还款
        MobclickAgent.onEvent(this, "syt_xykhk_fsqgd");
        break;


    }
  }

  /**
   * 打印事件
   */
  private void eventPrintSend() {
    // Same per-type event logging for "print". Type 1 with transactionType 1 again adds a
    // bank-card event.
    switch (ti.VoucherType) {
      case 1:
        MobclickAgent.onEvent(this, "syt_shsk_dyqgd");
        if (ti.transactionType == 1) {
          MobclickAgent.onEvent(this, "syt_trans_voucher_click_print_bankcard_pv");
        }
        break;
      case 2:
        //刷卡付款 打印签购单并打印
        MobclickAgent.onEvent(this, "syt_shfk_dyqgd");
        break;

      case 3:
        MobclickAgent.onEvent(this, "syt_sszz_dyqgd");
        break;
      case 5:
        MobclickAgent.onEvent(this, "syt_ic_dzxjqc_dyqgd");
        break;
      case 7:
        //农产品付款 打印电子签购单按钮点击
        MobclickAgent.onEvent(this, "syt_ncpfk_qrqm");
        break;

      case 9:
        //水果农产品刷卡储值 打印电子签购单按钮点击事件
        MobclickAgent.onEvent(this, "syt_ncpsg_edcz_dyqgd");
        break;

      case 16:
        //易食惠优惠券 打印电子签购单按钮点击
        MobclickAgent.onEvent(this, "syt_yshyhq_dyqgd");
        break;

      case 17:
        //手机充值
        MobclickAgent.onEvent(this, "syt_sjcz_dyqgd");
        break;

      case 18:
        //信用卡还款
        MobclickAgent.onEvent(this, "syt_xykhk_dyqgd");
        break;
    }
  }

  /**
   * The query counter restarts on every click, so each query retry dialog counts from this action.
   */
  public void btnClick(View v) {
    signQueryCount = 0;
    // Send only highlights the button and shows the phone input. The upload waits until mBtnOk is
    // tapped.
    if (v == btnSignSend) {
      showSignSend();
      this.showMobileNumberView();
      signUnSendCount = 0;
      signPrintCount = 0;
    } else if (v == btnSignUnsend) {

      eventUnsend();
      // Nothing is uploaded when there is no signature to send (voucher type 16, or hasSignPic
      // "1") or an upload has already succeeded. The screen then goes to the main page. Otherwise
      // the signature is uploaded with the UNSEND code.
      if (ti.VoucherType == 16 || "1".equals(ti.hasSignPic)) {
        gotoMainPage();
      } else if (isFlagSend) {
        gotoMainPage();
      } else {
        sendElectricSign(OperationType.UNSEND.getValue());
      }
      showSignUnSend();
      hideMobileNumberView();
      signSendCount = 0;
      signPrintCount = 0;
    } else if (v == mBtnOk) {
      eventSend();
      sendElectricSign(OperationType.SEND.getValue());
    } else if (v == btnSignPrint) {
      eventPrintSend();
      // After a successful upload, Print fetches fresh slip lines with a visible dialog. Type 16
      // prints the lines it already holds. Other types upload first with the PRINT code, and
      // requestServer's success then runs queryOrder.
      if (isFlagSend) {
        queryOrder(ti.orderId, true);
      } else if (ti.VoucherType == 16) {
        //易食惠优惠券 直接打印 不用签名
        printBill();
      } else {
        sendElectricSign(OperationType.PRINT.getValue());
      }
      showSignPrint();
      hideMobileNumberView();
      signSendCount = 0;
      signUnSendCount = 0;
    }
  }

  /**
   * 发送按钮按下变色
   */
  public void showSignSend() {
    // Highlights Send, resets the other two buttons to white, and hides both divider images.
    btnSignSend.setBackgroundResource(R.color.dzqm_accout);
    btnSignSend.setTextColor(getResources().getColor(R.color.white));
    btnSignUnsend.setBackgroundResource(R.color.white);
    btnSignUnsend.setTextColor(getResources().getColor(R.color.my_info_text_title));
    btnSignPrint.setBackgroundResource(R.color.white);
    btnSignPrint.setTextColor(getResources().getColor(R.color.my_info_text_title));
    line_one.setVisibility(View.GONE);
    line_two.setVisibility(View.GONE);
  }

  /**
   * 未发送按钮按下变色
   */
  public void showSignUnSend() {
    // Highlights Unsend; only line_two stays visible.
    btnSignUnsend.setBackgroundResource(R.color.dzqm_accout);
    btnSignUnsend.setTextColor(getResources().getColor(R.color.white));
    btnSignSend.setBackgroundResource(R.color.white);
    btnSignSend.setTextColor(getResources().getColor(R.color.my_info_text_title));
    btnSignPrint.setBackgroundResource(R.color.white);
    btnSignPrint.setTextColor(getResources().getColor(R.color.my_info_text_title));
    line_one.setVisibility(View.GONE);
    line_two.setVisibility(View.VISIBLE);
  }

  /**
   * 打印按钮按下变色
   */
  public void showSignPrint() {
    // Highlights Print. line_one stays hidden in reprint mode, matching initView.
    btnSignPrint.setBackgroundResource(R.color.dzqm_accout);
    btnSignPrint.setTextColor(getResources().getColor(R.color.white));
    btnSignSend.setBackgroundResource(R.color.white);
    btnSignSend.setTextColor(getResources().getColor(R.color.my_info_text_title));
    btnSignUnsend.setBackgroundResource(R.color.white);
    btnSignUnsend.setTextColor(getResources().getColor(R.color.my_info_text_title));

    if (ti.isReprint) {
      line_one.setVisibility(View.GONE);
    } else {
      line_one.setVisibility(View.VISIBLE);
    }
    line_two.setVisibility(View.GONE);
  }

  /**
   * 隐藏手机号输入区域
   */
  private void hideMobileNumberView() {
    // INVISIBLE rather than GONE keeps these views' space in the layout.
    dzqgd_msg_line1.setVisibility(View.INVISIBLE);
    dzqgd_msg_line2.setVisibility(View.INVISIBLE);
    mEtMobileNumber.setVisibility(View.INVISIBLE);
    mBtnOk.setVisibility(View.INVISIBLE);
  }

  /**
   * 显示手机号输入区域
   */
  private void showMobileNumberView() {
    dzqgd_msg_line1.setVisibility(View.VISIBLE);
    dzqgd_msg_line2.setVisibility(View.VISIBLE);
    mEtMobileNumber.setVisibility(View.VISIBLE);
    mBtnOk.setVisibility(View.VISIBLE);
  }

  /**
   * 跳转到主页
   */
  private void gotoMainPage() {
    //置空
    Common.clearUMSSwipeDelegate(driverInfo);
    // Destination is chosen in order, and the first match wins. Reprint goes to whereWillIGo. A
    // logged-in casher with voucher type 2 or 7 goes to ReviewFragmentActivity with OPER_TYPE "63"
    // or "67". transactionType 3 goes to DayTransactionActivity. Anything else goes to
    // HomeActivity with IS_NEED_UPLOAD set.
    Casher casher = SessionManager.getCasher();

    if (ti.isReprint) {
      whereWillIGo(ti.VoucherType);
    } else if (casher != null && ti.VoucherType == 2) {
      //刷卡付款
      Intent intent = new Intent(this, ReviewFragmentActivity.class);
      // FLAG_ACTIVITY_CLEAR_TOP makes an existing ReviewFragmentActivity in the task come to the
      // front, and the activities above it are finished.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("OPER_TYPE", "63");
      startActivity(intent);
      finish();
    } else if (casher != null && ti.VoucherType == 7) {
      //农产品付款
      Intent intent = new Intent(this, ReviewFragmentActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("OPER_TYPE", "67");
      startActivity(intent);
      finish();
    } else if (ti.transactionType == 3) {
      Intent intent = new Intent(this, DayTransactionActivity.class);
      startActivity(intent);
      // Finishes any open signature or voucher screens kept in MyApplication.activities, so they
      // are not left under the day transaction list.
      for (Activity activity : MyApplication.activities) {
        if (activity instanceof ElectricSignatureActivity
            || activity instanceof ElectricVoucherActivity) {
          activity.finish();
        }
      }
      finish();
    } else {
      Intent intent = new Intent(this, HomeActivity.class);
      intent.putExtra("IS_NEED_UPLOAD", true);
      startActivity(intent);
      finish();
    }
  }

  /**
   * Maps a voucher type to its transaction list screen. Example: type 8 opens
   * PastTransactionsActivity. Types without a case, such as 3 or 16, fall to
   * QmfTransactionsActivity. CLEAR_TOP reuses an existing instance of the chosen screen.
   */
  public void whereWillIGo(int voucherType) {
    Intent intent = new Intent();
    switch (voucherType) {
      case 1:
        intent.setClass(this, DayTransactionActivity.class);
        break;

      case 2:
        intent.setClass(this, RealPaymentTransactionActivity.class);
        break;

      case 5:
        intent.setClass(this, QmfTransactionsActivity.class);
        break;

      case 7:
        intent.setClass(this, AgriculturalPaymentTransactionsActivity.class);
        break;

      case 8:
        intent.setClass(this, PastTransactionsActivity.class);
        break;

      case 9:
        intent.setClass(this, AmountRechargeTransactionsActivity.class);
        break;

      default:
        intent.setClass(this, QmfTransactionsActivity.class);
        break;

    }
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }


  /**
   * 给上一个界面返回结果
   */
  public void goToNextStep(String errorCode, String errorMsg, String callResultStatus) {
    //置空
    Common.clearUMSSwipeDelegate(driverInfo);
    // Result codes used in this class are "0000" for success and "0001" for cancel. Both are
    // returned with RESULT_OK, so the caller has to read SaleSlipResult to tell them apart.
    SaleSlipResult saleSlipResult = new SaleSlipResult(errorCode, errorMsg, callResultStatus);
    Intent intent = new Intent();
    intent.putExtra("TransactionInfo", ti);
    intent.putExtra("SaleSlipResult", saleSlipResult);
    
    // For processorType 1012 the result goes to DynamicBizActivity instead of setResult. CLEAR_TOP
    // with SINGLE_TOP delivers it to an existing instance through onNewIntent rather than creating
    // a new one, and overridePendingTransition(0, 0) turns off the switch animation.
    if (1012 == ti.processorType) {
      intent.setClass(this, DynamicBizActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(intent);
      finish();
      overridePendingTransition(0, 0);
    } else {
      setResult(RESULT_OK, intent);
      finish();
    }
  }

  /**
   * 向商户上送电子签名
   */
  private void sendElectricSign(int type) {
    // signCount stays 0 for PRINT because print failures do not use the upload retry dialog.
    int signCount = 0;
    List<SignRemarkInfo> remarksList = new ArrayList<SignRemarkInfo>();
    SendReceiptSignAction.Request receiptSignRequest =
        new SendReceiptSignAction.Request();
    receiptSignRequest.orderId = this.ti.payResponse.orderId;

    // Once an upload has succeeded, signData is not assigned at all. The signature file was
    // deleted on that success, so it cannot be read again.
    if (!isFlagSend) {
      //优惠券 或者 自己带有签名的数据 没有电子签名的数据
      if (ti.VoucherType == 16 || "1".equals(ti.hasSignPic)) {
        // Types with no captured signature send an empty signData.
        receiptSignRequest.signData = "";
      } else {
        // Small-amount exemption sends a blank drawable as the signature. Otherwise the captured
        // bitmap is read from ti.signFile. In both cases the image is sent as Base64 PNG bytes.
        if (isSupportSignatureLess()) {
          //空白签名 用于小额免签
          receiptSignRequest.signData = Base64Encoder.encode(getEmptyImageData());
        } else {
          receiptSignRequest.signData = Base64Encoder.encode(getImageData());
        }
      }

    }

    receiptSignRequest.salesSlip = this.ti.payResponse.salesSlip;
    receiptSignRequest.remarks = remarksList;
    // Every request from this method, including PRINT, asks for an SMS.
    receiptSignRequest.needSendSms = "1";

    if (type == OperationType.SEND.getValue()) {
      // The counter rises before the phone check, so a rejected number still counts. Example: one
      // invalid tap, then a valid one, sends signCount 2.
      signSendCount = 1 + signSendCount;
      String phoneNumber = mEtMobileNumber.getText().toString();
      if (!Common.checkMobilePhone(phoneNumber)) {
        DialogUtil.showHint(this, getResources().getString(R.string.phone_valid));
        return;
      }
      receiptSignRequest.phoneNumber = mEtMobileNumber.getText().toString();
      signCount = signSendCount;
    } else if (type == OperationType.UNSEND.getValue()) {
      signUnSendCount = 1 + signUnSendCount;
      signCount = signUnSendCount;
    } else if (type == OperationType.PRINT.getValue()) {
      // A PRINT upload sets notUpdateSignState to "1". The sign state is sent separately by
      // sendPaperReceiptSignStateUpdate after a successful print.
      receiptSignRequest.notUpdateSignState = "1";
    }
    requestServer(receiptSignRequest, type, signCount);
  }

  /**
   * 请求服务器
   *
   * @param receiptSignRequest
   * @param type
   * @param signCount
   */
  private void requestServer(final SendReceiptSignAction.Request receiptSignRequest, final int type, final int signCount) {
    // For PRINT this shows its own loading dialog and tells NetManager not to show one. That
    // single dialog stays up through queryOrder, and printBill relabels it.
    boolean isFlagShowDialog = true;
    if (type == OperationType.PRINT.getValue()) {
      isFlagShowDialog = false;
      DialogUtil.showLoading(this, R.string.connectInternet, false);
    }
    NetManager.requestServer(this, receiptSignRequest, NetManager.TIMEOUT.NORMAL,
        SendReceiptSignAction.Response.class, isFlagShowDialog, new DefaultRequestCallback() {
          @Override
          public void onSuccess(Context context, BaseResponse resp) {
            // Logs the outcome, marks isFlagSend and deletes the signature file. From here on,
            // later uploads skip the signature.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("msgCode", "success");
            MobclickAgent.onEvent(ElectricSignatureMsgActivity.this, "syt_upload_signature_pv", map);
            isFlagSend = true;
            FileUtil.getInstance().deleteBmp(ti.signFile);
            // PRINT continues to queryOrder without a new dialog, because the loading dialog is
            // already showing. SEND and UNSEND leave the screen: to the main page when
            // needPayResult is set, otherwise with a "0000" result.
            if (type == OperationType.PRINT.getValue()) {
              queryOrder(ti.orderId, false);
            } else {
              // 如果是实时交易 则回到主页,如果是非实时交易，则返回结果
              if (ti.needPayResult) {
                gotoMainPage();
              } else {
                // 返回交易模块正确的信息
                goToNextStep("0000", getResources().getString(R.string.success), "success");
              }
            }
          }

          @Override
          public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("msgCode", errorCode);
            MobclickAgent.onEvent(ElectricSignatureMsgActivity.this, "syt_upload_signature_pv", map);
            // 如果是打印 则重新打印
            if (type == OperationType.PRINT.getValue()) {
              // An upload failure while printing still prints, using whatever slip lines are
              // already held rather than freshly queried ones.
              DialogUtil.cancelLoading();
              printBill();
            } else {
              // SEND and UNSEND failures open the retry dialog, passing the request so it can be
              // resent unchanged.
              uploadAgain(context, receiptSignRequest, type, signCount);
            }
          }

          @Override
          public void onTimeout(Context context) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("msgCode", "timeout");
            MobclickAgent.onEvent(ElectricSignatureMsgActivity.this, "syt_upload_signature_pv", map);
            // Timeouts take the same two paths as errors.
            if (type == OperationType.PRINT.getValue()) {
              DialogUtil.cancelLoading();
              printBill();
            } else {
              uploadAgain(context, receiptSignRequest, type, signCount);
            }
          }
        });
  }

  /***
   * 跳转到当日交易
   */
  private void goTodayTransaction() {
    // PageJumpUtil handles the jump to the day's transactions for this order, then this screen
    // finishes.
    PageJumpUtil.cancelTodayTransJump(this, ti.payResponse.orderId);
    finish();
  }

  /**
   * 弹框再次上送
   */
  private void uploadAgain(Context context, final SendReceiptSignAction.Request receiptSignRequest, final int type, final int signCount) {
    // Picks the retry dialog's category for UploadEVoucherUtil. Message type "21000500" with
    // transactionType 1 gives 1. Voucher types 2, 7 and 16 give 2. A revocation gives 1, and
    // anything else gives 3. Example: VoucherType 7 with another msgType gives 2.
    int voucherType;
    if ("21000500".equals(ti.msgType) && ti.transactionType == 1) {
      voucherType = 1;
    } else if (ti.VoucherType == 2
        || ti.VoucherType == 7
        || ti.VoucherType == 16) {
      voucherType = 2;
    } else if (ti.isRevocation) {
      voucherType = 1;
    } else {
      voucherType = 3;
    }

    uploadEVoucherUtil.uploadAgain(context, voucherType, signCount, new UploadEVoucherUtil.Callback() {

      @Override
      public void onUploadAgain() {
        // Resends the same request with the count raised by one. If that fails too, the dialog
        // shows the raised count, so it grows by one per retry: 1, 2, 3.
        requestServer(receiptSignRequest, type, signCount + 1);
      }

      @Override
      public void onCancelUploadEVoucher() {
        // Every cancel choice deletes the signature file before leaving the screen.
        FileUtil.getInstance().deleteBmp(ti.signFile);
        gotoMainPage();
      }

      @Override
      public void onCancelUploadESalesSlip() {
        FileUtil.getInstance().deleteBmp(ti.signFile);
        gotoMainPage();
      }

      @Override
      public void onCancelTransaction() {
        FileUtil.getInstance().deleteBmp(ti.signFile);
        // Cancelling the transaction opens the day's transactions when needPayResult is set.
        // Otherwise it returns a "0001" cancel result.
        if (ti.needPayResult) {
          goTodayTransaction();
        } else {
          goToNextStep("0001", "取消上传电子签购单", "cancel");
        }
      }

      @Override
      public void onPrintSaleSlip() {
        // Gives up on uploading and tries to print the slip lines already held.
        printBill();
      }
    });
  }

  /**
   * 查询订单失败时弹框重新查询
   */
  private void uploadAgain(Context context, final int signCount) {
    // Retry dialog for a failed order query. The category mapping matches the upload version
    // except that it has no revocation branch, and retrying reissues queryOrder with a visible
    // dialog.
    int voucherType;
    if ("21000500".equals(ti.msgType) && ti.transactionType == 1) {
      voucherType = 1;
    } else if (ti.VoucherType == 2
        || ti.VoucherType == 7
        || ti.VoucherType == 16) {
      voucherType = 2;
    } else {
      voucherType = 3;
    }

    uploadEVoucherUtil.uploadAgain(context, voucherType, signCount, new UploadEVoucherUtil.Callback() {

      @Override
      public void onUploadAgain() {
        queryOrder(ti.orderId, true);
      }

      @Override
      public void onCancelUploadEVoucher() {
        FileUtil.getInstance().deleteBmp(ti.signFile);
        gotoMainPage();
      }

      @Override
      public void onCancelUploadESalesSlip() {
        FileUtil.getInstance().deleteBmp(ti.signFile);
        gotoMainPage();
      }

      @Override
      public void onCancelTransaction() {
        FileUtil.getInstance().deleteBmp(ti.signFile);
        if (ti.needPayResult) {
          goTodayTransaction();
        } else {
          goToNextStep("0001", "取消上传电子签购单", "cancel");
        }
      }

      @Override
      public void onPrintSaleSlip() {
        printBill();
      }
    });
  }

  /**
   * 打印小票 电子签购单
   */
  public void printBill() {
    // Counts every print attempt, including the one started from onActivityResult. getPrintResult
    // compares this count with 3.
    signPrintCount = 1 + signPrintCount;

    // 没有连接机具
    if (driverInfo.driverId < 0) {
      deviceConnectedFail();
    } else {
      // isFlagPrint is false only right after returning from device setup, and then no new loading
      // dialog is opened here.
      if (isFlagPrint) {
        DialogUtil.showLoading(this, R.string.machineConnecting, false);
      }
      // This activity must be the driver delegate before startBluetooth, so onDeviceConnected and
      // the print result arrive here.
      driverInfo.driver.setUMSSwipeDelegate(this);
      // A loading dialog that is already open, such as the one from the upload, is relabelled
      // instead of replaced.
      if (DialogUtil.dialogLoading != null) {
        DialogUtil.dialogLoading.msg.setText(R.string.machineConnecting);
      }
      driverInfo.driver.startBluetooth(driverInfo.driverName, driverInfo.driverIdentifier);
    }
  }

  /**
   * 设备连接失败,跳转到设备管理页面
   */
  private void deviceConnectedFail(int resId) {

    // Shows the given message with Setup and Cancel. Setup opens device management for a result,
    // and Cancel restores isFlagPrint so the next attempt shows its loading dialog. If building
    // the dialog throws, only a hint is shown.
    try {

      DialogUtil.showConfirmDialog(ElectricSignatureMsgActivity.this, resId, R.string.setup, R.string.cancel,
          new Runnable() {
            public void run() {

              DialogUtil.cancelLoading();
              // 跳转到设置设备界面
              Intent intent = new Intent(ElectricSignatureMsgActivity.this, DeviceManagerFragmentActivity.class);
              startActivityForResult(intent, RESULT_DEVICE_SET);
            }
          }, new Runnable() {
            public void run() {

              DialogUtil.cancelLoading();
              isFlagPrint = true;
            }
          });
    } catch (Exception e) {

      e.printStackTrace();
      DialogUtil.showHint(ElectricSignatureMsgActivity.this, R.string.uiloadError);
    }
  }

  /**
   * 设备连接失败,跳转到设备管理页面
   */
  private void deviceConnectedFail() {

    // Same flow as the version above, with the fixed selectMachineType message used when no reader
    // is set up.
    try {

      DialogUtil.showConfirmDialog(ElectricSignatureMsgActivity.this, R.string.selectMachineType, R.string.setup,
          R.string.cancel, new Runnable() {
            public void run() {

              DialogUtil.cancelLoading();
              // 跳转到设置设备界面
              Intent intent = new Intent(ElectricSignatureMsgActivity.this, DeviceManagerFragmentActivity.class);
              startActivityForResult(intent, RESULT_DEVICE_SET);
            }
          }, new Runnable() {
            public void run() {

              DialogUtil.cancelLoading();
              isFlagPrint = true;
            }
          });
    } catch (Exception e) {

      e.printStackTrace();
      DialogUtil.showHint(ElectricSignatureMsgActivity.this, R.string.uiloadError);
    }
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Only a RESULT_OK from device setup acts here. It reloads the driver, skips the connecting
    // dialog and prints again. Other results leave the screen as it is.
    switch (requestCode) {
      case RESULT_DEVICE_SET:
        if (resultCode == RESULT_OK) {

          driverInfo = DeviceManager.getDriver();
          isFlagPrint = false;
          printBill();
        }
        break;
    }
  }

  /**
   * 屏蔽返回键
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed, so the operator has to leave through one of the screen's actions. Other
    // keys get default handling.
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * 方法:获取图片二进制数据 作用：获取界面签名图片，并转换为二进制
   */
  private byte[] getImageData() {
    // Reads the saved signature bitmap and re-encodes it as PNG. The quality argument has no
    // effect for lossless PNG.
    Bitmap bmp = FileUtil.getInstance().readBmp(ti.signFile);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // 将签名图片转化为二进制数据
    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
    byte[] signData = baos.toByteArray();
    return signData;
  }

  /**
   * 空电子签名
   *
   * @return
   */
  private byte[] getEmptyImageData() {
    // The blank signature for small-amount exemption comes from a bundled drawable rather than
    // from ti.signFile.
    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ecash_voucher_empty_sign);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // 将签名图片转化为二进制数据
    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
    byte[] signData = baos.toByteArray();
    return signData;
  }

  /**
   * 方法:查询订单 作用：上送成功时候，需要进行查询订单，获取签购单json串
   */
  public void queryOrder(String orderId, boolean isShowDialog) {
    // Raises the query counter that the retry dialog shows. The "html" sign format is requested
    // only when DeviceUtil reports UAPI as installed.
    signQueryCount = 1 + signQueryCount;
    OrderInquiryAction.OrderInquiryRequest orderRequest = new OrderInquiryAction.OrderInquiryRequest();
    orderRequest.orderId = orderId;
    if (DeviceUtil.isUapiInstalled(this, true)) {
      orderRequest.signFormat = "html";
    }
    List<SignRemarkInfo> remarks = new ArrayList<SignRemarkInfo>();
    orderRequest.remarks = remarks;
    // 查询
    NetManager.requestServer(this, orderRequest, NetManager.TIMEOUT.SLOW,
        OrderInquiryAction.OrderInquiryResponse.class, isShowDialog, new DefaultRequestCallback() {
          @Override
          public void onSuccess(Context context, BaseResponse resp) {
            // Replaces the slip lines with the server's version, then closes the loading dialog
            // and starts printing.
            paperSalesSlipDetails = ((OrderInquiryAction.OrderInquiryResponse) resp).paperSalesSlipDetails;
            DialogUtil.cancelLoading();
            printBill();
          }

          @Override
          public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
            // Both error and timeout close the dialog and open the query retry dialog with the
            // current query count.
            DialogUtil.cancelLoading();
            uploadAgain(context, signQueryCount);
          }

          @Override
          public void onTimeout(Context context) {
            DialogUtil.cancelLoading();
            uploadAgain(context, signQueryCount);
          }
        });
  }

  /**
   * 上送状态给服务器
   */
  private void sendPaperReceiptSignStateUpdate() {

    // Reports sign state "2" for the order after a successful print. Success, error and timeout
    // all delete the signature file and leave the same way: to the main page, or with a "0000"
    // result. A failed update therefore does not stop the flow.
    ReceiptSignStateUpdateAction.Request receiptSignStateUpdate = new ReceiptSignStateUpdateAction.Request();
    receiptSignStateUpdate.orderId = this.ti.payResponse.orderId;
    receiptSignStateUpdate.signState = "2";

    NetManager.requestServer(this, receiptSignStateUpdate, NetManager.TIMEOUT.NORMAL,
        SendReceiptSignAction.Response.class, new DefaultRequestCallback() {
          @Override
          public void onSuccess(Context context, BaseResponse resp) {
            // 删除签名图片
            FileUtil.getInstance().deleteBmp(ti.signFile);
            // 如果是实时交易 则回到主页,如果是非实时交易，则返回结果
            if (ti.needPayResult) {
              gotoMainPage();
            } else {
              // 返回交易模块正确的信息
              goToNextStep("0000", "成功", "success");
            }
          }

          @Override
          public void onError(Context context, String errorCode, String errorMsg, BaseResponse resp) {
            // 删除签名图片
            FileUtil.getInstance().deleteBmp(ti.signFile);
            // 如果是实时交易 则回到主页,如果是非实时交易，则返回结果
            if (ti.needPayResult) {
              gotoMainPage();
            } else {
              // 返回交易模块正确的信息
              goToNextStep("0000", "成功", "success");
            }

          }

          @Override
          public void onTimeout(Context context) {
            // 删除签名图片
            FileUtil.getInstance().deleteBmp(ti.signFile);
            // 如果是实时交易 则回到主页,如果是非实时交易，则返回结果
            if (ti.needPayResult) {
              gotoMainPage();
            } else {
              // 返回交易模块正确的信息
              goToNextStep("0000", "成功", "success");
            }
          }
        });
  }

  /**
   * 撤销交易弹框
   */
  public void revocationDoalog(int dialogContext) {
    // Single-action dialog. Its action deletes the signature file, then opens the day's
    // transactions or returns a "0001" cancel result, depending on needPayResult.
    DialogUtil.showDialog(this, dialogContext, R.string.send_voucher_error_send_again_cancel_trans, new Runnable() {
      public void run() {

        FileUtil.getInstance().deleteBmp(ti.signFile);
        if (ti.needPayResult) {
          goTodayTransaction();
        } else {
          goToNextStep("0001", "取消打印电子签购单", "cancel");
        }

      }
    });
  }

  /**
   * 撤销交易弹框，取消则返回发送界面
   */
  public void revocationAndCancelDoalog(int dialogContext) {
    // Same action as revocationDoalog, plus a cancel choice that switches back to the Send view so
    // the receipt can go by SMS instead.
    DialogUtil.showConfirmDialog(this, dialogContext, R.string.send_voucher_error_send_again_cancel_trans,
        R.string.cancel, new Runnable() {
          public void run() {

            FileUtil.getInstance().deleteBmp(ti.signFile);
            if (ti.needPayResult) {
              goTodayTransaction();
            } else {
              goToNextStep("0001", "取消打印电子签购单", "cancel");
            }

          }
        }, new Runnable() {
          public void run() {
            //返回到发送界面
            showSignSend();
            showMobileNumberView();
          }
        });

  }

  /**
   * 是否进入到连续的打印
   *
   * @param dialogContext
   */
  public void continuousPrint(int dialogContext) {
    //如果是冲正交易类型的
    if (ti.isReprint && ti.isRevocation) {
      // Reached after more than 3 print attempts. Reprinted revocations, and message type
      // "21000500" with transactionType 1, get the cancel-transaction dialog. Everything else gets
      // a dialog that deletes the signature and goes to the main page.
      revocationDoalog(dialogContext);
    } else if ("21000500".equals(ti.msgType) && ti.transactionType == 1) {
      revocationDoalog(dialogContext);
    } else {
      DialogUtil.showDialog(this, dialogContext, R.string.send_voucher_error_send_again_cancel_upload, new Runnable() {
        public void run() {

          FileUtil.getInstance().deleteBmp(ti.signFile);
          gotoMainPage();

        }
      });
    }

  }

  /**
   * The card, PIN, ICC and firmware callbacks below are part of the delegate interface and are
   * left empty here.
   */
  @Override
  public void onStartPboc() {
  }

  @Override
  public void onReturnTransactionResult(UMSSwipeBasic.TransactionResult transactionResult,
      java.util.Hashtable<String, String> resultData) {
  }

  @Override
  public void onReturnPowerOnIccResult(boolean b, String s, String s1, int i) {
  }

  @Override
  public void onReturnPowerOffIccResult(boolean b) {
  }

  @Override
  public void onReturnApduResult(boolean b, String s, int i) {
  }

  @Override
  public void onRequestOnlineProcess(Hashtable<String, String> hashtable) {
  }

  @Override
  public void onReturnUpdateAIDResult(boolean b) {
  }

  @Override
  public void onReturnUpdateRIDResult(boolean b) {
  }

  @Override
  public void onRequestSelectApplication(ArrayList<String> arrayList) {
  }

  @Override
  public void onReturnPAN(String s) {
  }

  @Override
  public void onReturnGetOfflineTransactionsResult(int i,
      ArrayList<Hashtable<String, String>> arrayList) {
  }

  @Override
  public void onReturnGetOfflineTransactionInfoResult(Hashtable<String, String> hashtable) {
  }

  @Override
  public void onReturnCheckDeviceResult(boolean b) {
  }

  @Override
  public void onWaitingForCard() {
  }

  @Override
  public void onReturnCheckCardResult(UMSSwipeBasic.CheckCardResult checkCardResult,
      Hashtable<String, String> hashtable) {
  }

  @Override
  public void onReturnDeviceInfo(Hashtable<String, String> hashtable) {
  }

  @Override
  public void onReturnKsn(Hashtable<String, String> hashtable) {
  }

  @Override
  public void onBatteryLow(UMSSwipeBasic.BatteryStatus batteryStatus) {
    // A null battery status also shows the low-power hint. Non-null statuses other than LOW are
    // ignored.
    if (batteryStatus != null) {
      switch (batteryStatus) {
        case LOW:
          DialogUtil.showHint(this, R.string.powerlow);
          break;
      }
    } else {
      DialogUtil.showHint(this, R.string.powerlow);
    }
  }

  @Override
  public void onNoDeviceDetected() {
  }

  @Override
  public void onDevicePlugged() {
  }

  @Override
  public void onDeviceUnplugged() {
  }

  /**
   * Printer support is read from DataManager's driver info, not from the driverInfo field. Without
   * a printer, the user can pick another device (which prints again on return) or go back to the
   * Send view.
   */
  @Override
  public void onDeviceConnected() {
    // 判断机具是否支持打印
    if (!DataManager.getDriverInfo().driverSupportPrinter) {
      DialogUtil.cancelLoading();
      // 该设备不支持打印！
      DialogUtil.showConfirmDialog(this, R.string.electric_sign_msg_noprint,
          R.string.electric_sign_msg_reequipment, R.string.cancel, new Runnable() {

            public void run() {
              // 跳转到设置设备界面
              Intent intent = new Intent(ElectricSignatureMsgActivity.this, DeviceManagerFragmentActivity.class);
              startActivityForResult(intent, RESULT_DEVICE_SET);
            }

          }, new Runnable() {

            public void run() {
              //显示发送电子签名
              showSignSend();
              showMobileNumberView();

            }
          });
      return;
    }
    DialogUtil.cancelLoading();
    DialogUtil.showLoading(this, R.string.electric_printing, false);
    // Lines are joined with a pause command after each, unless UAPI is installed. Example:
    // ["A","B"] without UAPI gives "A\n*pause 1\nB\n*pause 1\n" plus the trailing "\n" below.
    if (paperSalesSlipDetails != null && paperSalesSlipDetails.size() > 0) {
      StringBuffer sb = new StringBuffer();
      //不能删除
      String pauseString = "\n*pause 1\n";
      // 如果UAPI存在，则不进行打印加*pause 1，图片会有问题
      if (DeviceUtil.isUapiInstalled(this, true)) {
        pauseString = "";
      }
      for (int i = 0; i < paperSalesSlipDetails.size(); i++) {
        sb.append(paperSalesSlipDetails.get(i) + pauseString);
      }
      //在转换成字节数组前加一行，用于走纸
      String printInfo = sb.append("\n").toString();
      driverInfo.driver.printInfo(1, printInfo);
    } else {
      // An empty or null line list prints nothing and only shows a hint.
      DialogUtil.cancelLoading();
      DialogUtil.showHint(this, R.string.electric_print_content_null);
    }
  }

  @Override
  public void onDeviceDisconnected() {
    // Losing the reader closes the loading dialog and offers device setup with the
    // connection-failed message.
    DialogUtil.cancelLoading();
    deviceConnectedFail(R.string.connectedSwipeMachineFail);
  }

  @Override
  public void onError(UMSSwipeBasic.ErrorCode errorCode, String errorMsg) {
    // Only the first line of the driver's error message is shown.
    DialogUtil.cancelLoading();
    DialogUtil.showHint(this, MyApplication.getFirstLineOfStr(errorMsg));
  }

  @Override
  public void onDisplayText(String s) {
  }

  @Override
  public void onPowerDown() {
  }

  @Override
  public void onReturnAuthenticateDeviceResult(String s, String s1) {
  }

  @Override
  public void onReturnPINResult(UMSSwipeBasic.PINResult pinResult, String s, String s1) {
  }

  @Override
  public void onReturnOfflineInquiry(Hashtable<String, Object> hashtable) {
  }

  /**
   * 打印返回结果
   *
   * @param result
   */
  public void onReturnPrintInfoResult(final UMSSwipeBasic.PrintInfoResult result) {
    // A null result means the outcome is unknown, so the user is asked. "Yes" is handled as OK and
    // "No" as FAIL, and both are stored in printResult before getPrintResult runs.
    DialogUtil.cancelLoading();
    if (result == null) {
      // 打印结果未知，询问用户是否打印成功
      DialogUtil.showConfirmDialog(this, R.string.electric_sign_msg_print_result_fail,
          R.string.yes, R.string.no, new Runnable() {
            @Override
            public void run() {
              printResult = UMSSwipeBasic.PrintInfoResult.OK;
              getPrintResult(printResult);
            }
          }, new Runnable() {
            @Override
            public void run() {
              printResult = UMSSwipeBasic.PrintInfoResult.FAIL;
              getPrintResult(printResult);
            }
          });
    } else {
      getPrintResult(result);
    }

  }

  @Override
  public void onReturnUpgradeFirmwareProgress(
      UMSSwipeBasic.UpgradeFirmwareInfo upgradeFirmwareInfo, String s) {
  }

  private void getPrintResult(UMSSwipeBasic.PrintInfoResult result) {
    // Restores isFlagPrint so the next printBill shows its loading dialog. Voucher types 2, 7 and
    // 16 use the ecash failure message and set boolSign.
    isFlagPrint = true;
    int dialogContext = R.string.electric_sign_print_fail;
    boolean boolSign = false;
    if (ti.VoucherType == 2 || ti.VoucherType == 7 || ti.VoucherType == 16) {
      dialogContext = R.string.ecash_electric_sign_print_fail;
      boolSign = true;
    }
    // 根据打印结果，进入不同的代码
    switch (result) {
      // Success deletes the signature file and reports the paper state. That report then leaves
      // the screen.
      case OK:
        // 打印成功 删除图片
        FileUtil.getInstance().deleteBmp(ti.signFile);
        //发送打印状态给商户
        sendPaperReceiptSignStateUpdate();
        DialogUtil.showHint(this, R.string.electric_printed);
        break;

      // Paper-out only escalates once signPrintCount is above 3. Example: the fourth printBill
      // call since the last Send or Unsend click gives 4, which opens continuousPrint. Earlier
      // attempts just show the no-paper hint.
      case NO_PAPER:
        // 打印超过3次仍没有纸，询问是否进行连续打印
        if (signPrintCount > 3) {
          continuousPrint(dialogContext);
        } else {
          DialogUtil.showHint(this, R.string.electric_no_paper);
        }
        break;

      // 打印失败后做的操作
      case FAIL:

        // 打印超过3次
        if (signPrintCount > 3) {
          // After more than 3 attempts, escalate. Before that, types 2, 7 and 16, or an upload
          // that already succeeded, switch to the Send view. Otherwise, reprinted revocations and
          // message type "21000500" with transactionType 1 get the cancelable dialog, and the rest
          // also switch to Send.
          continuousPrint(dialogContext);
        } else if (boolSign) {
          DialogUtil.showHint(this, R.string.electric_sign_print_fail_again);
          showSignSend();
          this.showMobileNumberView();
        } else if (isFlagSend) {
          // 如果签名上送成功 提示改为发送
          DialogUtil.showHint(this, R.string.electric_sign_print_fail_again);
          showSignSend();
          this.showMobileNumberView();
        } else {
          //如果是冲正交易类型的
          if (ti.isReprint && ti.isRevocation) {
            revocationAndCancelDoalog(dialogContext);
          } else if ("21000500".equals(ti.msgType)
              && ti.transactionType == 1) {
            revocationAndCancelDoalog(dialogContext);
          } else {
            DialogUtil.showHint(this, R.string.electric_sign_print_fail_again);
            showSignSend();
            this.showMobileNumberView();
          }
        }

        break;
      // Any other result only leaves the loading dialog closed.
      default:
        break;
    }
  }
}
