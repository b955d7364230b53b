/*
 * Builds one Retrofit client for the launcher server on the first getInstance call, using
 * Config.SERVER_URL as it is at that moment. A later change to the URL takes effect only after
 * instance is reset to null, as Device does. Callbacks of enqueued calls are posted to the main
 * looper, so they may touch views. getLinks resolves links.json under the base URL, while getFiles
 * takes any full URL.
 */
package ru.welrovan.network;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;
import ru.welrovan.config.Config;

public class ApiService {
    public static ApiService instance;
    private final Api apiService;

    public static ApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    private ApiService() {
        Handler main = new Handler(Looper.getMainLooper());
        apiService = new Retrofit.Builder()
                .baseUrl(Config.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build()
                .create(Api.class);
    }

    public Api getApiService() {
        return apiService;
    }

    public interface Api {
        @GET("links.json")
        Call<Links> getLinks();

        @GET
        Call<ArrayList<Files>> getFiles(@Url String url);
    }
}
