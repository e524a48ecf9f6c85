/*
 * Converts between hex strings and PKCS#5-padded bytes in 8-byte blocks, maps PBOC options to
 * one-byte codes, and forwards reader events to a UMSSwipeICCDelegate. Each notify method builds a
 * notifier object and posts it to a Handler on the main Looper. The delegate is therefore reached
 * on the UI thread after the call returns, whatever thread raised the event.
 */
package com.chinaums.swipe.util;

import android.os.Handler;
import android.os.Looper;

import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.api.UMSSwipeICCDelegate;

import java.util.Arrays;
import java.util.Hashtable;

public class CardSwipeUtil {

	public static String padHexString(String data) {
		if (data == null || "".equals(data)) {
			return "";
		}
		// An odd number of hex digits cannot form whole bytes, so it gives an empty string rather
		// than an error.
		if (data.length() % 2 != 0) {
			return "";
		}
		byte[] input = HexCodec.hexToBytes(data);
		byte[] padded = padPkcs5(input);
		return HexCodec.bytesToHex(padded);
	}

	public static String unpadHexString(String data) {
		if (data == null || "".equals(data)) {
			return "";
		}
		if (data.length() % 2 != 0) {
			return "";
		}
		byte[] input = HexCodec.hexToBytes(data);
		byte[] unpadded = unpadPkcs5(input);
		return HexCodec.bytesToHex(unpadded);
	}

	public static byte[] padPkcs5(byte[] orginal) {
		if (orginal.length == 0)
			return null;
		// The result is always the next multiple of 8 above the length, so a full block still
		// gains 8 bytes: 5 bytes become 8 filled with 3, and 8 bytes become 16 with eight bytes of
		// value 8.
		byte[] padded = new byte[orginal.length / 8 * 8 + 8];
		Arrays.fill(padded, (byte) (padded.length - orginal.length));
		// The whole array is filled with the pad value first and the data is copied over the
		// front, leaving the pad value only in the tail.
		System.arraycopy(orginal, 0, padded, 0, orginal.length);
		return padded;
	}

	public static byte[] unpadPkcs5(byte[] padded) {
		if (padded.length == 0)
			return null;
		if (padded.length % 8 != 0)
			return null;
		// Only the last byte is read to decide how many bytes to drop; a value of 0 keeps the
		// whole array.
		byte pad = padded[padded.length - 1];
		if (pad > 8 || pad < 0)
			return null;

		byte[] unpadded = new byte[padded.length - pad];
		System.arraycopy(padded, 0, unpadded, 0, unpadded.length);
		return unpadded;
	}

	/** PBOC默认选项 */
	public static byte pbocOptionCode(UMSSwipeBasic.PbocOption pbocOption) {
		// Options not listed fall to the default and give 0x00.
		int code = 0x00;
		switch (pbocOption) {
		case ONLINE_INQUIRY:// 圈存查询联机
			code = 0x31;
			break;
		case ONLINE_CREDIT_FOR_LOAD:// 联机圈存
			code = 0x60;
			break;
		case OFFLINE_INQUIRY_BALANCE:// 查询余额
			code = 0x31;
			break;
		case OFFLINE_INQUIRY_TRANSACTIONS:// 查询交易明细
			code = 0x31;
			break;
		case ONLINE_CANCEL:// 消费撤销 联机
			code = 0x31;
			break;
		case AUTHORIZATION:// 预授权
			code = 0x31;
			break;
		case AUTHORIZATION_CANCEL:// 预授权撤销
			code = 0x20;
			break;
		case AUTHORIZATION_COMPLETE_VOID:// 完成交易撤销
			code = 0x20;
			break;
		default:
			break;
		}
		return (byte) code;
	}

	public static void notifyCardInserted(final UMSSwipeICCDelegate del,
			final boolean emvEncrypt) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new CardInsertedNotifier(del, emvEncrypt));
	}

	public static void notifyCardRemoved(final UMSSwipeICCDelegate del,
			final boolean isIC) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new CardRemovedNotifier(del, isIC));
	}

	public static void notifyCheckCardResult(final UMSSwipeICCDelegate del,
			final UMSSwipeBasic.CheckCardResult result,
			final Hashtable<String, String> recordInfo) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new CheckCardResultNotifier(del, result, recordInfo));
	}

	public static void notifyPrintInfoResult(final UMSSwipeICCDelegate del,
			final UMSSwipeBasic.PrintInfoResult printinfo) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new PrintInfoNotifier(del, printinfo));
	}
	
	public static void notifyTransactionResult(final UMSSwipeICCDelegate del,
			final UMSSwipeBasic.TransactionResult result, final Hashtable<String, String> recordInfo) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new TransactionResultNotifier(del, result,
				recordInfo));
	}

	public static void notifyTransactionError(final UMSSwipeICCDelegate del,
			final UMSSwipeBasic.TransactionResult result, final String errCode,
			final String errInfo) {
		// Hashtable rejects null values, so a null errCode or errInfo throws NullPointerException
		// here before anything is posted.
		Hashtable<String, String> recordInfo = new Hashtable<String, String>();
		recordInfo.put("errCode", errCode);
		recordInfo.put("errInfo", errInfo);
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new TransactionErrorNotifier(del, result, recordInfo));
	}

	public static void notifyErrorCode(final UMSSwipeICCDelegate del,
			final int errCode) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new ErrorCodeNotifier(del, errCode));
	}
}
