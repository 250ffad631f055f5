/*
 * Fetches a URL with GET through Volley and maps the JSON body onto an instance of the requested
 * class with Gson. Volley calls parseNetworkResponse to decode and map the bytes, then passes the
 * object to deliverResponse, which hands it to the listener. getHeaders supplies the caller's
 * headers or Volley's defaults.
 */
package com.obvovik.dialer.knox.license;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Volley request that parses the JSON response into the given class with Gson.
 */

public final class GsonRequest<T> extends Request<T> {
    private final Gson gson;
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);

        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.gson = new Gson();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            byte[] data = response.data;
            String charsetName = HttpHeaderParser.parseCharset(response.headers);
            Charset charset = Charset.forName(charsetName);
            String json = new String(data, charset);
            // The body is decoded with the charset named in the response's Content-Type, or
            // Volley's default when none is given, and the cache entry is built from the response
            // headers.
            result = Response.success(this.gson.fromJson(json, this.clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            // Malformed JSON becomes a ParseError, which Volley routes to the error listener
            // instead of the success listener.
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        this.listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = this.headers;
        // A null header map at construction means the request sends only the headers the base
        // Request provides.
        if (headers == null) {
            headers = super.getHeaders();
        }

        return headers;
    }

}
