/*
 * Shows the about page and lets the user place a phone call. onCreate stores the call number from
 * a string resource in the model's bean, then wires the view with id linear_buy to open a dial
 * selection dialog. The dialog's confirm handler closes it and passes the stored number to
 * Common.giveACall, while its cancel handler only closes it.
 */
package com.chinaums.mpos.business.presenter;

import android.os.Bundle;
import android.view.View;

import com.chinaums.mpos.R;
import com.chinaums.mpos.business.delegate.AboutUsViewDelegate;
import com.chinaums.mpos.business.model.AboutUsModel;
import com.chinaums.mpos.util.Common;

public class AboutUsActivity extends AbBindActivity<AboutUsViewDelegate, AboutUsModel> {

    @Override
    protected Class<AboutUsViewDelegate> getViewDelegateClass() {
        return AboutUsViewDelegate.class;
    }

    @Override
    protected Class<AboutUsModel> getDataModelClass() {
        return AboutUsModel.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored before the click listener is set, so the number is already in place when any dial
        // confirmation reads it back.
        mDataModel.getBean().setNumberForCalling(getResources().getString(R.string.about_us_text_call_number));

        mViewDelegate.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 mViewDelegate.showDailSelectionDialog(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         // Closing first leaves no dialog open when giveACall
                                                         // starts.
                                                         mViewDelegate.closeDailSelectionDialog();
                                                         String strSendTo = mDataModel.getBean().getNumberForCalling();
                                                         Common.giveACall(AboutUsActivity.this, strSendTo);
                                                     }
                                                 }, new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         mViewDelegate.closeDailSelectionDialog();
                                                     }
                                                 });
                                             }
                                         }
                , R.id.linear_buy);
    }

    /**
     * Overrides without change, so the back button still ends in onBackPressed.
     */
    @Override
    public void onGoBackButtonClick() {
        super.onGoBackButtonClick();
    }

    /**
     * Nothing to do when this page exits.
     */
    @Override
    protected void exitCurrentPage(String exitCode, String exitMsg, Bundle exitInfo) {}
}
