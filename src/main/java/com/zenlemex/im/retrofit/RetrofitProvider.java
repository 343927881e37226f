/*
 * Lazily builds one shared Retrofit adapter and service, and adds the saved token header to each
 * request when a token is stored.
 */
package com.zenlemex.im.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.config.EmoApplication;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class RetrofitProvider {
    private static EmoRequestAPI api;
    private static RestAdapter emoAdapter;

    public static void initRetrofit() {
        // Rebuilds both objects if either is missing, so the service always comes from the current
        // adapter; a later call after success does nothing.
        if(emoAdapter==null||api==null) {
            emoAdapter = new RestAdapter.Builder()
                    .setEndpoint(AppConfig.ServiceUrl.baseUrl)
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // Reads the token on every request instead of once, so a token saved
                            // after startup is sent on the next call.
                            SharedPreferences sp = EmoApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
                            String token = sp.getString("X-Kata-Token", null);
                            // Skips the header when no token is saved or the saved token is empty.
                            if (!TextUtils.isEmpty(token)) {
                                request.addHeader("X-Kata-Token", token);
                            }
                        }
                    })
                    .build();
            api = emoAdapter.create(EmoRequestAPI.class);
        }
    }

    public static EmoRequestAPI getAPI() {
        if (emoAdapter == null || api == null) {
            initRetrofit();
        }

        return api;
    }
}
