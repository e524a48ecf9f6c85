/*
 * One typed check: validate tests a value, and the other two methods supply its description and
 * failure text.
 */
package com.chinaums.mpos.validation;

public interface IRule<T> {

	String getFailedHint();
	
	String getRuleComment();
	
	boolean validate(T data);
}
