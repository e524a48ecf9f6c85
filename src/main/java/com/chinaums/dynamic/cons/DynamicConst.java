/*
 * Groups the dynamic module's shared constants into nested holder classes: environment names, user
 * messages, business type codes, download and process folder paths with file extensions, page
 * launch keys, dialog texts, JavaScript callback states, processor type codes, and common prefixes
 * and request codes. The nested classes hold only static values and no behaviour, so other code
 * reads them directly by name.
 */
package com.chinaums.dynamic.cons;

import java.io.File;

/**
 * 动态化模块常量类
 * 
 */
public class DynamicConst {

    /**
     * 环境类
     */
    public static class Environment {
        /**
         * Environment names; DynamicEnv compares incoming values against these with equals and
         * falls back to TEST.
         */
        public static String PROD = "PROD";
        public static String UAT = "UAT";
        public static String TEST = "TEST";
    }

    /**
     * 提示消息
     */
    public static class Message {
        /**
         * User-facing error texts for empty data, connection timeout, an unsupported feature, a
         * bad request and a communication failure.
         */
        public static String EMPTY_RESPONSE = "网络数据错误";
        public static String CONNECT_TIMEOUT = "网络连接超时";
        public static String BIZ_TIP_UPDATA_APP = "功能暂不支持，请升级您的客户端";
        public static String NET_REQUEST_ERROR = "请求报文参数有错误，请检查报文";

        public static String COMUNICATION_EORROR = "通讯错误！";
    }

    /**
     * 业务类型
     */
    public static class DynamicBizType {

        /**
         * 系统配置业务
         */
        public static final String CONFIG_BIZ = "0";
        /**
         * 引用文件业务
         */
        public static final String SHARE_BIZ = "1";
        /**
         * 动态化业务
         */
        public static final String BIZ = "2";

        /**
         * 广告信息业务
         */
        public static final String ADS_BIZ = "3";

        /**
         * 第三方html业务
         */
        public static final String THIRD_HTML = "7";

        /**
         * 第三方App业务
         */
        public static final String THIRD_APP = "8";

        /**
         * 本地App业务
         */
        public static final String LOCAL_APP = "9";
    }

    /**
     * 动态化下载配置类
     */
    public static class DynamicDownloadConf {

        /**
         * Each download folder below has a process counterpart with the same last segment
         * (bizlist, res, img, apk), and every path begins with BIZ_ROOT_FOLDER.
         */
        public static final String BIZ_LIST_ORIGINAL_FILE_NAME = "MonitorBizList.zip";

        /**
         * Built as "/biz" + File.separator + "download/bizlist", so where the separator is "/" the
         * result is "/biz/download/bizlist"; the inner slash is a literal "/" on every platform.
         */
        public static final String BIZ_LIST_ORIGINAL_FOLDER = "/biz" + File.separator + "download/bizlist";

        public static final String BIZ_LIST_PROCESS_FOLDER = "/biz" + File.separator + "process/bizlist";

        public static final String BIZ_LIST_PROCESS_FILE_NAME = "MonitorBizList.xml";

        public static final String BIZ_ORIGINAL_RES_FILE_FOLDER = "/biz" + File.separator + "download/res";

        public static final String BIZ_ORIGINAL_IMG_FILE_FOLDER = "/biz" + File.separator + "download/img";

        public static final String BIZ_ORIGINAL_APK_FILE_FOLDER = "/biz" + File.separator + "download/apk";

        public static final String BIZ_PROCESS_RES_FILE_FOLDER = "/biz" + File.separator + "process/res";

        public static final String BIZ_PROCESS_IMG_FILE_FOLDER = "/biz" + File.separator + "process/img";

        public static final String BIZ_PROCESS_APK_FILE_FOLDER = "/biz" + File.separator + "process/apk";

        /**
         * The extension constants below include their leading dot, so names are built by plain
         * concatenation, e.g. "MonitorBizList" + BIZ_RES_XML_EXTENSION gives "MonitorBizList.xml".
         */
        public static final String BIZ_RES_FILE_MAIN_PAGE = "index.op";

        public static final String BIZ_ROOT_FOLDER = "/biz";

        public static final String BIZ_RES_FILE_EXTENSION = ".dl";

        public static final String BIZ_RES_XML_EXTENSION = ".xml";

        public static final String BIZ_RES_APK_EXTENSION = ".apk";

        public static final String BIZ_RES_IMG_EXTENSION = ".png";

        public static final String BIZ_RES_PROPERTIES_EXTENSION = ".properties";
    }

    /**
     * 动态化业务启动选项类
     */
    public static class DynamicBizIntentExtra {

        /**
         * Intent extra keys for launching a page; lookups must use these exact strings.
         */
        public static final String PAGE_FROM = "from";

        public static final String PAGE_TO = "to";

        public static final String PAGE_NEED_BACK_HOME = "needBackHome";

        /**
         * These keys call the bottom toolbar "foot" and full screen "head", and are spelled
         * differently from the URL parameter names in DynamicUmsUrlParam.
         */
        public static final String PAGE_IS_SHOW_BOTTOMTOOLBAR = "is.need.foot";

        public static final String PAGE_IS_FULLSCREEN = "is.need.head";
    }

    public static class DynamicDialogConst {
        /** 错误类型标题 */
        public static final String DYNAMIC_DIALOG_ERROR_TITLE = "错误";
        /** 默认确定按钮名称 */
        public static final String DYNAMIC_DIALOG_DEFAULT_BTN_NAME = "确定";

        /**
         * One-button array holding only the default confirm label.
         */
        public static final String[] DYNAMIC_DIALOG_DEFAULT_BTN_NAME_ARRAY = {DYNAMIC_DIALOG_DEFAULT_BTN_NAME};

        /**
         * Two-button array with the confirm label first and then the same text as
         * DYNAMIC_DIALOG_CANCEL_BTN_NAME, so the order of entries is confirm, cancel.
         */
        public static final String[] DYNAMIC_DIALOG_DEFAULT_CONFIRM_BTN_NAME_ARRAY = {DYNAMIC_DIALOG_DEFAULT_BTN_NAME,
                "取消"};
        /** 默认取消按钮名称 */
        public static final String DYNAMIC_DIALOG_CANCEL_BTN_NAME = "取消";
        /** 默认标题名称 */
        public static final String DYNAMIC_DIALOG_DEFAULT_TITLE = "提示";
        /** 默认消息内容 */
        public static final String DYNAMIC_DIALOG_DEFAULT_MSG = "";
        /** 提示消息 */
        public static final String DYNAMIC_DIALOG_MSG_TYPE_TIP = "0";
        /** 警告消息 */
        public static final String DYNAMIC_DIALOG_MSG_TYPE_WARNING = "1";
        /** 错误消息 */
        public static final String DYNAMIC_DIALOG_MSG_TYPE_ERROR = "2";

        /**
         * Open-type values; matching must use them exactly as spelled, "dialog" and "totast".
         */
        public static final String DYNAMIC_DIALOG_OPEN_TYPE_DIALOG = "dialog";

        public static final String DYNAMIC_DIALOG_OPEN_TYPE_TOTAST = "totast";
    }

    /**
     * URL parameter names in camel case, unlike the dotted Intent keys in DynamicBizIntentExtra.
     */
    public static class DynamicUmsUrlParam {
        public static final String PARAM_IS_FULL_SCREEN = "isFullscreen";
        public static final String PARAM_IS_SHOW_BOTTOM_TOOLBAR = "isShowBottomToolbar";
    }

    /**
     * Js回掉类
     */
    public static class DynamicCallback {

        /**
         * Callback outcome strings, all lower case, so comparisons with equals must use the same
         * case.
         */
        public static final String CALLBACK_STATE_SUCCESS = "success";
        public static final String CALLBACK_STATE_CANCEL = "cancel";
        public static final String CALLBACK_STATE_TIMEOUT = "timeout";
        public static final String CALLBACK_STATE_ERROR = "error";

        /**
         * Response codes are four-digit strings, not numbers: "0000" marks success and "0001" the
         * non-success case, so they must be compared as strings.
         */
        public static final String RESP_CODE_OK = "0000";
        public static final String RESP_CODE_NO_OK = "0001";
        public static final String RESP_MESSAGE_OK = "成功";
    }

    /**
     * 数据处理器枚举类型
     */
    public static class DynamicProcessorType {

        /** 导航数据处理器 */
        public static final int NAVIGATOR_PAGE_FORWARD = 1011;
        /**
         * Navigation codes use the 10xx block: forward 1011, pay 1012, back 1021.
         */
        public static final int NAVIGATOR_PAGE_PAY = 1012;
        public static final int NAVIGATOR_PAGE_BACK = 1021;

        /** 通知类型数据处理器(2000 - 2999) */
        /** 警告 **/
        public static final int NAVIGATOR_NOTIFICATION_ALERT = 2011;
        /**
         * Sits in the 2000-2999 notification range together with the alert code 2011.
         */
        public static final int SELECT_SHOW = 2021;

        /** Communications call */
        public static final int COMMUNICATIONS_CALL = 3011;

        /** 硬件功能处理器(4000 - 4099) */
        public static final int SCAN_BAR_CODE = 4011;
        /**
         * Hardware codes run from 4011 to 4016 inside the 4000-4099 range.
         */
        public static final int LOCATION = 4012;
        public static final int SWIPECARD = 4013;
        public static final int BOX_PRINT = 4014;
        public static final int DO_APDU_ORDER = 4015;
        public static final int PRINT = 4016;

        /** 用户处理器(4200 - 4299) */
        public static final int CUSTOM_GET_CLIENT_INFO = 4211;
        /**
         * The user range is grouped by the third digit rather than by listing order: client info
         * 4211, user 4221-4222, bank card 4231, client history 4241-4243 and remote history
         * 4244-4246.
         */
        public static final int GET_BANKCARD_INFO = 4231; // 获取银行卡信息
        public static final int CUSTOM_GET_USER_INFO = 4221; // 获取用户信息
        public static final int CUSTOM_CHECK_USER_LOGON = 4222; // 检查用户是否登陆
        public static final int CLINET_SET_HISTORY_DATA = 4242; // 客户端存储历史数据
        public static final int CLIENT_QUERY_HISTORY_DATA = 4241; // 客户端查询历史数据
        public static final int CLIENT_DELETE_HISTORY_DATA = 4243; // 客户端删除历史数据
        public static final int REMOTE_QUERY_USER_HITORY_DATA = 4244; // 远程服务器查询历史数据
        public static final int REMOTE_SET_USER_HITORY_DATA = 4245; // 远程服务器存储历史数据
        public static final int REMOTE_DELETE_USER_HITORY_DATA = 4246; // 远程服务器删除历史数据

        /** 系统功能处理器(4100 - 4199) */
        public static final int SYSTEM_GET_PHONE_NUMBER = 4111; // 获取手机号
        /**
         * System codes stay in 4100-4199: phone number 4111, opening a web page 4121 and the
         * dialer 4122.
         */
        public static final int SYSTEM_OPEN_WEB_PAGE = 4121; // 打开外部web页面
        public static final int SYSTEM_OPEN_TEL = 4122; // 打开外部拨号页面

        /** 同步回传结果RESULT给不了数据状态 */
        public static final int PUBLIC_SET_RESULT = 6011;
    }

    /**
     * 通用可配置属性
     */
    public static class DynamicCommonConst {

        /** app 跳转到外部浏览器 */
        public static final String REMOTE_WEB_PREFIX = "http:";
        /** 本地动态化插件调用格式 */
        public static final String BIZ_LOCAL_PLUGIN_PREFIX = "biz.local.plugin:param=";
        /** 远程动态化插件调用格式 */
        public static final String BIZ_REMOTE_PLUGIN_PREFIX = "biz.remote.plugin:param=";
        /** 扫一扫 */
        public static final int SCAN_BARCODE_ACTIVITY_CODE = 999;
        /** 动态化业务请求框架返回的请求码 */
        public static final int ACTIVITY_REQUEST_CODE_API = 9999;
        /** 导航返回的请求码 */
        public static final int ACTIVITY_REQUEST_CODE_NAVIGATOR = 9998;
        /** 请求信息字段名 */
        public static final String WEB_REQUEST_OBJ_FIELD_NAME_INFO = "info";

        /** 请求 包的名称，作为请求码，便于在webView中返回数据 */
        public static final String WEB_REQUEST_OBJ_FIELD_NAME_REQUEST_ID = "requestId";
        /** 默认回调方法 */
        public static final String DEFAULT_WEB_CALLBACK_NAME = "UmsApi.onCallback";
        /** 初始化上下文回调方法 */
        public static final String WEB_INIT_CALLBACK_NAME = "onInitContext";
        /** 恢复上下文回调方法 */
        public static final String WEB_RECOVER_CALLBACK_NAME = "onRecoverContext";
    }
}
