/*
 * Builds the bitmap for one product label in the fourth style: generateStyleFourBitmap reads shop
 * name, unit placement, unit text and the comma switch from the savedata-b3 preferences, formats
 * the price, fills a PrintStyleLayoutFour with a Code 128 barcode, code, price, name, discount or
 * shop name, old price and warehouse location, then renders it with viewToBitmap. The formatPrice
 * overloads compute discounted or plain prices to two decimals and place the unit, while
 * centerText and formatPriceWithSmallUnit are standalone text helpers.
 */
package com.galnotra.changepriceandprint3.newprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import com.google.zxing.BarcodeFormat;
import com.galnotra.changepriceandprint3.common.data.GetPriceSuccess;
import com.galnotra.changepriceandprint3.common.utils.BitmapDeleteNoUseSpaceUtil;
import com.galnotra.changepriceandprint3.common.utils.BitmapUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ScanDataPrinterUtils {


    public static int basePrintHeight = 450;

    public static int basePrintWidth = 700;


    public static Bitmap generateStyleFourBitmap(Context context, GetPriceSuccess.DataBean data,
                                                 int printWidth, int printHeight,
                                                 BasePrintStyleLayout.ArrowState arrowState
    ) {

        SharedPreferences sp = context.getSharedPreferences("savedata-b3", Context.MODE_PRIVATE);


        String unitString;
        String shopName = sp.getString("shopName", "");
        boolean firstUnit = sp.getBoolean("firstPrintUnit", true);
        unitString = sp.getString("unit", "");
        boolean dotReplace = sp.getBoolean("switchPoint", true);


        String barcodeText = data.getCodigobarra();
        String nombree = data.getNombrees();
        BigDecimal preciodetal;

        preciodetal = BigDecimal.valueOf(data.getPreciodetalle());
        // The cast to int drops any fraction of the discount, and that same integer decides both
        // the price and the discount branch below.
        int descuento = (int) data.getDescuento();
        String priceText = formatPrice(preciodetal, descuento, firstUnit, dotReplace, unitString);

        // Newlines are removed everywhere, while trim strips carriage returns and spaces only at
        // the two ends.
        if (barcodeText.contains("\n") || barcodeText.contains("\r")) {
            barcodeText = barcodeText.replace("\n", "").trim();
        }

        // 有的商品名称带\n
        if (nombree.contains("\n")) {
            nombree = nombree.replace("\n", "");
        }
        PrintStyleLayoutFour printStyleLayoutFour = new PrintStyleLayoutFour(context, arrowState);
        printStyleLayoutFour.setBarImage(generateBarcode(barcodeText, printWidth, printHeight));
        printStyleLayoutFour.setCodeText(barcodeText);
        printStyleLayoutFour.setPriceText(priceText);

        // With both name views present this goes to setDoubleLineText at 24 characters per line
        // and twoLine is ignored; if the layout lacks tvName1, tvName alone gets the text padded
        // or cut to 24.
        printStyleLayoutFour.setViewText(printStyleLayoutFour.tvName, printStyleLayoutFour.tvName1, nombree,
                false, 8 * 3);

        String shopNameText, oldPriceText;
        // Example with discount 15: the shop name view shows 15%Dto and the old price view shows
        // the undiscounted price struck through, with the unit appended without a space and the
        // dot kept, since firstUnit and dotReplace are not applied.
        if (descuento > 0) {
            shopNameText = descuento + "%Dto";
            oldPriceText = formatPrice(BigDecimal.valueOf(data.getPreciodetalle())) + unitString;
            printStyleLayoutFour.tvOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // With no discount and no saved shop name the view is hidden; the old price view then
            // shows the fixed text PVP Iva Inc.
            if (TextUtils.isEmpty(shopName)) {
                shopNameText = "";
                printStyleLayoutFour.hideShopName();
            } else {
                shopNameText = shopName;
            }
            oldPriceText = "PVP Iva Inc";

        }
        printStyleLayoutFour.setShopNameText(shopNameText);
        printStyleLayoutFour.setOldText(oldPriceText);

        printStyleLayoutFour.setTvWareHouseLocation(data.getSitioenalmacen());
        return printStyleLayoutFour.viewToBitmap();

    }

    /**
     * Encodes the text as Code 128 at the requested size with BitmapUtils.encode2dAsBitmap and
     * returns what BitmapDeleteNoUseSpaceUtil.deleteNoUseWhiteSpace makes of that bitmap.
     */
    public static Bitmap generateBarcode(String barcodeText, int printWidth, int printHeight) {
        Bitmap bitmap = BitmapUtils.encode2dAsBitmap(
                new String(barcodeText.getBytes(), StandardCharsets.UTF_8), BarcodeFormat.CODE_128,
                printWidth, printHeight
        );
        return BitmapDeleteNoUseSpaceUtil.deleteNoUseWhiteSpace(bitmap);
    }

    public static String centerText(String text, int totalWidth) {
        if (text.length() >= totalWidth) {
            return text;
        }
        // Odd padding puts the extra space on the right: ab centred in 7 gives 2 spaces, ab, then
        // 3 spaces. Text at or over the width is returned as is, never cut.
        int spaces = totalWidth - text.length();
        int leftSpaces = spaces / 2;
        String leftPadding = new String(new char[leftSpaces]).replace('\0', ' ');
        String rightPadding = new String(new char[spaces - leftSpaces]).replace('\0', ' ');
        return leftPadding + text + rightPadding;
    }

    /**
     * Example: price 10, discount 15, firstUnit true, unit €, dotReplace true gives 8.50, then €
     * 8.50, then € 8,50. The comma replacement also changes any dot inside the unit.
     */
    public static String formatPrice(BigDecimal preciodetalle, int descuento, boolean firstUnit,
                                     boolean dotReplace, String unit) {
        String formattedPrice;
        if (descuento > 0) {
            formattedPrice = formatPrice(preciodetalle, descuento);
        } else {
            formattedPrice = formatPrice(preciodetalle);
        }
        formattedPrice = firstUnit ? unit + " " + formattedPrice : formattedPrice + " " + unit;

        return dotReplace ? formattedPrice.replace(".", ",") : formattedPrice;
    }

    /**
     * Same as the overload above, but no unit is added.
     */
    public static String formatPrice(BigDecimal preciodetalle, int descuento, boolean dotReplace) {
        String formattedPrice;
        if (descuento > 0) {
            formattedPrice = formatPrice(preciodetalle, descuento);
        } else {
            formattedPrice = formatPrice(preciodetalle);
        }
        return dotReplace ? formattedPrice.replace(".", ",") : formattedPrice;

    }

    /**
     * Applies the percentage to the exact value and then rounds half up to two places: 19.99 with
     * 15 gives 1699.15 divided by 100, 16.9915, shown as 16.99.
     */
    private static String formatPrice(BigDecimal preciodetalle, int descuento) {
        return preciodetalle.multiply(new BigDecimal("100").subtract(new BigDecimal(descuento)))
                .divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP)
                .toString();
    }

    private static String formatPrice(BigDecimal price) {
        // DecimalFormat rounds HALF_EVEN, e.g. 2.345 gives 2.34. The separator is a dot in any
        // locale, as in the discounted price, so only dotReplace turns it into a comma.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return df.format(price);
    }

    /**
     * Needs priceText of at least two characters, or setSpan throws. The half-size pair is the
     * first two characters when moneyBefore is true, matching a one-character unit plus the space
     * formatPrice adds, and the last two otherwise; sizes are in dip. For € 8,50 at 40, the € and
     * the space draw at 20 and 8,50 at 40.
     */
    public static SpannableString formatPriceWithSmallUnit(String priceText, int textSize, boolean moneyBefore) {
        SpannableString spannableString = new SpannableString(priceText);
        if (moneyBefore) {
            AbsoluteSizeSpan mainSizeSpan = new AbsoluteSizeSpan(textSize, true); // 调整大小
            spannableString.setSpan(mainSizeSpan, 2, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan suffixSizeSpan = new AbsoluteSizeSpan(textSize / 2, true); // 调整大小
            spannableString.setSpan(suffixSizeSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            AbsoluteSizeSpan mainSizeSpan = new AbsoluteSizeSpan(textSize, true); // 调整大小
            spannableString.setSpan(mainSizeSpan, 0, priceText.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan suffixSizeSpan = new AbsoluteSizeSpan(textSize / 2, true); // 调整大小
            spannableString.setSpan(suffixSizeSpan, priceText.length() - 2, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

}
