package com.welrefen.player.constant;

import android.os.Environment;

public class Constant {
    // The app's own server: search, config, cache and error reports.
    public static final String BASE_URL = "https://api.welrefen.com/";
    public static final String DOWNLOADS_PATH = Environment.DIRECTORY_MUSIC;
}
