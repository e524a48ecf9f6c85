package com.chinaums.mpos.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A second letter index bar with its own letters (the static letters here), so two screens can keep
 * different indexes.
 */
public class LetterListOther extends LetterList {

	/** Letters shown, top to bottom. */
	public static String[] letters = {};

	public LetterListOther(Context context) {
		super(context);
	}

	public LetterListOther(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String[] letters() {
		return letters;
	}
}
