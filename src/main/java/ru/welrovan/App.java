/*
 * Application subclass whose onCreate stores itself in a static field, so code without a Context
 * can reach one shared holder of the server links and client version. getInstance returns null
 * until onCreate has run. The URL fields stay null until something assigns them, and the tests
 * assign them directly before launching a page.
 */
package ru.welrovan;

import android.app.Application;

/**
 * The application; holds the server links that SplashActivity loads for the other pages.
 */
public class App extends Application {
    private static App instance;

    public int targetClientVersion;
    public String URL_HELP;
    public String URL_SERVERS;
    public String URL_NEWS;
    public String URL_FILES_DATA;
    public String URL_CLIENT;
    public String URL_GAME_FILES1;
    public String URL_GAME_FILES2;
    public String URL_GAME_FILES3;
    public String URL_GAME_FILES4;
    public String URL_GAME_FILES5;
    public String URL_GAME_GRAPH;
    public String URL_GAME_NON_GRAPH;
    public String URL_FORUM;
    public String URL_DONATE;
    public String URL_VK;
    public String URL_TIKTOK;
    public String URL_TELEGRAM;
    public String URL_DISCORD;
    public String URL_SITE;
    public String URL_TECH_SUPPORT;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
