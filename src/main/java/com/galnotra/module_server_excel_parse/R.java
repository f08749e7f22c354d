package com.galnotra.module_server_excel_parse;

/**
 * 模块资源 ID
 */
public final class R {
    private R() {}

    public static final class id {
        private id() {}
        public static final int recyclerView = 2131296996;
        public static final int backBtn = 2131296367;
        public static final int emptyText = 2131296585;
        public static final int listContainer = 2131296774;
        public static final int et_key = 2131296617;
        public static final int tv_create = 2131297271;
        public static final int tv_query = 2131297308;
        public static final int tv_title = 2131297323;
        public static final int iv_setting = 2131296745;
        public static final int num = 2131296931;
        public static final int name = 2131296886;
        public static final int code = 2131296493;
        public static final int unitPriceText = 2131297344;
        public static final int btnImport = 2131296421;
        public static final int btnPreprocess = 2131296426;
        public static final int btnUpdate = 2131296430;
        public static final int btnZero = 2131296432;
        public static final int btnZeroOrFive = 2131296433;
        public static final int btnNine = 2131296423;
        public static final int autoTranslateSwitch = 2131296364;
        public static final int saveImageSwitch = 2131297017;
        public static final int tvTotal = 2131297252;
        public static final int toggleEndingRound = 2131297204;
        public static final int et_search_supplier = 2131296631;
        public static final int tv_supplier_name = 2131297322;
        public static final int recycler_supplier = 2131296999;
        public static final int sellingPriceEditText = 2131297079;
        public static final int quantityEditText = 2131296972;
        public static final int select_pro_type_text = 2131297075;
        public static final int select_supplier_text = 2131297076;
        public static final int select_class_text = 2131297073;
        public static final int syncSalesPriceSwitch = 2131297148;
        public static final int useRecommendPricePriceSwitch = 2131297348;
        public static final int et_sales_ratio = 2131296630;
        public static final int tl_sales_ratio = 2131297202;
        public static final int btn_cancel = 2131296441;
        public static final int btn_confirm = 2131296442;
        public static final int bottom_sheet_sales_input_root = 2131296379;
    }

    public static final class layout {
        private layout() {}
        public static final int activity_excel_parse = 2131492908;
        public static final int item_excel_data = 2131493000;
        public static final int dialog_preprocess = 2131492977;
        public static final int item_supplier = 2131493009;
        public static final int bottomsheet_supplier_select = 2131492940;
    }

    public static final class drawable {
        private drawable() {}
        public static final int ic_back = 2131230935;
        public static final int ic_excel_parse_settings = 2131230943;
        public static final int btn_import = 2131230885;
        public static final int btn_preprocess = 2131230887;
        public static final int btn_update = 2131230897;
        public static final int edit_background = 2131230923;
        public static final int select_supplier_background = 2131231067;
    }

    public static final class string {
        private string() {}
        public static final int total_info = 2131886500;
    }

    public static final class color {
        private color() {}
        public static final int black = 2131099681;
        public static final int colorAccent = 2131099696;
        public static final int colorAccentDark = 2131099697;
        public static final int colorAccentLight = 2131099698;
        public static final int colorBackground = 2131099699;
        public static final int colorDisabled = 2131099700;
        public static final int colorError = 2131099701;
        public static final int colorErrorDark = 2131099702;
        public static final int colorErrorLight = 2131099703;
        public static final int colorOnBackground = 2131099704;
        public static final int colorOnPrimary = 2131099705;
        public static final int colorOnSecondary = 2131099706;
        public static final int colorOnSurface = 2131099707;
        public static final int colorPrimary = 2131099708;
        public static final int colorPrimaryDark = 2131099709;
        public static final int colorPrimaryLight = 2131099710;
        public static final int colorProcessing = 2131099721;
        public static final int colorSecondary = 2131099722;
        public static final int colorSecondaryDark = 2131099723;
        public static final int colorSecondaryLight = 2131099724;
        public static final int colorSuccess = 2131099725;
        public static final int colorSuccessDark = 2131099726;
        public static final int colorSuccessLight = 2131099727;
        public static final int colorSurface = 2131099728;
        public static final int grey = 2131099792;
        public static final int red = 2131100442;
        public static final int white = 2131100473;
    }
}
