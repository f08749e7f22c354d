/*
 * Prints a sales receipt for an order, either by posting a JSON print job to a network print
 * service or by laying it out line by line on a local S60 or K60 printer. The public printReceipt
 * entry point reads the printer type from SettingsManager and routes to one of these paths. The
 * remote path turns the order into a PrintRequest. The local paths build text columns with
 * padStringToEnd, formatDouble and formatPercentage and feed them to a PrintHelper. Every path
 * derives line subtotals, per-rate tax groups and totals from the same OrderDetails lines, as
 * price times quantity less the line's percentage discount. User feedback is given as toasts
 * posted to the main looper, and a plain-text copy of the receipt can also be built for the debug
 * log.
 */
package com.galnotra.module_sales;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.example.lc_print_sdk.PrintUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galnotra.common.SettingsManager;
import com.galnotra.common.base.DeviceManager;
import com.galnotra.common.base.DeviceType;
import com.galnotra.common.base.K60PrinterUtils;
import com.galnotra.common.base.ScanPrintManager;
import com.galnotra.common.network.OkGoHelper;
import com.galnotra.common.utils.SPUtil;
import com.galnotra.common.utils.ToastUtils;
import com.galnotra.module_offline_pos.PrintRequest;
import com.galnotra.module_offline_pos.data.model.OrderDetails;
import com.galnotra.module_offline_pos.print.PrintHelper;
import com.rsk.printerlibrary.PrinterManager;
import com.rsk.printerlibrary.common.Printer_Params;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 处理销售订单相关操作，主要用于打印结账单。
 */
public class SalesOrderModule {

    /**
     * Used to show the start-of-print toast and to read the S60 mark setting and unwind length
     * through SPUtil.
     */
    private final Context context;
    /**
     * Supplies the S60 PrintUtil instance; the K60 path gets its printer from K60PrinterUtils and
     * does not use this field.
     */
    private final ScanPrintManager manager;

    /**
     * 构造函数。
     *
     * @param context 应用程序上下文，用于显示 Toast 消息。
     * @param manager ScanPrintManager 实例，用于管理扫描和打印功能。
     */
    public SalesOrderModule(Context context, ScanPrintManager manager) {
        this.context = context;
        this.manager = manager;
    }

    /**
     * 打印结账单.
     *
     * @param businessPhone 商家名称.
     * @param shopName      店铺名称.
     * @param companyName   公司名称.
     * @param address       地址.
     * @param city          城市.
     * @param cif           CIF号码.
     * @param orderDetails  订单详情.
     * @param cash          实收金额.
     * @param change        找零.
     * @param cashier       收银员名称.
     */
    public void printReceipt(String businessPhone, String shopName, String companyName, String address, String city, String cif,
                             OrderDetails orderDetails, double cash, double change, String cashier,
                             double thisCashPayment, double thisCardPayment, double thisVoucherPayment) {
        // Passes a null footer and logo, so the local paths print neither; the remote path does
        // not receive them in any case.
        printReceipt(businessPhone, shopName, companyName, address, city, cif, orderDetails, cash, change, cashier, thisCashPayment, thisCardPayment, thisVoucherPayment, null, null);
    }

    /**
     * 打印结账单
     *
     * @param businessPhone      商家名称
     * @param shopName           店铺名称
     * @param companyName        公司名称
     * @param address            地址
     * @param city               城市
     * @param cif                CIF号码
     * @param orderDetails       订单详情
     * @param cash               实收金额
     * @param change             找零
     * @param cashier            收银员名称
     * @param thisCashPayment    现金支付金额
     * @param thisCardPayment    刷卡支付金额
     * @param thisVoucherPayment 代金券支付金额
     * @param footerText         结账单底部文字
     * @param logoBase64         公司Logo的base64
     */
    public void printReceipt(String businessPhone, String shopName, String companyName, String address, String city, String cif,
                             OrderDetails orderDetails, double cash, double change, String cashier,
                             double thisCashPayment, double thisCardPayment, double thisVoucherPayment,
                             String footerText, String logoBase64) {
        // Only exceptions thrown before printReceiptRemotely returns are caught here; a failed
        // HTTP request or a bad reply is reported from the callback instead and never reaches this
        // block.
        try {
            // Printer type 1 selects the network print service and every other value uses the
            // local printer; only the local path receives footerText and logoBase64.
            if (SettingsManager.getPrinterType() == 1) {
                printReceiptRemotely(businessPhone, shopName, companyName, address, city, cif, orderDetails, cash, change, cashier, thisCashPayment, thisCardPayment, thisVoucherPayment);
            } else {
                printReceiptLocally(businessPhone, shopName, companyName, address, city, cif, orderDetails, cash, change, cashier, footerText, logoBase64);
            }
        } catch (Exception e) {
            // 记录错误信息并显示错误消息给用户
            Log.e("PrintError", "打印结账单失败: " + e.getMessage(), e);
            // The stack trace goes to the log while the user sees a generic message; the print is
            // not retried.
            ToastUtils.showToast("打印结账单失败");
        }
    }

    private void printReceiptLocally(String businessPhone, String shopName, String companyName, String address,
                                     String city, String cif, OrderDetails orderDetails, double cash,
                                     double change, String cashier, String footerText, String logoBase64) {
        // Only S60 and K60 have cases, so any other device type leaves this switch without
        // printing anything or telling the user.
        DeviceType deviceType = DeviceManager.getDeviceType();
        switch (deviceType) {
            case S60:
                // 处理 S60 打印逻辑
                printS60Receipt(businessPhone, shopName, companyName, address, city, cif, orderDetails, cash, change, cashier, footerText, logoBase64);
                break;
            case K60:
                // 处理 K60 打印逻辑
                printK60Receipt(businessPhone, shopName, companyName, address, city, cif, orderDetails, cash, change, cashier, footerText, logoBase64);
                break;
        }
    }

    /**
     * Sends the receipt as JSON and returns at once; the outcome is reported only through the
     * toasts posted from the callback.
     */
    private void printReceiptRemotely(String businessPhone, String shopName, String companyName, String address, String city, String cif, OrderDetails orderDetails, double cash, double change, String cashier, double thisCashPayment, double thisCardPayment, double thisVoucherPayment) {
        // 使用已有的方法获取 printerCode
        String printerCode = SettingsManager.getSelectedPrinterCode();

        // 生成打印内容
        PrintRequest printRequest = buildPrintRequest(businessPhone, shopName, companyName, address, city, cif, orderDetails, cash, change, cashier, thisCashPayment, thisCardPayment, thisVoucherPayment);

        // 将对象转换为 JSON 字符串
        Gson gson = new Gson();
        // A default Gson instance serialises the request, so the JSON keys follow how
        // PrintRequest's fields are declared.
        String jsonData = gson.toJson(printRequest);

        // 获取自定义地址和端口
        String remotePrinterIp = SettingsManager.getRemotePrinterIp();
        String remotePrinterPort = SettingsManager.getRemotePrinterPort();

        // 设置目标 URL 和 API 路径
        String baseUrl = "http://" + remotePrinterIp + ":" + remotePrinterPort;
        // The printer code chosen in settings becomes the last path segment, so each printer on
        // the service is addressed by its own URL.
        String apiPath = "/Print/P1/" + printerCode;

        // Every branch below posts its toast through a Handler on the main looper, so the toast is
        // shown on the main thread whichever thread delivers the callback.
        OkGoHelper.getInstance().sendRequestWithJson(baseUrl, apiPath, jsonData, new OkGoHelper.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // 解析 JSON 响应
                    Gson gson = new Gson();
                    JsonObject jsonResponse = gson.fromJson(response, JsonObject.class);

                    // The reply must be a JSON object with a numeric Code; a missing Code makes
                    // get return null, and the resulting exception lands in the catch below as a
                    // parse-failure toast.
                    int code = jsonResponse.get("Code").getAsInt();
                    // Only Code 1 counts as success; any other value shows Msg, or 未知错误 when the
                    // reply has no Msg.
                    if (code == 1) {
                        // 处理成功逻辑
                        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast("请求成功");
                            }
                        });
                    } else {
                        // 处理失败逻辑
                        String msg = jsonResponse.has("Msg") ? jsonResponse.get("Msg").getAsString() : "未知错误";

                        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast("请求失败: " + msg);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Covers replies that are not JSON objects, or whose Code or Msg cannot be
                    // read as the expected type, and shows the exception's message.
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast("解析数据失败: " + e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Transport-level failures reported by OkGoHelper arrive here with its message
                // text.
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("打印失败：" + errorMessage);
                    }
                });
            }
        });
    }

    // 构建打印请求对象
    private PrintRequest buildPrintRequest(String businessPhone, String shopName, String companyName, String address, String city, String cif, OrderDetails orderDetails, double cash, double change, String cashier, double thisCashPayment, double thisCardPayment, double thisVoucherPayment) {
        PrintRequest printRequest = new PrintRequest();

        // 设置 ShopData
        PrintRequest.ShopData shopData = new PrintRequest.ShopData();
        // businessPhone goes into the Shopping field and cif into Postcode; the service decides
        // how these fields are laid out.
        shopData.setShopping(businessPhone);
        shopData.setCompany(companyName);
        shopData.setAddress(address);
        shopData.setCity(city);
        shopData.setPostcode(cif);

        // 设置 TableData
        List<PrintRequest.TableData> tableDataList = new ArrayList<>();
        // One table row is made per order line, in the order getDetails returns them.
        for (OrderDetails.Detail detail : orderDetails.getDetails()) {
            PrintRequest.TableData tableData = new PrintRequest.TableData();
            tableData.setNum(detail.getArticuloID());
            tableData.setPrecioDetalle(formatDouble(detail.getPrecio()));
            tableData.setNombreES(detail.getNombreES());
            // Example: quantity 2, price 10.00 and discount 50 give 2 × 10 × (1 − 0.5) = 10.00.
            tableData.setSubtotal(formatDouble(detail.getCantidad() * detail.getPrecio() * (1 - detail.getDescuento() / 100.0)));
            tableDataList.add(tableData);
        }

        // 设置 Rate
        List<PrintRequest.Rate> rateList = new ArrayList<>();

        // 使用分组计算并累加结果
        Map<String, List<OrderDetails.Detail>> groupedDetails = new HashMap<>();
        for (OrderDetails.Detail detail : orderDetails.getDetails()) {
            // Lines are grouped by their IVA and REQ values joined with a dash, so lines sharing
            // both values share one tax row, while the same IVA with a different REQ makes a
            // separate row.
            String key = detail.getIva() + "-" + detail.getReq();
            groupedDetails.putIfAbsent(key, new ArrayList<>());
            // putIfAbsent guarantees the list exists, so get never returns null here.
            groupedDetails.get(key).add(detail);
        }

        // 对于每个分组进行计算并累加结果
        for (Map.Entry<String, List<OrderDetails.Detail>> entry : groupedDetails.entrySet()) {
            String key = entry.getKey();
            List<OrderDetails.Detail> details = entry.getValue();

            // The group total is price times quantity less each line's discount, as the line
            // subtotals and the total sent with them.
            double totalPrice = calculateTotalAfterDiscount(details);

            String[] parts = key.split("-");
            // The IVA half of the key is turned into a fraction, so 25 becomes 0.25.
            double iva = Double.parseDouble(parts[0]) / 100;
            Double.parseDouble(parts[1]);
            // Prices are treated as IVA-inclusive and the base is backed out by division: a group
            // total of 125.00 at 25% gives a base of 125 / 1.25 = 100.00 and IVA of 25.00.
            double taxableBase = totalPrice / (1 + iva);

            // 创建并设置 Rate 对象
            PrintRequest.Rate rate = new PrintRequest.Rate();
            rate.setImponible(formatDouble(taxableBase));
            // formatPercentage takes the fraction, so 0.25 is sent as 25%.
            rate.setIVAbat(formatPercentage(iva));
            rate.setIVA(formatDouble(totalPrice - taxableBase));
            rateList.add(rate);
        }

        // 设置 Gather
        PrintRequest.Gather gather = new PrintRequest.Gather();
        // Total quantity, the discounted grand total and the ticket number summarise the whole
        // order, not one tax group.
        gather.setCantidadTotal(String.valueOf(calculateTotalQuantity(orderDetails.getDetails())));
        gather.setTotal(formatDouble(calculateTotalAfterDiscount(orderDetails.getDetails())));
        gather.setTicketNo(orderDetails.getTicket().getDocumentoNo());
        // 设置时区和日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // GMT+1 is a fixed one-hour offset from GMT, so the stamped time does not follow the
        // device's own time zone.
        TimeZone tz = TimeZone.getTimeZone("GMT+1");
        sdf.setTimeZone(tz);

        // 设置当前日期
        Date now = new Date();
        String formattedDate = sdf.format(now);
        gather.setFecha(formattedDate);
        gather.setNombre(cashier);
        gather.setUnitText("Euro");

        // 设置 Jizhang
        List<PrintRequest.Jizhang> jizhangList = new ArrayList<>();
        // Each payment method gets an entry only when its amount is non-zero; a negative amount
        // also counts as non-zero and is sent.
        if (thisCashPayment != 0d) {
            PrintRequest.Jizhang cashJizhang = new PrintRequest.Jizhang();
            cashJizhang.setFormaDePago("efectivo");
            cashJizhang.setIn(formatDouble(thisCashPayment));
            cashJizhang.setCAMBI0("0.00");
            jizhangList.add(cashJizhang);
        }
        if (thisCardPayment != 0d) {
            PrintRequest.Jizhang cardJizhang = new PrintRequest.Jizhang();
            cardJizhang.setFormaDePago("tarjeta");
            cardJizhang.setIn(formatDouble(thisCardPayment));
            cardJizhang.setCAMBI0("0.00");
            jizhangList.add(cardJizhang);
        }
        if (thisVoucherPayment != 0d) {
            PrintRequest.Jizhang voucherJizhang = new PrintRequest.Jizhang();
            voucherJizhang.setFormaDePago("vale");
            voucherJizhang.setIn(formatDouble(thisVoucherPayment));
            voucherJizhang.setCAMBI0("0.00");
            jizhangList.add(voucherJizhang);
        }
        // The change goes on whichever entry was added last (voucher, else card, else cash), and
        // every earlier entry keeps 0.00. Example: cash 20, card 0, voucher 5 and change 3 give
        // efectivo 20.00 with 0.00, then vale 5.00 with 3.00. With all three amounts at zero the
        // list is empty and no change is sent.
        if (!jizhangList.isEmpty()) {
            jizhangList.get(jizhangList.size() - 1).setCAMBI0(formatDouble(change));
        }

        // 组装所有数据到 PrintRequest 对象中
        printRequest.setShopData(shopData);
        printRequest.setTableData(tableDataList);
        printRequest.setRate(rateList);
        printRequest.setGather(gather);
        printRequest.setJizhang(jizhangList);
        // Every request built here carries template code 04.
        printRequest.setTemplate("04");

        return printRequest;
    }

    private void printS60Receipt(String businessPhone, String shopName,
                                 String companyName, String address,
                                 String city, String cif,
                                 OrderDetails orderDetails,
                                 double cash, double change,
                                 String cashier, String footerText, String logoBase64) {
        // Most printer calls below are static on PrintUtil, while the mark advance at the end uses
        // this instance from ScanPrintManager.
        PrintUtil printUtil = manager.getS60PrintUtil();
        // The remin preference decides mark mode. When it is false, mark printing is enabled, feed
        // and unwind lengths are set, and the printer advances to the next mark after printing.
        // When it is true, mark handling stays off.
        boolean remin = SPUtil.getRemin(context);
        // Mark printing is switched off first, so each receipt starts from a known state before
        // the branch below sets it.
        PrintUtil.printEnableMark(false);
        if (!remin) {
            PrintUtil.printEnableMark(true);
            // The feed distance is fixed at 1000, while the unwind length comes from preferences.
            int distance = 1000;
            PrintUtil.setFeedPaperSpace(distance);
            PrintUtil.setUnwindPaperLen(SPUtil.getUnwindPaperLen(context));
        } else {
            PrintUtil.printEnableMark(false);
        }
        PrintHelper printHelper = new PrintHelper(DeviceType.S60, printUtil);
        // The toast naming the ticket number is posted to the main looper, so it is shown on the
        // main thread even when this method runs on another thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "开始打印结账单：" + orderDetails.getTicket().getDocumentoNo(), Toast.LENGTH_SHORT).show());
        // 打印商家信息
        printHelper.printText(businessPhone, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE);
        printHelper.printText(shopName, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE);
        printHelper.printText(companyName, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
        printHelper.printText(address, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
        printHelper.printText(city, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
        printHelper.printText("CIF:" + cif, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
        printHelper.printBlankLine();

        // 打印结算单标题
        printHelper.printText("Factura Simplificada", PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE);
        printHelper.printDivider();
        printHelper.printText("CODIGO/DESCRIPCION");
        // These header labels sit above the right-aligned quantity, price and sum columns built
        // below.
        printHelper.printText("     CANTIDAD    PRECIO    SUMA");
        printHelper.printDivider();

        // 打印商品详情
        List<OrderDetails.Detail> details = orderDetails.getDetails();
        for (OrderDetails.Detail detail : details) {
            String productLine1 = detail.getArticuloID() + "/" + detail.getNombreES();
            // padStringToEnd prepends spaces, so each value is right-aligned in a field of 24, 14
            // or 13 characters; a value longer than its field is kept whole and pushes later
            // columns to the right.
            String productLine2 = padStringToEnd(String.valueOf(detail.getCantidad()), 24) + padStringToEnd(formatDouble(detail.getPrecio()), 14) + padStringToEnd(formatDouble(detail.getCantidad() * detail.getPrecio() * (1 - detail.getDescuento() / 100.0)), 13);
            printHelper.printText(productLine1);
            printHelper.printText(productLine2);
            // A discount line follows only discounted items. The amount shown is the per-unit
            // reduction, price times rate, not multiplied by quantity: price 10.00 at 50 gives 50%
            // Dto. -5.00.
            if (detail.getDescuento() != 0d) {
                double discountRate = detail.getDescuento() / 100.0;
                String discountLine = formatPercentage(discountRate) + " Dto. -" + formatDouble(detail.getPrecio() * discountRate);
                printHelper.printText(discountLine, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
            }
        }
        printHelper.printDivider();

        // 检查是否打印税率信息
        if (SettingsManager.isTaxRatePrintingEnabled()) {
            // 打印税率信息
            printHelper.printText("Imponible IVA%    IVA   REQ");
            printHelper.printDivider();

            // 使用分组计算并累加结果
            Map<String, List<OrderDetails.Detail>> groupedDetails = new HashMap<>();
            for (OrderDetails.Detail detail : details) {
                String key = detail.getIva() + "-" + detail.getReq();
                groupedDetails.putIfAbsent(key, new ArrayList<>());
                groupedDetails.get(key).add(detail);
            }

            // 打印汇总信息
            for (Map.Entry<String, List<OrderDetails.Detail>> entry : groupedDetails.entrySet()) {
                String key = entry.getKey();
                List<OrderDetails.Detail> groupDetails = entry.getValue();

                // 计算该组的总价
                double totalPrice = 0;
                for (OrderDetails.Detail detail : groupDetails) {
                    if (detail.getDescuento() == 0) {
                        totalPrice += detail.getPrecio() * detail.getCantidad();
                        continue;
                    }
                    totalPrice += detail.getPrecio() * detail.getCantidad() * (1 - detail.getDescuento() / 100.0);
                }

                String[] parts = key.split("-");
                double iva = Double.parseDouble(parts[0]) / 100;
                Double.parseDouble(parts[1]);
                double taxableBase = totalPrice / (1 + iva);

                // 创建打印行
                String summaryLine = padStringToEnd(formatDouble(taxableBase), 14) + padStringToEnd(formatPercentage(iva), 7) + padStringToEnd(formatDouble(totalPrice - taxableBase), 7);
                printHelper.printText(summaryLine);
                // A divider follows each group, so the count of dividers equals the count of
                // distinct IVA and REQ pairs.
                printHelper.printDivider();
            }

            // 打印剩余分隔线
            if (details.isEmpty()) {
                printHelper.printDivider();
            }
        }

        // 打印总计信息
        printHelper.printText("        Sub Total:      " + formatDouble(calculateTotalAmount(details)) + " Euro");
        printHelper.printText("        Dto.Total:      " + formatDouble(calculateTotalDiscountAmount(details)) + " Euro");
        printHelper.printText(calculateTotalQuantity(details) + " ARTIC. TOTAL:      " + formatDouble(calculateTotalAfterDiscount(details)) + " Euro", PrintHelper.PrintAlign.LEFT, PrintHelper.PrintFontSize.LARGE);
        printHelper.printBlankLine();

        // 打印找零信息
        printHelper.printText("EFECTIVO:      " + formatDouble(cash) + "  CAMBIO: " + formatDouble(change));
        printHelper.printBlankLine();

        // 打印日期和时间
// 设置时区和日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // This is the same fixed GMT+1 stamp as the remote request, taken at print time.
        TimeZone tz = TimeZone.getTimeZone("GMT+1");
        sdf.setTimeZone(tz);

// 设置当前日期
        Date now = new Date();
        String formattedDate = sdf.format(now);
        printHelper.printText("No: " + orderDetails.getTicket().getDocumentoNo() + "   " + formattedDate);
        printHelper.printText("ATENDIDO POR: " + cashier);
        printHelper.printBlankLine();

        // 打印最终提示
        printHelper.printText("IVA INCLUIDO");
        printHelper.printText("GRACIAS POR SU VISITA");

        // 打印底部提示和走纸
        printHelper.printLines(4);
        // The footer is printed after the feed lines and is left out when it is null, as it always
        // is when the call comes from the shorter printReceipt overload.
        if (footerText != null) {
            printHelper.printText(footerText);
        }

        // 将base64文字流解析成bitmap并打印
        Bitmap logoBitmap = decodeBase64ToBitmap(logoBase64);
        if (logoBitmap != null) {
            PrintUtil.printBitmap(2, logoBitmap);
        }

        // start is called once, after all text and the logo have been handed to the printer, and
        // the mark advance follows it only in mark mode.
        PrintUtil.start();
        if (!remin) {
            printUtil.printGoToNextMark();
        }
    }

    private Bitmap decodeBase64ToBitmap(String base64String) {
        Bitmap bitmap = null;
        // Null input returns null without attempting to decode.
        if (base64String == null) {
            return null;
        }
        // Base64.decode throws IllegalArgumentException on bad characters or padding; that
        // exception is logged and the method returns null. Bytes that are not an image make
        // BitmapFactory return null as well.
        try {
            // 将base64字符串解码为byte数组
            byte[] decodedBytes = Base64.decode(base64String, Base64.DEFAULT);
            // 将byte数组转换为bitmap
            bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void printK60Receipt(String businessPhone, String shopName,
                                 String companyName, String address,
                                 String city, String cif,
                                 OrderDetails orderDetails,
                                 double cash, double change,
                                 String cashier, String footerText, String logoBase64) {
        // The K60 prints through the PrinterManager from K60PrinterUtils; unlike the S60 path,
        // this method has no mark setup, no start call and no mark advance.
        PrinterManager printerManager = K60PrinterUtils.getManager();
        PrintHelper printHelper = new PrintHelper(DeviceType.K60, printerManager);

        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "开始打印结账单：" + orderDetails.getTicket().getDocumentoNo(), Toast.LENGTH_SHORT).show());
        // 打印商家信息
        printHelper.printText(businessPhone, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE);
        printHelper.printText(shopName, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE);
        printHelper.printText(companyName, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
        printHelper.printText(address, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
        printHelper.printText(city, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
        printHelper.printText("CIF:" + cif, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
        printHelper.printBlankLine();

        // 打印结算单标题
        printHelper.printText("Factura Simplificada", PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE);
        printHelper.printDivider();
        printHelper.printText("CODIGO/DESCRIPCION");
        printHelper.printText("     CANTIDAD    PRECIO    SUMA");
        printHelper.printDivider();

        // 打印商品详情
        List<OrderDetails.Detail> details = orderDetails.getDetails();
        for (OrderDetails.Detail detail : details) {
            String productLine1 = detail.getArticuloID() + "/" + detail.getNombreES();
            // The K60 uses narrower fields of 13, 10 and 8 characters; the values and the
            // right-alignment are otherwise the same as on the S60.
            String productLine2 = padStringToEnd(String.valueOf(detail.getCantidad()), 13) + padStringToEnd(formatDouble(detail.getPrecio()), 10) + padStringToEnd(formatDouble(detail.getCantidad() * detail.getPrecio() * (1 - detail.getDescuento() / 100.0)), 8);
            printHelper.printText(productLine1);
            printHelper.printText(productLine2);
            if (detail.getDescuento() != 0d) {
                double discountRate = detail.getDescuento() / 100.0;
                String discountLine = formatPercentage(discountRate) + " Dto. -" + formatDouble(detail.getPrecio() * discountRate);
                printHelper.printText(discountLine, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
            }
        }
        printHelper.printDivider();

        // 检查是否打印税率信息
        if (SettingsManager.isTaxRatePrintingEnabled()) {
            // 打印税率信息
            printHelper.printText("Imponible IVA%    IVA   REQ");
            printHelper.printDivider();

            // 使用分组计算并累加结果
            Map<String, List<OrderDetails.Detail>> groupedDetails = new HashMap<>();
            for (OrderDetails.Detail detail : details) {
                String key = detail.getIva() + "-" + detail.getReq();
                groupedDetails.putIfAbsent(key, new ArrayList<>());
                groupedDetails.get(key).add(detail);
            }

            // 打印汇总信息
            for (Map.Entry<String, List<OrderDetails.Detail>> entry : groupedDetails.entrySet()) {
                String key = entry.getKey();
                List<OrderDetails.Detail> groupDetails = entry.getValue();

                // 计算该组的总价
                double totalPrice = 0;
                // This is the same discounted sum as the S60 loop, written as an if/else.
                for (OrderDetails.Detail detail : groupDetails) {
                    if (detail.getDescuento() == 0) {
                        totalPrice += detail.getPrecio() * detail.getCantidad();
                    } else {
                        totalPrice += detail.getPrecio() * detail.getCantidad() * (1 - detail.getDescuento() / 100.0);
                    }
                }

                String[] parts = key.split("-");
                double iva = Double.parseDouble(parts[0]) / 100;
                Double.parseDouble(parts[1]);
                double taxableBase = totalPrice / (1 + iva);

                // 创建打印行
                String summaryLine = padStringToEnd(formatDouble(taxableBase), 9) + padStringToEnd(formatPercentage(iva), 5) + padStringToEnd(formatDouble(totalPrice - taxableBase), 7);
                printHelper.printText(summaryLine);
                printHelper.printDivider();
            }

            // 打印剩余分隔线
            if (details.isEmpty()) {
                printHelper.printDivider();
            }
        }

        // 打印总计信息
        printHelper.printText("    Sub Total:    " + formatDouble(calculateTotalAmount(details)) + " Euro");
        printHelper.printText("    Dto.Total:    " + formatDouble(calculateTotalDiscountAmount(details)) + " Euro");
        printHelper.printText(calculateTotalQuantity(details) + " ARTIC. TOTAL:    " + formatDouble(calculateTotalAfterDiscount(details)) + " Euro", PrintHelper.PrintAlign.LEFT, PrintHelper.PrintFontSize.LARGE);
        printHelper.printBlankLine();

        // 打印找零信息
        printHelper.printText("EFECTIVO: " + formatDouble(cash) + "  CAMBIO: " + formatDouble(change));
        printHelper.printBlankLine();

        // 打印日期和时间
// 设置时区和日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("GMT+1");
        sdf.setTimeZone(tz);

// 设置当前日期
        Date now = new Date();
        String formattedDate = sdf.format(now);
        printHelper.printText("No: " + orderDetails.getTicket().getDocumentoNo() + "   " + formattedDate);
        printHelper.printText("ATENDIDO POR: " + cashier);
        printHelper.printBlankLine();

        // 打印最终提示
        printHelper.printText("IVA INCLUIDO");
        printHelper.printText("GRACIAS POR SU VISITA");

        // 打印底部提示和走纸
        printHelper.printLines(4);
        if (footerText != null) {
            printHelper.printText(footerText);
        }

        Bitmap logoBitmap = decodeBase64ToBitmap(logoBase64);
        if (logoBitmap != null) {
            // The logo is centred and printed directly through PrinterManager, not through
            // PrintHelper, and PrintBitmapScale scales it.
            printerManager.PrintSetLayout(Printer_Params.ALIGN.CENTER);
            printerManager.PrintBitmapScale(logoBitmap);
        }

    }

    /**
     * Builds the same receipt as plain text for Log.d. It uses the K60 column widths, and its tax
     * group totals are taken after discount, as on the printed receipt.
     */
    private void logReceiptDetails(String businessPhone, String shopName,
                                   String companyName, String address,
                                   String city, String cif,
                                   OrderDetails orderDetails,
                                   double cash, double change,
                                   String cashier) {
        // Everything is collected in one builder and written with a single Log.d call under the
        // ReceiptLog tag.
        StringBuilder logMessage = new StringBuilder();

        // 打印商家信息
        logMessage.append(formatLogText(businessPhone, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE));
        logMessage.append(formatLogText(shopName, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE));
        logMessage.append(formatLogText(companyName, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM));
        logMessage.append(formatLogText(address, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM));
        logMessage.append(formatLogText(city, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM));
        logMessage.append(formatLogText("CIF:" + cif, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM));
        logMessage.append("\n");

        // 打印结算单标题
        logMessage.append(formatLogText("Factura Simplificada", PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE));
        // The log uses a fixed dashed string, whereas the printed divider's width is decided by
        // PrintHelper.
        logMessage.append("----------------------------------------------------\n");
        logMessage.append("CODIGO/DESCRIPCION\n");
        logMessage.append("     CANTIDAD    PRECIO     SUMA\n");
        logMessage.append("----------------------------------------------------\n");

        // 打印商品详情
        List<OrderDetails.Detail> details = orderDetails.getDetails();
        for (OrderDetails.Detail detail : details) {
            String productLine1 = detail.getArticuloID() + "/" + detail.getNombreES();
            String productLine2 = padStringToEnd(String.valueOf(detail.getCantidad()), 13) + padStringToEnd(formatDouble(detail.getPrecio()), 10) + padStringToEnd(formatDouble(detail.getCantidad() * detail.getPrecio() * (1 - detail.getDescuento() / 100.0)), 8);
            logMessage.append(formatLogText(productLine1, PrintHelper.PrintAlign.LEFT, PrintHelper.PrintFontSize.MEDIUM));
            logMessage.append(formatLogText(productLine2, PrintHelper.PrintAlign.LEFT, PrintHelper.PrintFontSize.MEDIUM));
            if (detail.getDescuento() != 0d) {
                double discountRate = detail.getDescuento() / 100.0;
                String discountLine = formatPercentage(discountRate) + " Dto. -" + formatDouble(detail.getPrecio() * discountRate);
                logMessage.append(formatLogText(discountLine, PrintHelper.PrintAlign.LEFT, PrintHelper.PrintFontSize.MEDIUM));
            }
        }
        logMessage.append("----------------------------------------------------\n");

        // 检查是否打印税率信息
        if (SettingsManager.isTaxRatePrintingEnabled()) {
            // 打印税率信息
            logMessage.append(formatLogText("Imponible IVA%    IVA   REQ"));
            logMessage.append("----------------------------------------------------\n");

            // 使用分组计算并累加结果
            Map<String, List<OrderDetails.Detail>> groupedDetails = new HashMap<>();
            for (OrderDetails.Detail detail : details) {
                String key = detail.getIva() + "-" + detail.getReq();
                groupedDetails.putIfAbsent(key, new ArrayList<>());
                groupedDetails.get(key).add(detail);
            }

            // 打印汇总信息
            for (Map.Entry<String, List<OrderDetails.Detail>> entry : groupedDetails.entrySet()) {
                String key = entry.getKey();
                List<OrderDetails.Detail> groupDetails = entry.getValue();

                // 计算该组的总价
                double totalPrice = calculateTotalAfterDiscount(groupDetails);

                String[] parts = key.split("-");
                double iva = Double.parseDouble(parts[0]) / 100;
                Double.parseDouble(parts[1]);
                double taxableBase = totalPrice / (1 + iva);

                // 创建打印行
                String summaryLine = padStringToEnd(formatDouble(taxableBase), 9) + padStringToEnd(formatPercentage(iva), 5) + padStringToEnd(formatDouble(totalPrice - taxableBase), 7);
                logMessage.append(formatLogText(summaryLine));
            }
            logMessage.append("----------------------------------------------------\n");
        }

        // 打印总计信息
        logMessage.append("        Sub Total:      " + formatDouble(calculateTotalAmount(details)) + " Euro\n");
        logMessage.append("        Dto.Total:      " + formatDouble(calculateTotalDiscountAmount(details)) + " Euro\n");
        // Only the log pads the quantity, right-aligning it in four characters.
        logMessage.append(padStringToEnd(String.valueOf(calculateTotalQuantity(details)), 4) + " ARTIC. TOTAL:      " + formatDouble(calculateTotalAfterDiscount(details)) + " Euro\n");
        logMessage.append("\n");
        logMessage.append("EFECTIVO:      " + formatDouble(cash) + "  CAMBIO: " + formatDouble(change) + "\n");
        logMessage.append("\n");

        // 打印日期和时间
// 设置时区和日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("GMT+1");
        sdf.setTimeZone(tz);

// 设置当前日期
        Date now = new Date();
        String formattedDate = sdf.format(now);
        logMessage.append("No: " + orderDetails.getTicket().getDocumentoNo() + "   " + formattedDate + "\n");
        logMessage.append("ATENDIDO POR: " + cashier + "\n");
        logMessage.append("\n");

        // 打印最终提示
        logMessage.append("IVA INCLUIDO\n");
        logMessage.append("GRACIAS POR SU VISITA\n");

        // 输出日志
        Log.d("ReceiptLog", logMessage.toString());
    }

    /**
     * Both overloads give the same output, and a null text becomes the string null followed by a
     * newline.
     */
    private String formatLogText(String text, PrintHelper.PrintAlign align, PrintHelper.PrintFontSize fontSize) {
        // 在日志中不需要处理字体大小和对齐方式，直接返回文本并添加换行符
        return text + "\n";
    }

    private String formatLogText(String text) {
        return text + "\n";
    }

    /**
     * The value is a fraction. It is scaled by 100 and printed without decimals only when the cast
     * to int loses nothing: 0.5 gives 50%, and 0.125 gives 12.50%.
     */
    private String formatPercentage(double value) {
        // 将小数转换为百分比
        double percentage = value * 100;

        // 检查是否为整数
        if (percentage == (int) percentage) {
            // 如果是整数，格式化为整数百分比
            return String.format("%d%%", (int) percentage);
        } else {
            // 如果不是整数，格式化为浮点数百分比
            return String.format("%.2f%%", percentage);
        }
    }

    /**
     * DecimalFormat rounds half-even and uses the default locale's decimal separator, so 0.125
     * formats as 0.12, and a Spanish locale prints a comma. A new formatter is created on every
     * call.
     */
    public String formatDouble(double value) {
        // 创建 DecimalFormat 对象，并指定保留两位小数的格式
        DecimalFormat df = new DecimalFormat("0.00");

        // 使用 format 方法格式化 double 值
        return df.format(value);
    }

    /**
     * Despite the name, spaces are added in front, which right-aligns str within totalLength
     * characters; padStringToEnd of 7 with length 4 gives three spaces then 7. A string already at
     * or over the length is returned unchanged, and a null str throws.
     */
    public String padStringToEnd(String str, int totalLength) {
        if (str.length() >= totalLength) {
            return str;
        }

        // 计算需要填充的空格数
        int paddingLength = totalLength - str.length();

        // 使用 StringBuilder 提高性能
        StringBuilder padding = new StringBuilder();
        for (int i = 0; i < paddingLength; i++) {
            padding.append(" ");
        }
        // 返回填充后的字符串
        return padding.append(str).toString();
    }

    /**
     * 计算所有记录的数量总和
     *
     * @param details 订单详情列表
     * @return 数量总和
     */
    public int calculateTotalQuantity(List<OrderDetails.Detail> details) {
        // The running total is an int that starts at 0, so an empty list gives 0.
        int totalQuantity = 0;
        for (OrderDetails.Detail detail : details) {
            totalQuantity += detail.getCantidad();
        }
        return totalQuantity;
    }

    /**
     * 计算总金额
     *
     * @param details 订单详情列表
     * @return 总金额
     */
    public double calculateTotalAmount(List<OrderDetails.Detail> details) {
        double totalAmount = 0;
        for (OrderDetails.Detail detail : details) {
            // This is the gross amount before discount, shown on the Sub Total line.
            totalAmount += detail.getPrecio() * detail.getCantidad();
        }
        return totalAmount;
    }

    /**
     * 计算总折扣额度
     *
     * @param details 订单详情列表
     * @return 总折扣额度
     */
    public double calculateTotalDiscountAmount(List<OrderDetails.Detail> details) {
        double totalDiscountAmount = 0;
        for (OrderDetails.Detail detail : details) {
            // Each line adds price × quantity × percent / 100, so 2 × 10.00 at 50 adds 10.00.
            totalDiscountAmount += detail.getPrecio() * detail.getCantidad() * detail.getDescuento() / 100;
        }
        return totalDiscountAmount;
    }

    /**
     * 计算折扣后的总金额
     *
     * @param details 订单详情列表
     * @return 折扣后的总金额
     */
    public double calculateTotalAfterDiscount(List<OrderDetails.Detail> details) {
        double totalAfterDiscount = 0;
        for (OrderDetails.Detail detail : details) {
            // Subtracting the discount from the gross line makes this equal to
            // calculateTotalAmount minus calculateTotalDiscountAmount, up to floating-point
            // rounding. It feeds the remote total and tax groups, the log's tax groups and the
            // printed ARTIC. TOTAL line.
            double price = detail.getPrecio() * detail.getCantidad();
            double discount = price * detail.getDescuento() / 100;
            totalAfterDiscount += price - discount;
        }
        return totalAfterDiscount;
    }
}
