package com.galnotra.module_sales;

import com.galnotra.common.SettingsManager;
import com.galnotra.common.network.OkGoHelper;
import com.galnotra.module_offline_pos.data.model.OrderDetails;
import com.galnotra.module_sales.model.VerifactuCreateRequest;
import com.galnotra.module_sales.model.VerifactuCreateResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Verifactu API (address {@link SettingsManager#getVerifactuUrl()}, key {@link SettingsManager#getApiKey()}):
 * the health check that tells the seller's NIF of the key, and the invoice of a sale sent to it.
 */
public class VerifactuRepository {
    /** The series of the till's tickets. */
    private static final String SERIE = "T";
    private final Gson gson = new Gson();

    public interface VerifactuHealthCallback {
        void onSuccess(String nif);

        void onError(String message);
    }

    public interface VerifactuSubmitCallback {
        void onSuccess(VerifactuCreateResponse responseBody, String rawResponse);

        void onError(String errorMessage, String rawResponse);
    }

    /** GET verifactu/health: the service answers {"status", "nif"} for a valid key, {"error"} otherwise. */
    public void checkApiHealth(VerifactuHealthCallback callback) {
        OkGo.<String>get(SettingsManager.getVerifactuUrl() + "verifactu/health")
                .headers("Authorization", "Bearer " + SettingsManager.getApiKey())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject o = gson.fromJson(response.body(), JsonObject.class);
                            if (o != null && o.has("nif")) {
                                callback.onSuccess(o.get("nif").getAsString());
                            } else {
                                callback.onError(o != null && o.has("error") ? o.get("error").getAsString() : "API响应错误");
                            }
                        } catch (JsonParseException | IllegalStateException e) {
                            callback.onError("解析API响应JSON失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        callback.onError(String.valueOf(response.getException().getMessage()));
                    }
                });
    }

    /**
     * The invoice of a sale: F1 to the given client (nif and name), F2 (simplified) without one; one line per
     * IVA/REQ rate with the sales after discount (prices include the taxes), the total, and "Factura de abono"
     * as description when the total is negative. Dated the day of the sale (Madrid).
     */
    public VerifactuCreateRequest createSubmitRequest(OrderDetails orderDetails, String cif, String nombreES) {
        Map<String, BigDecimal[]> groups = new TreeMap<>();
        for (OrderDetails.Detail d : orderDetails.getDetails()) {
            BigDecimal line = BigDecimal.valueOf(d.getPrecio()).multiply(BigDecimal.valueOf(d.getCantidad()))
                    .multiply(BigDecimal.ONE.subtract(BigDecimal.valueOf(d.getDescuento()).movePointLeft(2)));
            BigDecimal[] group = groups.computeIfAbsent(d.getIva() + "-" + d.getReq(), k -> new BigDecimal[]{
                    BigDecimal.valueOf(d.getIva()), BigDecimal.valueOf(d.getReq()), BigDecimal.ZERO});
            group[2] = group[2].add(line);
        }
        List<VerifactuCreateRequest.Linea> lineas = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (BigDecimal[] g : groups.values()) {
            BigDecimal gross = g[2].setScale(2, RoundingMode.HALF_UP);
            BigDecimal base = gross.divide(BigDecimal.ONE.add(g[0].add(g[1]).movePointLeft(2)), 2, RoundingMode.HALF_UP);
            boolean req = g[1].signum() != 0;
            BigDecimal reqAmount = req ? base.multiply(g[1]).movePointLeft(2).setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
            lineas.add(new VerifactuCreateRequest.Linea(base.toPlainString(), plain(g[0]),
                    gross.subtract(base).subtract(reqAmount).toPlainString(), req ? plain(g[1]) : null,
                    req ? reqAmount.toPlainString() : null));
            total = total.add(gross);
        }
        String fecha = DateTimeFormatter.ofPattern("dd-MM-yyyy").withZone(ZoneId.of("Europe/Madrid"))
                .format(Instant.ofEpochMilli(orderDetails.getTicket().getFecha()));
        return new VerifactuCreateRequest(SERIE, orderDetails.getTicket().getDocumentoNo(), fecha,
                cif != null ? "F1" : "F2", total.signum() < 0 ? "Factura de abono" : "Venta", cif, nombreES, lineas,
                total.toPlainString());
    }

    private static String plain(BigDecimal rate) {
        return rate.stripTrailingZeros().toPlainString();
    }

    /**
     * POST verifactu/create. An answer with a uuid and no error is a success; any other answer (the service's
     * refusals come with {"error"}) or a network failure is an error, with the answer as received.
     */
    public void submitSalesData(VerifactuCreateRequest request, VerifactuSubmitCallback callback) {
        OkGoHelper.getInstance().sendRequestWithJson(SettingsManager.getVerifactuUrl(), "verifactu/create",
                gson.toJson(request), SettingsManager.getApiKey(), new OkGoHelper.RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        VerifactuCreateResponse body;
                        try {
                            body = gson.fromJson(response, VerifactuCreateResponse.class);
                        } catch (JsonParseException e) {
                            callback.onError("解析API响应JSON失败", response);
                            return;
                        }
                        if (body != null && body.getUuid() != null && (body.getError() == null || body.getError().isEmpty())) {
                            callback.onSuccess(body, response);
                        } else {
                            callback.onError(body != null && body.getError() != null ? body.getError() : "API响应错误或缺少UUID", response);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        callback.onError("网络请求失败: " + errorMessage, null);
                    }
                });
    }
}
