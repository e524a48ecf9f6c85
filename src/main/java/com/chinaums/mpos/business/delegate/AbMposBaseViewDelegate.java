/*
 * Gives subclass page delegates shared helpers for hints, confirm dialogs, loading indicators and
 * the action bar's back button, each forwarding to DialogUtil or to the views held by
 * BaseViewDelegate. Subclasses can override getGoBackButtonId to point setGoBackListener at a
 * different button.
 */
package com.chinaums.mpos.business.delegate;

import android.content.Context;
import android.view.View;

import com.chinaums.mpos.R;
import com.chinaums.mpos.mvp.fw.delegate.BaseViewDelegate;
import com.chinaums.mpos.util.DialogUtil;

public abstract class AbMposBaseViewDelegate extends BaseViewDelegate {
    public void toast(CharSequence msg) {    	
        // Concatenating with an empty string turns a null msg into the text "null" rather than
        // passing null on.
        DialogUtil.showHint(rootView.getContext(), "" + msg);
    }
        
    public void setGoBackListener(View.OnClickListener listener) {
    	// Does nothing when the action bar has no custom view or that view lacks the button id, so
    	// a call made before the custom view exists is silently ignored.
    	View actionBarCustomView = mActionBar.getCustomView();
    	if (actionBarCustomView != null) {
    		View goBackBtn = actionBarCustomView.findViewById(getGoBackButtonId());
    		if (goBackBtn != null)
    			goBackBtn.setOnClickListener(listener);
    	}
    }
    
    public int getGoBackButtonId() {
    	return R.id.head_back;
    }
    
    public void showConfirmDialog(Context context, int contentResId, int confirmBtnContentResId, int cancelBtnContentResId,
    		Runnable confirmAction, Runnable cancelAction) {
    	DialogUtil.showConfirmDialog(context, contentResId, confirmBtnContentResId, cancelBtnContentResId,
        		confirmAction, cancelAction);
    }
    
    public void showLoading(Context context, int contentResId, boolean canCancel) {
    	DialogUtil.showLoading(context, contentResId, canCancel);
    }
    
    public void showLoading(Context context, int contentResId) {
    	// Shortcut that always makes the loading indicator non-cancelable.
    	DialogUtil.showLoading(context, contentResId, false);
    }
    
    public void cancelLoading(Context context) {
    	DialogUtil.cancelLoading();
    }
}
