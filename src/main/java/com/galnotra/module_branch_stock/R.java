package com.galnotra.module_branch_stock;

/**
 * 资源引用 (R.java)
 */
public final class R {

    private R() {
    }

    public static final class layout {
        public static final int activity_branch_stock_search = 0x7f0c0022;
        public static final int activity_branch_settings = 0x7f0c0021;
        public static final int dialog_branch_setting = 0x7f0c0064;
        public static final int item_branch_settings = 0x7f0c0082;
        public static final int item_branch_stock = 0x7f0c0083;

        private layout() {
        }
    }

    public static final class id {
        public static final int btn_back = 0x7f0900b5;
        public static final int btn_settings = 0x7f0900c4;
        public static final int et_key = 0x7f090169;
        public static final int iv_query = 0x7f0901e8;
        public static final int rvStockList = 0x7f0902f7;
        public static final int titleLayout = 0x7f0903ad;
        public static final int headerLayout = 0x7f0901b0;
        public static final int productInfoLayout = 0x7f0902c3;
        public static final int tvProductCode = 0x7f0903db;
        public static final int tvProductName = 0x7f0903dc;
        public static final int noDataText = 0x7f090295;
        public static final int btnSave = 0x7f0900ab;
        public static final int tvBranchName = 0x7f0903c4;
        public static final int tvStockAmount = 0x7f0903e1;
        public static final int tvCostPrice = 0x7f0903c8;
        public static final int editBranchName = 0x7f090139;
        public static final int editServerAddress = 0x7f09013a;
        public static final int fabAddBranch = 0x7f090183;
        public static final int branchRecyclerView = 0x7f090081;
        public static final int btnDelete = 0x7f0900a3;
        public static final int serverAddressTextView = 0x7f090338;
        public static final int branchNameTextView = 0x7f090080;
        public static final int tv_precio_header = 0x7f090412;

        private id() {
        }
    }

    public static final class drawable {
        public static final int ic_back = 0x7f0800d7;
        public static final int ic_settings = 0x7f0800f4;
        public static final int ic_add = 0x7f0800d3;

        private drawable() {
        }
    }
}
