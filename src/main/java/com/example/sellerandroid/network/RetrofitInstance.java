/*
 * Builds a Retrofit client for a caller-supplied host, with ten-second connect, read and write
 * timeouts, no automatic retry and Gson conversion; the result can then produce the Api interface.
 */
package com.example.sellerandroid.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitInstance {
    /**
     * This static field is replaced on every getInstance call, so it holds only the most recent
     * client.
     */
    public static Retrofit retrofit;

    private static final String BASE_URL= "https://api.shop.example/";
    /**
     * If host has a path, it must end in a slash, or Retrofit's baseUrl throws
     * IllegalArgumentException.
     */
    public static Retrofit getInstance(String host) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit;
    }

}
