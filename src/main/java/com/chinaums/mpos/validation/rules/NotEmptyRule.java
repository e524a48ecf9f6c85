/*
 * Passes only non-null text that still has a character after trim, so null, "" and "   " all fail.
 */
package com.chinaums.mpos.validation.rules;

import com.chinaums.mpos.validation.BaseValidateRule;

public class NotEmptyRule extends BaseValidateRule<String>{
	private int mMinLength = 0;
	
	public NotEmptyRule() {
		comment = "不能为空";
		failedHint = "为空";
	}

	@Override
	public boolean validate(String data) {
		return data != null && data.length() > 0 && data.trim().length() > 0;
	}
}
