package com.galnotra.common.repository;

import com.galnotra.common.network.OkGoHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.function.Consumer;

/** A list request to the shop server whose JSON reply is read as the given type (a reply that is no JSON is an error). */
final class Replies {

    private Replies() {
    }

    static <T> void post(String path, TypeToken<T> type, Consumer<T> onSuccess, Consumer<String> onError) {
        OkGoHelper.getInstance().sendRequestWithJson(path, "{}", new OkGoHelper.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                T reply;
                try {
                    reply = new Gson().fromJson(response, type.getType());
                } catch (JsonParseException e) {
                    onError.accept(e.getMessage());
                    return;
                }
                onSuccess.accept(reply);
            }

            @Override
            public void onError(String errorMessage) {
                onError.accept(errorMessage);
            }
        });
    }
}
