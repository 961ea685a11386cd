package com.example.sellerandroid.network.request.deviceInfo;

import com.google.gson.annotations.SerializedName;

/**
 * The device-info report's body: the text ActivityWebView makes from Build's values.
 */
public class DeviceInfoRequest {
    @SerializedName("deviceInfo")
    private String deviceInfo;

    public DeviceInfoRequest(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
