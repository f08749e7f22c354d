package com.galnotra.module_offline_pos;

public final class R {

    public static final class drawable {
        public static final int btn_loading_selector = 2131230886;
        public static final int btn_submit_selector = 2131230894;
        public static final int btn_suspend_selector = 2131230895;
        public static final int btn_sync_selector = 2131230896;
        public static final int default_input_background = 2131230917;
        public static final int ic_auto_print = 2131230934;
        public static final int ic_back = 2131230935;
        public static final int ic_chart = 2131230937;
        public static final int ic_delete = 2131230942;
        public static final int ic_more_menu = 2131230953;
        public static final int ic_no_results = 2131230959;
        public static final int ic_settings = 2131230964;
        public static final int ic_sync = 2131230965;
        public static final int rounded_background_blue = 2131231044;
        public static final int rounded_background_green = 2131231045;
        public static final int selected_input_background = 2131231068;

        private drawable() {
        }
    }

    private R() {
    }

    public static final class menu {
        public static final int main_options_menu = 2131623936;

        private menu() {
        }
    }

    public static final class layout {
        public static final int activity_articulo_offline = 2131492895;
        public static final int activity_daily_report = 2131492901;
        public static final int activity_offline_checkout = 2131492915;
        public static final int activity_offline_settings = 2131492917;
        public static final int dialog_suspended_tickets = 2131492980;
        public static final int item_daily_order = 2131492997;
        public static final int item_payment_record = 2131493003;
        public static final int item_sales_order_item = 2131493008;
        public static final int item_suspended_ticket = 2131493010;

        private layout() {
        }
    }

    public static final class id {
        public static final int action_auto_sync = 2131296315;
        public static final int action_daily_report = 2131296326;
        public static final int action_full_sync = 2131296329;
        public static final int action_incremental_sync = 2131296331;
        public static final int action_settings = 2131296339;
        public static final int bt_checkout = 2131296389;
        public static final int cardViewSuspendedTicket = 2131296470;
        public static final int listViewSuspendedTickets = 2131296776;
        public static final int main = 2131296811;
        public static final int tvDocumentoNo = 2131297228;
        public static final int tvSelectedDate = 2131297247;
        public static final int title = 2131297195;
        public static final int textViewTaxId = 2131297180;
        public static final int editTextTaxId = 2131296580;
        public static final int inputLayoutTaxId = 2131296725;
        public static final int textViewCompany = 2131297173;
        public static final int editTextCompany = 2131296573;
        public static final int inputLayoutCompany = 2131296716;
        public static final int textViewStreet = 2131297179;
        public static final int editTextStreet = 2131296579;
        public static final int inputLayoutStreet = 2131296724;
        public static final int textViewCity = 2131297172;
        public static final int editTextCity = 2131296572;
        public static final int inputLayoutCity = 2131296715;
        public static final int textViewShopNameES = 2131297178;
        public static final int editTextShopNameES = 2131296578;
        public static final int inputLayoutShopNameES = 2131296723;
        public static final int textViewShopNameCN = 2131297177;
        public static final int editTextShopNameCN = 2131296577;
        public static final int inputLayoutShopNameCN = 2131296722;
        public static final int textViewPrintServerAddress = 2131297175;
        public static final int editTextPrintServerAddress = 2131296575;
        public static final int inputLayoutPrintServerAddress = 2131296718;
        public static final int textViewPrintServerPort = 2131297176;
        public static final int editTextPrintServerPort = 2131296576;
        public static final int inputLayoutPrintServerPort = 2131296719;
        public static final int textViewDataSyncPort = 2131297174;
        public static final int editTextDataSyncPort = 2131296574;
        public static final int inputLayoutDataSyncPort = 2131296717;
        public static final int spinnerPrinterType = 2131297109;
        public static final int inputLayoutPrinterType = 2131296721;
        public static final int spinnerPrinterCode = 2131297108;
        public static final int inputLayoutPrinterCode = 2131296720;
        public static final int btn_back = 2131296437;
        public static final int toolbar = 2131297205;
        public static final int tiempoUltimoActualizar = 2131297192;
        public static final int keyboardLayout = 2131296761;
        public static final int btn7 = 2131296413;
        public static final int btn8 = 2131296414;
        public static final int btn9 = 2131296415;
        public static final int btn4 = 2131296409;
        public static final int btn5 = 2131296410;
        public static final int btn6 = 2131296412;
        public static final int btn1 = 2131296403;
        public static final int btn2 = 2131296406;
        public static final int btn3 = 2131296408;
        public static final int btnNone = 2131296424;
        public static final int btn0 = 2131296402;
        public static final int btnDot = 2131296420;
        public static final int btnDelete = 2131296419;
        public static final int et_precio = 2131296627;
        public static final int et_amount = 2131296600;
        public static final int btnNone1 = 2131296425;
        public static final int btnSelectDate = 2131296428;
        public static final int selectButton = 2131297072;
        public static final int tv_discount = 2131297275;
        public static final int tvPayInput = 2131297241;
        public static final int tvChangeInput = 2131297222;
        public static final int tvReceivableInput = 2131297246;
        public static final int btnCash = 2131296417;
        public static final int btnCard = 2131296416;
        public static final int btnSky = 2131296429;
        public static final int btnVoucher = 2131296431;
        public static final int btn10 = 2131296404;
        public static final int btn20 = 2131296407;
        public static final int btn50 = 2131296411;
        public static final int btn100 = 2131296405;
        public static final int btnConfirm = 2131296418;
        public static final int tv_total = 2131297325;
        public static final int iv_query = 2131296744;
        public static final int tv_nombre = 2131297284;
        public static final int tv_name = 2131297279;
        public static final int total = 2131297208;
        public static final int cantidadTotal = 2131296469;
        public static final int tv_no_code = 2131297283;
        public static final int tv_code = 2131297269;
        public static final int et_key = 2131296617;
        public static final int clienteNombre = 2131296488;
        public static final int rvOrders = 2131297013;
        public static final int tv_precio_header = 2131297298;
        public static final int bt_suspended_ticket = 2131296399;
        public static final int tv_sub_total = 2131297320;
        public static final int ivaReqLayout = 2131296747;
        public static final int ivaReqSwitch = 2131296748;
        public static final int tv_cash_amount = 2131297264;
        public static final int tv_card_amount = 2131297263;
        public static final int tv_voucher_amount = 2131297335;
        public static final int recyclerView = 2131296996;
        public static final int rvPaymentRecords = 2131297014;
        public static final int tvOrderDate = 2131297238;
        public static final int tvPaymentType = 2131297242;
        public static final int tvOrderTotal = 2131297239;
        public static final int tvNoOrders = 2131297234;
        public static final int tvPay = 2131297240;
        public static final int tvReceivable = 2131297245;
        public static final int tvChange = 2131297221;
        public static final int tvMonthlySales = 2131297233;
        public static final int tvDailySales = 2131297225;
        public static final int tvAmount = 2131297218;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886109;
        public static final int card = 2131886133;
        public static final int cash = 2131886134;
        public static final int daily_report = 2131886172;
        public static final int next_day = 2131886372;
        public static final int no_data = 2131886373;
        public static final int order_count = 2131886382;
        public static final int order_detail = 2131886383;
        public static final int order_list = 2131886384;
        public static final int other = 2131886385;
        public static final int previous_day = 2131886419;
        public static final int select_date = 2131886441;
        public static final int total_amount = 2131886499;
        public static final int unpaid = 2131886503;
        public static final int view_details = 2131886509;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131951626;
        public static final int NumberPadButton = 2131951931;

        private style() {
        }
    }
}
