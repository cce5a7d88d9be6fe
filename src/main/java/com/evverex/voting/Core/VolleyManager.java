/*
 * Process-wide holder of one Volley RequestQueue; every request added through it is tagged, made
 * uncacheable and given the same retry policy, and can later be cancelled by tag.
 */
package com.evverex.voting.Core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyManager {
    private static final int TIMEOUT_MS = 2500;
    private static final int MAX_RETRIES = 10;
    private static final float DEFAULT_BACKOFF_MULT = 1.0F;

    @SuppressLint("StaticFieldLeak")
    private static VolleyManager instance;
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private RequestQueue requestQueue;

    private VolleyManager(Context context) {
        VolleyManager.context = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (VolleyManager.instance == null) {
            VolleyManager.instance = new VolleyManager(context);
        }
        return VolleyManager.instance;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue((context.getApplicationContext()));
        }

       return requestQueue;
    }

    void cancelAll(String TAG) {
        requestQueue.cancelAll(TAG);
    }

    <T> void addToRequestQueue(Request<T> request, String TAG) {
        request.setTag(TAG);
        // Disables caching on every request, so repeated calls always reach the network.
        request.setShouldCache(false);
        // Volley adds the current timeout times the multiplier on each retry, so with 1.0 the
        // timeout doubles: 2500 ms, then 5000 ms, then 10000 ms, and so on, for up to 10 retries
        // after the first try.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(request);
    }

}
