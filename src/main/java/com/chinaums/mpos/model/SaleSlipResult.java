/*
 * Carries the result of a sales slip call as error code, error info and call status, and can be
 * passed between components as a Parcelable. writeToParcel and CREATOR move the three strings in
 * one fixed order.
 */
package com.chinaums.mpos.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SaleSlipResult implements Parcelable {
    public String errCode;
    public String errInfo;
    public String callResultStatus;

    /**
     * CREATOR needs this constructor: it builds an empty result and then fills the fields from the
     * parcel.
     */
    public SaleSlipResult() {

    }

    public SaleSlipResult(String errCode, String errInfo, String callResultStatus) {
        this.errCode = errCode;
        this.errInfo = errInfo;
        this.callResultStatus = callResultStatus;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrInfo() {
        return errInfo;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;
    }

    public String getCallResultStatus() {
        return callResultStatus;
    }

    public void setCallResultStatus(String callResultStatus) {
        this.callResultStatus = callResultStatus;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order errCode, errInfo, callResultStatus must match the reads in createFromParcel
        // exactly, because parcels are read by position, not by name.
        dest.writeString(errCode);
        dest.writeString(errInfo);
        dest.writeString(callResultStatus);
    }

    public static final Parcelable.Creator<SaleSlipResult> CREATOR = new Parcelable.Creator<SaleSlipResult>() {

        @Override
        public SaleSlipResult createFromParcel(Parcel in) {
            SaleSlipResult result = new SaleSlipResult();
            result.errCode = in.readString();
            result.errInfo = in.readString();
            result.callResultStatus = in.readString();
            return result;
        }

        @Override
        public SaleSlipResult[] newArray(int size) {
            return new SaleSlipResult[size];
        }
    };
}
