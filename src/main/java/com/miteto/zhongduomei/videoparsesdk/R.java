package com.miteto.zhongduomei.videoparsesdk;

public final class R {
    public static final class color {
        public static final int colorAccent = 0x7f0e0089;
        public static final int colorPrimary = 0x7f0e008b;
        public static final int colorPrimaryDark = 0x7f0e008c;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a001d;
        public static final int activity_vertical_margin = 0x7f0a0057;
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f030008;
    }

    public static final class string {
        public static final int app_name = 0x7f090021;
        public static final int prama_format = 0x7f0902c8;
        public static final int response_return_fail2 = 0x7f09031e;
        public static final int response_return_no_data = 0x7f09031f;
        public static final int response_return_success = 0x7f090320;
        public static final int volley_listener_parse_error = 0x7f0903f1;
    }
}
