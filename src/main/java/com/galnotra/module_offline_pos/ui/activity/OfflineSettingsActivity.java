package com.galnotra.module_offline_pos.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.galnotra.common.Constants;
import com.galnotra.module_offline_pos.R;

import java.util.Arrays;

/**
 * The till's settings, as SettingsManager reads them: the shop's data printed on receipts, the remote print
 * service (address, port, printer code), the port of the catalogue sync, how receipts are printed (on this
 * device or by the remote service) and whether they show the tax table. Saved when the screen is left. The sales
 * settings are the same screen with the Verifactu API key instead of the sync port: a field is kept only where the
 * layout has it.
 */
public class OfflineSettingsActivity extends AppCompatActivity {
    private static final int[] FIELDS = {R.id.editTextShopNameES, R.id.editTextShopNameCN, R.id.editTextCompany,
            R.id.editTextStreet, R.id.editTextCity, R.id.editTextTaxId, R.id.editTextPrintServerAddress,
            R.id.editTextPrintServerPort, R.id.editTextDataSyncPort, R.id.editTextAPIKey};
    private static final String[] KEYS = {"shopNameES", "shopNameCN", "company", "street", "city", "taxId",
            "remotePrinterIp", "remotePrinterPort", "syncPort", "apiKey"};
    /** Position = the printer type: 0 the device's printer, 1 the remote print service. */
    private static final String[] PRINTER_TYPES = {"本机打印", "远程打印"};
    private static final String[] PRINTER_CODES = {"1", "2", "3", "4"};

    private SharedPreferences sp;
    private Spinner spinnerPrinterType;
    private Spinner spinnerPrinterCode;
    private CompoundButton ivaReqSwitch;
    private final int layout;
    private final String title;

    public OfflineSettingsActivity() {
        this(R.layout.activity_offline_settings, "离线收银设置");
    }

    protected OfflineSettingsActivity(int layout, String title) {
        this.layout = layout;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        setTitle(title);
        sp = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        for (int i = 0; i < FIELDS.length; i++) {
            EditText field = findViewById(FIELDS[i]);
            if (field != null) {
                field.setText(sp.getString(KEYS[i], ""));
            }
        }
        spinnerPrinterType = findViewById(R.id.spinnerPrinterType);
        spinnerPrinterType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, PRINTER_TYPES));
        spinnerPrinterType.setSelection(sp.getInt("printerType", 0) == 1 ? 1 : 0);
        spinnerPrinterCode = findViewById(R.id.spinnerPrinterCode);
        spinnerPrinterCode.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, PRINTER_CODES));
        spinnerPrinterCode.setSelection(Math.max(0, Arrays.asList(PRINTER_CODES).indexOf(sp.getString("selectedPrinterCode", ""))));
        ivaReqSwitch = findViewById(R.id.ivaReqSwitch);
        ivaReqSwitch.setChecked(sp.getBoolean("taxRatePrinting", false));
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = sp.edit();
        for (int i = 0; i < FIELDS.length; i++) {
            EditText field = findViewById(FIELDS[i]);
            if (field != null) {
                editor.putString(KEYS[i], field.getText().toString().trim());
            }
        }
        editor.putInt("printerType", spinnerPrinterType.getSelectedItemPosition())
                .putString("selectedPrinterCode", PRINTER_CODES[spinnerPrinterCode.getSelectedItemPosition()])
                .putBoolean("taxRatePrinting", ivaReqSwitch.isChecked())
                .apply();
    }
}
