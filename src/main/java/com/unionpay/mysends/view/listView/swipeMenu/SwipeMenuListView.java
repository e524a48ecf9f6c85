/*
 * Turns a list into one whose rows can show a row of buttons over their right end when the user
 * drags left, provided a menu creator has been set. Without a creator the list behaves as a plain
 * ListView. onTouchEvent drives the whole gesture. A down closes any open menu and records the
 * start point and the row under it. A move far enough left while staying nearly level asks
 * canSwipe and then showMenu. The popup lasts until a button click closes it or the next down
 * does, and the listener can keep it open by returning true.
 */
package com.unionpay.mysends.view.listView.swipeMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 可侧滑出菜单的ListView：设置了SwipeMenuCreator后，在一行上向左滑动，
 * 该行右端弹出菜单；点击菜单项回调OnMenuItemClickListener，回调返回false时关闭菜单。
 * 适配器是BaseSwipListAdapter时，getSwipEnableByPosition为false的行不能滑动
 */
public class SwipeMenuListView extends ListView {

	/**
	 * Returning true keeps the popup open after the click. Returning false, or having no listener
	 * at all, closes it.
	 */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private PopupWindow menuWindow;
	/**
	 * These hold where the last down landed, in view coordinates. Every move is measured from this
	 * point, not from the previous move.
	 */
	private float downX, downY;
	/**
	 * This is the adapter position under the last down, or INVALID_POSITION when the down hit no
	 * row.
	 */
	private int downPosition;
	/**
	 * This is the pixel distance a drag must pass leftward, and also the most it may stray
	 * vertically. It is 30 density-independent pixels, so 60 px at density 2.0.
	 */
	private final int touchSlop;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = (int) (30 * context.getResources().getDisplayMetrics().density);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a creator there is nothing to build, so every event goes straight to the list.
		if (menuCreator == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch first closes any menu left open by the previous gesture.
			closeMenu();
			downX = ev.getX();
			downY = ev.getY();
			// The row is fixed at the down, so a drag that wanders over other rows still acts on
			// this one.
			downPosition = pointToPosition((int) downX, (int) downY);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// Example with a 60 px slop: a move 70 px left and 20 px down opens the menu. A move
			// 70 px left and 65 px down does not, and neither does any rightward move.
			if (dx < -touchSlop && Math.abs(ev.getY() - downY) < touchSlop && canSwipe(downPosition)) {
				showMenu(downPosition);
				// 滑出菜单后不再当作点击或滚动处理
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				// The copy came from obtain, so it goes back to the pool once the list has seen
				// the cancel.
				cancel.recycle();
				return true;
			}
			break;
		}
		// While the popup shows, moves and ups are swallowed so the list neither scrolls nor
		// clicks the row under it. The next down closes the popup before it gets here.
		if (menuWindow != null && menuWindow.isShowing()) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Rows the adapter marks as disabled stay still. Any other adapter lets every valid row swipe.
	 */
	private boolean canSwipe(int position) {
		if (position == INVALID_POSITION) {
			return false;
		}
		ListAdapter adapter = getAdapter();
		if (adapter instanceof BaseSwipListAdapter) {
			return ((BaseSwipListAdapter) adapter).getSwipEnableByPosition(position);
		}
		return true;
	}

	private void showMenu(final int position) {
		// Later moves of the same drag reach this method again, and this check stops them from
		// building a second popup.
		if (menuWindow != null && menuWindow.isShowing()) {
			return;
		}
		// Child views are indexed from the first visible row, so position 12 with the list showing
		// from 10 is child 2. A row scrolled off screen gives null and no menu.
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			return;
		}
		// A fresh menu is filled by the creator on every swipe, so the items are decided anew each
		// time.
		final SwipeMenu menu = new SwipeMenu(getContext());
		menuCreator.create(menu);
		LinearLayout layout = new LinearLayout(getContext());
		int totalWidth = 0;
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			final int index = i;
			SwipeMenuItem item = menu.getMenuItems().get(i);
			TextView button = new TextView(getContext());
			button.setGravity(Gravity.CENTER);
			button.setText(item.getTitle());
			// A size of zero or less keeps the TextView's default text size.
			if (item.getTitleSize() > 0) {
				button.setTextSize(item.getTitleSize());
			}
			button.setTextColor(item.getTitleColor());
			button.setBackgroundDrawable(item.getBackground());
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean keepOpen = onMenuItemClickListener != null
							&& onMenuItemClickListener.onMenuItemClick(position, menu, index);
					if (!keepOpen) {
						closeMenu();
					}
				}
			});
			// Each button gets exactly its item's width and the full popup height, and the widths
			// add up to the popup width.
			layout.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
			totalWidth += item.getWidth();
		}
		menuWindow = new PopupWindow(layout, totalWidth, row.getHeight());
		menuWindow.setOutsideTouchable(true);
		// Anchoring below the row and moving up by its height places the popup on the row itself,
		// right-aligned. A 720 px row with 300 px of buttons puts the popup's left edge at x 420.
		menuWindow.showAsDropDown(row, row.getWidth() - totalWidth, -row.getHeight());
	}

	private void closeMenu() {
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
		// The field is cleared whether or not the popup was still showing, so showMenu never
		// reuses an old popup.
		menuWindow = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		// The popup is dismissed before the list leaves its window, so no menu stays on screen
		// without its list.
		closeMenu();
		super.onDetachedFromWindow();
	}
}
