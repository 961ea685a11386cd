/*
 * Declares the Retrofit endpoints: a GET that reads the seller version JSON and a POST that sends
 * device info as a JSON body. Each method returns an unstarted Call, which the caller must execute
 * or enqueue.
 */
package com.example.sellerandroid.network;

import com.example.sellerandroid.network.request.deviceInfo.DeviceInfoRequest;
import com.example.sellerandroid.network.response.DeviceInfoResponse;
import com.example.sellerandroid.network.response.VersionResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface Api {

    /**
     * The relative path has no leading slash, so it resolves beneath the base URL given to
     * RetrofitInstance.getInstance, including any path segment that base URL ends with.
     */
    @GET("version/seller_primary/SellerVersion.json")
    Call<VersionResponse> getSellerVersion();

    //deviceInfo
    @POST("wp-json/himart/v1/android/custom")
    Call<DeviceInfoResponse> sendDeviceInfo(@Body DeviceInfoRequest deviceInfoRequest);
}
