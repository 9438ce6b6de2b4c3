package com.welverex.coupon.validator;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_name=0x7f020000;
        public static final int bground=0x7f020001;
        public static final int coupon_header=0x7f020002;
        public static final int coupon_item_bk=0x7f020003;
        public static final int header=0x7f020004;
        public static final int ic_menu_manage=0x7f020005;
        public static final int ic_menu_preferences=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int invalid=0x7f020008;
        public static final int logo_s=0x7f020009;
        public static final int saved_coupons=0x7f02000a;
        public static final int skw_bg=0x7f02000b;
        public static final int valid=0x7f02000c;
        public static final int view_validated=0x7f02000d;
    }
    public static final class id {
        public static final int amount=0x7f070009;
        public static final int auth_result=0x7f07000a;
        public static final int authen_btn=0x7f07000b;
        public static final int counpon=0x7f070008;
        public static final int coupon_item=0x7f070000;
        public static final int expire=0x7f070002;
        public static final int icon=0x7f070004;
        public static final int post_btn=0x7f07000e;
        public static final int post_result=0x7f07000c;
        public static final int qr1Dcode=0x7f070007;
        public static final int qrcode=0x7f070006;
        public static final int redeem_btn=0x7f07000d;
        public static final int result=0x7f070005;
        public static final int tab_settings=0x7f07000f;
        public static final int valid=0x7f070010;
        public static final int valid_for=0x7f070001;
        public static final int valid_id=0x7f070003;
    }
    public static final class layout {
        public static final int coupon_item=0x7f030000;
        public static final int coupon_list=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class menu {
        public static final int menu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int coupon_def=0x7f050006;
        public static final int expires=0x7f050008;
        public static final int hello=0x7f050000;
        public static final int password_def=0x7f050003;
        public static final int profit_center_def=0x7f050005;
        public static final int url_def=0x7f050004;
        public static final int username_def=0x7f050002;
        public static final int valif_for=0x7f050007;
    }
    public static final class xml {
        public static final int tab_settings=0x7f040000;
    }
}
