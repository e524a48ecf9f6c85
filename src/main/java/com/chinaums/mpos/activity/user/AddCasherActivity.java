/*
 * Adds a new cashier or edits an existing one, depending on whether the "action" extra equals
 * "modify". In add mode it first asks the server for a new cashier number. In modify mode it fills
 * the fields from the Casher object, number and name passed in the intent. On submit, addCasher
 * checks the name, then the password when it must be sent anew, then posts the request. Validation
 * failures and server results are posted as message codes to the Handler, which shows a toast, or
 * on success returns RESULT_OK with "result" = true. The submit button stays enabled only while
 * both input fields hold text.
 */
package com.chinaums.mpos.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.action.ActionGetCasherSerialNum;
import com.chinaums.mpos.net.action.ActionManageCasher;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.util.ViewFinder;
import com.chinaums.mpos.view.ClearEditText;

import java.util.regex.Pattern;

public class AddCasherActivity extends AutoOrientationActivity implements View.OnClickListener{
    
    /**
     * 07, 06, 05, 04 and 03 are octal literals, but below 8 they equal the decimal values 7, 6, 5,
     * 4 and 3. All codes must stay distinct from 0 (number received) and 1 (saved), which the
     * Handler also uses.
     */
    private static final int MESSAGE_CASHERNAME_CAN_ONLY_BE_CHINESEORENGLISHLETTERS = 07;
    
    private static final int MESSAGE_CASHERPWD_MUSTBENUMORLETTER_CHECKPASSWORD = 9;
    
    private static final int MESSAGE_CASHERPWD_MUSTBENUMORLETTER = 8;
    
    private static final int MESSAGE_CASHERPWD_CONTINUOUS = 06;
    
    private static final int MESSAGE_CASHERPWD_LENGTH_INCONFORMITY = 05;
    
    private static final int MESSAGE_CASHERNAME_IS_NUM = 04;
    //收银员账号为空
    private static final int MESSAGE_CASHERNAME_IS_BLANK = 03;
    
    @AbIocView(id = R.id.head_title)
    private TextView head_title;
    
    @AbIocView(id = R.id.head_back, click="btnClickImageBack")
    private ImageView head_back;
    
    
    // 编辑框  收银员账号
    private ClearEditText etClerkName;
    // 编辑框  密码
    private ClearEditText etPassword;
    // 按钮  确定
    private Button btnAddCasher;
    // 账号
    private TextView tvCasherSerialNum;
    // 是否以修改的形式进入该页面
    private boolean isModifyCasher = false;
    // 控制状态的转变及其 显示状态
    private ImageView ivCasherStateTurn, ivLineCasherState;
    // 收银员状态
    private TextView tvCasherState, tvBlank;
    // 收银员状态 整行
    private RelativeLayout rlCasherState;
    // 收银员编号及姓名
    private String casherIdNo, casherName;
    // 收银员 初始时
    private Casher casher = new Casher("1"); 
    private LinearLayout block_add_clerk_prompt,llEditable;
    /**
     * Created on the thread that builds the activity, so messages sent from the network callbacks
     * are handled on that thread's Looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
    		case MESSAGE_CASHERNAME_IS_BLANK:
    		    showToast(R.string.casher_name_hint);
                break;
    		case MESSAGE_CASHERNAME_IS_NUM:
    		    showToast(R.string.casher_name_hint);
                break;
    		case MESSAGE_CASHERNAME_CAN_ONLY_BE_CHINESEORENGLISHLETTERS:
    		    showToast(R.string.casher_name_hint);
		        break;
            case MESSAGE_CASHERPWD_LENGTH_INCONFORMITY:
                showToast(R.string.casher_pwd_hint);
                break;
            case MESSAGE_CASHERPWD_CONTINUOUS:
                showToast(R.string.casher_pwd_hint);
                break;
            case MESSAGE_CASHERPWD_MUSTBENUMORLETTER:
                showToast(R.string.casher_pwd_hint);
                break;
            case MESSAGE_CASHERPWD_MUSTBENUMORLETTER_CHECKPASSWORD:
                showToast(R.string.text_passowrd_check);
                break;
    		// Shows the number stored by getNewCasherSerialNum's success callback.
    		case 0:
    			tvCasherSerialNum.setText(casherIdNo);
    			break;
    		case 1:
    			if (isModifyCasher){
    				showToast(R.string.casher_modify_success);
    			}else{
    				showToast(R.string.casher_add_success);
    			}
    			// Puts "result" = true into the intent that started this screen and returns it as
    			// the result before finishing.
    			Intent intent = getIntent();
    			intent.putExtra("result", true);
    			setResult(Activity.RESULT_OK, intent);
    			finish();
    			break;
    		}
    	}
    };
    
    @Override
	protected void initActivity(int orietation) {
		ViewFinder.initContentView(this, R.layout.activity_add_clerk);
		setContentView(ViewFinder.getContentView());
		
		tvCasherSerialNum = (TextView) ViewFinder.findViewById(R.id.tvCasherSerialNum);
        etClerkName = (ClearEditText) ViewFinder.findViewById(R.id.etClerkName);
        
        etPassword = (ClearEditText) ViewFinder.findViewById(R.id.etPassword);
        btnAddCasher = (Button) ViewFinder.findViewById(R.id.btnAddCasher);
        block_add_clerk_prompt = (LinearLayout) ViewFinder.findViewById(R.id.block_add_clerk_prompt);
        btnAddCasher.setOnClickListener(this);
        
        ivCasherStateTurn = (ImageView) ViewFinder.findViewById(R.id.ivCasherStateTurn);
        ivCasherStateTurn.setOnClickListener(this);
        tvCasherState = (TextView) ViewFinder.findViewById(R.id.tvCasherState);
        ivLineCasherState = (ImageView) ViewFinder.findViewById(R.id.ivLineCasherState);
        rlCasherState = (RelativeLayout) ViewFinder.findViewById(R.id.rlCasherState);
        tvBlank = (TextView) ViewFinder.findViewById(R.id.tvBlank);
        llEditable  = (LinearLayout) ViewFinder.findViewById(R.id.llEditable);
        
        
        
        // If the "action" extra is missing, equals is called on null and throws. The catch then
        // leaves isModifyCasher false and casher as its default Casher("1"), because the later
        // lines are not reached.
        try{
            isModifyCasher = getIntent().getStringExtra("action").equals("modify");
            casher = (Casher) getIntent().getSerializableExtra("casher");
            casherIdNo = getIntent().getStringExtra("casherIdNo");
            casherName = getIntent().getStringExtra("casherName");
        }catch(Exception e){
            
        }
        if (isModifyCasher){
            // 修改界面
            block_add_clerk_prompt.setVisibility(View.INVISIBLE);
            head_title.setText(R.string.modify_cashier);
            tvCasherSerialNum.setText(casherIdNo);
            etClerkName.setText(casherName);
            etClerkName.setClearIconVisible(true);
            // Shows at most the first 8 characters of the stored password. For example, a
            // 32-character stored value shows its first 8. addCasher compares the field with this
            // same prefix to tell whether the password was changed.
            etPassword.setText(casher.getCasherPwd().subSequence(0, Math.min(8, casher.getCasherPwd().length())));
            // Keeps any listener the field already had and calls it after its own step. Gaining
            // focus empties the field, so once a user focuses it they must type a new password,
            // which is then validated.
            final View.OnFocusChangeListener listner = etPassword.getOnFocusChangeListener();
            etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View arg0, boolean arg1) {
					if (arg1){
						etPassword.setText("");
					}
					if (listner != null){
						listner.onFocusChange(arg0, arg1);
					}
				}
			});
            etPassword.setClearIconVisible(true);
            // Integer.parseInt throws on a non-numeric state. A state of 1 shows the open switch
            // and the available text, and any other number shows the closed switch and the
            // unavailable text.
            ivCasherStateTurn.setBackgroundResource(Integer.parseInt(casher.getCasherState()) == 1 ? R.drawable.casher_state_turn_open : R.drawable.casher_state_turn_closed);
            tvCasherState.setText(Integer.parseInt(casher.getCasherState()) == 1 ? getResources().getString(R.string.casher_state_available) : getResources().getString(R.string.casher_state_inavailable));
            
        }else{
            // 添加界面
            head_title.setText(R.string.add_cashier);
            ivLineCasherState.setVisibility(View.GONE);
            rlCasherState.setVisibility(View.GONE);
            // In add mode the status row is hidden, so the blank area and the editable block are
            // given new weights (3.18 and 1.7) to fill the space.
            tvBlank.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3.18f));
            LinearLayout.LayoutParams llLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.7f);
            llLParams.setMargins(0, 0, 0, 0);
            llEditable.setLayoutParams(llLParams);
            // Stays disabled until the text watchers see both fields non-empty.
            btnAddCasher.setEnabled(false);
        }
        initData();
        addTextChangeLinstener();
	}
    
    /**
     * 为所有输入框增加 textChange 事件
     */
    private void addTextChangeLinstener(){
        addTextChangeListener(etClerkName, btnAddCasher);
        addTextChangeListener(etPassword, btnAddCasher);
    }
    /**
     * 验证当前输入框是否输入
     * @return
     */
    private boolean hasTextInput(){
        // Checks length only, so a field holding just spaces counts as input.
        return hasTextInput(etClerkName) && hasTextInput(etPassword);
    }
    
    private boolean hasTextInput(EditText edit){
        return edit != null && edit.getText().toString().length() > 0;
    }
    
    private void addTextChangeListener(final EditText edit, final Button btn){
        edit.addTextChangedListener(new TextWatcher() {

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
                // Re-evaluated after every edit in either field. The button follows both fields,
                // not only the one that changed.
                if (hasTextInput()){
                    btn.setEnabled(true);
                }else{
                    btn.setEnabled(false);
                }
            }
            
        });
    }
    
    private void initData() {
    	if (!isModifyCasher){
    		// 获取 新增收银员编号
    		getNewCasherSerialNum();
    	}
    }

    // 返回
    public void btnClickImageBack(View v) {
    	// Hides the soft keyboard for both fields before finishing.
    	InputMethodManager inputManager = (InputMethodManager) etClerkName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	inputManager.hideSoftInputFromWindow(etClerkName.getWindowToken(), 0);
    	InputMethodManager inputM = (InputMethodManager) etPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	inputM.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
        finish();
    }

    // 调用 获取自动生成的编号 接口
    private void getNewCasherSerialNum() {
    	ActionGetCasherSerialNum.Request request = new ActionGetCasherSerialNum.Request();
    	request.customerId = SessionManager.getUserInfo().usrsysid;
    	NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW, ActionGetCasherSerialNum.Response.class,
    			new DefaultRequestCallback() {
    		
    		@Override
    		public void onSuccess(Context context, BaseResponse resp) {
    			ActionGetCasherSerialNum.Response respData = (ActionGetCasherSerialNum.Response) resp;
    			casherIdNo = respData.casherIdNo;
    			MyLog.e(casherIdNo);
    			// Hands the number to the Handler (code 0), which puts it on screen.
    			handler.sendEmptyMessage(0);
    		}
    		
    		@Override
    		public void onError(Context context, String errorCode, String errorMsg, BaseResponse respData) {
    			DialogUtil.showHint(context, errorMsg);
    		}
			
			@Override
			public void onTimeout(Context context) {
    			DialogUtil.showHint(context, MyApplication.getResString(R.string.connect_timeout));
			}

    	});
    }
    
    // 新增/修改 收银员
    private void addCasher(){
        // Order matters: the name is validated first. In add mode the password is always validated
        // and encrypted. In modify mode, if the field still equals the stored password's first 8
        // characters, the full stored value is sent unchanged without validation. For example,
        // with a stored value "ABCDEFGH1234" and the field showing "ABCDEFGH", passWord becomes
        // "ABCDEFGH1234".
        ActionManageCasher.Request request = new ActionManageCasher.Request();
        request.customerId = SessionManager.getUserInfo().usrsysid;
        request.casherIdNo = casherIdNo;
        request.casherName = etClerkName.getText().toString();
        
        if (isParamsSuitable(request)){
        	
            if (isModifyCasher){
            	// operType "3" is sent for a modification and "1" for an addition. casherState
            	// carries whatever the switch last set.
            	request.operType = "3";
            	request.casherState = casher.getCasherState();
            	String strTemp = "";
            	if (casher.getCasherPwd().length() >= 8){
            		strTemp = casher.getCasherPwd().substring(0, 8);
            	}else{
            		strTemp = casher.getCasherPwd();
            	}
            	if (!(strTemp.equals(etPassword.getText().toString()))){
            		if(!isPasSuitable()){
            			return;
            		}
            		request.passWord = com.chinaums.mpos.app.SecurityManager.encryptPassword(etPassword.getText().toString());
            	}else{
            		request.passWord = casher.getCasherPwd();
            	}
            }else{
            	if(!isPasSuitable()){
        			return;
            	}
            	request.operType = "1";
            	request.passWord = com.chinaums.mpos.app.SecurityManager.encryptPassword(etPassword.getText().toString());
            }
            NetManager.requestServer(this, request, NetManager.TIMEOUT.SLOW, ActionGetCasherSerialNum.Response.class,
            		new DefaultRequestCallback() {
            	
            	@Override
            	public void onSuccess(Context context, BaseResponse resp) {
            		// Only success is acted on, through Handler code 1. The response body is not
            		// read.
            		handler.sendEmptyMessage(1);
            	}
            	
            	@Override
            	public void onError(Context context, String errorCode, String errorMsg, BaseResponse respData) {
            		DialogUtil.showHint(context, errorMsg);
            	}
				
				@Override
				public void onTimeout(Context context) {
	    			DialogUtil.showHint(context, MyApplication.getResString(R.string.connect_timeout));
				}
            	
            });
        }
        
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCasherStateTurn:
                // Toggles between "1" and "0". A null or any other value becomes "1". The change
                // is only sent when the form is submitted in modify mode.
                if (casher.getCasherState() != null && casher.getCasherState().equals("1")){
                    casher.setCasherState("0");
                    ivCasherStateTurn.setBackgroundResource(R.drawable.casher_state_turn_closed);
                    tvCasherState.setText("冻结");
                }else{
                    casher.setCasherState("1");
                    ivCasherStateTurn.setBackgroundResource(R.drawable.casher_state_turn_open);
                    tvCasherState.setText("在用");
                }
                break;
            case R.id.btnAddCasher:
            	addCasher();
                break;
            default:
                break;
        }
    }
    
    /**
     * 解析各个参数是否是符合要求的
     * @param request : 待解析的参数实体类
     * @return : 
     */
    private boolean isParamsSuitable(ActionManageCasher.Request request ){

    	// Only an exactly empty name is reported as blank. A name of spaces reaches the pattern
    	// check and fails there. Both failures show the same casher_name_hint toast.
    	if(request.casherName.equals("")){
    		handler.sendEmptyMessage(MESSAGE_CASHERNAME_IS_BLANK);
    		return false;
    	}else if(!isChooseName(request.casherName)){
    		handler.sendEmptyMessage(MESSAGE_CASHERNAME_CAN_ONLY_BE_CHINESEORENGLISHLETTERS);
    		return false;
    	}
    	return true;
    }
    
    /**
     * 此方法验证新密码的合法性
     */
    private boolean isPasSuitable() { 
        String newPassword = etPassword.getText().toString();
        
        // The length must be 8 to 20 inclusive. For example, 7 or 21 characters post code 5 before
        // Common.checkPassWord is tried.
        if(newPassword.length()<8||newPassword.length()>20){
            
            handler.sendEmptyMessage(MESSAGE_CASHERPWD_LENGTH_INCONFORMITY);
            return false;
        }
        if(!Common.checkPassWord(newPassword)){
        
            handler.sendEmptyMessage(MESSAGE_CASHERPWD_MUSTBENUMORLETTER_CHECKPASSWORD);
            return false;
        }
        return true;
    }
    
    //验证收银员姓名只含中英文
    private boolean isChooseName(String casherName) {
    	Pattern pctr = Pattern.compile("^[\u4e00-\u9fa5a-zA-Z]+$");
    	return pctr.matcher(casherName).matches();
    }
}
