package com.galnotra.module_return_order.repository;

import com.galnotra.common.base.ApiResponse;
import com.galnotra.common.network.OkGoHelper;
import com.galnotra.module_return_order.model.SubmitReturnOrderRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * The return orders of the shop server ({@code POST /articulo/return_order}): a submitted order comes back
 * with its number as data; a reply whose code is not "200" is an error with the server's message.
 */
public class ReturnOrderRepository {

    public interface ReturnOrderCallback<T> {
        void onSuccess(ApiResponse<T> response);

        void onError(String errorMessage);
    }

    public void submitReturnOrder(SubmitReturnOrderRequest request, ReturnOrderCallback<String> callback) {
        Gson gson = new Gson();
        OkGoHelper.getInstance().sendRequestWithJson("/articulo/return_order", gson.toJson(request), new OkGoHelper.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JsonObject reply = gson.fromJson(response, JsonObject.class);
                    if (!"200".equals(reply.get("code").getAsString())) {
                        callback.onError(reply.get("message").getAsString());
                        return;
                    }
                    callback.onSuccess(gson.fromJson(reply, new TypeToken<ApiResponse<String>>() {
                    }.getType()));
                } catch (RuntimeException e) {
                    callback.onError("解析数据失败: " + e.getMessage());
                }
            }

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }
        });
    }
}
