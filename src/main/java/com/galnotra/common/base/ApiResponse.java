package com.galnotra.common.base;

/**
 * The envelope of the shop server's replies: {@code {"code": "200", "data": ...}}.
 */
public class ApiResponse<T> {
    private T data;

    public T getData() {
        return data;
    }
}
