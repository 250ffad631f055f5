package com.obvovik.dialer.knox.license;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;

import org.json.JSONObject;

public final class EnhancedStringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request method to use
     * @param url           URL to fetch the string at
     * @param obj           not used
     * @param listener      the listener to notify with the response
     * @param errorListener the listener to notify on error
     */
    public EnhancedStringRequest(int method, String url, JSONObject obj, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Convenience constructor where method is set to GET.
     */
    public EnhancedStringRequest(String url, JSONObject obj, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Request.Method.GET, url, obj, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        String charsetName = HttpHeaderParser.parseCharset(response.headers);
        Charset charset = Charset.forName(charsetName);
        String parsed = new String(data, charset);

        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        this.listener.onResponse(response);
    }
}
