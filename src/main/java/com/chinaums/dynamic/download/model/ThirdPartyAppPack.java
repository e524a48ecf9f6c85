/*
 * Keeps the app package under the apk original and process folders, each in a subfolder named by
 * the biz code, with the file named as the biz code plus the apk extension. No extra
 * initialisation is done after unpacking.
 */
package com.chinaums.dynamic.download.model;

import com.chinaums.dynamic.cons.DynamicConst;

import java.io.File;

/**
 * 三方App业务(bizType 8): 资源为安装包, 保存在 apk 目录.
 */
public class ThirdPartyAppPack extends AppPack {

    @Override
    protected boolean initCustom() throws Exception {
        return true;
    }

    @Override
    protected String getResOriginalPathSuffix() {
        return DynamicConst.DynamicDownloadConf.BIZ_ORIGINAL_APK_FILE_FOLDER + File.separator + getBizCode();
    }

    @Override
    protected String getResProcessPathSuffix() {
        return DynamicConst.DynamicDownloadConf.BIZ_PROCESS_APK_FILE_FOLDER + File.separator + getBizCode();
    }

    @Override
    protected String getResOriginalFileName() {
        return getBizCode() + DynamicConst.DynamicDownloadConf.BIZ_RES_APK_EXTENSION;
    }
}
