package com.obvovik.dialer.network;

import com.google.gson.l;

import retrofit2.v.p;

public interface ConfigurationApi {
    /**
     * The annotation strings, not the Java parameter names, set the names that are sent.
     */
    @retrofit2.v.d_2("easytec/configuration/list")
    retrofit2.b_2<l> fetchConfigurations(@p("token") String token, @p("type") int type, @p("profile_id") String profileID);

}
