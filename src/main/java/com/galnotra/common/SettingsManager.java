package com.galnotra.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app settings ("savedata-b3", {@link Constants#PREF_NAME}) for the code that reads them without a Context.
 * Set up once by the Application ({@link #init}). Keys shared with the older screens: "Ip", "port", "switchJhj";
 * the others are written by the sales and offline-till settings screens.
 */
public class SettingsManager {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The application Context, for helpers called without one (toasts). */
    public static Context getContext() {
        return appContext;
    }

    private static SharedPreferences sp() {
        return appContext.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Shop server host. */
    public static String getIp() {
        return sp().getString("Ip", "");
    }

    /** Shop server port. */
    public static String getPort() {
        return sp().getString("port", "");
    }

    /** Port of the catalogue sync service on the shop server host. */
    public static String getSyncPort() {
        return sp().getString("syncPort", "");
    }

    /** Show cost (purchase) prices. */
    public static boolean getSwitchJhj() {
        return sp().getBoolean("switchJhj", false);
    }

    /** 1 = receipts go to the remote print service, else to the device's printer. */
    public static int getPrinterType() {
        return sp().getInt("printerType", 0);
    }

    public static String getSelectedPrinterCode() {
        return sp().getString("selectedPrinterCode", "");
    }

    public static String getRemotePrinterIp() {
        return sp().getString("remotePrinterIp", "");
    }

    public static String getRemotePrinterPort() {
        return sp().getString("remotePrinterPort", "");
    }

    /** Print the IVA/REQ table on receipts. */
    public static boolean isTaxRatePrintingEnabled() {
        return sp().getBoolean("taxRatePrinting", false);
    }

    /** Verifactu API key ("" when none). */
    public static String getApiKey() {
        return sp().getString("apiKey", "");
    }

    /** Base address of the Verifactu API (ends in "/"). */
    public static String getVerifactuUrl() {
        return sp().getString("verifactu_url", "https://api.verifacti.com/");
    }

    public static String getShopNameES() {
        return sp().getString("shopNameES", "");
    }

    public static String getShopNameCN() {
        return sp().getString("shopNameCN", "");
    }

    public static String getCompany() {
        return sp().getString("company", "");
    }

    public static String getStreet() {
        return sp().getString("street", "");
    }

    public static String getCity() {
        return sp().getString("city", "");
    }

    /** The shop's CIF/NIF. */
    public static String getTaxId() {
        return sp().getString("taxId", "");
    }
}
