/*
 * Turns a Volley request failure into a message for the user. getMessage checks the error type in
 * a fixed order: timeouts first, then server or auth failures, then network failures. Anything
 * else, including null or a non-Volley object, gets the generic error text. Server failures go
 * through handleServerError, which for some statuses reads an "error" field from a JSON body and
 * otherwise falls back to resource strings or the exception's own message.
 */
package com.vellarex.dnw.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellarex.dnw.R;

import java.util.Map;

public class VolleyErrorHelper {

    /**
     * 返回用户可以理解的错误消息
     */
    public static String getMessage(Object error, Context context) {

        // A timeout is reported as the server being down, the same text unhandled server statuses
        // get.
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.generic_server_down);
        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.no_internet);

        }
        return context.getResources().getString(R.string.generic_error);
    }

    /**
     * 确定异常是由网络不可用
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * 确定异常是由错误服务器端
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * 处理服务器端错误异常
     */
    private static String handleServerError(Object err, Context context) {
        // The cast holds because this is reached only after isServerProblem matched ServerError or
        // AuthFailureError, both Volley errors.
        VolleyError error = (VolleyError) err;
        String msg;
        NetworkResponse response = error.networkResponse;

        if (response != null) {
            // Only 401, 404 and 422 are read for a JSON error text; every other status maps to the
            // server-down string.
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    try {
                        Gson gson = new Gson();
                        // Example: a body of {"error":"token expired"} yields "token expired"; a
                        // body without that key, an empty body (Gson returns null) or one that is
                        // not a string map falls back to the exception message.
                        Map<String, String> result = gson.fromJson(new String(response.data),
                                new TypeToken<Map<String, String>>() {
                                }.getType());

                        if (result != null && result.containsKey("error")) {
                            msg = result.get("error");
                        } else {
                            msg = error.getMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = error.getMessage();
                    }
                    break;
                default:
                    msg = context.getResources().getString(R.string.generic_server_down);
                    break;
            }
        } else {
            // With no response there is no status or body to inspect, so the generic error text is
            // used.
            msg = context.getResources().getString(R.string.generic_error);
        }
        return msg;
    }

}
