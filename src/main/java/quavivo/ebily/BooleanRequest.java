/*
 * Volley request that sends a string body as UTF-8 JSON and turns the reply text into a Boolean.
 * The queue calls parseNetworkResponse on a worker thread, then deliverResponse hands the parsed
 * value to the stored listener on the main thread. Errors, including replies that are not a
 * boolean word, go to the error listener passed to the superclass.
 */
package quavivo.ebily;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Sends a String body (JSON text) and reads the answer as a plain true or false.
 */
public class BooleanRequest extends Request<Boolean> {

    private final String mRequestBody;
    private final Response.Listener<Boolean> mListener;

    public BooleanRequest(int method, String url, String requestBody, Response.Listener<Boolean> listener,
                          Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mRequestBody = requestBody;
        mListener = listener;
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the Content-Type header, falling back to UTF-8,
            // and trims so a reply such as "true" followed by a newline still parses.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")).trim();
            // Only the words true or false, in any letter case, pass this check. Anything else,
            // such as an empty body or a JSON object, becomes a ParseError rather than reaching
            // Boolean.valueOf, which would turn it into false.
            if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
                return Response.error(new ParseError(response));
            }
            return Response.success(Boolean.valueOf(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Boolean response) {
        mListener.onResponse(response);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body means the request goes out with no body at all.
            return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
