/*
 * Gson-mapped holder for the token field of a JSON response, which is null when absent.
 */
package com.obvovik.dialer.knox.license;

import com.google.gson.annotations.SerializedName;

public final class TokenResponse {

    @SerializedName(value = "token")
    private String token;

    public final String getToken()
    {
        return token;
    }

}
