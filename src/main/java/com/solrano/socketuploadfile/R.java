package com.solrano.socketuploadfile;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0201ae;
    }
    public static final class id {
        public static final int action_settings=0x7f0a02e6;
        public static final int button=0x7f0a0235;
        public static final int filename=0x7f0a0234;
        public static final int result=0x7f0a0237;
        public static final int uploadbar=0x7f0a0236;
    }
    public static final class layout {
        public static final int activity_main=0x7f03000d;
        public static final int main=0x7f03004f;
    }
    public static final class menu {
        public static final int main=0x7f0b0000;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int button=0x7f070005;
        public static final int error=0x7f070008;
        public static final int filename=0x7f070004;
        public static final int filenotexsit=0x7f070009;
        public static final int hello=0x7f070003;
        public static final int hello_world=0x7f070002;
        public static final int sdcarderror=0x7f070006;
        public static final int success=0x7f070007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
