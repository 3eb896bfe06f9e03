/*
 * Declares the mobile freight portal's HTTP calls as Retrofit 1 interface methods, and a rest
 * adapter turns each annotated method into a request. Every method returns void and takes a
 * trailing Callback, so requests run asynchronously and the parsed result or failure arrives
 * through that callback. Most calls carry an Authorization header that the caller builds in full,
 * scheme prefix included. Data travels as form fields, query parameters, multipart parts or whole
 * objects serialized by the adapter's converter.
 */
package com.bridetro.convoy.android.phone.networking;

import com.bridetro.convoy.android.phone.entities.AddOrderException;
import com.bridetro.convoy.android.phone.entities.CreateStopNote;
import com.bridetro.convoy.android.phone.entities.UpdateStopArrived;
import com.bridetro.convoy.android.phone.entities.UpdateStopDeparted;
import com.bridetro.convoy.android.phone.entities.UpdateStopTimes;
import com.bridetro.convoy.android.phone.model.DocumentTypesResponse;
import com.bridetro.convoy.android.phone.model.OrderExceptionResponse;
import com.bridetro.convoy.android.phone.model.RestingResponse;
import com.bridetro.convoy.android.phone.model.ShipmentResult;
import com.bridetro.convoy.android.phone.model.Status;
import com.bridetro.convoy.android.phone.model.StatusesResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Retrofit's create needs an interface, and each path starts with a slash and is resolved against
 * the adapter's endpoint.
 */
public interface IMobileApi {

    /**
     * FormUrlEncoded sends each Field as a name=value pair in the request body, and ReportTime is
     * forwarded exactly as the caller formatted it.
     */
    @FormUrlEncoded
    @POST("/FreightPortal/MobileAPI/TrackingPosition")
    void trackingPosition(@Header("Authorization") String authVal,
            @Field("Latitude") Double latitude,
            @Field("Longitude") Double longitude,
            @Field("ReportTime") String reportTime,
            Callback<Status> callback);

    @FormUrlEncoded
    @POST("/FreightPortal/MobileAPI/ShipmentStatus")
    void updateOrderStatus(@Header("Authorization") String authVal,
            @Field("ShipmentStatusType") int shipmentStatusType,
            Callback<Status> callback);

    /**
     * Without FormUrlEncoded the flag goes in the URL as isResting=true or isResting=false rather
     * than in the body.
     */
    @POST("/FreightPortal/MobileAPI/RestStatus")
    void restStatus(@Header("Authorization") String authVal,
            @Query("isResting") boolean isResting,
            Callback<RestingResponse> callback);

    /**
     * This call sends no Authorization header, so it needs no credentials; documentTypeList below
     * works the same way.
     */
    @GET("/FreightPortal/MobileAPI/ShipmentStatusList")
    void getOrderStatuses(Callback<StatusesResponse> callback);


    @POST("/FreightPortal/MobileAPI/ShipmentDetails")
    void getShipmentDetails(@Header("Authorization") String authParam,
            Callback<ShipmentResult> callback);

    /**
     * The device and app description goes only in custom headers and the request has no body; the
     * same path with a CancelTracking form field is used to stop tracking.
     */
    @POST("/FreightPortal/MobileAPI/ShipmentTracking")
    void startTracking(@Header("Authorization") String authParam,
            @Header("X-MobileTracking-OSType") String OSType,
            @Header("X-MobileTracking-OSVersion") String OSVersion,
            @Header("X-MobileTracking-Manufacturer") String Manufacturer,
            @Header("X-MobileTracking-ModelName") String ModelName,
            @Header("X-MobileTracking-AppVersion") String AppVersion,
            @Header("X-MobileTracking-AppBuild") String AppBuild,
            @Header("X-MobileTracking-Time") String time,
            Callback<Status> callback);

    /**
     * Shares the ShipmentTracking path with startTracking, and the CancelTracking field is what
     * sets this request apart.
     */
    @FormUrlEncoded
    @POST("/FreightPortal/MobileAPI/ShipmentTracking")
    void cancelTracking(@Header("Authorization") String authParam,
            @Field("CancelTracking") boolean cancel,
            Callback<Status> callback);

    @GET("/FreightPortal/MobileAPI/OrderExceptionList")
    void orderExceptionList(@Header("Authorization") String authParam,
            Callback<OrderExceptionResponse> callback);

    @GET("/FreightPortal/MobileAPI/DocumentTypeList")
    void documentTypeList(Callback<DocumentTypesResponse> callback);

    /**
     * Multipart sends the id and the file as separate parts, and the file part's content type
     * comes from the TypedFile.
     */
    @Multipart
    @POST("/FreightPortal/mobileApi/AddOrderExceptionFiles")
    void addOrderExceptionFiles(@Header("Authorization") String authParam,
            @Part("freightOrderId") int id,
            @Part("file") TypedFile typedFile,
            Callback<Status> callback);

    /**
     * Body serializes the whole object with the adapter's converter and sends it as the request
     * body.
     */
    @POST("/FreightPortal/mobileApi/AddOrderException")
    void addOrderException(@Header("Authorization") String authParam,
            @Body AddOrderException exception,
            Callback<Status> callback);

    /**
     * Text values go in as String parts and the file goes under the part name files; the reply is
     * read as a plain String, not a Status.
     */
    @Multipart
    @POST("/FreightPortal/MobileAPI/UploadStopDocument")
    void uploadStopDocument(@Header("Authorization") String authParam,
            @Part("stopSequence") String stopSequence,
            @Part("documentType") String docType,
            @Part("files") TypedFile typedFile,
            Callback<String> callback);

    @POST("/FreightPortal/MobileAPI/UpdateStopTimes")
    void updateStopTimes(@Header("Authorization") String authParam,
            @Body UpdateStopTimes stopTimes,
            Callback<Status> callback);

    /**
     * The three stop-time methods post to the same UpdateStopTimes path and differ only in the
     * body type they serialize.
     */
    @POST("/FreightPortal/MobileAPI/UpdateStopTimes")
    void updateStopArrivalTime(@Header("Authorization") String authParam,
            @Body UpdateStopArrived arrived,
            Callback<Status> callback);


    @POST("/FreightPortal/MobileAPI/UpdateStopTimes")
    void updateStopDepartureTime(@Header("Authorization") String authParam,
            @Body UpdateStopDeparted departed,
            Callback<Status> callback);

    @POST("/FreightPortal/mobileApi/CreateStopNote")
    void createStopNote(@Header("Authorization") String authParam,
            @Body CreateStopNote note,
            Callback<Status> callback);

    /**
     * The exception is identified only by the freight order id, sent as the form field
     * FreightOrderId.
     */
    @FormUrlEncoded
    @POST("/FreightPortal/mobileApi/DeleteOrderException")
    void deleteOrderException(@Header("Authorization") String authParam,
            @Field("FreightOrderId") int id,
            Callback<Status> callback);

    /**
     * The document id is taken as a String, unlike the int ids used by the other delete and upload
     * calls.
     */
    @FormUrlEncoded
    @POST("/FreightPortal/mobileApi/DeleteOrderExceptionFile")
    void deleteOrderExceptionFile(@Header("Authorization") String authParam,
            @Field("documentId") String id,
            Callback<Status> callback);
}
