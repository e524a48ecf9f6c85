/*
 * Waybill query screen: sets the title and a back button that finishes the activity, then binds
 * the waybill number field, two icons and the query button, routing the icons and the button to
 * this activity's onClick.
 */
package com.unionpay.mysends.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mysends.R;
import com.unionpay.mysends.view.actionbar.ActionBarViewModel;
import com.unionpay.mysends.view.actionbar.InitializeActionBar;

/**
 * @describer:运单查询
 */

public class QueryActivity extends BaseActivity implements OnClickListener {
    private Button btn_query;
    private EditText et_inputWaybillNo;
    private ImageView iv_qr, iv_spinner;
    private TextView tv_choose_logistics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_query);
        actionbar();
        initView();
    }

    /**
     * Uses the action bar variant with right-side text; only the back control and the centre title
     * are configured.
     */
    private void actionbar() {
        ActionBarViewModel actionBarView = InitializeActionBar
                .initActionRightText(this);
        RelativeLayout goback = actionBarView.getBack();
        TextView centreView = actionBarView.getActionBarCenter();
        goback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        centreView.setText("查件");
    }

    /**
     * Looks up the views in ms_activity_query; the logistics text view is kept but gets no
     * listener, unlike the two icons and the button.
     */
    private void initView() {
        et_inputWaybillNo = (EditText) findViewById(R.id.et_inputWaybillNo_query);
        iv_qr = (ImageView) findViewById(R.id.iv_qr_query);
        iv_qr.setOnClickListener(this);
        tv_choose_logistics = (TextView) findViewById(R.id.tv_choose_logistics_query);
        iv_spinner = (ImageView) findViewById(R.id.iv_spinner_query);
        iv_spinner.setOnClickListener(this);
        btn_query = (Button) findViewById(R.id.btn_query);
        btn_query.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {

    }

}
