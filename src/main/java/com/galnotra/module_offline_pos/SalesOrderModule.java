/*
 * Turns a finished sale into a customer receipt, either as a JSON request sent over HTTP to a
 * remote print service or as lines printed on the device's own S60 or K60 printer. printReceipt is
 * the single entry point: the configured printer type picks the remote path, and otherwise the
 * device type picks one of the two local layouts. Every path draws its sums from the same helpers:
 * before-discount total, discount total, after-discount total, quantity, and a tax breakdown that
 * groups lines by their IVA and REQ rate pair and backs the base out of the discounted gross.
 * logReceiptDetails builds the same layout as plain text for the debug log.
 */
package com.galnotra.module_offline_pos;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
import com.galnotra.module_offline_pos.data.model.OrderDetails;
import com.galnotra.module_offline_pos.print.PrintHelper;
import com.rsk.printerlibrary.PrinterManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class SalesOrderModule {

    /**
     * Supplies the S60 print utility. The K60 path gets its printer from K60PrinterUtils instead.
     */
    private final ScanPrintManager manager;
    /**
     * Used for the start-of-print toast and for the paper settings that SPUtil reads.
     */
    private final Context context;

    // 构造函数接收必需的参数
    public SalesOrderModule(Context context, ScanPrintManager manager) {
        this.context = context;
        this.manager = manager;
    }
// 包含付款和找零信息的打印调用
    public void printReceipt(String shopName, String shopSubtitle, String company, String address,
                             String city, String cif, OrderDetails orderDetails,
                             double paidAmount, double change, String staffName, 
                             double cashPayment, double cardPayment, double voucherPayment) {
        try {
            // A printer type of 1 selects the remote print service. Any other value prints
            // locally. Only the remote request carries the cash/card/voucher split; the local
            // layouts get just paidAmount and change.
            if (SettingsManager.getPrinterType() == 1) {
                printReceiptRemotely(shopName, shopSubtitle, company, address, city, cif,
                                   orderDetails, paidAmount, change, staffName, 
                                   cashPayment, cardPayment, voucherPayment);
            } else {
                printReceiptLocally(shopName, shopSubtitle, company, address, city, cif,
                                  orderDetails, paidAmount, change, staffName);
            }
        } catch (Exception e) {
            Log.e("PrintError", "打印结账单失败: " + e.getMessage(), e);
            ToastUtils.showToast("打印结账单失败");
        }
    }


    private void printReceiptLocally(String shopName, String shopSubtitle, String company, String address,
                                     String city, String cif, OrderDetails orderDetails,
                                     double paidAmount, double change, String staffName) {

        // Device types other than S60 and K60 fall to the default branch and print nothing, with
        // no toast or log entry.
        switch (DeviceManager.getDeviceType()) {
            case S60:
                printS60Receipt(shopName, shopSubtitle, company, address, city, cif, orderDetails, paidAmount, change, staffName);
                break;
            case K60:
                printK60Receipt(shopName, shopSubtitle, company, address, city, cif, orderDetails, paidAmount, change, staffName);
                break;
            default:
                break;
        }
    }

    // 包含付款和找零信息的打印调用
    private void printReceiptRemotely(String shopName, String shopSubtitle, String company, String address,
                                      String city, String cif, OrderDetails orderDetails,
                                      double paidAmount, double change, String staffName,
                                      double cashPayment, double cardPayment, double voucherPayment) {
        String printerCode = SettingsManager.getSelectedPrinterCode();
        Gson gson = new Gson();

        PrintRequest printRequest = buildPrintRequest(shopName, shopSubtitle, company, address, city, cif,
                                                     orderDetails, paidAmount, change, staffName, 
                                                     cashPayment, cardPayment, voucherPayment);
        String jsonData = gson.toJson(printRequest);

        String ip = SettingsManager.getRemotePrinterIp();
        String port = SettingsManager.getRemotePrinterPort();

        String baseUrl = "http://" + ip + ":" + port;
        String endpoint = "/Print/P1/" + printerCode;

        // The request is asynchronous, so this method returns before the service answers. Every
        // outcome is reported to the user only through the toasts below.
        OkGoHelper.getInstance().sendRequestWithJson(baseUrl, endpoint, jsonData, new OkGoHelper.RequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // 尝试解析返回的 JSON 数据
                    Gson gson = new Gson();
                    // Input that is not a JSON object makes Gson throw here, and a missing "Code"
                    // key makes JsonObject.get return null and throw on getAsInt. Both cases end
                    // in the catch below as a parse-error toast.
                    JsonObject json = gson.fromJson(data, JsonObject.class);

                    // 从返回的 JSON 数据中提取 code 字段
                    int code = json.get("Code").getAsInt();

                    // 根据 code 判断请求是否成功
                    if (code == 1) {
                        // 请求成功
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast("请求成功");
                            }
                        });
                    } else {
                        // 请求失败，获取错误信息
                        String msg = json.has("Msg") ? json.get("Msg").getAsString() : "未知错误";
                        // msg is captured by the Runnable, which is why it is a local computed
                        // before posting. Every toast here is posted to the main looper so that it
                        // runs on the UI thread, whichever thread delivers the callback.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast("请求失败: " + msg);
                            }
                        });
                    }
                } catch (Exception e) {
                    // 解析失败，显示解析错误信息
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast("解析数据失败: " + e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onError(String data) {
                // 请求失败，显示错误信息
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("打印失败：" + data);
                    }
                });
            }
        });
    }
// 包含付款和找零信息的JSON构建调用
    private PrintRequest buildPrintRequest(String shopName, String shopSubtitle, String company, String address,
                                           String city, String cif, OrderDetails orderDetails,
                                           double paidAmount, double change, String staffName,
                                           double cashPayment, double cardPayment, double voucherPayment) {

        // 构建 ShopData
        PrintRequest.ShopData shopData = new PrintRequest.ShopData();
        // The shop subtitle is not sent to the remote service, and cif is stored in the postcode
        // field.
        shopData.setShopping(shopName);
        shopData.setCompany(company);
        shopData.setAddress(address);
        shopData.setCity(city);
        shopData.setPostcode(cif);

        // 构建 TableData 列表
        List<PrintRequest.TableData> tableDataList = new ArrayList<>();
        // Each table row carries the unit price and the line total after its percentage discount.
        // For example, 2 units at 4.00 with a 50 discount give a subtotal of 2 × 4 × 0.5 = 4.00.
        for (OrderDetails.Detail detail : orderDetails.getDetails()) {
            PrintRequest.TableData tableData = new PrintRequest.TableData();
            tableData.setNum(detail.getArticuloID());
            tableData.setPrecioDetalle(formatDouble(detail.getPrecio()));
            tableData.setNombreES(detail.getNombreES());

            // 计算小计
            double subtotalAfterDiscount = detail.getCantidad() * detail.getPrecio()
                    * (1.0 - detail.getDescuento() / 100.0);

            tableData.setSubtotal(formatDouble(subtotalAfterDiscount));
            tableDataList.add(tableData);
        }

        // 计算税费
        List<PrintRequest.Rate> rateList = new ArrayList<>();
        Map<String, List<OrderDetails.Detail>> groupedByIvaReq = new HashMap<>();
        for (OrderDetails.Detail detail : orderDetails.getDetails()) {
            // The key joins the two rates as text, so lines group together only when both IVA and
            // REQ match exactly. The loop below splits the key on "-" to recover the two numbers.
            String key = detail.getIva() + "-" + detail.getReq();
            groupedByIvaReq.putIfAbsent(key, new ArrayList<>());
            groupedByIvaReq.get(key).add(detail);
        }

        // HashMap gives the groups no fixed order, so the rate rows may come out in any order.
        for (Map.Entry<String, List<OrderDetails.Detail>> entry : groupedByIvaReq.entrySet()) {
            // 含税总额（已扣除折扣）
            double grossAmount = calculateTotalAfterDiscount(entry.getValue());

            String[] keys = entry.getKey().split("-");
            double iva = Double.parseDouble(keys[0]) / 100.0;
            double req = Double.parseDouble(keys[1]) / 100.0;

            // Tax is backed out of a gross that includes IVA and REQ. For example, 12.62 at 21% IVA
            // and 5.2% REQ gives a base of 12.62 / 1.262 = 10.00, IVA of 2.10 and REQ of 0.52. The
            // gross is after line discounts, so these figures follow the discounted total.
            double imponible = grossAmount / (iva + req + 1.0);

            PrintRequest.Rate rate = new PrintRequest.Rate();
            rate.setImponible(formatDouble(imponible));
            rate.setIVAbat(formatPercentage(iva));  // 转换为百分比格式
            // The rate row carries the base, the IVA percentage and the IVA amount.
            rate.setIVA(formatDouble(imponible * iva));
            rateList.add(rate);
        }

        // 构建 Gather 字段
        PrintRequest.Gather gather = new PrintRequest.Gather();
        // The quantity is the int sum from calculateTotalQuantity. The total is after line
        // discounts, so it matches the sum of the table subtotals.
        gather.setCantidadTotal(String.valueOf(calculateTotalQuantity(orderDetails.getDetails())));
        gather.setTotal(formatDouble(calculateTotalAfterDiscount(orderDetails.getDetails())));
        gather.setTicketNo(orderDetails.getTicket().getDocumentoNo());

        // 设置时区为欧洲冬令时
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // "GMT+1" is a fixed offset with no daylight-saving rule, so the printed time stays one
        // hour ahead of UTC all year.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+1"));
        gather.setFecha(sdf.format(new Date()));
        gather.setNombre(staffName);
        gather.setUnitText("Euro");

        // 构建收款项目
        List<PrintRequest.Jizhang> jizhangList = new ArrayList<>();
        
        // 添加现金收款信息（如果有现金支付）
        if (cashPayment != 0) {
            PrintRequest.Jizhang cashJizhang = new PrintRequest.Jizhang();
            cashJizhang.setFormaDePago("efectivo");
            cashJizhang.setIn(formatDouble(cashPayment));
            cashJizhang.setCAMBI0("0.00"); // 现金部分找零为0.00
            jizhangList.add(cashJizhang);
        }
        
        // 添加卡支付信息（如果有卡支付）
        if (cardPayment != 0) {
            PrintRequest.Jizhang cardJizhang = new PrintRequest.Jizhang();
            cardJizhang.setFormaDePago("tarjeta");
            cardJizhang.setIn(formatDouble(cardPayment));
            cardJizhang.setCAMBI0("0.00"); // 卡支付部分找零为0.00
            jizhangList.add(cardJizhang);
        }
        
        // 添加Vale支付信息（如果有Vale支付）
        if (voucherPayment != 0) {
            PrintRequest.Jizhang voucherJizhang = new PrintRequest.Jizhang();
            voucherJizhang.setFormaDePago("vale");
            voucherJizhang.setIn(formatDouble(voucherPayment));
            voucherJizhang.setCAMBI0("0.00"); // Vale支付部分找零为0.00
            jizhangList.add(voucherJizhang);
        }
        
        // 设置最后一种支付方式的实际找零
        if (!jizhangList.isEmpty()) {
            PrintRequest.Jizhang lastJizhang = jizhangList.get(jizhangList.size() - 1);
            lastJizhang.setCAMBI0(formatDouble(change));
        }

        // 组装最终的 PrintRequest
        PrintRequest printRequest = new PrintRequest();
        printRequest.setShopData(shopData);
        printRequest.setTableData(tableDataList);
        printRequest.setRate(rateList);
        printRequest.setGather(gather);
        printRequest.setJizhang(jizhangList);
        // The template code selects the layout on the remote service. It is sent as given.
        printRequest.setTemplate("04");

        return printRequest;
    }
// 包含付款和找零信息的S60打印调用
    private void printS60Receipt(String shopName, String shopSubtitle, String company, String address,
                                 String city, String cif, OrderDetails orderDetails,
                                 double paidAmount, double change, String staffName) {

        PrintUtil printUtil = manager.getS60PrintUtil(); // 获取打印工具实例
        // The value read here decides two things: whether marks are enabled with the configured
        // feed and unwind lengths, and whether the paper is advanced to the next mark once
        // printing ends.
        boolean isRemin = SPUtil.getRemin(context);

        // 关闭打印标记
        PrintUtil.printEnableMark(false);

        // 根据 isRemin 的值设置打印相关的参数
        if (!isRemin) {
            PrintUtil.printEnableMark(true);
            PrintUtil.setFeedPaperSpace(1000);
            PrintUtil.setUnwindPaperLen(SPUtil.getUnwindPaperLen(context));
        } else {
            PrintUtil.printEnableMark(false);
        }

        // 创建打印助手
        PrintHelper printHelper = new PrintHelper(DeviceType.S60, printUtil);

        // The toast is posted to the main looper so it can show even when this method runs off the
        // UI thread. Printing goes on without waiting for it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "开始打印结账单：" + orderDetails.getTicket().getDocumentoNo(), Toast.LENGTH_SHORT).show();
            }
        });

        // 打印店铺信息
        printHelper.printText(shopName, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE);
        printHelper.printText(shopSubtitle, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE);
        printHelper.printText(company, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
        printHelper.printText(address, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
        printHelper.printText(city, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
        printHelper.printText("CIF:" + cif, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
        printHelper.printBlankLine();
        printHelper.printText("Factura Simplificada", PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE);
        printHelper.printDivider();
        printHelper.printText("CODIGO/DESCRIPCION");
        // The item columns below are padded to widths 24, 14 and 13 so that the numbers line up
        // under this header on the S60 paper.
        printHelper.printText("     CANTIDAD    PRECIO    SUMA");
        printHelper.printDivider();

        List<OrderDetails.Detail> details = orderDetails.getDetails();
        for (OrderDetails.Detail detail : details) {
            String line1 = detail.getArticuloID() + "/" + detail.getNombreES();
            // padStringToEnd pads on the left, which right-aligns each number in its column. A
            // value longer than its width is kept whole and shifts the columns after it.
            String cantidadStr = padStringToEnd(String.valueOf(detail.getCantidad()), 24);
            String precioStr = padStringToEnd(formatDouble(detail.getPrecio()), 14);
            String totalStr = padStringToEnd(formatDouble(detail.getCantidad() * detail.getPrecio() * (1.0 - detail.getDescuento() / 100.0)), 13);

            printHelper.printText(line1);
            printHelper.printText(cantidadStr + precioStr + totalStr);

            // The discount line shows the percentage and the amount taken off one unit, not off
            // the whole line. For 2 units at 4.00 with a 50 discount it prints "50% Dto. -2.00",
            // while the SUMA column shows 4.00.
            if (detail.getDescuento() != 0.00) {
                double descuento = detail.getDescuento() / 100.0;
                printHelper.printText(formatPercentage(descuento) + " Dto. -" + formatDouble(detail.getPrecio() * descuento), PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
            }
        }

        printHelper.printDivider();

        // 设置中检查是否需要打印IVA和REQ税率
        if (SettingsManager.isTaxRatePrintingEnabled() && hasIvaReq(orderDetails)) {
            printHelper.printText("Imponible IVA%    IVA   REQ");
            printHelper.printDivider();

            // Group details by IVA and REQ rate
            Map<String, List<OrderDetails.Detail>> groupedByIvaReq = new HashMap<>();
            for (OrderDetails.Detail detail : details) {
                String key = detail.getIva() + "-" + detail.getReq();
                groupedByIvaReq.putIfAbsent(key, new ArrayList<>());
                groupedByIvaReq.get(key).add(detail);
            }

            for (Map.Entry<String, List<OrderDetails.Detail>> entry : groupedByIvaReq.entrySet()) {
                // 含税总额（已扣除折扣）
                double grossAmount = calculateTotalAfterDiscount(entry.getValue());

                String[] keys = entry.getKey().split("-");
                double iva = Double.parseDouble(keys[0]) / 100.0;  // Convert percentage to decimal
                double req = Double.parseDouble(keys[1]) / 100.0;

                double imponible = grossAmount / (iva + req + 1.0); // 计算不含税金额

                // REQ has no rate column of its own and shows only as an amount, computed from the
                // same base as IVA.
                printHelper.printText(padStringToEnd(formatDouble(imponible), 14) + padStringToEnd(formatPercentage(iva), 7) + padStringToEnd(formatDouble(imponible * iva), 7) + padStringToEnd(formatDouble(imponible * req), 6));
                printHelper.printDivider();
            }

            if (details.isEmpty()) {
                printHelper.printDivider();
            }
        }

        // 打印汇总信息
        printHelper.printText("        Sub Total:      " + formatDouble(calculateTotalAmount(details)) + " Euro");
        printHelper.printText("        Dto.Total:      " + formatDouble(calculateTotalDiscountAmount(details)) + " Euro");
        printHelper.printText(calculateTotalQuantity(details) + " ARTIC. TOTAL:      " + formatDouble(calculateTotalAfterDiscount(details)) + " Euro", PrintHelper.PrintAlign.LEFT, PrintHelper.PrintFontSize.LARGE);
        printHelper.printBlankLine();

        // 打印付款信息
        printHelper.printText("EFECTIVO:      " + formatDouble(paidAmount) + "  CAMBIO: " + formatDouble(change));
        printHelper.printBlankLine();

        // 打印日期和时间以及处理人信息
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+1"));
        String dateTime = sdf.format(new Date());

        printHelper.printText("No: " + orderDetails.getTicket().getDocumentoNo() + "   " + dateTime);
        printHelper.printText("ATENDIDO POR: " + staffName);
        printHelper.printBlankLine();
        printHelper.printText("IVA INCLUIDO");
        printHelper.printText("GRACIAS POR SU VISITA");

        // 打印空行，确保切纸时有足够的空间
        printHelper.printLines(4);

        // 开始打印
        PrintUtil.start();

        // 根据标签纸状态决定是否走到下一个标记
        if (!isRemin) {
            printUtil.printGoToNextMark();
        }
    }

    private void printK60Receipt(String shopName, String shopSubtitle, String company, String address,
                                 String city, String cif, OrderDetails orderDetails, double paidAmount,
                                 double change, String staffName) {

        // The K60 path reads no remin or paper-mark settings and, unlike the S60 path, makes no
        // explicit start or mark call after its lines.
        PrinterManager printerManager = K60PrinterUtils.getManager();

        PrintHelper printHelper = new PrintHelper(DeviceType.K60, printerManager);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "开始打印结账单：" + orderDetails.getTicket().getDocumentoNo(), Toast.LENGTH_SHORT).show();
            }
        });

        // 打印店铺信息（居中对齐）
        printHelper.printText(shopName, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE);
        printHelper.printText(shopSubtitle, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE);
        printHelper.printText(company, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
        printHelper.printText(address, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
        printHelper.printText(city, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
        printHelper.printText("CIF:" + cif, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
        printHelper.printBlankLine();
        printHelper.printText("Factura Simplificada", PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE);
        printHelper.printDivider(); // 虚线

        // 打印表头
        printHelper.printText("CODIGO/DESCRIPCION");
        printHelper.printText("     CANTIDAD    PRECIO    SUMA");
        printHelper.printDivider(); // 虚线

        // 打印商品详细信息
        List<OrderDetails.Detail> details = orderDetails.getDetails();
        for (OrderDetails.Detail detail : details) {
            String line1 = detail.getArticuloID() + "/" + detail.getNombreES();
            // The narrower widths 13, 10 and 8 fit the K60 paper. Apart from these widths and the
            // tax-row widths, the layout matches the S60 receipt line for line.
            String cantidadStr = padStringToEnd(String.valueOf(detail.getCantidad()), 13);
            String precioStr = padStringToEnd(formatDouble(detail.getPrecio()), 10);
            String totalStr = padStringToEnd(formatDouble(detail.getCantidad() * detail.getPrecio() * (1.0 - detail.getDescuento() / 100.0)), 8);

            // 打印商品名称
            printHelper.printText(line1);
            // 打印数量、单价、总价
            printHelper.printText(cantidadStr + precioStr + totalStr);

            // 如果有折扣，打印折扣信息
            if (detail.getDescuento() != 0.00) {
                double descuento = detail.getDescuento() / 100.0;
                printHelper.printText(formatPercentage(descuento) + " Dto. -" + formatDouble(detail.getPrecio() * descuento), PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM);
            }
        }

        printHelper.printDivider(); // 虚线

        // 设置中检查是否需要打印IVA和REQ税率
        if (SettingsManager.isTaxRatePrintingEnabled() && hasIvaReq(orderDetails)) {
            // 打印 IVA 和 REQ 税率
            printHelper.printText("Imponible IVA%    IVA   REQ");
            printHelper.printDivider(); // 虚线

            // Group details by IVA and REQ rate
            Map<String, List<OrderDetails.Detail>> groupedByIvaReq = new HashMap<>();
            for (OrderDetails.Detail detail : details) {
                String key = detail.getIva() + "-" + detail.getReq();
                groupedByIvaReq.putIfAbsent(key, new ArrayList<>());
                groupedByIvaReq.get(key).add(detail);
            }

            for (Map.Entry<String, List<OrderDetails.Detail>> entry : groupedByIvaReq.entrySet()) {
                // 含税总额（已扣除折扣）
                double grossAmount = calculateTotalAfterDiscount(entry.getValue());

                String[] keys = entry.getKey().split("-");
                double iva = Double.parseDouble(keys[0]) / 100.0;  // Convert percentage to decimal
                double req = Double.parseDouble(keys[1]) / 100.0;

                double imponible = grossAmount / (iva + req + 1.0); // 计算不含税金额

                // 打印IVA和REQ汇总信息
                printHelper.printText(padStringToEnd(formatDouble(imponible), 9) + padStringToEnd(formatPercentage(iva), 5) + padStringToEnd(formatDouble(imponible * iva), 7) + padStringToEnd(formatDouble(imponible * req), 6));
                printHelper.printDivider(); // 虚线
            }

            if (details.isEmpty()) {
                printHelper.printDivider(); // 虚线
            }
        }

        // 打印汇总信息
        printHelper.printText("    Sub Total:    " + formatDouble(calculateTotalAmount(details)) + " Euro");
        printHelper.printText("    Dto.Total:    " + formatDouble(calculateTotalDiscountAmount(details)) + " Euro");
        printHelper.printText(calculateTotalQuantity(details) + " ARTIC. TOTAL:    " + formatDouble(calculateTotalAfterDiscount(details)) + " Euro", PrintHelper.PrintAlign.LEFT, PrintHelper.PrintFontSize.LARGE);
        printHelper.printBlankLine();

        // 打印付款信息
        printHelper.printText("EFECTIVO: " + formatDouble(paidAmount) + "  CAMBIO: " + formatDouble(change));
        printHelper.printBlankLine();

        // 打印日期和时间以及处理人信息
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+1"));
        String dateTime = sdf.format(new Date());

        printHelper.printText("No: " + orderDetails.getTicket().getDocumentoNo() + "   " + dateTime);
        printHelper.printText("ATENDIDO POR: " + staffName);
        printHelper.printBlankLine();
        printHelper.printText("IVA INCLUIDO");
        printHelper.printText("GRACIAS POR SU VISITA");

        // 打印空行，确保切纸时有足够的空间
        printHelper.printLines(4);
    }

    /**
     * Returns true as soon as one or more details have a nonzero IVA or REQ. An empty detail list
     * returns false.
     */
    private boolean hasIvaReq(OrderDetails orderDetails) {
        List<OrderDetails.Detail> details = orderDetails.getDetails();
        List<OrderDetails.Detail> nonZeroIvaReq = new ArrayList<>();
        for (OrderDetails.Detail detail : details) {
            double iva = 0;
            try {
                iva = detail.getIva();
            } catch (NumberFormatException e) {
                // An unparsable rate counts as zero
            }

            double req = 0;
            try {
                req = detail.getReq();
            } catch (NumberFormatException e) {
                // An unparsable rate counts as zero
            }

            if (iva != 0 || req != 0) {
                nonZeroIvaReq.add(detail);
            }
        }

        return !nonZeroIvaReq.isEmpty();
    }

    /**
     * Rebuilds the receipt text so it can be read in the debug log without paper. Alignment and
     * font size are dropped, and the tax table depends only on the setting, not on hasIvaReq.
     */
    private void logReceiptDetails(String shopName, String shopSubtitle, String company, String address,
                                   String city, String cif, OrderDetails orderDetails,
                                   double paidAmount, double change, String staffName) {
        StringBuilder logBuilder = new StringBuilder();

        // 打印店铺信息（居中对齐）
        logBuilder.append(formatLogText(shopName, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE));
        logBuilder.append(formatLogText(shopSubtitle, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE));
        logBuilder.append(formatLogText(company, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM));
        logBuilder.append(formatLogText(address, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM));
        logBuilder.append(formatLogText(city, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM));
        logBuilder.append(formatLogText("CIF:" + cif, PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.MEDIUM));
        logBuilder.append("\n");
        logBuilder.append(formatLogText("Factura Simplificada", PrintHelper.PrintAlign.CENTER, PrintHelper.PrintFontSize.LARGE));

        // 打印表头
        logBuilder.append("----------------------------------------------------\n");
        logBuilder.append("CODIGO/DESCRIPCION\n");
        logBuilder.append("     CANTIDAD    PRECIO     SUMA\n");
        logBuilder.append("----------------------------------------------------\n");

        // 打印商品详细信息
        List<OrderDetails.Detail> details = orderDetails.getDetails();
        for (OrderDetails.Detail detail : details) {
            String line1 = detail.getArticuloID() + "/" + detail.getNombreES();
            String cantidadStr = padStringToEnd(String.valueOf(detail.getCantidad()), 13);
            String precioStr = padStringToEnd(formatDouble(detail.getPrecio()), 10);
            String totalStr = padStringToEnd(formatDouble(detail.getCantidad() * detail.getPrecio() * (1.0 - detail.getDescuento() / 100.0)), 8);

            // 打印商品名称
            logBuilder.append(formatLogText(line1, PrintHelper.PrintAlign.LEFT, PrintHelper.PrintFontSize.MEDIUM));
            // 打印数量、单价、总价
            logBuilder.append(formatLogText(cantidadStr + precioStr + totalStr, PrintHelper.PrintAlign.LEFT, PrintHelper.PrintFontSize.MEDIUM));

            // 如果有折扣，打印折扣信息
            if (detail.getDescuento() != 0.00) {
                double descuento = detail.getDescuento() / 100.0;
                logBuilder.append(formatLogText(formatPercentage(descuento) + " Dto. -" + formatDouble(detail.getPrecio() * descuento), PrintHelper.PrintAlign.LEFT, PrintHelper.PrintFontSize.MEDIUM));
            }
        }

        logBuilder.append("----------------------------------------------------\n");

        // 设置中检查是否需要打印IVA和REQ税率
        if (SettingsManager.isTaxRatePrintingEnabled()) {
            logBuilder.append(formatLogText("Imponible IVA%    IVA   REQ"));
            logBuilder.append("----------------------------------------------------\n");

            // Group details by IVA and REQ rate
            Map<String, List<OrderDetails.Detail>> groupedByIvaReq = new HashMap<>();
            // Uses the same rate-pair grouping and base back-out as the printed receipts, so the
            // logged tax rows match the printed ones apart from their order.
            for (OrderDetails.Detail detail : details) {
                String key = detail.getIva() + "-" + detail.getReq();
                groupedByIvaReq.putIfAbsent(key, new ArrayList<>());
                groupedByIvaReq.get(key).add(detail);
            }

            for (Map.Entry<String, List<OrderDetails.Detail>> entry : groupedByIvaReq.entrySet()) {
                // 含税总额（已扣除折扣）
                double grossAmount = calculateTotalAfterDiscount(entry.getValue());

                String[] keys = entry.getKey().split("-");
                double iva = Double.parseDouble(keys[0]) / 100.0;  // Convert percentage to decimal
                double req = Double.parseDouble(keys[1]) / 100.0;

                double imponible = grossAmount / (iva + req + 1.0); // 计算不含税金额

                // 打印IVA和REQ汇总信息
                logBuilder.append(formatLogText(padStringToEnd(formatDouble(imponible), 9) + padStringToEnd(formatPercentage(iva), 5) + padStringToEnd(formatDouble(imponible * iva), 7) + padStringToEnd(formatDouble(imponible * req), 6)));
            }

            logBuilder.append("----------------------------------------------------\n");
        }

        // 打印汇总信息
        logBuilder.append("        Sub Total:      " + formatDouble(calculateTotalAmount(details)) + " Euro\n");
        logBuilder.append("        Dto.Total:      " + formatDouble(calculateTotalDiscountAmount(details)) + " Euro\n");
        // In the log only, the quantity is left-padded to four characters, so 3 appears as "   3
        // ARTIC. TOTAL".
        logBuilder.append(padStringToEnd(String.valueOf(calculateTotalQuantity(details)), 4) + " ARTIC. TOTAL:      " + formatDouble(calculateTotalAfterDiscount(details)) + " Euro\n");
        logBuilder.append("\n");
        logBuilder.append("EFECTIVO:      " + formatDouble(paidAmount) + "  CAMBIO: " + formatDouble(change) + "\n");
        logBuilder.append("\n");

        // 打印日期和时间以及处理人信息
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+1"));
        String dateTime = sdf.format(new Date());

        logBuilder.append("No: " + orderDetails.getTicket().getDocumentoNo() + "   " + dateTime + "\n");
        logBuilder.append("ATENDIDO POR: " + staffName + "\n");
        logBuilder.append("\nIVA INCLUIDO\nGRACIAS POR SU VISITA\n");

        // 打印日志
        Log.d("ReceiptLog", logBuilder.toString());
    }

    // 辅助方法，用于日志中的文本格式化
    private String formatLogText(String text, PrintHelper.PrintAlign align, PrintHelper.PrintFontSize fontSize) {
        // 在日志中不需要实际居中，只需返回文本
        return text + "\n";
    }

    private String formatLogText(String text) {
        return text + "\n";
    }

    /**
     * Takes a fraction and renders it as a percentage, dropping the decimals only when the scaled
     * value is a whole number. For example, 0.5 gives "50%" and 0.052 gives "5.20%". The decimal
     * separator follows the default locale.
     */
    private String formatPercentage(double value) {
        // 将值转换为百分比并检查是否为整数
        double percentage = value * 100;
        // The cast check compares the truncated value with the original, so any fractional
        // remainder, even one left over from floating-point scaling, picks the two-decimal branch.
        if ((int) percentage == percentage) {
            // 如果值为整数，返回不带小数点的字符串
            return String.format("%d%%", (int) percentage);
        } else {
            // 否则返回保留两位小数的字符串
            return String.format("%.2f%%", percentage);
        }
    }

    /**
     * Always gives two decimals, rounding half-even by default. The separator follows the default
     * locale, so it may print a comma. For example, 10 becomes "10.00" and 0.5 becomes "0.50".
     */
    public String formatDouble(double value) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(value);
    }

    /**
     * Pads on the left to the given width, so 2 at width 13 becomes twelve spaces followed by "2".
     * Input at or over the width is returned unchanged and is never cut.
     */
    public String padStringToEnd(String input, int length) {
        if (input.length() >= length) {
            return input;
        } else {
            // 计算需要补空格的数量
            int padding = length - input.length();
            // 在字符串开头补空格
            StringBuilder paddedString = new StringBuilder();
            for (int i = 0; i < padding; i++) {
                paddedString.append(" ");
            }
            paddedString.append(input);
            return paddedString.toString();
        }
    }

    /**
     * The sum is held in an int. If cantidad is a fractional type, the compound += narrows after
     * each addition and drops the fraction.
     */
    public int calculateTotalQuantity(List<OrderDetails.Detail> details) {
        int totalQuantity = 0;
        for (OrderDetails.Detail detail : details) {
            totalQuantity += detail.getCantidad();
        }
        return totalQuantity;
    }

    /**
     * This is the total before discount, printed as Sub Total. The tax rows are split from the
     * total after discount instead.
     */
    public double calculateTotalAmount(List<OrderDetails.Detail> details) {
        double totalAmount = 0;
        for (OrderDetails.Detail detail : details) {
            totalAmount += detail.getPrecio() * detail.getCantidad();
        }
        return totalAmount;
    }

    /**
     * Adds up each line's discount, taken as a percentage of price × quantity. For 2×4.00 at 50
     * that line adds 4.00.
     */
    public double calculateTotalDiscountAmount(List<OrderDetails.Detail> details) {
        double totalDiscountAmount = 0;
        for (OrderDetails.Detail detail : details) {
            double discountAmount = (detail.getPrecio() * detail.getCantidad()) * detail.getDescuento() / 100;
            totalDiscountAmount += discountAmount;
        }
        return totalDiscountAmount;
    }

    /**
     * Subtracts each line's discount from its own gross and adds up the results. This equals
     * calculateTotalAmount minus calculateTotalDiscountAmount up to floating-point rounding, and
     * it is the gross the tax groups are split from.
     */
    public double calculateTotalAfterDiscount(List<OrderDetails.Detail> details) {
        double totalAfterDiscount = 0;
        for (OrderDetails.Detail detail : details) {
            double originalAmount = detail.getPrecio() * detail.getCantidad();
            double discountAmount = originalAmount * detail.getDescuento() / 100;
            totalAfterDiscount += (originalAmount - discountAmount);
        }
        return totalAfterDiscount;
    }
}
