/*
 * Static helpers around the stored config, the click-interstitial counter and error reports.
 * isReal reads and parses the stored config again on each call. shouldShowAd2 keeps its counter in
 * the default preferences, so the count survives restarts and is shared by every caller. pushError
 * sends the package name, location and message as form parameters.
 */
package com.welrefen.player.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welrefen.player.models.Config;
import com.welrefen.player.utils.UrlBuilder;

import cz.msebera.android.httpclient.Header;

public class ConfigUtils {
    private static final String AD_CLICKS = "adClicks";

    public static boolean isReal(Context context) {
        return Config.fromSP(context).isReal();
    }

    /**
     * Counts the taps that may show the click interstitial; it is shown on every second one.
     */
    public static boolean shouldShowAd2(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored the count starts from 0: the first call stores 1 and returns false,
        // and the second stores 2 and returns true.
        int clicks = sharedPreferences.getInt(AD_CLICKS, 0) + 1;
        // apply updates the in-memory preferences immediately, so an immediate next call already
        // sees this count even before the disk write finishes.
        sharedPreferences.edit().putInt(AD_CLICKS, clicks).apply();
        // Past Integer.MAX_VALUE (odd) the count wraps to Integer.MIN_VALUE (even), so the
        // false/true alternation carries on unbroken.
        return clicks % 2 == 0;
    }

    /**
     * Reports an error to the app's server. A report that fails is dropped.
     */
    public static void pushError(String where, String error, Context context) {
        RequestParams params = new RequestParams();
        params.put("package", context.getPackageName());
        params.put("where", where);
        params.put("error", error);
        // Both handlers are empty, so the caller gets no result or callback whether the post
        // succeeds or fails.
        new AsyncHttpClient().post(UrlBuilder.getErrorUrl(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
