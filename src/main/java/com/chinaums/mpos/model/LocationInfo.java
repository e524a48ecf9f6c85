/*
 * Province or city entry for picking lists. It sorts by pinyin initial and then by full pinyin,
 * and travels between screens as a Parcelable whose write and read order must match.
 */
package com.chinaums.mpos.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地区（省、市）信息，按拼音首字母、再按全拼排序
 */
public class LocationInfo implements Comparable<LocationInfo>, Parcelable {
	/**
	 * The sub-region lookup uses id, not code.
	 */
	public String id; // 地区ID，查询下级地区时使用
	public String code; // 地区代码
	public String name; // 地区名称
	private String abbrLet; // 拼音第一个的大写字母
	private String pinyin; // 拼音名称

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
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
		return "LocationInfo [id=" + id + ", code=" + code + ", name=" + name + "]";
	}

	@Override
	public int compareTo(LocationInfo another) {
		// Both entries need abbrLet and pinyin set. For example, "B" sorts before "S", and within
		// the same initial the full pinyin string decides.
		int c = abbrLet.compareTo(another.abbrLet);
		return c != 0 ? c : pinyin.compareTo(another.pinyin);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The creator reads these five strings back in the same order. Any change must be made in
		// both methods, or the values would land in the wrong fields.
		dest.writeString(id);
		dest.writeString(code);
		dest.writeString(name);
		dest.writeString(abbrLet);
		dest.writeString(pinyin);
	}

	public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {
		@Override
		public LocationInfo createFromParcel(Parcel source) {
			LocationInfo info = new LocationInfo();
			info.id = source.readString();
			info.code = source.readString();
			info.name = source.readString();
			info.abbrLet = source.readString();
			info.pinyin = source.readString();
			return info;
		}

		@Override
		public LocationInfo[] newArray(int size) {
			return new LocationInfo[size];
		}
	};
}
