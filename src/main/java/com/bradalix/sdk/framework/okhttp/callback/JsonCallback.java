/*
 * Decodes the server's JSON envelope and routes the result. parseNetworkResponse runs on OkHttp's
 * thread and turns the body into a Result holding code, msg and data. onResult then runs on the
 * main looper and calls onResponse for code 0 or onError for any other code. Because the data type
 * is read from the subclass's type argument, nested generics such as List<GiftBagInfo> decode
 * fully.
 */
package com.bradalix.sdk.framework.okhttp.callback;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Reads the server envelope {"code","msg","data"}: code 0 gives data as T, any other code goes to
 * onError(code, msg). Unparsable JSON is code 1. T is taken from the (anonymous) subclass.
 */
public abstract class JsonCallback<T> extends Callback<JsonCallback.Result<T>> {

    private static final Gson GSON = new Gson();

    private final Type dataType;

    public JsonCallback() {
        // Must be a direct subclass with a concrete type argument, as the anonymous classes in
        // AccountApi are. Otherwise the cast to ParameterizedType fails.
        Type superclass = getClass().getGenericSuperclass();
        dataType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public abstract void onResponse(T data);

    /**
     * The default drops msg. AccountApi.envelope overrides this form to keep it.
     */
    public void onResponse(T data, String msg) {
        onResponse(data);
    }

    public abstract void onError(int code, String msg);

    @Override
    public Result<T> parseNetworkResponse(Response response, int id) throws Exception {
        String body = response.body().string();
        Result<T> result = new Result<T>();
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // A missing code key makes get return null, and the resulting exception is turned into
            // code 1 by the catch.
            result.code = json.get("code").getAsInt();
            JsonElement msg = json.get("msg");
            // An absent or JSON-null msg becomes "", so msg is never null here.
            result.msg = msg == null || msg.isJsonNull() ? "" : msg.getAsString();
            if (result.code == 0) {
                // data is decoded only on success. {"code":50085,"msg":"m"} leaves data null and
                // later calls onError(50085, "m"). A missing data key gives null data.
                result.data = GSON.fromJson(json.get("data"), dataType);
            }
        } catch (Exception e) {
            result.code = 1;
            result.msg = "数据解析失败:" + messageOf(e);
        }
        return result;
    }

    @Override
    public void onResult(Result<T> result, int id) {
        if (result.code == 0) {
            onResponse(result.data, result.msg);
        } else {
            onError(result.code, result.msg);
        }
    }

    @Override
    public void onFailure(Call call, int code, Exception e, int id) {
        // code is the HTTP status or 0, so a transport failure reaches onError with 0, the same
        // number that means success inside the envelope.
        onError(code, messageOf(e));
    }

    public static class Result<T> {
        int code;
        String msg;
        T data;
    }
}
