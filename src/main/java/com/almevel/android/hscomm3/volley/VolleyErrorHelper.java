/*
 * Turns a Volley error into a message for the user. getMessage tests the error's type in a fixed
 * order: server or auth failure, then timeout, then network, and returns a generic message for
 * anything else. Only server and auth failures are examined further: handleServerError reads the
 * status code and, for 404, 422 and 401, tries to take the message from an "error" key in a JSON
 * body before falling back to the exception's own message.
 */
package com.almevel.android.hscomm3.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class VolleyErrorHelper
{
    /**
     * Fixed messages; genericError serves both unrecognised error types and server errors that
     * carry no response.
     */
    private static String gencricServerDown = "网络不通畅，请稍后再试！";
    private static String noInternetError = "请检查网络是否连接！";
    private static String genericError = "请求错误，请稍后再试！";
    private static String timeoutError = "网络不给力，请稍后再试！";

    /**
     * Returns appropriate message which is to be displayed to the user against the specified error object.
     */
    public static String getMessage(Object error)
    {
        // A null error fails every instanceof test and ends at genericError.
        if (isServerProblem(error))
        {
            return handleServerError(error);
        }
        else if (isTimeoutProblem(error))
        {
            return timeoutError;
        }
        else if (isNetworkProblem(error))
        {
            return noInternetError;
        }

        return genericError;

    }

    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error)
    {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error)
    {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Determines whether the error is related to timeout
     */
    private static boolean isTimeoutProblem(Object error)
    {
        return (error instanceof TimeoutError);

    }

    /**
     * Handles the server error, tries to determine whether to show a stock message or to show a message retrieved
     * from the server.
     */
    private static String handleServerError(Object err)
    {
        // The cast holds because isServerProblem only lets ServerError and AuthFailureError
        // through, and both are VolleyError subclasses.
        VolleyError error = (VolleyError) err;

        String result;

        NetworkResponse response = error.networkResponse;

        // With no network response there is no status code or body to inspect.
        if (response != null)
        {
            switch (response.statusCode)
            {
                // Only these statuses read the body; any other status, such as 500, returns
                // gencricServerDown.
                case 404:
                case 422:
                case 401:
                    try
                    {
                        // 服务器返回的错误信息
                        String result2 = new String(response.data);
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String, String>>()
                        {
                        }.getType();
                        // For a body such as {"error":"expired"} this returns "expired". A body
                        // Gson cannot read as a string-to-string map throws and is caught below,
                        // and a null map or a missing key also falls back to error.getMessage().
                        Map<String, String> maps = gson.fromJson(result2, type);
                        if (maps != null && maps.containsKey("error"))
                        {
                            result = maps.get("error");
                        }
                        else
                        {
                            result = error.getMessage();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        result = error.getMessage();
                    }
                    break;
                default:
                    result = gencricServerDown;
                    break;
            }
        }
        else
        {
            result = genericError;
        }

        return result;
    }
}
