/*
 * Gson-mapped holder for a licence's name and code, read from the JSON keys licence_name and
 * licence_code; each stays null when absent.
 */
package com.obvovik.dialer.knox.license;

import com.google.gson.annotations.SerializedName;

public final class LicenseInfo {

    @SerializedName(value = "licence_name")
    private String licenceName;
    @SerializedName(value = "licence_code")
    private String licenceCode;


    public final String getLicenceCode()
    {
        return licenceCode;
    }

    public final String getLicenceName()
    {
        return licenceName;
    }
}
