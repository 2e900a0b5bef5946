/*
 * Sends JSON requests through one process-wide Volley queue and turns each answer into an object
 * of the caller's class. sendGSONRequest wraps the call in a GsonRequest, tags it and adds it to
 * the queue that getRequestQueue makes on first use. Volley then calls getHeaders and getBody to
 * build the request and parseNetworkResponse on its own thread. It passes the result to
 * deliverResponse or to the error listener. The queue is static, so every AppHttpClient shares it.
 */
package com.telraria.magicbox.common.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends requests on the app's one Volley queue. The body goes out as Gson's JSON of the given
 * object, and the answer comes back as an object of responseType. Method 0 is GET, 1 is POST.
 */
public class AppHttpClient {

    /**
     * Shared by all instances; made on the first send and kept for the life of the process.
     */
    private static RequestQueue requestQueue;
    private final Context context;

    public AppHttpClient(Context context) {
        this.context = context;
    }

    public void sendGSONRequest(int method, String url, Object body, Class<?> responseType, Map<String, String> headers,
                                Response.Listener<Object> listener, Response.ErrorListener errorListener, String tag) {
        GsonRequest request = new GsonRequest(method, url, body, responseType, headers, listener, errorListener);
        // The tag lets a caller cancel this request later through the queue's cancel-by-tag call.
        request.setTag(tag);
        getRequestQueue(context).add(request);
    }

    /**
     * Synchronized so two threads sending at once cannot each make their own queue.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The application context is used because the queue outlives any one screen and so
            // must not hold an activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    private static class GsonRequest extends Request<Object> {

        private final Gson gson = new Gson();
        private final Object body;
        private final Class<?> responseType;
        private final Map<String, String> headers;
        private final Response.Listener<Object> listener;

        GsonRequest(int method, String url, Object body, Class<?> responseType, Map<String, String> headers,
                    Response.Listener<Object> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.body = body;
            this.responseType = responseType;
            this.headers = headers;
            this.listener = listener;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            // A null body sends no body at all, as a GET needs; otherwise the object goes out as
            // UTF-8 JSON.
            return body == null ? null : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the response's Content-Type header, with UTF-8 when the
                // header names none.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                return Response.success(gson.fromJson(json, responseType), HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                e.printStackTrace();
                // Any decode failure, such as JSON that does not fit responseType, reaches the
                // error listener as a ParseError and never the success listener.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(Object response) {
            listener.onResponse(response);
        }
    }
}
