/*
 * User registration. The request sends a mobile number, verification code, password and three
 * question-answer pairs, and the response adds nothing to UserResponse.
 */
package com.chinaums.mpos.net.action;

import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.UserResponse;
import com.google.gson.annotations.SerializedName;

/**
 * 用户注册
 */
public class RegisterAction {

    public static class RegisterRequest extends BaseRequest {

        @SerializedName("mobile")
        public String mobile;
        @SerializedName("vCode")
        public String vCode;
        @SerializedName("pass")
        public String pass;
        /**
         * The questions and answers default to empty strings, so a request built without them
         * still has non-null values in every pair.
         */
        @SerializedName("question1")
        public String question1 = "";
        @SerializedName("question2")
        public String question2 = "";
        @SerializedName("question3")
        public String question3 = "";
        @SerializedName("answer1")
        public String answer1 = "";
        @SerializedName("answer2")
        public String answer2 = "";
        @SerializedName("answer3")
        public String answer3 = "";

        @Override
        public String getFunctionCode() {
            return "40010101";
        }
    }

    public static class RegisterResponse extends UserResponse {
    }

}
