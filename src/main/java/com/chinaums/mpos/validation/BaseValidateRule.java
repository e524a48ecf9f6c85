/*
 * Returns a rule's comment and failure hint from protected fields that subclasses set; both
 * default to empty strings.
 */
package com.chinaums.mpos.validation;

/**
 * 校验规则基类：子类在构造时设置规则说明与失败提示，并实现 validate
 */
public abstract class BaseValidateRule<T> implements IRule<T> {
	protected String comment = "";
	protected String failedHint = "";

	@Override
	public String getFailedHint() {
		return failedHint;
	}

	@Override
	public String getRuleComment() {
		return comment;
	}
}
