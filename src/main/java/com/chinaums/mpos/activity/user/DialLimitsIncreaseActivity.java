/*
 * Shows the limit-increase application screen. Its back control closes the screen, and its agree
 * row starts a call through Common.giveACall to the number held in the about_us_text_call_number
 * string resource.
 */
package com.chinaums.mpos.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.util.Common;

public class DialLimitsIncreaseActivity extends AutoOrientationActivity
{
     
    @AbIocView(id = R.id.head_back, click = "btnClickBack")
    private ImageView headBack;
    
    @AbIocView(id = R.id.head_title)
    private TextView title;
     
    @AbIocView(id = R.id.dial_agree_limits_increase, click = "btnClickLimitsIncrease")
    private LinearLayout linerLimitsIncrease;
    
    @Override
    protected void initActivity(int orietation)
    {
        setContentView(R.layout.activity_dial_limits_increase);
        title.setText(R.string.account_limits_apply);
    }
 
    public void btnClickBack(View v)
    {
        finish();
    }
 
    public void btnClickLimitsIncrease(View v)
    { 
        // The resource text is trimmed so surrounding whitespace is not passed on as part of the
        // number.
        String phone_number = getResources().getString(R.string.about_us_text_call_number).trim();
        Common.giveACall(this,phone_number);
    }
}
