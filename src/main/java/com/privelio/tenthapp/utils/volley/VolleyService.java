/*
 * Funnels every request through send, which copies params and headers, builds a StringRequest and
 * adds it to one process-wide RequestQueue. The three public methods differ only in HTTP method,
 * in params (GET sends none) and in whether the reply is parsed as JSON. Replies and errors reach
 * the IResult tagged with the caller's requestType, while queue keeps the static queue and its
 * application context in step, rebuilding both when the application changes.
 */
package com.privelio.tenthapp.utils.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's HTTP requests through Volley: GET, or POST with form parameters. A JSON reply goes to
 * IResult.notifySuccess, the raw text of postDataStringVolley to notifySuccessString, a reply that is
 * not JSON to notifyError with "Parse Error.. Please Try Again..", any other failure to notifyError
 * with a readable message.
 */
public class VolleyService {

    private static final String TAG = VolleyService.class.getSimpleName();
    private static final String PARSE_ERROR = "Parse Error.. Please Try Again..";

    /**
     * Shared by all instances and guarded by the synchronized queue method; queueContext records
     * which application the queue was built for.
     */
    private static RequestQueue requestQueue;
    private static Context queueContext;

    private final IResult mResultCallback;
    private final Context mContext;

    public VolleyService(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }

    public void getDataVolley(String requestType, String url, Map<String, String> headers) {
        // Passes null params, which noNulls turns into an empty map, so getParams never returns
        // null.
        send(requestType, Request.Method.GET, url, null, headers, true);
    }

    public void postDataVolley(String requestType, String url, Map<String, String> params, Map<String, String> headers) {
        send(requestType, Request.Method.POST, url, params, headers, true);
    }

    public void postDataStringVolley(String requestType, String url, Map<String, String> params, Map<String, String> headers) {
        send(requestType, Request.Method.POST, url, params, headers, false);
    }

    private void send(final String requestType, int method, String url, Map<String, String> params,
                      Map<String, String> headers, final boolean json) {
        // Copies are taken now, so later changes to the caller's maps do not reach the request,
        // and any null value is sent as "".
        final Map<String, String> sentParams = noNulls(params);
        final Map<String, String> sentHeaders = noNulls(headers);
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Without a callback the reply is dropped, though the request has still been sent.
                if (mResultCallback == null) return;
                if (!json) {
                    mResultCallback.notifySuccessString(requestType, response);
                    return;
                }
                JSONObject jsonObject;
                try {
                    // A reply that is valid JSON but not an object, such as "[1]", fails here just
                    // like plain text and reaches notifyError as PARSE_ERROR.
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    Log.e(TAG, "not JSON: " + response);
                    mResultCallback.notifyError(requestType, PARSE_ERROR);
                    return;
                }
                mResultCallback.notifySuccess(requestType, jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error);
                // Network failures, timeouts and non-2xx statuses all arrive here; errorMessage
                // turns them into text.
                if (mResultCallback != null) mResultCallback.notifyError(requestType, errorMessage(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return sentParams;
            }

            @Override
            public Map<String, String> getHeaders() {
                return sentHeaders;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Replies without a charset are read as UTF-8 (Volley's default would be ISO-8859-1).
                    String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        // Replies depend on the authorization header, which the URL-keyed cache would ignore.
        request.setShouldCache(false);
        // queue works from the application context, so holding the queue statically does not keep
        // an Activity alive.
        queue(mContext).add(request);
    }

    private static String errorMessage(VolleyError error) {
        // ParseError maps to the same text as a non-JSON reply, so callers see one message for
        // both.
        if (error instanceof ParseError) return PARSE_ERROR;
        // Builds, for example, "ServerError (HTTP 500)" for a 500 reply with no message, or
        // "TimeoutError" for a timeout; the status part appears only when a response was received.
        String message = error.getClass().getSimpleName();
        if (error.networkResponse != null) message += " (HTTP " + error.networkResponse.statusCode + ")";
        if (error.getMessage() != null) message += ": " + error.getMessage();
        return message;
    }

    private static Map<String, String> noNulls(Map<String, String> map) {
        Map<String, String> copy = new HashMap<>();
        // A null map gives an empty one, so getParams and getHeaders never return null.
        if (map == null) return copy;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            copy.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return copy;
    }

    /** One queue for the application; a new application (e.g. a new test run) gets a new queue. */
    private static synchronized RequestQueue queue(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by reference; the old queue is stopped before being replaced so its dispatcher
        // threads do not keep running.
        if (requestQueue == null || queueContext != appContext) {
            if (requestQueue != null) requestQueue.stop();
            // What Volley.newRequestQueue builds, minus its legacy org.apache.http branch, which the
            // JVM (Robolectric) runtime cannot load.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(appContext.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            // start launches the cache and network dispatcher threads; requests added before it
            // would wait unprocessed.
            requestQueue.start();
            queueContext = appContext;
        }
        return requestQueue;
    }
}
