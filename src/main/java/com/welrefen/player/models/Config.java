package com.welrefen.player.models;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * The config that the launcher activity fetches from the app's server and keeps, as its JSON, in
 * the default SharedPreferences under KEY. Until one is kept the defaults below apply: not real
 * mode and no interstitial.
 */
public class Config {
    public static final String KEY = "config";

    private boolean real;
    private Ad nativeAd = new Ad();
    private Ad interstitialAdClick = new Ad();

    public static Config fromSP(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
        return json == null ? new Config() : new Gson().fromJson(json, Config.class);
    }

    public boolean isReal() {
        return real;
    }

    public Ad getNativeAd() {
        return nativeAd;
    }

    public Ad getInterstitialAdClick() {
        return interstitialAdClick;
    }

    public static class Ad {
        private String unitId = "";
        private boolean active;

        public String getUnitId() {
            return unitId;
        }

        public boolean isActive() {
            return active;
        }
    }
}
