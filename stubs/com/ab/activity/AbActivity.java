// Stand-in for AndBase's AbActivity: a FragmentActivity with a title bar above a content area, and @AbIocView injection after each content view is set.
package com.ab.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class AbActivity extends FragmentActivity {
	private static final String TAG = "AbActivity";

	private LayoutInflater mInflater;
	private AbTitleBar mAbTitleBar;
	private FrameLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mAbTitleBar = new AbTitleBar(this);
		root.addView(mAbTitleBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentLayout = new FrameLayout(this);
		root.addView(contentLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Activity's own setContentView: nothing to inject yet.
		super.setContentView(root);
	}

	/** Puts the layout under the title bar. */
	public void setAbContentView(int layoutResID) {
		setAbContentView(mInflater.inflate(layoutResID, contentLayout, false));
	}

	public void setAbContentView(View contentView) {
		contentLayout.removeAllViews();
		contentLayout.addView(contentView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		initIocView();
	}

	/** Replaces the whole window content, title bar included. */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initIocView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initIocView();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initIocView();
	}

	public AbTitleBar getTitleBar() {
		return mAbTitleBar;
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** Fills every @AbIocView field of this class and its superclasses and wires the named methods. */
	private void initIocView() {
		for (Class<?> c = getClass(); c != null && c != AbActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				AbIocView ioc = field.getAnnotation(AbIocView.class);
				if (ioc == null) {
					continue;
				}
				View view = findViewById(ioc.id());
				field.setAccessible(true);
				try {
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				if (view == null) {
					continue;
				}
				if (ioc.click().length() > 0) {
					final String name = ioc.click();
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invokeHandler(name, v);
						}
					});
				}
				if (ioc.longClick().length() > 0) {
					final String name = ioc.longClick();
					view.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							invokeHandler(name, v);
							return true;
						}
					});
				}
			}
		}
	}

	/** Calls the method of that name taking one View, looked up from the runtime class upwards. */
	private void invokeHandler(String name, View v) {
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			Method method;
			try {
				method = c.getDeclaredMethod(name, View.class);
			} catch (NoSuchMethodException e) {
				continue;
			}
			method.setAccessible(true);
			try {
				method.invoke(this, v);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (java.lang.reflect.InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			}
			return;
		}
		Log.e(TAG, getClass().getName() + " has no method " + name + "(View) for its @AbIocView");
	}
}
