/*
 * Creates and caches the one Retrofit instance that all API calls go through. Its OkHttp client
 * adds the stored sign-in token to each request and sets fixed timeouts, and a Gson converter
 * reads the server's date format. getClient is synchronized, so concurrent first calls build the
 * instance only once. The three static fields together describe the cached instance and are
 * written only inside getClient.
 */
package com.cybelia.natureseye.data.remote;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instance behind APIService. One instance is kept and reused for as long as
 * the base URL stays the same.
 */
public class RetrofitClient {

    /**
     * Connect, read and write timeout of every request, in seconds. A timed-out call fails with a
     * message ending in "after 10000ms", which MainActivity looks for.
     */
    private static final int TIMEOUT_SECONDS = 10;

    private static Retrofit retrofit = null;
    private static String retrofitBaseUrl = null;
    private static Context retrofitContext = null;

    /**
     * Returns the shared Retrofit for the base URL, building a new one when the URL or the
     * application context differs from the last call (a test starts a new application). Every
     * request carries "Authorization: Token <token>" with the token stored at sign-in in the
     * "preferences" file; the token is read per request, so a later sign-in takes
     * effect at once. Without a stored token no header is sent.
     * @param baseUrl the base URL, ending with '/'
     * @param context any context; its application context is kept for reading the token
     * @return Retrofit the shared instance
     */
    public static synchronized Retrofit getClient(String baseUrl, Context context) {
        // The instance is rebuilt only when the base URL or the application context changes; two
        // calls with the same URL from two activities get the same instance.
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl) || context.getApplicationContext() != retrofitContext) {
            // The interceptor captures only the application context, so the cached client never
            // holds an activity.
            final Context appContext = context.getApplicationContext();

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        // SharedPreferences keeps its contents in memory after the first load, so
                        // reading the token on every request does not go to storage each time.
                        SharedPreferences preferences = appContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                        String token = preferences.getString("token", null);
                        Request request = chain.request();
                        // header() replaces any Authorization header the request already has
                        // instead of adding a second one.
                        if (token != null) {
                            request = request.newBuilder()
                                    .header("Authorization", "Token " + token)
                                    .build();
                        }
                        return chain.proceed(request);
                    })
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();

            // Dates on the wire look like 2024-05-01T13:45:00.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            // RxJavaCallAdapterFactory lets APIService methods return rx Observables, which the
            // fragments subscribe to on Schedulers.io().
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            // Recorded only after the build succeeds, so a failed build leaves the old instance
            // and its key in place; Retrofit's baseUrl throws, for example, when the URL lacks the
            // trailing '/'.
            retrofitBaseUrl = baseUrl;
            retrofitContext = appContext;
        }
        return retrofit;
    }

    /**
     * Only static members are used, so the class is not meant to be instantiated.
     */
    private RetrofitClient() {
    }
}
