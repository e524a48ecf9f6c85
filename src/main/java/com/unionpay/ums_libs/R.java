package com.unionpay.ums_libs;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099691;
        public static final int activity_vertical_margin = 2131099692;
    }

    public static final class string {
        public static final int action_settings = 2131427389;
        public static final int app_name = 2131427425;
        public static final int hello_world = 2131427790;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837831;
    }
}
