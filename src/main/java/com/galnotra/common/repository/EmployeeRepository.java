package com.galnotra.common.repository;

import com.galnotra.common.base.ApiResponse;
import com.galnotra.common.model.Employee;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The employees of the shop server ({@code POST /articulo/empleado}); the callback takes the whole reply.
 */
public class EmployeeRepository {

    public interface EmployeeCallback<T> {
        void onSuccess(T response);

        void onError(String errorMessage);
    }

    public void getAllEmployeeNames(EmployeeCallback<ApiResponse<List<Employee>>> callback) {
        Replies.post("/articulo/empleado", new TypeToken<ApiResponse<List<Employee>>>() {
        }, callback::onSuccess, callback::onError);
    }
}
