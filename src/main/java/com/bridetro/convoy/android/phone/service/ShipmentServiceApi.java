/*
 * Declares the shipment back end's HTTP endpoints for Retrofit, which builds the implementation
 * from the annotations. Each method returns void and delivers its parsed response or error,
 * asynchronously, to the Callback given as its last argument. Most calls carry the caller's token
 * in the Authorization header, but a few lookups do not. Request data travels as form fields,
 * multipart parts, a body object serialized by the configured converter, headers or a query
 * parameter, as each method's annotations set. Several methods share one path and differ only in
 * what they send.
 */
package com.bridetro.convoy.android.phone.service;

import com.bridetro.convoy.android.phone.entities.AddOrderException;
import com.bridetro.convoy.android.phone.entities.CreateStopNote;
import com.bridetro.convoy.android.phone.entities.PostAccessorial;
import com.bridetro.convoy.android.phone.entities.PutAccessorial;
import com.bridetro.convoy.android.phone.entities.UpdateDeliveredPieceCountBody;
import com.bridetro.convoy.android.phone.entities.UpdateStopArrived;
import com.bridetro.convoy.android.phone.entities.UpdateStopDeparted;
import com.bridetro.convoy.android.phone.entities.UpdateStopTimes;
import com.bridetro.convoy.android.phone.model.AccessorialTypeListResponse;
import com.bridetro.convoy.android.phone.model.DocumentTypesResponse;
import com.bridetro.convoy.android.phone.model.OrderExceptionResponse;
import com.bridetro.convoy.android.phone.model.RestingResponse;
import com.bridetro.convoy.android.phone.model.ShipmentQueueResponse;
import com.bridetro.convoy.android.phone.model.ShipmentResult;
import com.bridetro.convoy.android.phone.model.Status;
import com.bridetro.convoy.android.phone.model.StatusesResponse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.http.RestMethod;
import retrofit.mime.TypedFile;

@SuppressWarnings("UnusedDeclaration")
public interface ShipmentServiceApi {
    @FormUrlEncoded
    @POST("/FreightPortal/MobileAPI/ShipmentStatus")
    void updateOrderStatus(
            @Header("Authorization") String authorization,
            @Field("ShipmentStatusType") int shipmentStatusId,
            Callback<Status> callback);

    @GET("/FreightPortal/MobileAPI/OrderExceptionList")
    void getOrderExceptionList(
            @Header("Authorization") String authorization,
            Callback<OrderExceptionResponse> response
    );

    @FormUrlEncoded
    @POST("/FreightPortal/mobileApi/DeleteOrderException")
    void deleteOrderException(
            @Header("Authorization") String authorization,
            @Field("FreightOrderId") int freightOrderId,
            Callback<Status> callback
    );

    /**
     * The document id is sent as a string field, while deleteOrderException keys on the numeric
     * freight order id.
     */
    @FormUrlEncoded
    @POST("/FreightPortal/mobileApi/DeleteOrderExceptionFile")
    void deleteOrderExceptionFile(
            @Header("Authorization") String authorization,
            @Field("documentId") String documentId,
            Callback<Status> callback
    );

    /**
     * A POST with no body parameter; the token alone identifies the request.
     */
    @POST("/FreightPortal/MobileAPI/v2/ShipmentDetails")
    void getShipment(@Header("Authorization") String authorization, Callback<ShipmentResult> response);

    /**
     * Coordinates are boxed Doubles and the report time is a preformatted string, and all three
     * are sent as form fields.
     */
    @FormUrlEncoded
    @POST("/FreightPortal/MobileAPI/TrackingPosition")
    void sendPosition(@Header("Authorization") String authorization,
                      @Field("Latitude") Double latitude,
                      @Field("Longitude") Double longitude,
                      @Field("ReportTime") String time,
                      Callback<Status> response);

    /**
     * Multipart sends the order id and the file as separate parts. The file part's name comes from
     * TypedFile.fileName, which CustomTypedFile can override.
     */
    @Multipart
    @POST("/FreightPortal/mobileApi/AddOrderExceptionFiles")
    void addOrderExceptionFiles(
            @Header("Authorization") String authorization,
            @Part("freightOrderId") int freightOrderId,
            @Part("file") TypedFile fileToUpload,
            Callback<Status> callback);

    /**
     * Unlike the other order-exception calls, this one sends its data as a body object rather than
     * as form fields.
     */
    @POST("/FreightPortal/mobileApi/AddOrderException")
    void addOrderException(
            @Header("Authorization") String authorization,
            @Body AddOrderException exception,
            Callback<Status> callback
    );

    /**
     * Three methods post to ShipmentTracking. This one sends only headers describing the device,
     * the app and the privacy setting, with no body. cancelTracking sends only the CancelTracking
     * form field, and failureTracking sends both.
     */
    @POST("/FreightPortal/MobileAPI/ShipmentTracking")
    void startTracking(
            @Header("Authorization")                    String    authorization,
            @Header("X-MobileTracking-OSType")          String osType,
            @Header("X-MobileTracking-OSVersion")       String osVersion,
            @Header("X-MobileTracking-Manufacturer")    String manufacturer,
            @Header("X-MobileTracking-ModelName")       String modelName,
            @Header("X-MobileTracking-AppVersion")      String appVersion,
            @Header("X-MobileTracking-AppBuild")        String appBuild,
            @Header("X-MobileTracking-Time")            String time,
            @Header("X-MobileTracking-PrivacySetting")  String privacySetting,
            Callback<Status> callback
    );

    @FormUrlEncoded
    @POST("/FreightPortal/MobileAPI/ShipmentTracking")
    void cancelTracking(
            @Header("Authorization")    String    authorization,
            @Field("CancelTracking")    boolean   cancel,
            Callback<Status> callback
    );

    /**
     * Same device headers as startTracking plus the CancelTracking field, in one form-encoded
     * request.
     */
    @FormUrlEncoded
    @POST("/FreightPortal/MobileAPI/ShipmentTracking")
    void failureTracking(
            @Header("Authorization")                    String    authorization,
            @Header("X-MobileTracking-OSType")          String osType,
            @Header("X-MobileTracking-OSVersion")       String osVersion,
            @Header("X-MobileTracking-Manufacturer")    String manufacturer,
            @Header("X-MobileTracking-ModelName")       String modelName,
            @Header("X-MobileTracking-AppVersion")      String appVersion,
            @Header("X-MobileTracking-AppBuild")        String appBuild,
            @Header("X-MobileTracking-Time")            String time,
            @Header("X-MobileTracking-PrivacySetting")  String privacySetting,
            @Field("CancelTracking")    boolean   cancel,
            Callback<Status> callback
    );

    /**
     * Sends the stop sequence and the document type as text parts, with the file under "files".
     * The response is converted to a String rather than a Status.
     */
    @Multipart
    @POST("/FreightPortal/MobileAPI/UploadStopDocument")
    void uploadPod(
            @Header("Authorization") String    authorization,
            @Part("stopSequence")    String    stopSequence,
            @Part("documentType")    String    type,
            @Part("files")           TypedFile f,
            Callback<String> callback
    );

    /**
     * Three methods post to UpdateStopTimes, each with a different body type, so the same path
     * receives whichever fields the chosen body class serializes.
     */
    @POST("/FreightPortal/MobileAPI/UpdateStopTimes")
    void updateStopTimes(
            @Header("Authorization") String authorization,
            @Body UpdateStopTimes body,
            Callback<Status> callback
    );

    @POST("/FreightPortal/MobileAPI/UpdateStopTimes")
    void updateStopArrived(
        @Header("Authorization") String authorization,
        @Body UpdateStopArrived body,
        Callback<Status> callback
    );

    @POST("/FreightPortal/MobileAPI/UpdateStopTimes")
    void updateStopDeparted(
        @Header("Authorization") String authorization,
        @Body UpdateStopDeparted body,
        Callback<Status> callback
    );

    /**
     * Neither this call nor getDocumentTypes sends an Authorization header.
     */
    @GET("/FreightPortal/MobileAPI/ShipmentStatusList")
    void getOrderStatuses(Callback<StatusesResponse> response);

    @GET("/FreightPortal/MobileAPI/ShipmentQueue")
    void getShipmentQueue(@Header("Authorization") String authorization, Callback<ShipmentQueueResponse> response);

    @GET("/FreightPortal/MobileAPI/DocumentTypeList")
    void getDocumentTypes(Callback<DocumentTypesResponse> response);

    @GET("/FreightPortal/MobileAPI/AccessorialTypeList")
    void getAccessorialTypeList(@Header("Authorization") String authorization, Callback<AccessorialTypeListResponse> response);

    @POST("/FreightPortal/mobileApi/CreateStopNote")
    void createStopNote(@Header("Authorization") String authorization, @Body CreateStopNote note, Callback<Status> callback);

    @POST("/FreightPortal/mobileApi/Accessorial")
    void postAccessorial(@Header("Authorization") String authorization, @Body PostAccessorial accessorial, Callback<Status> callback);

    @PUT("/FreightPortal/mobileApi/Accessorial")
    void putAccessorial(@Header("Authorization") String authorization, @Body PutAccessorial accessorial, Callback<Status> callback);

    @PUT("/FreightPortal/mobileApi/UpdateDeliveredPieceCount")
    void updateDeliveredPieceCount(@Header("Authorization") String authorization, @Body UpdateDeliveredPieceCountBody body, Callback<Status> response);

    /**
     * Retrofit 1's own DELETE annotation declares no body. This custom method annotation is
     * therefore marked with RestMethod as DELETE with hasBody true, which lets deleteAccessorial
     * send form fields in a DELETE request. Runtime retention is needed because Retrofit reads the
     * annotations by reflection.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @RestMethod(value = "DELETE", hasBody = true)
    @interface MOD_DELETE{
        /**
         * The relative path, read by Retrofit like the value of its built-in method annotations.
         */
        String value();
    }
    /**
     * Sends FreightOrderId and FreightOrderAccessorialGuid form-encoded in the DELETE body;
     * postAccessorial and putAccessorial use the same path with a body object.
     */
    @MOD_DELETE(value = "/FreightPortal/mobileApi/Accessorial")
    @FormUrlEncoded
    void deleteAccessorial(
            @Header("Authorization") String authorization,
            @Field("FreightOrderId")                    int     freightOrderId,
            @Field("FreightOrderAccessorialGuid")       String  freightOrderAccessorialGuid,
            Callback<Status> callback);

    /**
     * isResting goes in the URL as a query parameter, for example ?isResting=true, and the POST
     * carries no body.
     */
    @POST("/FreightPortal/MobileAPI/RestStatus")
    void updateRestingStatus(@Header("Authorization") String authorization, @Query("isResting") boolean isResting, Callback<RestingResponse> callback);
}
