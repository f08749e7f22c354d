package com.galnotra.module_offline_pos.data.callback;

/**
 * The result of a local-data or sync operation, delivered on the main thread.
 */
public interface DataCallback<T> {
    void onSuccess(T data);

    void onError(String message);
}
