/*
 * Holds link strings and a target client version that Gson fills from JSON keys named by each
 * @SerializedName annotation. Most private fields are read through final getters. URL_SITE and
 * URL_TECH_SUPPORT are public and read directly. The four URL_GAME_FILES fields have no getter
 * here.
 */
package ru.welrovan.network;

import com.google.gson.annotations.SerializedName;

public class Links {

    @SerializedName("url_servers")
    private String URL_SERVERS;

    @SerializedName("url_site")
    public String URL_SITE;
    @SerializedName("url_vk")
    private String URL_VK;
    @SerializedName("url_telegram")
    private String URL_TELEGRAM;
    @SerializedName("url_discord")
    private String URL_DISCORD;
    @SerializedName("url_tiktok")
    private String URL_TIKTOK;

    @SerializedName("url_client")
    private String URL_CLIENT;

    @SerializedName("url_news")
    private String URL_NEWS;
    @SerializedName("url_help")
    private String URL_HELP;

    @SerializedName("url_forum")
    private String URL_FORUM;

    @SerializedName("url_donate")
    private String URL_DONATE;

    /**
     * Filled from the JSON key "url_support", not "url_tech_support".
     */
    @SerializedName("url_support")
    public String URL_TECH_SUPPORT;

    @SerializedName("url_game1")
    private String URL_GAME_FILES1;

    @SerializedName("url_game2")
    private String URL_GAME_FILES2;

    @SerializedName("url_game3")
    private String URL_GAME_FILES3;

    @SerializedName("url_game4")
    private String URL_GAME_FILES4;

    @SerializedName("url_game_files_json")
    private String URL_GAME_FILES_DATA;

    /**
     * Unlike the other keys, this JSON key is upper case, and Gson matches key names exactly.
     */
    @SerializedName("URL_GAME_GRAPH")
    private String URL_GAME_GRAPH;


    /**
     * The class has an implicit no-argument constructor, so a JSON object with no "version" key
     * leaves this initial 66 in place.
     */
    @SerializedName("version")
    private Integer targetClientVersion = 66;

    public final Integer getTargetClientVersion() { return targetClientVersion; }

    public final String getUrlHelp() {
        return URL_HELP;
    }

    public final String getUrlNews() {
        return URL_NEWS;
    }

    public final String getUrlServers() {
        return URL_SERVERS;
    }

    public final String getUrlClient() {
        return URL_CLIENT;
    }

    public final String getUrlForum() {
        return URL_FORUM;
    }

    public final String getUrlDonate() {
        return URL_DONATE;
    }

    public final String getUrlVKontakte() {
        return URL_VK;
    }

    public final String getUrlTelegram() {
        return URL_TELEGRAM;
    }

    public final String getUrlDiscord() {
        return URL_DISCORD;
    }

    public final String getUrlTikTok() {
        return URL_TIKTOK;
    }

    public final String getUrlFilesData() {
        return URL_GAME_FILES_DATA;
    }

    public final String getUrlGraph() {
        return URL_GAME_GRAPH;
    }
}
