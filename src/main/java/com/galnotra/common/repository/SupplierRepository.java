/*
 * Fetches the supplier list by posting an empty JSON body; Replies hands the parsed reply, or a
 * network or JSON error message, to the callback.
 */
package com.galnotra.common.repository;

import com.galnotra.common.base.ApiResponse;
import com.galnotra.common.model.Supplier;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The suppliers of the shop server ({@code POST /articulo/proveedor}).
 */
public class SupplierRepository {

    public interface SupplierCallback<T> {
        void onSuccess(ApiResponse<T> response);

        void onError(String errorMessage);
    }

    public void getAllSuppliers(SupplierCallback<List<Supplier>> callback) {
        // The anonymous TypeToken subclass keeps the nested generic type, so Gson builds Supplier
        // objects inside the list.
        Replies.post("/articulo/proveedor", new TypeToken<ApiResponse<List<Supplier>>>() {
        }, callback::onSuccess, callback::onError);
    }
}
