// Stand-in for Baidu speech's SpeechError: an error code and its description.
package com.baidu.speechsynthesizer.publicutility;

public class SpeechError {
	/** speak() was given no text. */
	public static final int ERROR_TEXT_EMPTY = 2001;

	public int errorCode;
	public String errorDescription;

	public SpeechError(int errorCode) {
		this.errorCode = errorCode;
		this.errorDescription = errorDescription(errorCode);
	}

	public static String errorDescription(int errorCode) {
		switch (errorCode) {
		case 0:
			return "success";
		case ERROR_TEXT_EMPTY:
			return "text is empty";
		default:
			return "unknown error";
		}
	}
}
