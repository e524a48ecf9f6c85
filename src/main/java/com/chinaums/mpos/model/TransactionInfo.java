/*
 * Carries one transaction from start to result: type, order, amount, slip and voucher data,
 * feature flags, the server response and the result text. It is Parcelable, and writeToParcel and
 * CREATOR move every field in one shared order. Booleans travel as strings, and the response
 * object is nested as its own Parcelable. Any field that is added must be written and read at the
 * same position in both methods.
 */
package com.chinaums.mpos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.chinaums.mpos.net.base.PayResponse;

import java.util.List;

public class TransactionInfo implements Parcelable{
	/** 交易类型 */
	public int transactionType = 1;
	/** 交易编号msgType*/
	public String msgType;
	/** 订单号（orderId）*/
	public String orderId;
	/** 交易金额*/
	public int amount;
	/** 小票类型*/
	public int VoucherType;
	/** 交易标题*/
	public String title = "";
	/** 提示信息*/
	public String hint = "";
	/** 卡号*/
	public String cardNo = "";
	/** 余额*/
	public String balance = "";
	/** 脱机通知标题*/
	public String voucherTitle = "";
	/** 是否是脱机重打补发*/
	public boolean isReprint = false;
	/**
	 * 是否存在签名图片
	 */
	public String hasSignPic = "";
	/**
	 * 是否撤销
	 */
	public boolean isRevocation = false;
	/**
	 * 小票详细信息
	 */
	public PayResponse payResponse;
	/**
	 * 小票详情，用于部分业务
	 */
	public List<String> paperSalesSlipDetails;
	/**
	 * 商户号
	 */
	public String billsMID = "";
	/**
	 * 终端号
	 */
	public String billsTID = "";
	/**
	 * 是否含有脱机交易
	 */
	public boolean supportOffline = false;
	/**
	 * 是否支持IC卡交易
	 */
	public boolean supportICCard = false;
	/**
	 * 是否有冲正
	 */
	public boolean supportReversal = false;
	/**
	 * 是否支持消费撤销后可能要降级
	 */
	public boolean supportDowngrade = false;
	/**
	 * 是否需要打印小票
	 */
	public boolean supportSaleSlip = false;

	/**
	 * Defaults to true and, like the other flags, survives parcelling as a "true" or "false"
	 * string.
	 */
	public boolean needPayResult = true;

	/**
	 * 脱机交易批次号
	 */
	public String onlineOfflineFlag = "";
	/**
	 * 交易返回原报文json字符串
	 */
	public String payResponseRawJson;

	/** 错误信息*/
	public String resultDesc;
	/** 签名文件*/
	public String signFile;
	/** 手机号*/
	public String signMobileNo;
	/** 终端流水*/
	public String paySN;
	/** 交易结果*/
	public String result;
	public String remark;
	/** 语音提示*/
	public String ttsText;
	/** 调用结果状态*/
	public String callResultStatus;
	/**
	 * 驱动的处理类型
	 */
	public int processorType = -1;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcels are read by position, so this sequence must match createFromParcel exactly;
		// moving one write shifts every value after it into the wrong field.
		dest.writeInt(transactionType);
		dest.writeString(msgType);
		dest.writeString(orderId);
		dest.writeInt(amount);
		dest.writeInt(VoucherType);
		dest.writeString(title);
		dest.writeString(hint);
		// Each boolean goes in as Boolean.toString text and comes back through Boolean.valueOf;
		// for example, false is written as "false" and read back as false.
		dest.writeString(Boolean.toString(supportICCard));
		dest.writeString(Boolean.toString(supportOffline));
		dest.writeString(Boolean.toString(supportReversal));
		dest.writeString(Boolean.toString(supportDowngrade));
		dest.writeString(Boolean.toString(supportSaleSlip));
		dest.writeString(Boolean.toString(needPayResult));

		dest.writeString(Boolean.toString(isReprint));
		// writeList writes the list size and each element with its type, which readArrayList needs
		// to rebuild the list.
		dest.writeList(paperSalesSlipDetails);
		dest.writeString(hasSignPic);
		dest.writeString(Boolean.toString(isRevocation));
		// Nests the response through its own writeToParcel; a null response is written as null and
		// comes back as null.
		dest.writeParcelable(payResponse, flags);
		dest.writeString(balance);
		dest.writeString(voucherTitle);
		dest.writeString(cardNo);


		dest.writeString(resultDesc);
		dest.writeString(signFile);
		dest.writeString(signMobileNo);
		dest.writeString(paySN);
		dest.writeString(result);
		dest.writeString(remark);
		dest.writeString(ttsText);
		dest.writeString(callResultStatus);
		dest.writeString(billsMID);
		dest.writeString(billsTID);
		dest.writeString(onlineOfflineFlag);
		dest.writeString(payResponseRawJson);
		// processorType is the last value, so any new field appended after it must also be read
		// after it.
		dest.writeInt(processorType);
	}

	public static final Parcelable.Creator<TransactionInfo> CREATOR = new Parcelable.Creator<TransactionInfo>() {

		@Override
		public TransactionInfo[] newArray(int size) {
			return new TransactionInfo[size];
		}

		@Override
		public TransactionInfo createFromParcel(Parcel in) {
			TransactionInfo info = new TransactionInfo();
			info.transactionType = in.readInt();
			info.msgType = in.readString();
			info.orderId = in.readString();
			info.amount = in.readInt();
			info.VoucherType = in.readInt();
			info.title = in.readString();
			info.hint = in.readString();
			// Boolean.valueOf returns true only for "true" in any letter case; any other text,
			// null included, becomes false.
			info.supportICCard = Boolean.valueOf(in.readString());
			info.supportOffline = Boolean.valueOf(in.readString());
			info.supportReversal = Boolean.valueOf(in.readString());
			info.supportDowngrade = Boolean.valueOf(in.readString());
			info.supportSaleSlip = Boolean.valueOf(in.readString());
			info.needPayResult = Boolean.valueOf(in.readString());

			info.isReprint = Boolean.valueOf(in.readString());
			// The system class loader is enough here because the slip list holds String elements.
			info.paperSalesSlipDetails = in.readArrayList(ClassLoader.getSystemClassLoader());
			info.hasSignPic = in.readString();
			info.isRevocation = Boolean.valueOf(in.readString());
			// Uses the app class loader that loaded this creator, because PayResponse is an app
			// class that the system loader may not find.
			info.payResponse = in.readParcelable(CREATOR.getClass().getClassLoader());
			info.balance = in.readString();
			info.voucherTitle = in.readString();
			info.cardNo = in.readString();

			info.resultDesc = in.readString();
			info.signFile = in.readString();
			info.signMobileNo = in.readString();
			info.paySN = in.readString();
			info.result = in.readString();
			info.remark = in.readString();
			info.ttsText = in.readString();
			info.callResultStatus = in.readString();
			info.billsMID = in.readString();
			info.billsTID = in.readString();
			info.onlineOfflineFlag = in.readString();
			info.payResponseRawJson = in.readString();
			info.processorType = in.readInt();
			return info;
		}
	};
}
