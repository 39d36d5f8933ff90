package com.ixtafen.asset_christmas;

public final class R {

    public static final class string {
        public static final int admob_application = 0x7f0900b0;
        public static final int app_name = 0x7f0900b1;
        public static final int authorities = 0x7f0900b3;
        public static final int banner_ad_unit_id = 0x7f0900b4;
        public static final int download_link = 0x7f0900b7;
        public static final int native_ad_unit_id = 0x7f0900ba;
        public static final int path_prefix = 0x7f0900c0;
        public static final int schema = 0x7f0900c1;

    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
    }

    public static final class drawable {
        public static final int startup = 0x7f020155;
        public static final int startup_l = 0x7f020156;
        public static final int vip = 0x7f02015c;
        public static final int skin_mono = 0x7f020150;
        public static final int skin_mono_l = 0x7f020151;
        public static final int skin_christmas = 0x7f02014e;
        public static final int skin_christmas_l = 0x7f02014f;
    }
}
