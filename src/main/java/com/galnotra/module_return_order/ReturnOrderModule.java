/*
 * Builds the return slip as a list of text lines before anything reaches a printer: title,
 * supplier, print time, column heads, two lines per article and a closing total line. The device
 * type is read once and picks both the divider width and the printer path. A device that is
 * neither type returns before the toast is shown. Quantities and sums are kept as BigDecimal, so
 * each line's sum and the grand total are exact products and additions of the given values.
 */
package com.galnotra.module_return_order;

import android.content.Context;
import android.widget.Toast;

import com.example.lc_print_sdk.PrintUtil;
import com.galnotra.common.base.DeviceManager;
import com.galnotra.common.base.DeviceType;
import com.galnotra.common.base.K60PrinterUtils;
import com.galnotra.common.base.ScanPrintManager;
import com.galnotra.module_return_order.model.ReturnedArticulo;
import com.rsk.printerlibrary.PrinterManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Prints the slip of a return order on the device's own printer: the K60's (printed at once) or the S60's
 * (queued, then started). Other devices print nothing.
 */
public class ReturnOrderModule {
    private final Context context;

    /** The S60 printer is driven through PrintUtil's static calls, so the manager is not kept. */
    public ReturnOrderModule(Context context, ScanPrintManager manager) {
        this.context = context;
    }

    public void printReturnOrder(String supplierId, String supplierName, List<ReturnedArticulo> articulos) {
        DeviceType type = DeviceManager.getDeviceType();
        if (type != DeviceType.K60 && type != DeviceType.S60) {
            return;
        }
        Toast.makeText(context, "开始打印退货单", Toast.LENGTH_SHORT).show();
        // A string of that many NUL characters, each turned into '-', gives 32 dashes for the K60
        // and 48 for the S60.
        String divider = new String(new char[type == DeviceType.K60 ? 32 : 48]).replace('\0', '-');
        List<String> lines = new ArrayList<>();
        lines.add("DEVOLUCION");
        lines.add("Proveedor: " + supplierId + " " + supplierName);
        // Locale.ROOT keeps the date digits and separators the same whatever the device language
        // is.
        lines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        lines.add(divider);
        lines.add("CODIGO/DESCRIPCION");
        lines.add("CANTIDAD    PRECIO    SUMA");
        lines.add(divider);
        BigDecimal quantity = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;
        for (ReturnedArticulo a : articulos) {
            // A line's sum is its quantity times its price, e.g. 3 x 2.50 = 7.50. It is both
            // printed and added to the grand total.
            BigDecimal sum = a.getCantidad().multiply(BigDecimal.valueOf(a.getPrecio()));
            lines.add(a.getArticuloID() + "/" + a.getNombreES());
            // Quantity is left-aligned in 12 columns, then the price in 10 columns with two
            // decimals, then the sum; e.g. "3", 2.5 and 7.5 give "3" plus 11 spaces, "2.50" plus 6
            // spaces, then "7.50".
            lines.add(String.format(Locale.ROOT, "%-12s%-10.2f%.2f", a.getCantidad().toPlainString(), a.getPrecio(), sum));
            quantity = quantity.add(a.getCantidad());
            total = total.add(sum);
        }
        lines.add(divider);
        // The total line carries the summed quantity as plain digits and the summed amounts to two
        // decimals, e.g. "-3 ARTIC. TOTAL: -7.00 Euro".
        lines.add(String.format(Locale.ROOT, "%s ARTIC. TOTAL: %.2f Euro", quantity.toPlainString(), total));
        if (type == DeviceType.K60) {
            PrinterManager printer = K60PrinterUtils.getManager();
            for (String line : lines) {
                printer.PrintChars(line + "\n");
            }
            printer.PrintLines(4);
        } else {
            for (String line : lines) {
                PrintUtil.printText(0, 24, line);
            }
            PrintUtil.printLine(4);
            PrintUtil.start();
        }
    }
}
