/*
 * Gson fills this model from the version JSON by matching each SerializedName key to a private
 * field through reflection, so getters are enough and setters are not needed.
 */
package com.example.sellerandroid.network.response;

import com.google.gson.annotations.SerializedName;

public class VersionResponse {
    @SerializedName("version")
    private String version;
    /**
     * This is a boxed Integer, so a missing key leaves it null, and unboxing it in a comparison
     * would throw a NullPointerException.
     */
    @SerializedName("versionCode")
    private Integer versionCode;
    /**
     * Keys are matched with case, so "AppUrl" and "Md5Sum" must keep their capitals in the JSON.
     */
    @SerializedName("AppUrl")
    private String appUrl;
    @SerializedName("Md5Sum")
    private String md5Sum;
    @SerializedName("description")
    private String description;

    @SerializedName("termsVersion")
    private Integer termsVersion;

    public String getMd5Sum() {
        return md5Sum;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    @SerializedName("termsUrl")
    private String termsUrl;

    public Integer getTermsVersion() {
        return termsVersion;
    }

    public String getTermsDescription() {
        return termsDescription;
    }

    @SerializedName("termsDescription")
    private String termsDescription;

    /**
     * This is a primitive, so a missing or null "force" reads as false.
     */
    @SerializedName("force")
    private boolean force;

    public String getAppUrl() {
        return appUrl;
    }

    public String getDescription() {
        return description;
    }

    public boolean isForce() {
        return force;
    }

    public String getVersion() {
        return version;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }
}
