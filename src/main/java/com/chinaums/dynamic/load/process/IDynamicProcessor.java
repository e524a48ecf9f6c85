/*
 * Contract for processors: process handles a web request, onCallback takes a request code and
 * Intent, and getType returns a numeric code.
 */
package com.chinaums.dynamic.load.process;

import android.content.Intent;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;

public interface IDynamicProcessor {

    void process(DynamicWebModel webModel) throws Exception;

    void onCallback(DynamicWebModel webModel, int requestCode, Intent data) throws Exception;

    int getType();
}
