/*
 * Runs an ordered list of rules on one target and builds two texts: a description of every added
 * rule, and the hints of those that failed. addRule stores each rule and its continue flag at the
 * same index and extends the description. validate() walks the rules in order and rebuilds the
 * error text, so getErrors is empty until it has run.
 */
package com.chinaums.mpos.validation;

import java.util.ArrayList;

public class Validate<T> {
	private ArrayList<IRule<T>> mValidateRules = new ArrayList<IRule<T>>();
	/**
	 * One continue flag per rule: true lets that rule run even after an earlier rule has failed.
	 */
	private ArrayList<Boolean> mNeedContinueValidateWhenPreErr = new ArrayList<Boolean>(); // 与验证规则一一对应
	private StringBuffer mValidateErrorInfos = new StringBuffer();
	private String mSeparator = ",";
	private String mValidationComment = "";
	private boolean mHasRuleComment = false;
	private String mTitle = "";
	private T mTarget = null;
	
	public Validate() {}
	
	public Validate(T target, String title) {
		mTarget = target;
		mTitle = title;
		mValidationComment += ('[' + title + "]:");
	}

	private Validate(String title) {
		mTitle = title;
		mValidationComment += ('[' + mTitle + "]:");
	}
	
	public Validate<T> addRule(IRule<T> validateRule) {
		return addRule(validateRule, false);
	}
	
	public Validate<T> addRule(IRule<T> validateRule, boolean needContinueValidateWhenPreErr) {
		if (validateRule == null)
			throw new NullPointerException("校验规则为null");
		
		mValidateRules.add(validateRule);
		mNeedContinueValidateWhenPreErr.add(needContinueValidateWhenPreErr);
		// Null or empty comments are skipped, so the separator goes only between non-empty ones;
		// comments a, "", b give "[title]:a,b".
		String tmpCmt = validateRule.getRuleComment();
		if(tmpCmt != null && tmpCmt.length() > 0) {
			if(mHasRuleComment)
				mValidationComment += mSeparator;
			
			mValidationComment += tmpCmt;
			mHasRuleComment = true;
		}
		
		return this;
	}

	private boolean validate(T data) {
		boolean result = true;
		int faliedCount = 0;
		mValidateErrorInfos.setLength(0);
		mValidateErrorInfos.append('[' + mTitle + "]:");
		for (int i = 0, size = mValidateRules.size(); i < size; i++) {
			// After a failure, the first later rule flagged false ends the loop. With flags A
			// false, B true, C false, D true and A failing, B runs, C stops the loop and D never
			// runs.
			if((!mNeedContinueValidateWhenPreErr.get(i) && result == false))
				break;
			
			if(!mValidateRules.get(i).validate(data)) {
				result = false;
				String failedHint = mValidateRules.get(i).getFailedHint();
				// An empty hint still fails the check but adds no text or separator.
				if(failedHint.length() == 0)
					continue;
				
				if(faliedCount > 0)
					mValidateErrorInfos.append(mSeparator);
				mValidateErrorInfos.append(failedHint);
				faliedCount++;
			}
		}
		
		return result;
	}

	public boolean validate() {
		boolean validate = false;
		if (mTarget != null) {
			validate = validate(mTarget);
		}
		else {
			mValidateErrorInfos.setLength(0);
			mValidateErrorInfos.append('[' + mTitle + "]:");
			mValidateErrorInfos.append("校验对象为null!");
		}
		
		return validate;
	}

	public String getValidationComment() {
		return mValidationComment;
	}
	
	public String getErrors() {
		return mValidateErrorInfos.toString();
	}
}
