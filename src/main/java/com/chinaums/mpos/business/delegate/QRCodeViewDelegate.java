/*
 * Drives the QR-code screen in two modes chosen by updateView: a positive showType shows an amount
 * with a collection title and a larger bottom area, while any other value shows a plain my-code
 * title. The QR bitmap can only be sized after the image view has been laid out, so updateView
 * defers its generation to a one-shot global layout callback, which squares the view and stores
 * the new bitmap in mQRCodeBitmap. getQRCode exposes that bitmap and releaseQRCodeBitmap recycles
 * it. A two-button bottom dialog must be built by initBottomDialog before showBottomDialog or
 * dismissBottomDialog have any effect.
 */
package com.chinaums.mpos.business.delegate;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.FileUtil;

import java.text.DecimalFormat;

public class QRCodeViewDelegate extends AbMposBaseViewDelegate {
    /**
     * 二维码
     */
    private Bitmap mQRCodeBitmap;

    /**
     * Built by initBottomDialog and null until then, which the show and dismiss methods check for.
     */
    private Dialog mBottomDialog;

    @Override
    public void initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initLayout(inflater, container, savedInstanceState);
    }

    private void updateTitle(int titleRes) {
        if (mActionBar != null && titleRes != 0) {
            TextView mTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.head_title);
            mTitle.setText(titleRes);
        }
    }

    /**
     * mIvWidth holds the image view width measured in the layout callback and is used for both
     * sides of the bitmap.
     */
    int mIvWidth, mSupportIvWidth;

    public void updateView(final int showType, double amount, final String payUrl) {
        final TextView mAmountTv = (TextView) get(R.id.qr_code_amount_tv);
        final View mView1 = get(R.id.qr_code_view1);
        final TextView mPressSaveHintTv = (TextView) get(R.id.qr_code_press_save_tv);
        final ImageView mDRCodeIv = (ImageView) get(R.id.qr_code_iv);
        final View mBottomView = get(R.id.qr_code_bottom_view);
        final TextView mScanPayTv = (TextView) get(R.id.qr_code_scan_tip_tv);
        ImageView view = (ImageView) get(R.id.qr_code_support_wx_iv);
        ImageView view1 = (ImageView) get(R.id.qr_code_support_zfb_iv);

        final Resources resources = getActivity().getResources();
        if (showType > 0) {
            updateTitle(R.string.mposQRCodePageQRCodeAcquire);

            DecimalFormat df = new DecimalFormat("0.00");
            mAmountTv.setText("\uffe5" + df.format(amount));
            mView1.setVisibility(View.GONE);
            mPressSaveHintTv.setVisibility(View.GONE);
            mAmountTv.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mDRCodeIv.getLayoutParams();
            params.bottomMargin = (int) getActivity().getResources().getDimension(R.dimen.qr_code_margin1);
            mDRCodeIv.requestLayout();

            LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) mBottomView.getLayoutParams();
            // The bottom area's weight is raised to 4 in amount mode; the other mode keeps the
            // weight set in the layout file.
            bottomParams.weight = 4;
            mBottomView.requestLayout();
        } else {
            updateTitle(R.string.mposQRCodePageMyCode);
            mScanPayTv.setTextColor(resources.getColor(R.color.black));
        }

        // Once laid out, make the QR code square and render it at the view's width
        final ViewTreeObserver vto = mDRCodeIv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run only once; otherwise the
                // requestLayout below would fire it again and regenerate the bitmap on every
                // layout pass.
                mDRCodeIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                mIvWidth = mDRCodeIv.getWidth();
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mDRCodeIv.getLayoutParams();
                // Height is set to the measured width so the image is square, e.g. a 600 px wide
                // view becomes 600 by 600.
                params1.height = mIvWidth;
                mDRCodeIv.requestLayout();

                // Any previous bitmap is recycled before the field is replaced by the new one.
                releaseQRCodeBitmap();
                mQRCodeBitmap = FileUtil.getQRCodeBitmap(payUrl, mIvWidth, mIvWidth,
                    BitmapFactory.decodeResource(resources, R.drawable.ic_launcher));
                mDRCodeIv.setImageBitmap(mQRCodeBitmap);
            }
        });
    }

    /**
     * Recycles the current bitmap but keeps the reference; the isRecycled check makes a second
     * call do nothing.
     */
    public void releaseQRCodeBitmap() {
        if (mQRCodeBitmap != null && !mQRCodeBitmap.isRecycled()) {
            mQRCodeBitmap.recycle();
        }
    }

    @SuppressWarnings("all")
    public void initBottomDialog(View.OnClickListener onClickListener) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.qr_code_save_dialog, null);

        (view.findViewById(R.id.dialog_bottom_list_btn1)).setOnClickListener(onClickListener);
        (view.findViewById(R.id.dialog_bottom_list_btn2)).setOnClickListener(onClickListener);

        mBottomDialog = new Dialog(getActivity(), R.style.transparentFrameWindowFullStyle);

        mBottomDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 设置window属性
        Window window = mBottomDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.x = 0;
        // The y offset equals the screen height in pixels, pushing the dialog down as far as its
        // window allows, with full width and content height.
        wl.y = getActivity().getResources().getDisplayMetrics().heightPixels;

        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Applies the edited attributes to the dialog's window.
        mBottomDialog.onWindowAttributesChanged(wl);

        mBottomDialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
    }

    public void showBottomDialog() {
        if (mBottomDialog != null) {
            mBottomDialog.show();
        }
    }

    public void dismissBottomDialog() {
        if (mBottomDialog != null) {
            // The dismiss also runs while the activity is finishing, so the dialog window does
            // not outlive it.
            if (mBottomDialog.isShowing()) {
                mBottomDialog.dismiss();
            }
        }
    }

    /**
     * Attaches the caller's long-press handler to the QR image view.
     */
    public void setQRCodeLongClickListener(View.OnLongClickListener longClickListener) {
        ImageView mDRCodeIv = (ImageView) get(R.id.qr_code_iv);
        mDRCodeIv.setOnLongClickListener(longClickListener);
    }

    /**
     * Passes both runnables to DialogUtil.showConfirmDialog together with the retry and cancel
     * labels.
     */
    public void showConfirmDialog(int resId, Runnable leftRunnable, Runnable rightRunnable) {
        DialogUtil.showConfirmDialog(getActivity(), resId, R.string.mposQRCodePageRetry, R.string.cancel, leftRunnable, rightRunnable);
    }

    /**
     * Null until the first layout callback has run.
     */
    public Bitmap getQRCode() {
        return mQRCodeBitmap;
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_qr_code;
    }

    @Override
    public int getPageTitleId() {
        return R.string.mposQRCodePageMyCode;
    }

    @Override
    public int getOptionsMenuId() {
        return 0;
    }
}
