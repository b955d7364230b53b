package ru.welrovan.config;

import android.Manifest;
import android.os.Environment;

public final class Config {
    /** The launcher server's base URL, which ApiService reads; a run or a test points it elsewhere. */
    public static String SERVER_URL = "https://launcher.example/";

    public static final String GAME_PATH = Environment.getExternalStorageDirectory() + "/Android/data/com.action.mobile/files/";
    public static final String PATH_DOWNLOADS = Environment.getExternalStorageDirectory() + "/Download/com.action.mobile/";
    public static final String GAME_SETTINGS = GAME_PATH + "SAMP/settings.ini";

    public static final String[] main_permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
}
