/*
 * Holds one bank branch with its name, interbank code, clearing bank code and pinyin sort keys,
 * and can cross process boundaries as a Parcelable. writeToParcel and CREATOR move the five string
 * fields in one fixed order, and compareTo sorts branches by initial letter and then by full
 * pinyin.
 */
package com.chinaums.mpos.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BranchInfo implements Comparable, Parcelable {
	public String	branchName;		// 支行名称
	public String	branchCode;		// 支行联行号
	public String	clearingBankCode;	// 清算行行号
	private String	abbrLet;		// 拼音第一个的大写字母
	private String	pinyin;			// 拼音名称

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public String getClearingBankCode() {
		return clearingBankCode;
	}

	public void setClearingBankCode(String clearingBankCode) {
		this.clearingBankCode = clearingBankCode;
	}

	public String getAbbrLet() {
		return abbrLet;
	}

	public void setAbbrLet(String abbrLet) {
		this.abbrLet = abbrLet;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	@Override
	public String toString() {
		return "BankInfo [branchName=" + branchName + ", branchCode=" + branchCode + ", clearingBankCode="
				+ clearingBankCode + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel field for field;
		// swapping two lines would put values into the wrong fields on the receiving side.
		dest.writeString(branchName);
		dest.writeString(branchCode);
		dest.writeString(clearingBankCode);
		dest.writeString(abbrLet);
		dest.writeString(pinyin);
	}

	public static final Parcelable.Creator<BranchInfo> CREATOR = new Creator<BranchInfo>() {

		@Override
		public BranchInfo[] newArray(int size) {
			return new BranchInfo[size];
		}

		@Override
		public BranchInfo createFromParcel(Parcel source) {
			// Builds through the no-argument constructor and fills the private sort keys directly,
			// so a parcelled branch keeps abbrLet and pinyin and can still be sorted.
			BranchInfo info = new BranchInfo();
			info.branchName = source.readString();
			info.branchCode = source.readString();
			info.clearingBankCode = source.readString();
			info.abbrLet = source.readString();
			info.pinyin = source.readString();
			return info;
		}
	};

	/**
	 * 比较方式，是按照abbrLet，pinyin方式排序的
	 */
	@Override
	public int compareTo(Object another) {
		// The argument must be a BranchInfo, and both branches need abbrLet and pinyin set, since
		// both are dereferenced. For example, "B"/"beijing" against "B"/"baoding": the letters
		// compare to 0, so the pinyin comparison decides and the result is positive.
		BranchInfo info = (BranchInfo) another;
		return abbrLet.compareTo(info.getAbbrLet()) != 0 ? abbrLet.compareTo(info.getAbbrLet()) :
				pinyin.compareTo(info.getPinyin());
	}

}
