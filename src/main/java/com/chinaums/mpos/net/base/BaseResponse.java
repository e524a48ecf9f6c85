/*
 * Root of all parsed responses. fromJsonString builds a response from JSON and keeps the raw text.
 * Responses cross Parcel boundaries as the class name followed by that text; createFromParcel
 * reads the two strings in the same order, loads the class by name and parses again, returning
 * null if the class cannot be found.
 */
package com.chinaums.mpos.net.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.chinaums.mpos.util.MyLog;
import com.google.gson.Gson;

/**
 * 响应数据根类
 * 
 *
 */
public abstract class BaseResponse implements Parcelable {

	public transient String _rawJson;

	public abstract boolean hasError();
	
	public abstract String getErrorCode();

	public abstract String getErrorMsg();

	public static final Parcelable.Creator<BaseResponse> CREATOR = new Parcelable.Creator<BaseResponse>() {

		@Override
		public BaseResponse createFromParcel(Parcel source) {
			String clsName = source.readString();
			String rawJson = source.readString();
			Class clz;
			try {
				clz = Class.forName(clsName);
			} catch (ClassNotFoundException e) {
				MyLog.e("反序列化出错：", e);
				return null;
			}
			return fromJsonString(rawJson, clz);
		}

		@Override
		public BaseResponse[] newArray(int size) {
			return new BaseResponse[size];
		}
	};
	private static Gson gson = new Gson();

	public static <T extends BaseResponse> T fromJsonString(String rawJson,
			Class<T> clz) {
		T entity = gson.fromJson(rawJson, clz);
		// Gson skips this transient field, so setting it here lets writeToParcel resend the
		// original text.
		entity._rawJson = rawJson;
		return entity;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getClass().getName());
		dest.writeString(this._rawJson);

	}
}
