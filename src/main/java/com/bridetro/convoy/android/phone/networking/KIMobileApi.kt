/*
 * Declares the Retrofit 1 endpoints of the mobile tracking service, each under a FreightPortal
 * path. Every method returns nothing and delivers its parsed result or failure to the Callback
 * passed last, so calls run asynchronously. Most methods send an Authorization header string,
 * while getOrderStatuses and documentTypeList send none. Data travels in three shapes: @Body
 * objects serialized by the adapter's converter, @FormUrlEncoded fields, and @Multipart parts
 * carrying a TypedFile.
 */
package com.bridetro.convoy.android.phone.networking

import com.bridetro.convoy.android.phone.entities.AddOrderException
import com.bridetro.convoy.android.phone.entities.CreateStopNote
import com.bridetro.convoy.android.phone.entities.UpdateStopArrived
import com.bridetro.convoy.android.phone.entities.UpdateStopDeparted
import com.bridetro.convoy.android.phone.entities.UpdateStopTimes
import com.bridetro.convoy.android.phone.model.DocumentTypesResponse
import com.bridetro.convoy.android.phone.model.OrderExceptionResponse
import com.bridetro.convoy.android.phone.model.RestingResponse
import com.bridetro.convoy.android.phone.model.ShipmentResult
import com.bridetro.convoy.android.phone.model.Status
import com.bridetro.convoy.android.phone.model.StatusesResponse

import retrofit.Callback
import retrofit.http.Body
import retrofit.http.Field
import retrofit.http.FormUrlEncoded
import retrofit.http.GET
import retrofit.http.Header
import retrofit.http.Multipart
import retrofit.http.POST
import retrofit.http.Part
import retrofit.http.Query
import retrofit.mime.TypedFile

interface KIMobileApi {
    
    /**
     * Reports one position as form fields; ReportTime is a string the caller formats, not a parsed
     * date.
     */
    @FormUrlEncoded
    @POST("/FreightPortal/MobileAPI/TrackingPosition")
    fun trackingPosition(@Header("Authorization") auth: String,
                         @Field("Latitude") latitude: Double?,
                         @Field("Longitude") longitude: Double?,
                         @Field("ReportTime") currentTime: String,
                         callback: Callback<Status>)

    /**
     * Starts tracking using headers only, with no body, describing the device and app. It shares
     * its path with cancelTracking, which sends a CancelTracking form field instead.
     */
    @POST("/FreightPortal/MobileAPI/ShipmentTracking")
    fun startTracking(@Header("Authorization") auth: String,
                      @Header("X-MobileTracking-OSType") osType: String,
                      @Header("X-MobileTracking-OSVersion") osVersion: String,
                      @Header("X-MobileTracking-Manufacturer") manufacturer: String,
                      @Header("X-MobileTracking-ModelName") modelName: String,
                      @Header("X-MobileTracking-AppVersion") appVersion: String,
                      @Header("X-MobileTracking-AppBuild") appBuild: String,
                      @Header("X-MobileTracking-Time") time: String,
                      callback: Callback<Status>)


    /**
     * Sends the new shipment status as an integer form field.
     */
    @FormUrlEncoded
    @POST("/FreightPortal/MobileAPI/ShipmentStatus")
    fun updateOrderStatus(@Header("Authorization") auth: String,
                          @Field("ShipmentStatusType") shipmentStatus: Int,
                          callback: Callback<Status>)

    /**
     * Fetches the status list without an Authorization header.
     */
    @GET("/FreightPortal/MobileAPI/ShipmentStatusList")
    fun getOrderStatuses(callback: Callback<StatusesResponse>)

    /**
     * A POST with no body: the Authorization header alone identifies what to return.
     */
    @POST("/FreightPortal/MobileAPI/ShipmentDetails")
    fun getShipmentDetails(@Header("Authorization") auth: String?,
                           callback: Callback<ShipmentResult>)

    /**
     * This method, updateStopDepartureTime and updateStopTimes all post to the same
     * UpdateStopTimes path and differ only in the body type serialized.
     */
    @POST("/FreightPortal/MobileAPI/UpdateStopTimes")
    fun updateStopArrivalTime(@Header("Authorization") auth: String?,
                              @Body updateStopArrived: UpdateStopArrived,
                              callback: Callback<Status>)

    @POST("/FreightPortal/MobileAPI/UpdateStopTimes")
    fun updateStopDepartureTime(@Header("Authorization") auth: String?,
                                @Body updateStopDeparted: UpdateStopDeparted,
                                callback: Callback<Status>)

    /**
     * This path spells mobileApi in lowercase, unlike most others here; keep each path's spelling
     * as written, since servers may treat case as significant.
     */
    @POST("/FreightPortal/mobileApi/CreateStopNote")
    fun createStopNote(@Header("Authorization") auth: String?,
                       @Body createStopNote: CreateStopNote,
                       callback: Callback<Status>)

    /**
     * Multipart upload: stopSequence and documentType go as string parts, and the TypedFile
     * carries its own mime type set by the caller. The result arrives as a String, not a Status.
     */
    @Multipart
    @POST("/FreightPortal/MobileAPI/UploadStopDocument")
    fun uploadStopDocument(@Header("Authorization") auth: String?,
                           @Part("stopSequence") stopSequence: String,
                           @Part("documentType") documentType: String,
                           @Part("files") file: TypedFile,
                           callback: Callback<String>)

    /**
     * Fetches document types without an Authorization header.
     */
    @GET("/FreightPortal/MobileAPI/DocumentTypeList")
    fun documentTypeList(callback: Callback<DocumentTypesResponse>)

    @POST("/FreightPortal/MobileAPI/UpdateStopTimes")
    fun updateStopTimes(@Header("Authorization") auth: String?,
                        @Body updateStopTimes: UpdateStopTimes,
                        callback: Callback<Status>)

    /**
     * The AddOrderException object is serialized as the JSON body.
     */
    @POST("/FreightPortal/mobileApi/AddOrderException")
    fun addOrderException(@Header("Authorization") auth: String?,
                          @Body addOrderException: AddOrderException,
                          callback: Callback<Status>)

    /**
     * Unlike the other list calls, this GET sends the Authorization header.
     */
    @GET("/FreightPortal/MobileAPI/OrderExceptionList")
    fun orderExceptionList(@Header("Authorization") auth: String?,
                           callback: Callback<OrderExceptionResponse>)

    @FormUrlEncoded
    @POST("/FreightPortal/MobileAPI/ShipmentTracking")
    fun cancelTracking(@Header("Authorization") auth: String?,
                       @Field("CancelTracking") cancelTracking: Boolean,
                       callback: Callback<Status>)

    /**
     * Deletes by integer order id sent as a form field.
     */
    @FormUrlEncoded
    @POST("/FreightPortal/mobileApi/DeleteOrderException")
    fun deleteOrderException(@Header("Authorization") auth: String?,
                             @Field("FreightOrderId") freightOrderId: Int,
                             callback: Callback<Status>)

    /**
     * Deletes one file by its string document id.
     */
    @FormUrlEncoded
    @POST("/FreightPortal/mobileApi/DeleteOrderExceptionFile")
    fun deleteOrderExceptionFile(@Header("Authorization") auth: String?,
                                 @Field("documentId") documentId: String,
                                 callback: Callback<Status>)

    /**
     * Each call sends one TypedFile under the part name file, alongside the integer order id.
     */
    @Multipart
    @POST("/FreightPortal/mobileApi/AddOrderExceptionFiles")
    fun addOrderExceptionFiles(@Header("Authorization") auth: String?,
                               @Part("freightOrderId") freightOrderId: Int,
                               @Part("file") file: TypedFile,
                               callback: Callback<Status>)

    /**
     * The resting flag travels as a URL query parameter on a POST, not as a form field or body.
     */
    @POST("/FreightPortal/MobileAPI/RestStatus")
    fun restStatus(@Header("Authorization") auth: String?,
                   @Query("isResting") resting: Boolean,
                   callback: Callback<RestingResponse>)
}
