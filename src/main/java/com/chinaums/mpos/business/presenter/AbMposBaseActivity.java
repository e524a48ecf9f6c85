/*
 * Base activity that forwards dialog and loading calls to its view delegate and routes the title
 * bar back button through itself. onCreate registers the activity as the delegate's back listener,
 * onClick matches the clicked view's id against the delegate's back-button id, and
 * onGoBackButtonClick then falls back to onBackPressed unless a subclass overrides it.
 */
package com.chinaums.mpos.business.presenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.chinaums.mpos.business.delegate.AbMposBaseViewDelegate;
import com.chinaums.mpos.mvp.fw.presenter.ActivityPresenter;

public abstract class AbMposBaseActivity<V extends AbMposBaseViewDelegate>
        extends ActivityPresenter<V>
        implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, which must have made mViewDelegate available; back button
        // clicks then arrive in onClick below.
        mViewDelegate.setGoBackListener(this);
    }

    /**
     * 点击事件的统一分发。
     *
     * @param v 被点击的按钮。
     */
    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from any other view that reach this listener are
        // ignored.
        if (mViewDelegate.getGoBackButtonId() == v.getId()) {
            onGoBackButtonClick();
        }
    }

    /**
     * 标题栏返回按钮点击事件的处理方法。
     */
    public void onGoBackButtonClick() {
        onBackPressed();
    }

    /**
     * Abstract hook that takes an exit code, a message and extra info; the subclasses in this
     * package all implement it as an empty method.
     */
    protected abstract void exitCurrentPage(String exitCode, String exitMsg, Bundle exitInfo);

    /**
     * 显示确认对话框的方法封装。
     *
     * @param context                  上下文对象。
     * @param contentResId             对话框内容资源ID。
     * @param confirmBtnContentResId   确认按钮内容资源ID。
     * @param cancelBtnContentResId    取消按钮内容资源ID。
     * @param onClickConfirmBtnRunable 确认按钮点击后执行的动作。
     * @param onClickCancelBtnRunable  取消按钮点击后执行的动作。
     */
    public void showConfirmDialog(Context context,
                                  int contentResId, int confirmBtnContentResId,
                                  int cancelBtnContentResId,
                                  Runnable onClickConfirmBtnRunable, Runnable onClickCancelBtnRunable) {
        mViewDelegate.showConfirmDialog(context, contentResId, confirmBtnContentResId,
                cancelBtnContentResId, onClickConfirmBtnRunable, onClickCancelBtnRunable);
    }

    /**
     * 显示loading的方法封装。
     *
     * @param context           上下文对象。
     * @param contentResId      内容资源ID。
     * @param isCancelableAtLoading 是否可以通过返回按键关闭。
     */
    public void showLoading(Context context, int contentResId, boolean isCancelableAtLoading) {
        mViewDelegate.showLoading(context, contentResId, isCancelableAtLoading);
    }

    public void showLoading(Context context, int contentResId) {
        mViewDelegate.showLoading(context, contentResId);
    }

    /**
     * 关闭loading的方法封装。
     *
     * @param context 上下文对象。
     */
    public void cancelLoading(Context context) {
        mViewDelegate.cancelLoading(context);
    }
}
