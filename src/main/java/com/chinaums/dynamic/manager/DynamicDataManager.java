/*
 * Loads shared data from the app's assets during init: a default biz icon bitmap, the preload
 * settings (current biz codes, ads code and a monitor biz-list XML), and the remote_web.js source
 * text. It also stores and reads back a resource-history record of eight strings in the default
 * SharedPreferences. Results are kept in static fields and returned by getters. The static history
 * methods read instance.prefs, so getInstance and init(context) must run before them. Each asset
 * loader catches and logs its own failure, leaving only its own field null.
 */
package com.chinaums.dynamic.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.chinaums.dynamic.download.process.ResourceManager;
import com.chinaums.dynamic.util.Common;
import com.chinaums.dynamic.util.MyDynBizLog;

import java.io.InputStream;
import java.util.Properties;

/**
 *
 * Pre-loading bizlist parameters and other public data
 *
 */
public class DynamicDataManager implements IDynamicManager {

    private static DynamicDataManager instance;
    /**
     * Set only in init; until then the history methods fail with NullPointerException.
     */
    private SharedPreferences prefs;

    /**
     * Each of these static fields stays null until init runs, or remains null if its asset fails
     * to load.
     */
    private static Bitmap defaultBizIcon = null;
    private static ResourceManager.ResourcePreload resourcePreload = null;
    private static String remoteWebJs = null;

    private DynamicDataManager() {

    }

    public synchronized static DynamicDataManager getInstance() {
        if (instance == null) {
            instance = new DynamicDataManager();
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        initDefaultBizIcon(context);
        initResourcePreload(context);
        initRemoteWebJs(context);
    }

    @Override
    public void destroy() {

    }

    private void initDefaultBizIcon(Context context) {
        try {
            byte[] imageBytes = DynamicFileManager.readStream(context.getAssets().open("default_biz_icon.png"));
            // decodeByteArray returns null for bytes it cannot decode, so the icon can be null
            // without any exception.
            defaultBizIcon = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } catch (Exception e) {
            MyDynBizLog.e("", e);
        }
    }

    public Bitmap getDefaultBizIcon() {
        return defaultBizIcon;
    }

    private void initResourcePreload(Context context) {
        try {
            // Cleared first so that a failed reload leaves null instead of data from an earlier
            // load.
            resourcePreload = null;
            Properties prop = new Properties();
            InputStream propIn = context.getAssets().open("preload/PreInsConf.properties");
            try {
                prop.load(propIn);
            } finally {
                propIn.close();
            }
            byte[] xml = DynamicFileManager.readStream(context.getAssets().open("preload/MonitorBizList.xml"));
            // A key missing from the properties file is passed on as null.
            String curBizCodes = prop.getProperty("curBizCodes");
            String curAdsCode = prop.getProperty("curAdsCode");
            resourcePreload = new ResourceManager.ResourcePreload(curBizCodes, curAdsCode, xml);
        } catch (Exception e) {
            MyDynBizLog.e("", e);
        }
    }

    public static ResourceManager.ResourcePreload getResourcePreload() {
        return resourcePreload;
    }

    private void initRemoteWebJs(Context context) {
        try {
            remoteWebJs = null;
            byte[] bytes = DynamicFileManager.readStream(context.getAssets().open("remote_web.js"));
            // Decoded with the platform default charset.
            remoteWebJs = new String(bytes);
        } catch (Exception e) {
            MyDynBizLog.e("", e);
        }
    }

    public static String getRemoteWebJs() {
        return remoteWebJs;
    }

    public static ResourceManager.ResourceHistory getResourceHistory() {
        String bizListResSign = instance.prefs.getString("resource_biz_list_res_sign", null);
        String curBizCodes = instance.prefs.getString("resource_biz_cur_biz_codes", null);
        String curAdsCode = instance.prefs.getString("resource_biz_cur_ads_code", null);
        String bizListResUrl = instance.prefs.getString("resource_biz_list_res_url", null);
        String boxId = instance.prefs.getString("resource_biz_list_box_id", null);
        String merchantCode = instance.prefs.getString("resource_biz_list_merchant_code", null);
        String merchantName = instance.prefs.getString("resource_biz_list_merchant_name", null);
        String terminalId = instance.prefs.getString("resource_biz_list_terminal_id", null);

        // Only the signature and the URL are required; the other six fields may be null in the
        // returned record.
        if (Common.isBlank(bizListResSign) || Common.isBlank(bizListResUrl)) {
            return null;
        }

        return new ResourceManager.ResourceHistory(bizListResSign, curBizCodes, curAdsCode, bizListResUrl, boxId
                , merchantCode, merchantName, terminalId);
    }

    public static void setResourceHistory(ResourceManager.ResourceHistory resourceHistory) {
        // A null record is ignored. Otherwise each field is written and committed with its own
        // editor, in order.
        if (resourceHistory != null) {
            // putString with a null value removes the key, so a record whose terminal ID is null
            // will read back with a null terminal ID.
            instance.prefs.edit().putString("resource_biz_list_res_sign", resourceHistory.getBizListResSign()).commit();
            instance.prefs.edit().putString("resource_biz_cur_biz_codes", resourceHistory.getCurBizCodes()).commit();
            instance.prefs.edit().putString("resource_biz_cur_ads_code", resourceHistory.getCurAdsCode()).commit();
            instance.prefs.edit().putString("resource_biz_list_res_url", resourceHistory.getBizListResUrl()).commit();

            instance.prefs.edit().putString("resource_biz_list_box_id", resourceHistory.getBoxId()).commit();
            instance.prefs.edit().putString("resource_biz_list_merchant_code", resourceHistory.getMerchantCode()).commit();
            instance.prefs.edit().putString("resource_biz_list_merchant_name", resourceHistory.getMerchantName()).commit();
            instance.prefs.edit().putString("resource_biz_list_terminal_id", resourceHistory.getTerminalId()).commit();
        }
    }
}
