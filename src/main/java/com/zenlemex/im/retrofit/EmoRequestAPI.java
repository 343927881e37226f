/*
 * Declares two POST calls that Retrofit runs asynchronously, each sending a JSON body and
 * returning its parsed answer through a callback.
 */
package com.zenlemex.im.retrofit;

import com.zenlemex.im.struct.SingleFeed;
import com.zenlemex.im.struct.UpYunBean;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface EmoRequestAPI {
    @POST("/get_image_param.php")
    public void getUpYunParams(@Body EmoJsonBody jsonBody, Callback<UpYunBean> callback);

    @POST("/f/get_feed.php")
    public void getSingleFeed(@Body EmoJsonBody jsonBody, Callback<SingleFeed> callback);
}
