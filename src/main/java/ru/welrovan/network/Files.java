/*
 * Holds a path string and an md5 string, which Gson maps from the JSON keys "path" and "md5".
 */
package ru.welrovan.network;

import com.google.gson.annotations.SerializedName;

public final class Files {
    @SerializedName("path")
    public String path;

    @SerializedName("md5")
    public String md5;

    public Files(String path, String md5) {
        this.path = path;
        this.md5 = md5;
    }
}
