/*
 * Exposes a TextWatcher field to attach to an input field. After each change it shows a toast with
 * the limit once the length reaches maxLength. It does not block input.
 */
package com.unionpay.mysends.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入字数提示：输入达到最大字数时吐司提示
 */
public class MTextWatcher {

    private Context context;
    private int maxLength;

    public TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Because the test is >=, with a limit of 10 the toast appears when the text reaches
            // exactly 10. It appears again on every later change that leaves 10 or more, including
            // deleting from 11 to 10.
            if (s.length() >= maxLength) {
                BasicTools.showToast(context, "最多输入" + maxLength + "个字");
            }
        }
    };

    public MTextWatcher(Context context, int maxLength) {
        this.context = context;
        this.maxLength = maxLength;
    }
}
