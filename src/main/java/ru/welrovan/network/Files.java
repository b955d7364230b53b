package ru.welrovan.network;

import com.google.gson.annotations.SerializedName;

public final class Files {
    @SerializedName("path")
    public String path;

    /**
     * Read from the JSON key "md5"; the field name plays no part.
     */
    @SerializedName("md5")
    public String size;

    public Files(String path, String size) {
        this.path = path;
        this.size = size;
    }
}
