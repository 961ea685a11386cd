/*
 * Holds the server's answer body. Gson fills only its message field.
 */
package com.example.sellerandroid.network.response;

import com.google.gson.annotations.SerializedName;

public class DeviceInfoResponse {
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
