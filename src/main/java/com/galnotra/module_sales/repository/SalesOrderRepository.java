package com.galnotra.module_sales.repository;

import com.galnotra.common.base.ApiResponse;
import com.galnotra.common.network.OkGoHelper;
import com.galnotra.module_offline_pos.data.model.OrderDetails;
import com.galnotra.module_offline_pos.data.model.SubmitSalesOrderRequest;
import com.galnotra.module_sales.model.SuspendedTicket;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The sales orders of the shop server: a ticket suspended, changed or checked out ({@code /sales/submit_order},
 * answering the order's number), a finished order ({@code /sales/order_details}) and the suspended tickets
 * ({@code /sales/suspended_tickets}). Replies are {"code", "message", "data"}; a code other than "200" is an
 * error with its message.
 */
public class SalesOrderRepository {
    private final Gson gson = new Gson();

    public interface SalesOrderCallback<T> {
        void onSuccess(ApiResponse<T> response);

        void onError(String message);
    }

    public void submitOrder(SubmitSalesOrderRequest request, SalesOrderCallback<String> callback) {
        post("/sales/submit_order", gson.toJson(request), new TypeToken<ApiResponse<String>>() {
        }.getType(), callback);
    }

    public void getOrderDetails(String orderId, SalesOrderCallback<OrderDetails> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("orderId", orderId);
        post("/sales/order_details", body.toString(), new TypeToken<ApiResponse<OrderDetails>>() {
        }.getType(), callback);
    }

    /** The suspended tickets whose client name contains {@code keyword} ("" for all), with their lines. */
    public void getAllSuspendedTickets(String keyword, SalesOrderCallback<List<SuspendedTicket>> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("keyword", keyword);
        post("/sales/suspended_tickets", body.toString(), new TypeToken<ApiResponse<List<SuspendedTicket>>>() {
        }.getType(), callback);
    }

    private <T> void post(String path, String json, Type type, SalesOrderCallback<T> callback) {
        OkGoHelper.getInstance().sendRequestWithJson(path, json, new OkGoHelper.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                ApiResponse<T> reply;
                try {
                    JsonObject o = gson.fromJson(response, JsonObject.class);
                    if (o == null || !o.has("code") || !"200".equals(o.get("code").getAsString())) {
                        callback.onError(o != null && o.has("message") ? o.get("message").getAsString() : "请求失败");
                        return;
                    }
                    reply = gson.fromJson(o, type);
                } catch (JsonParseException | IllegalStateException e) {
                    callback.onError("解析数据失败: " + e.getMessage());
                    return;
                }
                callback.onSuccess(reply);
            }

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }
        });
    }
}
