/*
 * Fetches the shop server's client list and passes the typed reply or an error text to a
 * ClientCallback.
 */
package com.galnotra.common.repository;

import com.galnotra.common.base.ApiResponse;
import com.galnotra.common.model.Client;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The clients of the shop server ({@code POST /articulo/cliente}).
 */
public class ClientRepository {

    public interface ClientCallback<T> {
        void onSuccess(ApiResponse<T> response);

        void onError(String errorMessage);
    }

    /**
     * The anonymous TypeToken subclass keeps the full generic type at runtime, so the reply can be
     * parsed into Client objects.
     */
    public void getAllClients(ClientCallback<List<Client>> callback) {
        Replies.post("/articulo/cliente", new TypeToken<ApiResponse<List<Client>>>() {
        }, callback::onSuccess, callback::onError);
    }
}
