package com.galnotra.module_return_order;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int bt_print = 2131296393;
        public static final int bt_review = 2131296396;
        public static final int bt_submit = 2131296398;
        public static final int btn_cancel = 2131296441;
        public static final int btn_confirm = 2131296442;
        public static final int btn_print = 2131296446;
        public static final int btn_save = 2131296449;
        public static final int createReturnOrderButton = 2131296507;
        public static final int createTeamReturnOrderButton = 2131296508;
        public static final int documentoNoText = 2131296553;
        public static final int et_amount = 2131296600;
        public static final int et_barcode = 2131296602;
        public static final int et_code = 2131296604;
        public static final int et_id = 2131296614;
        public static final int et_key = 2131296617;
        public static final int et_name = 2131296621;
        public static final int et_nombre = 2131296625;
        public static final int et_precio = 2131296627;
        public static final int et_price = 2131296628;
        public static final int ib_list = 2131296695;
        public static final int ib_query = 2131296697;
        public static final int iv_query = 2131296744;
        public static final int lv_items = 2131296798;
        public static final int ly_barcode = 2131296799;
        public static final int ly_bm = 2131296800;
        public static final int ly_jj = 2131296803;
        public static final int ly_kc = 2131296804;
        public static final int ly_mc = 2131296805;
        public static final int ly_order_info = 2131296806;
        public static final int ly_sh = 2131296807;
        public static final int ly_title = 2131296808;
        public static final int ly_tm = 2131296809;
        public static final int main = 2131296811;
        public static final int progressBar = 2131296965;
        public static final int recyclerView = 2131296996;
        public static final int spinner_query_type = 2131297110;
        public static final int tvt_supplier = 2131297340;
        public static final int tv_amount = 2131297255;
        public static final int tv_name = 2131297279;
        public static final int tv_no_code = 2131297283;
        public static final int tv_nombre = 2131297284;
        public static final int tv_order_id = 2131297288;
        public static final int tv_orderno = 2131297289;
        public static final int tv_precio = 2131297290;
        public static final int tv_precio_header = 2131297298;
        public static final int tv_price = 2131297303;
        public static final int tv_returned_quantity = 2131297309;
        public static final int tv_select_supplier = 2131297311;
        public static final int tv_status = 2131297317;
        public static final int tv_stock = 2131297318;
        public static final int tv_title = 2131297323;
        public static final int tv_total = 2131297325;
        public static final int tv_total_amount = 2131297326;
        public static final int tv_total_status = 2131297327;
        public static final int tv_total_stock = 2131297328;
        public static final int tv_value = 2131297334;
    }

    public static final class layout {
        public static final int activity_add_items_to_return_order = 2131492893;
        public static final int activity_return_order = 2131492924;
        public static final int activity_review_unapproved_return_items = 2131492925;
        public static final int activity_submit_return_order = 2131492932;
        public static final int dialog_custom_return_order = 2131492967;
        public static final int dialog_modify_return_order = 2131492972;
        public static final int dialog_print_confirmation = 2131492978;
        public static final int item_return_articulo = 2131493004;
        public static final int item_return_order = 2131493005;
        public static final int item_return_order_detail = 2131493006;
        public static final int item_unapproved_return_articulo = 2131493011;
    }

    public static final class drawable {
        public static final int btn_print_selector = 2131230888;
        public static final int btn_review_selector = 2131230893;
        public static final int btn_submit_selector = 2131230894;
        public static final int edit_background_grey = 2131230925;
        public static final int edittext_bg = 2131230926;
        public static final int ic_add = 2131230931;
        public static final int ic_list = 2131230948;
        public static final int ic_team = 2131230966;
    }

    public static final class color {
        public static final int blue = 2131099682;
        public static final int grey = 2131099792;
        public static final int green = 2131099791;
        public static final int red = 2131100442;
        public static final int gray_light = 2131099790;
    }

    public static final class style {
        public static final int CustomSpinnerDropDownItemStyle = 2131951906;
        public static final int CustomSpinnerItemStyle = 2131951907;
        public static final int CustomSpinnerStyle = 2131951908;
        public static final int Base_Theme_ChangePriceAndPrint = 2131951705;
        public static final int Theme_ChangePriceAndPrint = 2131952201;
    }
}
