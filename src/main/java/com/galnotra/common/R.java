package com.galnotra.common;

public final class R {
    private R() {}

    public static final class anim {
        public static final int rotate_animation = 0x7f010035;
        private anim() {}

    }

    public static final class color {
        public static final int black = 0x7f060021;
        public static final int blue = 0x7f060022;
        public static final int colorPrimary = 0x7f06003c;
        public static final int colorPrimaryLight = 0x7f06003e;
        public static final int colorPrimary_10 = 0x7f06003f;
        public static final int colorPrimary_100 = 0x7f060040;
        public static final int colorPrimary_20 = 0x7f060041;
        public static final int colorPrimary_30 = 0x7f060042;
        public static final int colorPrimary_40 = 0x7f060043;
        public static final int colorPrimary_50 = 0x7f060044;
        public static final int colorPrimary_60 = 0x7f060045;
        public static final int colorPrimary_70 = 0x7f060046;
        public static final int colorPrimary_80 = 0x7f060047;
        public static final int colorPrimary_90 = 0x7f060048;
        public static final int gray_light = 0x7f06008e;
        public static final int green = 0x7f06008f;
        public static final int grey = 0x7f060090;
        public static final int red = 0x7f06031a;
        public static final int white = 0x7f060339;
        private color() {}

    }

    public static final class drawable {
        public static final int edittext_bg = 0x7f0800ce;
        public static final int ic_loading = 0x7f0800e5;
        public static final int ic_query = 0x7f0800f1;
        private drawable() {}

    }

    public static final class id {
        public static final int btn_activate = 0x7f0900b2;
        public static final int btn_cancel = 0x7f0900b9;
        public static final int btn_confirm = 0x7f0900ba;
        public static final int btn_trial = 0x7f0900c6;
        public static final int btn_update = 0x7f0900c7;
        public static final int et_amount = 0x7f090158;
        public static final int et_code = 0x7f09015c;
        public static final int et_contrasena = 0x7f09015f;
        public static final int et_name = 0x7f09016d;
        public static final int et_price = 0x7f090174;
        public static final int et_search_supplier = 0x7f090177;
        public static final int recycler_client = 0x7f0902e6;
        public static final int recycler_supplier = 0x7f0902e7;
        public static final int spinner_username = 0x7f090357;
        public static final int tv_client_name = 0x7f0903f3;
        public static final int tv_create = 0x7f0903f7;
        public static final int tv_message = 0x7f0903fd;
        public static final int tv_supplier_name = 0x7f09042a;
        public static final int tv_title = 0x7f09042b;
        private id() {}

    }

    public static final class layout {
        public static final int bottomsheet_client_select = 0x7f0c004b;
        public static final int bottomsheet_supplier_select = 0x7f0c004c;
        public static final int dialog_activation = 0x7f0c0060;
        public static final int dialog_login = 0x7f0c006a;
        public static final int dialog_product_input = 0x7f0c0073;
        public static final int item_client = 0x7f0c0084;
        public static final int item_supplier = 0x7f0c0091;
        private layout() {}

    }

    public static final class raw {
        public static final int tip = 0x7f11000a;
        private raw() {}

    }

    public static final class string {
        public static final int select_username = 0x7f12016a;
        private string() {}

    }
}
