/*
 * Bank entry for picking lists. It sorts by pinyin initial and then by full pinyin. It travels
 * between screens as a Parcelable, so the write order and the read order must match.
 */
package com.chinaums.mpos.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 开户行信息，按拼音首字母、再按全拼排序
 */
public class BankInfo implements Comparable<BankInfo>, Parcelable {
	public String bankName; // 银行名称
	public String bankCode; // 银行代码
	private String abbrLet; // 拼音第一个的大写字母
	private String pinyin; // 拼音名称

	public String getBankName() {
		return bankName;
	}

	public String getBankCode() {
		return bankCode;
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
		return "BankInfo [bankName=" + bankName + ", bankCode=" + bankCode + "]";
	}

	@Override
	public int compareTo(BankInfo another) {
		// Both entries need abbrLet and pinyin set before sorting. For example, initials "G" and
		// "J" decide the order at once, while two "Z" entries fall back to comparing the full
		// pinyin.
		int c = abbrLet.compareTo(another.abbrLet);
		return c != 0 ? c : pinyin.compareTo(another.pinyin);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The creator below reads these four strings back in exactly this order, so adding or
		// moving a field means changing both places.
		dest.writeString(bankName);
		dest.writeString(bankCode);
		dest.writeString(abbrLet);
		dest.writeString(pinyin);
	}

	public static final Parcelable.Creator<BankInfo> CREATOR = new Parcelable.Creator<BankInfo>() {
		@Override
		public BankInfo createFromParcel(Parcel source) {
			BankInfo info = new BankInfo();
			info.bankName = source.readString();
			info.bankCode = source.readString();
			info.abbrLet = source.readString();
			info.pinyin = source.readString();
			return info;
		}

		@Override
		public BankInfo[] newArray(int size) {
			return new BankInfo[size];
		}
	};
}
