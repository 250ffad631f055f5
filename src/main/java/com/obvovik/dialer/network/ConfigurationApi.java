/*
 * Retrofit endpoint that GETs the configuration list using token, type and profile_id query
 * parameters, returning the raw JSON body.
 */
package com.obvovik.dialer.network;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ConfigurationApi {
    @GET("easytec/configuration/list")
    Call<JsonObject> fetchConfigurations(@Query("token") String token, @Query("type") int type, @Query("profile_id") String profileID);

}
