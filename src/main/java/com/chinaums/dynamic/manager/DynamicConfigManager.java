/*
 * Keeps a fixed set of configuration properties for each environment (test, UAT and production):
 * the biz-list URL, app code, customer code, and a verification key's exponent and modulus. It is
 * a lazily created singleton whose constructor fills one Properties object per environment and
 * stores each under its environment name. getProperty first asks the host app's environment
 * process for a value and falls back to the built-in table for the current environment. isDebug
 * reports whether that environment is anything other than production. init and destroy do nothing.
 */
package com.chinaums.dynamic.manager;

import android.content.Context;

import com.chinaums.dynamic.cons.DynamicConst;
import com.chinaums.dynamic.cons.DynamicEnv;
import com.chinaums.dynamic.util.MyDynBizLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DynamicConfigManager implements IDynamicManager {

    /**
     * Property keys shared by all three environment tables and by host overrides.
     */
    public static final String BCS_BIZLIST_URL = "bcs.bizlist.url";
    public static final String BCS_APP_CODE = "bcs.app.code";
    public static final String BCS_CUS_CODE = "bcs.cus.code";
    public static final String BCS_VERIFY_KEY_EXP = "bcs.verify_key_exp";
    public static final String BCS_VERIFY_KEY_MOD = "bcs.verify_key_mod";

    private static DynamicConfigManager instance;

    /**
     * Maps an environment name to its Properties; it is filled only in the constructor and never
     * changed after.
     */
    private Map<String, Properties> configs = new HashMap<String, Properties>();

    private Properties testConfig;
    private Properties uatConfig;
    private Properties prodConfig;

    private void initTest() {
        testConfig = new Properties();
        testConfig.setProperty(BCS_BIZLIST_URL, "http://203.0.113.10/bcs/biz-list!doQueryBizList.action");
            testConfig.setProperty(BCS_APP_CODE, "01");
            testConfig.setProperty(BCS_CUS_CODE, "7001");
            testConfig.setProperty(BCS_VERIFY_KEY_EXP, "65537");
        // The modulus is stored as a decimal digit string next to the exponent, not as a number.
        testConfig.setProperty(BCS_VERIFY_KEY_MOD
                , "119365275342134182903604390714530224715254801668728152180700127490204975345104095541443702108856482"
                + "668061922622849752192122860682153310127748031772057188423675601394634685622353125586639216120565242"
                + "081130421026658161653963878324225669622683946671814449076107426853483243213280387762597149739968587"
                + "102764679011");
    }

    /**
     * Holds the same values as the test table, field for field.
     */
    private void initUat() {
        uatConfig = new Properties();
        uatConfig.setProperty(BCS_BIZLIST_URL, "http://203.0.113.10/bcs/biz-list!doQueryBizList.action");
            uatConfig.setProperty(BCS_APP_CODE, "01");
            uatConfig.setProperty(BCS_CUS_CODE, "7001");
            uatConfig.setProperty(BCS_VERIFY_KEY_EXP, "65537");
        uatConfig.setProperty(BCS_VERIFY_KEY_MOD
                , "119365275342134182903604390714530224715254801668728152180700127490204975345104095541443702108856482"
                + "668061922622849752192122860682153310127748031772057188423675601394634685622353125586639216120565242"
                + "081130421026658161653963878324225669622683946671814449076107426853483243213280387762597149739968587"
                + "102764679011");
    }

    /**
     * Differs from test and UAT only in the biz-list URL and the key modulus.
     */
    private void initProd() {
        prodConfig = new Properties();
        prodConfig.setProperty(BCS_BIZLIST_URL, "http://bizlist.example:7500/bcs/biz-list!doQueryBizList.action");
            prodConfig.setProperty(BCS_APP_CODE, "01");
            prodConfig.setProperty(BCS_CUS_CODE, "7001");
            prodConfig.setProperty(BCS_VERIFY_KEY_EXP, "65537");
        prodConfig.setProperty(BCS_VERIFY_KEY_MOD
                , "137200171317532337486144775984359917692247847473314707331798692377114951931013251996163707536317543"
                + "401546006545676361592890577697217372333309869401567713140013181149251647845732899819045497360315690"
                + "303588778970117114117855809350189363612510782640677568035969056791341240761815581521879765536901530"
                + "516807894849");
    }

    /**
     * All three tables are built before they are stored, so each map entry holds a fully filled
     * Properties object.
     */
    private DynamicConfigManager() {
        MyDynBizLog.i("Constructing ConfigManager");
        initTest();
        initUat();
        initProd();

        configs.put(DynamicConst.Environment.TEST, testConfig);
        configs.put(DynamicConst.Environment.UAT, uatConfig);
        configs.put(DynamicConst.Environment.PROD, prodConfig);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public synchronized static DynamicConfigManager getInstance() {
        if (instance == null) {
            instance = new DynamicConfigManager();
        }
        return instance;
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void destroy() {

    }

    public static String getProperty(String propertyKey) {
        // A setting of the host app wins over the built-in value.
        try {
            // Any exception here is caught and logged, for example when the environment manager
            // has not been created yet, and the code then falls back to the built-in table. An
            // empty string counts as no override.
            String value = DynamicEnvManager.getDynamicEnvContextProcess().getDynamicConfigProperty(propertyKey);
            if (value != null && value.length() > 0) {
                return value;
            }
        } catch (Exception e) {
            MyDynBizLog.d("没有宿主配置:" + propertyKey);
        }
        // If the current environment is not one of the three stored names, get returns null and
        // getProperty throws NullPointerException. For a key no table defines, it returns null.
        return getInstance().configs.get(DynamicEnv.getCurrentEnvironment()).getProperty(propertyKey);
    }

    public static boolean isDebug() {
        // Returns true for any environment other than production, including a null environment.
        return ! DynamicConst.Environment.PROD.equals(DynamicEnv.getCurrentEnvironment());
    }
}
