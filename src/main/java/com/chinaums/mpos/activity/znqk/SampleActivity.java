/*
 * Bare screen whose scan area starts the EngineGuanzi scanner for up to 20 notes.
 */
package com.chinaums.mpos.activity.znqk;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.ixlevia.guanzi.EngineGuanzi;
import com.ixlevia.guanzi.IMPRMBDetectFinishListener;

public class SampleActivity extends AutoOrientationActivity {

    @AbIocView(id = R.id.RLscan, click = "scan")
    private RelativeLayout RLscan;

    @Override
    protected void initActivity(int orietation) {
        setAbContentView(R.layout.activity_sample);
    }

    @Override
    protected void initAbTitleBar(AbTitleBar abTitleBar) {
        super.initAbTitleBar(abTitleBar);
        abTitleBar.setTitleText(R.string.znqk_agricultural_cash_withdrawal);
        abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
    }

    /**
     * The detect listener and onActivityResult are both empty, so nothing from the scan is read on
     * this screen.
     */
    public void scan(View v) {
        EngineGuanzi.setMaxTimes(20);
        EngineGuanzi.start(this, new IMPRMBDetectFinishListener() {
            @Override
            public void onRMBDetectFinish(String result) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }
}
