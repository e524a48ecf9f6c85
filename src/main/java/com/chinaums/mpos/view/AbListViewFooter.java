/*
 * Builds a load-more footer entirely in code: an outer layout wraps footerView, which holds a 50
 * px cell with a pull arrow or spinner beside a tip text. initView assembles these views, measures
 * them, hides the content with a negative top padding and ends in STATE_NORMAL. After that,
 * setState moves between normal, ready and refreshing, flipping the arrow with two rotations and
 * changing the tip. setVisiableHeight and getVisiableHeight resize footerView.
 */
package com.chinaums.mpos.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.chinaums.mpos.Env;
import com.chinaums.mpos.R;

public class AbListViewFooter extends LinearLayout {
	/**
	 * Inner layout holding the arrow, spinner and tip; setVisiableHeight changes its height, and
	 * getHeaderView returns it.
	 */
	private LinearLayout footerView;
	
	/**上拉箭头*/
	private ImageView arrowImageView;
	/**进度条*/
	private ProgressBar footerProgressBar;
	/**提示信息*/
	private TextView tipsTextview;
	
	private Context mContext;
	private Bitmap arrowImage = null;
	/**
	 * Measured height plus 10 px, also used as the negative top padding that hides the content.
	 */
	private int footerHeight;

	/**普通状态*/
	public final static int STATE_NORMAL = 0;
	/**准备加载更多*/
	public final static int STATE_READY = 1;
	/**加载中*/
	public final static int STATE_REFRESHING = 2;
	
	/**当前状态*/
	private int mState = -1;
	
	private Animation mRotateUpAnim;
	
	private Animation mRotateDownAnim;
	
	/**
	 * Length in milliseconds of each arrow flip.
	 */
	private final int ROTATE_ANIM_DURATION = 180;

	public AbListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public AbListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 初始化
	 * @param context
	 */
	private void initView(Context context) {
		mContext = context;
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.HORIZONTAL);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, 5, 0, 5);

		FrameLayout headImage = new FrameLayout(context);

		arrowImageView = new ImageView(context);

		BitmapFactory bitmapFactory = new BitmapFactory();
		arrowImage = bitmapFactory.decodeResource(mContext.getResources(), R.drawable.pulldown_arrow);

		arrowImageView.setImageBitmap(arrowImage);
		
		footerProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
		footerProgressBar.setVisibility(View.GONE);

		LinearLayout.LayoutParams layoutParamsWW = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParamsWW.gravity = Gravity.CENTER;
		layoutParamsWW.width = 50;
		layoutParamsWW.height = 50;

		// The arrow and spinner share one 50x50 px cell; the visibility settings show only one of
		// them at a time.
		headImage.addView(arrowImageView, layoutParamsWW);
		headImage.addView(footerProgressBar, layoutParamsWW);

		LinearLayout headTextLayout = new LinearLayout(context);
		tipsTextview = new TextView(context);

		headTextLayout.setOrientation(LinearLayout.VERTICAL);
		headTextLayout.setGravity(Gravity.CENTER_VERTICAL);
		headTextLayout.setPadding(12, 0, 0, 0);

		LinearLayout.LayoutParams layoutParamsWW3 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		headTextLayout.addView(tipsTextview, layoutParamsWW3);
		tipsTextview.setTextColor(Color.rgb(107, 107, 107));
		// Size in sp; on pad builds setState replaces it with a pixel dimension.
		tipsTextview.setTextSize(15);
		LinearLayout.LayoutParams layoutParamsWW2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParamsWW2.gravity = Gravity.CENTER;
		layoutParamsWW2.bottomMargin = 5;
		layoutParamsWW2.topMargin = 5;

		LinearLayout headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		headerLayout.setGravity(Gravity.CENTER);
		headerLayout.addView(headImage, layoutParamsWW2);
		headerLayout.addView(headTextLayout, layoutParamsWW2);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		footerView.addView(headerLayout, lp);
		addView(footerView, lp);
		

		// Measure first so getMeasuredHeight is usable: 60 px gives footerHeight 70 and top
		// padding -70, which also drops the earlier 5 px bottom padding.
		AbViewUtil.measureView(this);
		/*顶部隐藏10*/
		footerHeight = this.getMeasuredHeight() + 10;
		footerView.setPadding(0, footerHeight * (-1), 0, 0);

		// Up turns the arrow about its centre from 0 to -180 degrees, and down turns it from -180
		// back to 0; fill-after keeps the end angle.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
		setState(STATE_NORMAL);
	}


	/**
	 * 设置状态
	 * @param state 状态
	 */
	public void setState(int state) {
		// A repeated state returns at once; mState starts at -1, so the first call from initView
		// still runs.
		if (state == mState) return ;
		// Refreshing shows the spinner in place of the arrow; the other states show the arrow.
		if (state == STATE_REFRESHING) {	
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);
			footerProgressBar.setVisibility(View.VISIBLE);

		} else {
			arrowImageView.setVisibility(View.VISIBLE);
			footerProgressBar.setVisibility(View.INVISIBLE);
		}
		// Pad builds reapply a pixel text size from resources on every state change.
		if (Env.isPadVersion) {
			tipsTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.pad_big_size));
		}
		switch(state){
		case STATE_NORMAL:
			// The up flip plays only when coming back from READY; leaving REFRESHING just clears
			// the arrow's rotation.
			if (mState == STATE_READY) {
				arrowImageView.startAnimation(mRotateUpAnim);
			}
			if (mState == STATE_REFRESHING) {
				arrowImageView.clearAnimation();
			}
			tipsTextview.setText("上拉可以加载更多");
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				arrowImageView.clearAnimation();
				// Entering READY plays the down flip on a cleared arrow and changes the tip.
				arrowImageView.startAnimation(mRotateDownAnim);
				tipsTextview.setText("松开立刻加载");
			}
			break;
		case STATE_REFRESHING:
			tipsTextview.setText("正在加载...");
			break;
		default:
		}

		mState = state;
	}

	/**
	 * 设置显示高度
	 * @param height
	 */
	public void setVisiableHeight(int height) {
		// Negative heights are clamped to 0.
		if (height < 0) height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerView
				.getLayoutParams();
		lp.height = height;
		footerView.setLayoutParams(lp);
	}
	
	/**
	 * 获取显示高度
	 * @return
	 */
	public int getVisiableHeight() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerView
				.getLayoutParams();
		// Returns WRAP_CONTENT (-2) until setVisiableHeight has set a real height.
		return lp.height;
	}
	
	/**
	 * 获取headerView
	 * @return
	 */
	public LinearLayout getHeaderView() {
		// Returns the inner footerView, the same layout whose height the two methods above read
		// and change.
		return footerView;
	}

	public int getFooterHeight() {
		return footerHeight;
	}

	public void setTextColor(int color){
		tipsTextview.setTextColor(color);
	}
	
	@Override
	public void setBackgroundColor(int color){
		footerView.setBackgroundColor(color);
	}
	
	public ProgressBar getHeaderProgressBar() {
		return footerProgressBar;
	}
	
	/**
	 * Replaces the spinner's indeterminate drawable that shows while refreshing.
	 */
	public void setHeaderProgressBarDrawable(Drawable indeterminateDrawable){
		footerProgressBar.setIndeterminateDrawable(indeterminateDrawable);
	}
}
