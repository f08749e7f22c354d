package com.galnotra.module_sales;

/**
 * 销售模块的资源清单。
 */
public final class R {

    private R() {}

    public static final class id {
        private id() {}

        public static final int main = 2131296811;

        public static final int title = 2131297195;
        public static final int recyclerViewSalesLogs = 2131296997;
        public static final int tvEmptyView = 2131297229;
        public static final int tvTimestamp = 2131297250;
        public static final int total = 2131297208;
        public static final int tvStatus = 2131297248;
        public static final int action_cancel_invoice = 2131296323;
        public static final int action_delete_log = 2131296327;
        public static final int action_modify_client = 2131296337;
        public static final int action_retry_upload = 2131296338;
        public static final int btn_back = 2131296437;

        public static final int bt_suspended_ticket = 2131296399;
        public static final int recyclerView = 2131296996;
        public static final int btnMoreActions = 2131296422;
        public static final int cantidadTotal = 2131296469;
        public static final int tv_nombre = 2131297284;
        public static final int clienteNombre = 2131296488;
        public static final int tv_total = 2131297325;
        public static final int tiempoUltimoActualizar = 2131297192;
        public static final int tv_sub_total = 2131297320;
        public static final int bt_checkout = 2131296389;
        public static final int tv_precio_header = 2131297298;
        public static final int inputLayoutShopNameES = 2131296723;
        public static final int editTextShopNameES = 2131296578;
        public static final int inputLayoutShopNameCN = 2131296722;
        public static final int editTextShopNameCN = 2131296577;
        public static final int inputLayoutCompany = 2131296716;
        public static final int editTextCompany = 2131296573;
        public static final int inputLayoutTaxId = 2131296725;
        public static final int editTextTaxId = 2131296580;
        public static final int inputLayoutStreet = 2131296724;
        public static final int editTextStreet = 2131296579;
        public static final int inputLayoutCity = 2131296715;
        public static final int editTextCity = 2131296572;
        public static final int ivaReqSwitch = 2131296748;
        public static final int inputLayoutPrinterType = 2131296721;
        public static final int inputLayoutPrintServerAddress = 2131296718;
        public static final int editTextPrintServerAddress = 2131296575;
        public static final int inputLayoutPrintServerPort = 2131296719;
        public static final int editTextPrintServerPort = 2131296576;
        public static final int inputLayoutAPIKey = 2131296714;
        public static final int editTextAPIKey = 2131296571;
        public static final int inputLayoutPrinterCode = 2131296720;
        public static final int spinnerPrinterType = 2131297109;
        public static final int spinnerPrinterCode = 2131297108;
        public static final int tvAmountLabel = 2131297219;
        public static final int tvAmount = 2131297218;
        public static final int tvReceivableInput = 2131297246;
        public static final int tvReceivable = 2131297245;
        public static final int tvChangeInput = 2131297222;
        public static final int tvClientLabel = 2131297223;
        public static final int tvChange = 2131297221;
        public static final int tvDescriptionLabel = 2131297227;
        public static final int tvPayInput = 2131297241;
        public static final int tvPay = 2131297240;
        public static final int tvFailureReasonLabel = 2131297231;
        public static final int tvFailureReason = 2131297230;
        public static final int tvImporteTotal = 2131297232;
        public static final int tvNombreCliente = 2131297235;
        public static final int tvUuidLabel = 2131297254;
        public static final int tvUuid = 2131297253;
        public static final int ivaReqLayout = 2131296747;
        public static final int tvTimestampLabel = 2131297251;
        public static final int tvNumeroLabel = 2131297237;
        public static final int rvPaymentRecords = 2131297014;
        public static final int tv_voucher_amount = 2131297335;
        public static final int tv_card_amount = 2131297263;
        public static final int tv_cash_amount = 2131297264;
        public static final int selectButton = 2131297072;
        public static final int tvNumero = 2131297236;
        public static final int listViewSuspendedTickets = 2131296776;
        public static final int tvDescripcion = 2131297226;
        public static final int btn0 = 2131296402;
        public static final int btn1 = 2131296403;
        public static final int btn2 = 2131296406;
        public static final int btn3 = 2131296408;
        public static final int btn4 = 2131296409;
        public static final int btn5 = 2131296410;
        public static final int btn6 = 2131296412;
        public static final int btn7 = 2131296413;
        public static final int btn8 = 2131296414;
        public static final int btn9 = 2131296415;
        public static final int btnNone = 2131296424;
        public static final int btn10 = 2131296404;
        public static final int btnDot = 2131296420;
        public static final int btn20 = 2131296407;
        public static final int btn50 = 2131296411;
        public static final int btn100 = 2131296405;
        public static final int btnSky = 2131296429;
        public static final int btnCash = 2131296417;
        public static final int btnCard = 2131296416;
        public static final int btnVoucher = 2131296431;
        public static final int btnDelete = 2131296419;
        public static final int btnConfirm = 2131296418;
        public static final int keyboardLayout = 2131296761;
        public static final int btnNone1 = 2131296425;
        public static final int frame_verifactu_history_container = 2131296669;
        public static final int btn_sales_settings = 2131296448;
        public static final int btn_verifactu_history = 2131296457;
        public static final int tvPaymentType = 2131297242;
        public static final int toolbar = 2131297205;
        public static final int iv_query = 2131296744;
        public static final int et_amount = 2131296600;
        public static final int et_key = 2131296617;
        public static final int et_precio = 2131296627;
        public static final int tv_code = 2131297269;
        public static final int tv_discount = 2131297275;
        public static final int tv_name = 2131297279;
        public static final int tv_no_code = 2131297283;
        public static final int tv_select_client = 2131297310;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_sales_log_list = 2131492926;

        public static final int activity_checkout = 2131492900;
        public static final int item_sales_order_item = 2131493008;
        public static final int item_sales_log = 2131493007;
        public static final int dialog_suspended_tickets = 2131492980;
        public static final int item_suspended_ticket = 2131493010;
        public static final int activity_sales_settings = 2131492927;
        public static final int item_payment_record = 2131493003;
        public static final int activity_submit_sales_order = 2131492933;

    }

    public static final class menu {
        private menu() {}

        public static final int sales_log_item_menu = 2131623940;
    }
    public static final class color {
        private color() {};
        public static final int status_success = 2131100459;
        public static final int status_failure = 2131100458;
        public static final int status_canceled = 2131100457;

    };
    public static final class drawable {
        private drawable() {}

        public static final int btn_submit_selector = 2131230894;
        public static final int btn_loading_selector = 2131230886;
        public static final int edittext_bg = 2131230926;
        public static final int selected_input_background = 2131231068;
        public static final int btn_suspend_selector = 2131230895;
        public static final int ic_check = 2131230938;
        public static final int ic_delete = 2131230942;
        public static final int default_input_background = 2131230917;
        public static final int ic_history = 2131230944;
        public static final int ic_more_vert = 2131230954;
        public static final int ic_settings = 2131230964;
        public static final int ic_back = 2131230935;

    }


    public static final class style {
        private style() {}
        public static final int AppTheme = 2131951626;
        public static final int NumberPadButton  = 2131951931;
    }
}
