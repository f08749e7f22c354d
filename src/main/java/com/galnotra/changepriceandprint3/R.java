package com.galnotra.changepriceandprint3;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int dialog_zoom_in = 0x7f01001e;
        public static final int dialog_zoom_out = 0x7f01001f;
        public static final int hold = 0x7f010021;
        public static final int null_anim = 0x7f010033;
        public static final int right_push_in = 0x7f010034;

        private anim() {
        }
    }

    public static final class array {
        public static final int change = 0x7f030000;

        private array() {
        }
    }

    public static final class attr {
        public static final int greyText = 0x7f04023b;
        public static final int lightGreyText = 0x7f0402e9;
        public static final int tableRowGrey = 0x7f0404a5;

        private attr() {
        }
    }

    public static final class color {
        public static final int black = 0x7f060021;
        public static final int blue = 0x7f060022;
        public static final int grey_text = 0x7f060091;
        public static final int grey_text_night = 0x7f060092;
        public static final int ic_launcher_background = 0x7f060095;
        public static final int light_grey_text = 0x7f060096;
        public static final int light_grey_text_night = 0x7f060097;
        public static final int logo_bkg = 0x7f060098;
        public static final int orange = 0x7f06030b;
        public static final int primary_green = 0x7f06030f;
        public static final int purple_200 = 0x7f060316;
        public static final int purple_500 = 0x7f060317;
        public static final int purple_700 = 0x7f060318;
        public static final int red = 0x7f06031a;
        public static final int table_row_grey = 0x7f060332;
        public static final int table_row_grey_night = 0x7f060333;
        public static final int teal_200 = 0x7f060334;
        public static final int teal_700 = 0x7f060335;
        public static final int tooltip_background_dark = 0x7f060336;
        public static final int tooltip_background_light = 0x7f060337;
        public static final int white = 0x7f060339;
        public static final int zerotier_orange = 0x7f06033a;

        private color() {
        }
    }

    public static final class dimen {
        public static final int fab_margin = 0x7f070114;
        public static final int text_margin = 0x7f0703a6;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int app_icon = 0x7f080078;
        public static final int arro_down = 0x7f080079;
        public static final int arro_up = 0x7f08007a;
        public static final int baseline_arrow_back_ios_24 = 0x7f08007e;
        public static final int baseline_cloud_download_24 = 0x7f08007f;
        public static final int baseline_cloud_download_black_18 = 0x7f080080;
        public static final int baseline_cloud_download_black_20 = 0x7f080081;
        public static final int baseline_cloud_download_black_24 = 0x7f080082;
        public static final int baseline_cloud_download_black_36 = 0x7f080083;
        public static final int baseline_cloud_download_black_48 = 0x7f080084;
        public static final int baseline_description_24 = 0x7f080085;
        public static final int baseline_description_black_18 = 0x7f080086;
        public static final int baseline_description_black_20 = 0x7f080087;
        public static final int baseline_description_black_24 = 0x7f080088;
        public static final int baseline_description_black_36 = 0x7f080089;
        public static final int baseline_description_black_48 = 0x7f08008a;
        public static final int baseline_link_20 = 0x7f08008b;
        public static final int baseline_link_24 = 0x7f08008c;
        public static final int baseline_link_black_18 = 0x7f08008d;
        public static final int baseline_link_black_20 = 0x7f08008e;
        public static final int baseline_link_black_24 = 0x7f08008f;
        public static final int baseline_link_black_36 = 0x7f080090;
        public static final int baseline_link_black_48 = 0x7f080091;
        public static final int baseline_settings_24 = 0x7f080092;
        public static final int bg_input = 0x7f08009f;
        public static final int bg_price_card = 0x7f0800a0;
        public static final int edit_background2 = 0x7f0800cc;
        public static final int ic_close = 0x7f0800dd;
        public static final int ic_launcher_background = 0x7f0800e2;
        public static final int ic_launcher_foreground = 0x7f0800e3;
        public static final int ic_picture_placeholder = 0x7f0800f0;
        public static final int list = 0x7f0800f7;
        public static final int print = 0x7f080140;
        public static final int query = 0x7f080142;
        public static final int savefill = 0x7f080146;
        public static final int spinner_background = 0x7f080161;
        public static final int status_conneting = 0x7f080162;
        public static final int status_error = 0x7f080163;
        public static final int status_success = 0x7f080164;

        private drawable() {
        }
    }

    public static final class id {
        public static final int app_version = 0x7f090064;
        public static final int auto_print_container = 0x7f09006e;
        public static final int backBtn = 0x7f09006f;
        public static final int bt_activate = 0x7f090082;
        public static final int bt_back = 0x7f090083;
        public static final int bt_batchprint = 0x7f090084;
        public static final int bt_clear = 0x7f090086;
        public static final int bt_create = 0x7f090087;
        public static final int bt_photo = 0x7f090088;
        public static final int bt_print = 0x7f090089;
        public static final int bt_print2 = 0x7f09008a;
        public static final int bt_qsh = 0x7f09008b;
        public static final int bt_save = 0x7f09008d;
        public static final int bt_tagprint = 0x7f090090;
        public static final int bt_yjjd = 0x7f090091;
        public static final int btn_activate = 0x7f0900b2;
        public static final int btn_add_domain = 0x7f0900b3;
        public static final int btn_add_stock = 0x7f0900b4;
        public static final int btn_back = 0x7f0900b5;
        public static final int btn_bc1 = 0x7f0900b6;
        public static final int btn_bc2 = 0x7f0900b7;
        public static final int btn_bc3 = 0x7f0900b8;
        public static final int btn_cancel = 0x7f0900b9;
        public static final int btn_create = 0x7f0900bc;
        public static final int btn_genCode = 0x7f0900bd;
        public static final int btn_reset_stock = 0x7f0900bf;
        public static final int btn_save_category = 0x7f0900c2;
        public static final int btn_tb = 0x7f0900c5;
        public static final int btn_trial = 0x7f0900c6;
        public static final int btn_update_stock = 0x7f0900c8;
        public static final int btn_yjsh = 0x7f0900ca;
        public static final int button_join_network = 0x7f0900cd;
        public static final int card_product = 0x7f0900d7;
        public static final int chineseHintText = 0x7f0900e3;
        public static final int client_version = 0x7f0900e7;
        public static final int custom_dns_layout = 0x7f090100;
        public static final int custom_dns_row = 0x7f090101;
        public static final int cv = 0x7f090103;
        public static final int cv_module = 0x7f090104;
        public static final int dns_layout = 0x7f090125;
        public static final int dns_tab_layout = 0x7f090126;
        public static final int dns_textview = 0x7f090127;
        public static final int dns_view_pager = 0x7f090128;
        public static final int emptyContainer = 0x7f090148;
        public static final int et_activate_code = 0x7f09014f;
        public static final int et_address = 0x7f090150;
        public static final int et_address1 = 0x7f090151;
        public static final int et_address1_lyot = 0x7f090152;
        public static final int et_address1_lyot1 = 0x7f090153;
        public static final int et_address2 = 0x7f090154;
        public static final int et_address2_lyot = 0x7f090155;
        public static final int et_addressName = 0x7f090156;
        public static final int et_address_lyot = 0x7f090157;
        public static final int et_article_id = 0x7f090159;
        public static final int et_barcode = 0x7f09015a;
        public static final int et_bm = 0x7f09015b;
        public static final int et_codeLength = 0x7f09015d;
        public static final int et_codePrefix = 0x7f09015e;
        public static final int et_cost_price = 0x7f090160;
        public static final int et_cs = 0x7f090161;
        public static final int et_dh_increase_ratio = 0x7f090162;
        public static final int et_dhyj = 0x7f090163;
        public static final int et_discount = 0x7f090164;
        public static final int et_djjhj = 0x7f090165;
        public static final int et_jhj = 0x7f090167;
        public static final int et_jylsj = 0x7f090168;
        public static final int et_key = 0x7f090169;
        public static final int et_kucun = 0x7f09016a;
        public static final int et_lsj = 0x7f09016b;
        public static final int et_mc = 0x7f09016c;
        public static final int et_name = 0x7f09016d;
        public static final int et_net_lyot = 0x7f09016e;
        public static final int et_netid = 0x7f09016f;
        public static final int et_new_domain = 0x7f090170;
        public static final int et_port = 0x7f090172;
        public static final int et_sale_price = 0x7f090175;
        public static final int et_sh = 0x7f090178;
        public static final int et_shop_name = 0x7f090179;
        public static final int et_sl = 0x7f09017a;
        public static final int et_sn = 0x7f09017b;
        public static final int et_snstatus = 0x7f09017c;
        public static final int et_stock = 0x7f09017d;
        public static final int et_tm = 0x7f09017e;
        public static final int et_unit = 0x7f09017f;
        public static final int fab_add_network = 0x7f090184;
        public static final int fab_moon_orbit = 0x7f090187;
        public static final int fabsave = 0x7f090188;
        public static final int fragmentContainer = 0x7f09019a;
        public static final int fragmentJoinNetwork = 0x7f09019b;
        public static final int from_file = 0x7f09019e;
        public static final int from_orbit = 0x7f09019f;
        public static final int from_url = 0x7f0901a0;
        public static final int generate = 0x7f0901a6;
        public static final int ib_list = 0x7f0901b7;
        public static final int ib_print = 0x7f0901b8;
        public static final int ib_query = 0x7f0901b9;
        public static final int icon_file = 0x7f0901bb;
        public static final int icon_url = 0x7f0901bf;
        public static final int ip = 0x7f0901d9;
        public static final int iv_arrow = 0x7f0901df;
        public static final int iv_auto_print = 0x7f0901e0;
        public static final int iv_back = 0x7f0901e1;
        public static final int iv_bar = 0x7f0901e2;
        public static final int iv_bluetooth_print = 0x7f0901e4;
        public static final int iv_clear_local_database = 0x7f0901e5;
        public static final int iv_close = 0x7f0901e6;
        public static final int iv_pic = 0x7f0901e7;
        public static final int iv_setting = 0x7f0901e9;
        public static final int iv_status = 0x7f0901ea;
        public static final int jhj_container = 0x7f0901ed;
        public static final int join_network_default_route = 0x7f0901ee;
        public static final int join_network_dns4_1 = 0x7f0901ef;
        public static final int join_network_dns4_2 = 0x7f0901f0;
        public static final int join_network_dns6_1 = 0x7f0901f1;
        public static final int join_network_dns6_2 = 0x7f0901f2;
        public static final int join_network_dns_layout = 0x7f0901f3;
        public static final int join_network_edit_text = 0x7f0901f4;
        public static final int join_network_keyboard = 0x7f0901f5;
        public static final int joined_networks_list = 0x7f0901f6;
        public static final int ksxgkcLyt = 0x7f0901fa;
        public static final int layout_category = 0x7f0901fd;
        public static final int list_dd = 0x7f090209;
        public static final int list_domain = 0x7f09020a;
        public static final int list_moon_orbit = 0x7f09020c;
        public static final int list_peer = 0x7f09020d;
        public static final int list_peer_addr = 0x7f09020e;
        public static final int list_peer_lat = 0x7f09020f;
        public static final int list_peer_path = 0x7f090210;
        public static final int list_peer_role = 0x7f090211;
        public static final int list_peer_ver = 0x7f090212;
        public static final int ll_bottom = 0x7f090213;
        public static final int loading_layout = 0x7f090219;
        public static final int loading_progress = 0x7f09021a;
        public static final int ly_djjhj = 0x7f090221;
        public static final int ly_jhj = 0x7f090222;
        public static final int menu_item_copy_moon_world_id = 0x7f090247;
        public static final int menu_item_copy_network_id = 0x7f090248;
        public static final int menu_item_delete_moon_orbit = 0x7f090249;
        public static final int menu_item_delete_moon_orbit_cache = 0x7f09024a;
        public static final int menu_item_delete_network = 0x7f09024b;
        public static final int menu_item_orbit = 0x7f09024c;
        public static final int menu_item_peers = 0x7f09024d;
        public static final int menu_item_settings = 0x7f09024e;
        public static final int moon_config = 0x7f09025a;
        public static final int moon_seed = 0x7f09025b;
        public static final int moon_world_id = 0x7f09025c;
        public static final int network_bridging_textview = 0x7f090280;
        public static final int network_broadcast_textview = 0x7f090281;
        public static final int network_default_route = 0x7f090282;
        public static final int network_detail_network_id = 0x7f090283;
        public static final int network_detail_network_name = 0x7f090284;
        public static final int network_dns_layout = 0x7f090285;
        public static final int network_dns_mode_textview = 0x7f090286;
        public static final int network_dns_textview = 0x7f090287;
        public static final int network_id_textview = 0x7f090288;
        public static final int network_ipaddresses_textview = 0x7f090289;
        public static final int network_list_fragment = 0x7f09028a;
        public static final int network_list_network_id = 0x7f09028b;
        public static final int network_list_network_name = 0x7f09028c;
        public static final int network_mac_textview = 0x7f09028d;
        public static final int network_mtu_textview = 0x7f09028e;
        public static final int network_start_network_switch = 0x7f09028f;
        public static final int network_status_textview = 0x7f090290;
        public static final int network_type_textview = 0x7f090291;
        public static final int no_data = 0x7f090298;
        public static final int no_dns_layout = 0x7f090299;
        public static final int node_id = 0x7f09029a;
        public static final int node_status = 0x7f09029b;
        public static final int photo_view = 0x7f0902b6;
        public static final int planet_url = 0x7f0902b8;
        public static final int port = 0x7f0902ba;
        public static final int preciocosteLayout = 0x7f0902bd;
        public static final int priceContainer = 0x7f0902c2;
        public static final int product_des_text = 0x7f0902c4;
        public static final int progress_bar = 0x7f0902c8;
        public static final int prompt = 0x7f0902cb;
        public static final int rb1 = 0x7f0902cf;
        public static final int rb2 = 0x7f0902d0;
        public static final int rb3 = 0x7f0902d1;
        public static final int rb_1 = 0x7f0902d2;
        public static final int rb_2 = 0x7f0902d4;
        public static final int rb_3 = 0x7f0902d5;
        public static final int rb_4 = 0x7f0902d6;
        public static final int rb_5 = 0x7f0902d7;
        public static final int rb_6 = 0x7f0902d9;
        public static final int rb_7 = 0x7f0902da;
        public static final int rb_8 = 0x7f0902db;
        public static final int rbarro1 = 0x7f0902df;
        public static final int rbarro2 = 0x7f0902e0;
        public static final int rbarro3 = 0x7f0902e1;
        public static final int rg = 0x7f0902ea;
        public static final int rg_button = 0x7f0902eb;
        public static final int rv_modules = 0x7f0902f8;
        public static final int sc_increase_ratio = 0x7f0902fd;
        public static final int shopName = 0x7f09033b;
        public static final int sp_kucun_setting = 0x7f09034b;
        public static final int sp_nettype = 0x7f09034c;
        public static final int sp_printstyle = 0x7f09034d;
        public static final int sp_scantype = 0x7f09034e;
        public static final int sp_zt = 0x7f09034f;
        public static final int spanishHintText = 0x7f090351;
        public static final int status_bar = 0x7f090368;
        public static final int swipe_refresh_peer = 0x7f090371;
        public static final int switch_access_control_module = 0x7f090373;
        public static final int switch_befaule = 0x7f090374;
        public static final int switch_jhj = 0x7f090375;
        public static final int switch_ksxgkcpoint = 0x7f090376;
        public static final int switch_netpoint = 0x7f090377;
        public static final int switch_point = 0x7f090378;
        public static final int switch_reming = 0x7f090379;
        public static final int switch_sales_module = 0x7f09037a;
        public static final int switch_scan_mobile = 0x7f09037b;
        public static final int textView = 0x7f090392;
        public static final int text_moon_seed = 0x7f0903a0;
        public static final int text_moon_world_id = 0x7f0903a1;
        public static final int til_stock = 0x7f0903a9;
        public static final int titleTestText = 0x7f0903ae;
        public static final int tv_articuloid = 0x7f0903e8;
        public static final int tv_bm = 0x7f0903e9;
        public static final int tv_cantidad1 = 0x7f0903ea;
        public static final int tv_cantidad2 = 0x7f0903eb;
        public static final int tv_cantidad3 = 0x7f0903ec;
        public static final int tv_cantidad4 = 0x7f0903ed;
        public static final int tv_cantidad5 = 0x7f0903ee;
        public static final int tv_category = 0x7f0903f1;
        public static final int tv_claseid = 0x7f0903f2;
        public static final int tv_clientid = 0x7f0903f4;
        public static final int tv_code = 0x7f0903f5;
        public static final int tv_codigobarra = 0x7f0903f6;
        public static final int tv_cs = 0x7f0903f8;
        public static final int tv_discount = 0x7f0903fb;
        public static final int tv_kucun = 0x7f0903fc;
        public static final int tv_message = 0x7f0903fd;
        public static final int tv_module_title = 0x7f0903fe;
        public static final int tv_name = 0x7f0903ff;
        public static final int tv_name1 = 0x7f090400;
        public static final int tv_netid = 0x7f090401;
        public static final int tv_new_stock_quantity = 0x7f090402;
        public static final int tv_nombrecn = 0x7f090405;
        public static final int tv_nombrees = 0x7f090406;
        public static final int tv_old = 0x7f090407;
        public static final int tv_orderno = 0x7f090409;
        public static final int tv_precio1 = 0x7f09040b;
        public static final int tv_precio2 = 0x7f09040c;
        public static final int tv_precio3 = 0x7f09040d;
        public static final int tv_precio4 = 0x7f09040e;
        public static final int tv_precio5 = 0x7f09040f;
        public static final int tv_precio6 = 0x7f090410;
        public static final int tv_precioDetalle = 0x7f090411;
        public static final int tv_preciocoste = 0x7f090413;
        public static final int tv_preciocoste_l = 0x7f090414;
        public static final int tv_preciodetalle = 0x7f090415;
        public static final int tv_preciomayor = 0x7f090416;
        public static final int tv_price = 0x7f090417;
        public static final int tv_price2 = 0x7f090418;
        public static final int tv_product_id = 0x7f090419;
        public static final int tv_product_name = 0x7f09041a;
        public static final int tv_proveedorid = 0x7f09041b;
        public static final int tv_query = 0x7f09041c;
        public static final int tv_setting = 0x7f090420;
        public static final int tv_sh = 0x7f090421;
        public static final int tv_shop_name = 0x7f090422;
        public static final int tv_sl = 0x7f090423;
        public static final int tv_sn = 0x7f090424;
        public static final int tv_stock_quantity = 0x7f090427;
        public static final int tv_supplier = 0x7f090429;
        public static final int tv_title = 0x7f09042b;
        public static final int tv_tm = 0x7f09042c;
        public static final int tv_unit1 = 0x7f090431;
        public static final int tv_unit2 = 0x7f090432;
        public static final int tv_unit3 = 0x7f090433;
        public static final int tv_update_stock_quantity = 0x7f090434;
        public static final int tv_usarPrecioPorCantidad = 0x7f090435;
        public static final int tv_vpnstatus = 0x7f090438;
        public static final int tv_warehouse_location = 0x7f090439;
        public static final int tv_zj = 0x7f09043a;
        public static final int tv_zt = 0x7f09043b;
        public static final int unit = 0x7f09043f;
        public static final int wifiName = 0x7f090455;
        public static final int wifiPwd = 0x7f090456;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_add_message = 0x7f0c001e;
        public static final int activity_duihuo = 0x7f0c0026;
        public static final int activity_duihuo2 = 0x7f0c0027;
        public static final int activity_duihuo3 = 0x7f0c0028;
        public static final int activity_edit_message = 0x7f0c0029;
        public static final int activity_example_0_1 = 0x7f0c002a;
        public static final int activity_example_0_2 = 0x7f0c002b;
        public static final int activity_fragment = 0x7f0c002d;
        public static final int activity_kslr = 0x7f0c002e;
        public static final int activity_lable_paper_two_line_styplenew = 0x7f0c002f;
        public static final int activity_lable_paper_two_line_stypleone = 0x7f0c0030;
        public static final int activity_main = 0x7f0c0031;
        public static final int activity_new_cloud_query = 0x7f0c0032;
        public static final int activity_offline_query = 0x7f0c0034;
        public static final int activity_pricebyqty = 0x7f0c0036;
        public static final int activity_print = 0x7f0c0037;
        public static final int activity_quick_edit_stock = 0x7f0c0038;
        public static final int activity_quick_price_query = 0x7f0c0039;
        public static final int activity_remin_two_line_styplenew = 0x7f0c003a;
        public static final int activity_remin_two_line_stypleone = 0x7f0c003b;
        public static final int activity_setting = 0x7f0c0040;
        public static final int activity_setting_duihuo = 0x7f0c0041;
        public static final int activity_setting_zbm = 0x7f0c0042;
        public static final int activity_start = 0x7f0c0043;
        public static final int activity_zbm = 0x7f0c0046;
        public static final int baseline_cloud_download_24 = 0x7f0c0047;
        public static final int baseline_description_24 = 0x7f0c0048;
        public static final int baseline_link_20 = 0x7f0c0049;
        public static final int baseline_link_24 = 0x7f0c004a;
        public static final int dialog_activation_old = 0x7f0c0061;
        public static final int dialog_add_product = 0x7f0c0062;
        public static final int dialog_custom_planet_select = 0x7f0c0066;
        public static final int dialog_domain_selector = 0x7f0c0068;
        public static final int dialog_loading = 0x7f0c0069;
        public static final int dialog_moon_orbit = 0x7f0c006d;
        public static final int dialog_moon_provider = 0x7f0c006e;
        public static final int dialog_no_notification_alert = 0x7f0c006f;
        public static final int dialog_planet_url = 0x7f0c0070;
        public static final int dialog_view_image = 0x7f0c0075;
        public static final int fragment_custom_d_n_s = 0x7f0c0077;
        public static final int fragment_join_network = 0x7f0c0078;
        public static final int fragment_moon_orbit_list = 0x7f0c0079;
        public static final int fragment_network_d_n_s = 0x7f0c007a;
        public static final int fragment_network_detail = 0x7f0c007b;
        public static final int fragment_network_list = 0x7f0c007c;
        public static final int fragment_no_d_n_s = 0x7f0c007d;
        public static final int fragment_peer_list = 0x7f0c007e;
        public static final int ic_launcher_background = 0x7f0c007f;
        public static final int item_duihuo = 0x7f0c0086;
        public static final int item_duihuo3 = 0x7f0c0087;
        public static final int item_home_module = 0x7f0c0089;
        public static final int layout_print_style_four = 0x7f0c0095;
        public static final int list_item_moon_orbit = 0x7f0c0097;
        public static final int list_item_network = 0x7f0c0098;
        public static final int list_item_peer = 0x7f0c0099;
        public static final int progress_bar = 0x7f0c00ec;
        public static final int qrcode_create_activity = 0x7f0c00ed;

        private layout() {
        }
    }

    public static final class menu {
        public static final int menu_network_list = 0x7f0e0001;
        public static final int popup_menu_moon_orbit = 0x7f0e0002;
        public static final int popup_menu_network_item = 0x7f0e0003;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0f0000;
        public static final int ic_style_four = 0x7f0f0002;
        public static final int ic_style_one = 0x7f0f0003;
        public static final int ic_style_two = 0x7f0f0004;
        public static final int ic_styple_three = 0x7f0f0005;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int allnoexist = 0x7f110000;
        public static final int bi = 0x7f110001;
        public static final int dataerror = 0x7f110002;
        public static final int exist1 = 0x7f110003;
        public static final int exist2 = 0x7f110004;
        public static final int lrcg = 0x7f110005;
        public static final int pricenotsame = 0x7f110006;
        public static final int prodexist = 0x7f110007;
        public static final int sound_product_not_found = 0x7f110008;
        public static final int sound_purchase_price_increased = 0x7f110009;
        public static final int tip = 0x7f11000a;
        public static final int tip2 = 0x7f11000b;
        public static final int tip3 = 0x7f11000c;

        private raw() {
        }
    }

    public static final class string {
        public static final int add = 0x7f12001b;
        public static final int app_name = 0x7f12001d;
        public static final int app_version_format = 0x7f12001e;
        public static final int button_connect = 0x7f12002d;
        public static final int button_disconnect = 0x7f12002e;
        public static final int cached = 0x7f12002f;
        public static final int cached_moon_file_delete = 0x7f120030;
        public static final int cannot_download_planet_file = 0x7f120032;
        public static final int cannot_open_moon = 0x7f120033;
        public static final int cannot_open_planet = 0x7f120034;
        public static final int channel_description = 0x7f120037;
        public static final int channel_name = 0x7f120038;
        public static final int click_to_add_network = 0x7f12003d;
        public static final int config_file = 0x7f120052;
        public static final int connected_to_network = 0x7f120053;
        public static final int copy_moon_world_id_to_clipboard = 0x7f120057;
        public static final int copy_network_id_to_clipboard = 0x7f120058;
        public static final int custom_dns = 0x7f12005a;
        public static final int custom_dns_tab_title = 0x7f12005b;
        public static final int default_route = 0x7f12005e;
        public static final int delete_cache = 0x7f12005f;
        public static final int delete_moon_orbit = 0x7f120060;
        public static final int delete_network = 0x7f120061;
        public static final int device_label = 0x7f120063;
        public static final int dialog_no_notification_alert_text = 0x7f120066;
        public static final int dialog_no_notification_alert_title = 0x7f120067;
        public static final int disabled = 0x7f120068;
        public static final int dns_label_string = 0x7f120069;
        public static final int dnsv4 = 0x7f12006a;
        public static final int dnsv6 = 0x7f12006b;
        public static final int dont_show_again = 0x7f12006c;
        public static final int downloading = 0x7f12006d;
        public static final int empty_network_name = 0x7f12006e;
        public static final int enabled = 0x7f12006f;
        public static final int enter_planet_file_url = 0x7f120070;
        public static final int external_file = 0x7f120076;
        public static final int fail_retrieve_peer_list = 0x7f120079;
        public static final int file = 0x7f12007a;
        public static final int import_moon_node = 0x7f120081;
        public static final int import_via_file = 0x7f120082;
        public static final int import_via_orbit = 0x7f120083;
        public static final int import_via_url = 0x7f120084;
        public static final int invalid_ipv4_dns = 0x7f120085;
        public static final int invalid_ipv6_dns = 0x7f120086;
        public static final int ip_addresses_label = 0x7f120087;
        public static final int join_network = 0x7f120089;
        public static final int leave_button_text = 0x7f12008a;
        public static final int load_planet = 0x7f12008b;
        public static final int load_planet_file = 0x7f12008c;
        public static final int load_planet_summary = 0x7f12008d;
        public static final int mac_label = 0x7f12009d;
        public static final int menu_join_network = 0x7f1200b4;
        public static final int menu_orbit = 0x7f1200b5;
        public static final int menu_peers = 0x7f1200b6;
        public static final int moon_orbit_activity = 0x7f1200b7;
        public static final int moon_orbit_add_success = 0x7f1200b8;
        public static final int moon_orbit_delete_success = 0x7f1200b9;
        public static final int moon_orbit_exist = 0x7f1200ba;
        public static final int moon_orbit_info = 0x7f1200bb;
        public static final int moon_seed = 0x7f1200bc;
        public static final int moon_seed_hint = 0x7f1200bd;
        public static final int moon_seed_wrong_format = 0x7f1200be;
        public static final int moon_world_id = 0x7f1200bf;
        public static final int moon_world_id_hint = 0x7f1200c0;
        public static final int moon_world_id_wrong_format = 0x7f1200c1;
        public static final int moon_wrong_file_format = 0x7f1200c2;
        public static final int network_bridging = 0x7f120103;
        public static final int network_broadcast = 0x7f120104;
        public static final int network_connected = 0x7f120105;
        public static final int network_default_route = 0x7f120106;
        public static final int network_detail = 0x7f120107;
        public static final int network_dns_mode = 0x7f120108;
        public static final int network_dns_mode_custom_dns = 0x7f120109;
        public static final int network_dns_mode_network_dns = 0x7f12010a;
        public static final int network_dns_mode_no_dns = 0x7f12010b;
        public static final int network_dns_tab_title = 0x7f12010c;
        public static final int network_dns_text = 0x7f12010d;
        public static final int network_id = 0x7f12010e;
        public static final int network_id_string = 0x7f12010f;
        public static final int network_ips = 0x7f120110;
        public static final int network_mac = 0x7f120111;
        public static final int network_mtu = 0x7f120112;
        public static final int network_name = 0x7f120113;
        public static final int network_name_string = 0x7f120114;
        public static final int network_status = 0x7f120115;
        public static final int network_status_access_denied = 0x7f120116;
        public static final int network_status_authentication_required = 0x7f120117;
        public static final int network_status_client_too_old = 0x7f120118;
        public static final int network_status_not_connected = 0x7f120119;
        public static final int network_status_not_found = 0x7f12011a;
        public static final int network_status_ok = 0x7f12011b;
        public static final int network_status_port_error = 0x7f12011c;
        public static final int network_status_requesting_configuration = 0x7f12011d;
        public static final int network_status_unknown = 0x7f12011e;
        public static final int network_type = 0x7f12011f;
        public static final int network_type_label = 0x7f120120;
        public static final int network_type_private = 0x7f120121;
        public static final int network_type_public = 0x7f120122;
        public static final int network_type_unknown = 0x7f120123;
        public static final int no_data = 0x7f120125;
        public static final int no_dns_tab_title = 0x7f120126;
        public static final int no_dns_text = 0x7f120127;
        public static final int notification_text_connected = 0x7f12012b;
        public static final int notification_title_connected = 0x7f12012c;
        public static final int open_notification_settings = 0x7f12012d;
        public static final int peer_address = 0x7f120138;
        public static final int peer_client_version = 0x7f120139;
        public static final int peer_lat = 0x7f12013a;
        public static final int peer_latency = 0x7f12013b;
        public static final int peer_list = 0x7f12013c;
        public static final int peer_no_connection = 0x7f12013d;
        public static final int peer_preferred_path = 0x7f12013e;
        public static final int peer_relay = 0x7f12013f;
        public static final int peer_role = 0x7f120140;
        public static final int peer_role_leaf = 0x7f120141;
        public static final int peer_role_moon = 0x7f120142;
        public static final int peer_role_planet = 0x7f120143;
        public static final int planet_download_timeout = 0x7f120146;
        public static final int planet_settings = 0x7f120147;
        public static final int planet_use_custom_summary = 0x7f120148;
        public static final int planet_wrong_format = 0x7f120149;
        public static final int preferences_general = 0x7f12014c;
        public static final int preferences_general_start_on_boot = 0x7f12014d;
        public static final int preferences_network = 0x7f12014e;
        public static final int preferences_network_auto_rejoin = 0x7f12014f;
        public static final int preferences_network_disable_ipv6 = 0x7f120150;
        public static final int preferences_network_disable_ipv6_summary = 0x7f120151;
        public static final int preferences_network_use_cell_data = 0x7f120152;
        public static final int reset_planet = 0x7f120157;
        public static final int set_planet_file = 0x7f12016b;
        public static final int set_planet_succ = 0x7f12016c;
        public static final int settings = 0x7f12016d;
        public static final int status_label = 0x7f120185;
        public static final int status_offline = 0x7f120186;
        public static final int status_online = 0x7f120187;
        public static final int text_copied = 0x7f120193;
        public static final int title_activity_zero_tier_one__main = 0x7f120198;
        public static final int toast_mobile_data = 0x7f120199;
        public static final int toast_network_status_access_denied = 0x7f12019a;
        public static final int toast_network_status_authentication_required = 0x7f12019b;
        public static final int toast_network_status_client_too_old = 0x7f12019c;
        public static final int toast_network_status_not_found = 0x7f12019d;
        public static final int toast_network_status_ok = 0x7f12019e;
        public static final int toast_network_status_port_error = 0x7f12019f;
        public static final int toast_no_network = 0x7f1201a0;
        public static final int toast_vpn_application_not_prepared = 0x7f1201a1;
        public static final int toast_vpn_error = 0x7f1201a2;
        public static final int unknown_version = 0x7f1201a6;
        public static final int url = 0x7f1201a8;
        public static final int use_custom_dns = 0x7f1201a9;
        public static final int use_custom_planet = 0x7f1201aa;
        public static final int wait_to_fetch = 0x7f1201ae;
        public static final int wrong_url_format = 0x7f1201af;

        private string() {
        }
    }

    public static final class style {
        public static final int Base_Theme_ChangePriceAndPrint = 0x7f130059;
        public static final int DialogZoomAnimation = 0x7f130125;
        public static final int Theme_ChangePriceAndPrint = 0x7f130249;
        public static final int Theme_ZerotierFix = 0x7f13029b;
        public static final int Theme_ZerotierFix_AppBarOverlay = 0x7f13029c;
        public static final int Theme_ZerotierFix_NoActionBar = 0x7f13029d;
        public static final int Theme_ZerotierFix_PopupOverlay = 0x7f13029e;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 0x7f150000;
        public static final int data_extraction_rules = 0x7f150001;
        public static final int file_paths = 0x7f150002;
        public static final int network_security_config = 0x7f150003;
        public static final int preferences = 0x7f150004;

        private xml() {
        }
    }
}
