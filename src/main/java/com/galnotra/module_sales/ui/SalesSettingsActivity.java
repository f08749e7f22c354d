package com.galnotra.module_sales.ui;

import com.galnotra.module_offline_pos.ui.activity.OfflineSettingsActivity;
import com.galnotra.module_sales.R;

/**
 * The sales settings: the offline till's settings screen (shop data on receipts, printing) with the Verifactu
 * API key in place of the sync port, written where SettingsManager reads them.
 */
public class SalesSettingsActivity extends OfflineSettingsActivity {

    public SalesSettingsActivity() {
        super(R.layout.activity_sales_settings, "销售设置");
    }
}
