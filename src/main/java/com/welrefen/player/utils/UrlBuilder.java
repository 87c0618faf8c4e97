/*
 * Builds the app server's endpoint URLs by appending paths to Constant.BASE_URL, which already
 * ends with a slash. Query and video id are percent-encoded by Uri.encode; for example, "rain
 * song" gives search?q=rain%20song.
 */
package com.welrefen.player.utils;

import android.net.Uri;

import com.welrefen.player.constant.Constant;

public class UrlBuilder {

    public static String getSearchUrl(String query) {
        return Constant.BASE_URL + "search?q=" + Uri.encode(query);
    }

    public static String getConfigUrl() {
        return Constant.BASE_URL + "config";
    }

    public static String getCacheUrl(String videoId) {
        return Constant.BASE_URL + "cache?id=" + Uri.encode(videoId);
    }

    public static String getErrorUrl() {
        return Constant.BASE_URL + "error";
    }
}
