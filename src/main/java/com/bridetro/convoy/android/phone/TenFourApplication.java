/*
 * Application class that holds app-wide lookup lists and builds the static Retrofit RestAdapter
 * handed out by getRestAdapter and getAdapter. The host URL comes from the "host_url" entry of the
 * "prefs" SharedPreferences, falling back to PROD_HOST_URL when blank. setHostUrl, reset and the
 * lazy getAdapter each end in initRestAdapter, which also resets ShipmentService. Requests pass
 * through the inner Client, which turns off automatic redirects and follows 302 responses itself,
 * deciding whether Authorization headers go along and whether the host URL moves. sInstance is set
 * in onCreate, so getInstance returns null before that.
 */
package com.bridetro.convoy.android.phone;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bridetro.convoy.android.phone.model.AccessorialTypeListResponse;
import com.bridetro.convoy.android.phone.model.DocumentType;
import com.bridetro.convoy.android.phone.model.OrderExceptionType;
import com.bridetro.convoy.android.phone.model.Status;
import com.bridetro.convoy.android.phone.service.ShipmentService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;

public class TenFourApplication extends Application {

    /**
     * Pattern handed to Gson in initRestAdapter for Date fields.
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_TIME_FORMAT_SERVER = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ";
    public static final String DATE_TIME_FORMAT_SERVER_NO_MS = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String DATE_TIME_OUTPUT_FORMAT = "MM/dd/yy HH:mm z";
    public static final String PROD_HOST_URL = "https://cloud.freight-host.example";
    /**
     * Starts empty and is filled from preferences, or with PROD_HOST_URL, before any adapter is
     * built.
     */
    public String mHostUrl = "";
    public static final String PREFERENCES_KEY = "prefs";
    private static final String TAG = TenFourApplication.class.getSimpleName();
    private static final String FLURRY_APIKEY = "YOUR_FLURRY_API_KEY";
    private static TenFourApplication sInstance;
    private List<DocumentType> mDocumentTypes;
    /**
     * Set true by signatureCaptureCheck once a matching document type is seen; nothing in this
     * class sets it back to false.
     */
    boolean hasSignatureCapture = false;

    private List<Status> mStatusList;
    public DocumentType signatureCaptureType;
    private static  AccessorialTypeListResponse accessorials;
    private static ArrayList<String> mExceptionListValues;

    public List<Status> getStatusList() {
        return mStatusList;
    }

    public void setStatusList(List<Status> mStatusList) {
        this.mStatusList = mStatusList;
    }

    private ArrayList<OrderExceptionType> mOrderExceptionList;

    public ArrayList<OrderExceptionType> getOrderExceptionList() {
        return mOrderExceptionList;
    }

    public void setOrderExceptionList(ArrayList<OrderExceptionType> mOrderExceptionList) {
        this.mOrderExceptionList = mOrderExceptionList;
    }

    public List<DocumentType> getDocumentTypes() {
        return mDocumentTypes;
    }

    public void setDocumentTypes(List<DocumentType> mDocumentTypes) {
        this.mDocumentTypes = mDocumentTypes;
    }

    public static RestAdapter getRestAdapter() {
        return mRestAdapter;
    }

    /**
     * Static, so getRestAdapter can return it without the instance; it stays null until
     * initRestAdapter runs, which getAdapter forces but getRestAdapter does not.
     */
    private static RestAdapter mRestAdapter = null;

    /**
     * Rebuilds the static name list from mOrderExceptionList on each call, keeping its order;
     * setOrderExceptionList must have run first, since a null list makes the loop throw
     * NullPointerException.
     */
    public ArrayList<String> getmExceptionListValues() {

        mExceptionListValues = new ArrayList<String>();

        for(OrderExceptionType orderExceptionType : mOrderExceptionList) {
            mExceptionListValues.add(orderExceptionType.getName());
        }

        return mExceptionListValues;

    }

    /**
     * The argument must be non-null and hold a type list, because the log line dereferences both.
     */
    public static void setAccessorials(AccessorialTypeListResponse accessorialList) {
        accessorials = accessorialList;
        Log.d("SHIPMENT", "Accessorials: "+accessorials.getAccessorialTypes().toString());
    }

    public AccessorialTypeListResponse getAccessorials() {
        return accessorials;
    }

    /**
     * Matches the description "Signature Capture" exactly; if several match, the last becomes
     * signatureCaptureType, and a null list leaves both fields unchanged.
     */
    public void signatureCaptureCheck() {
        if(mDocumentTypes != null) {
            for(DocumentType document : mDocumentTypes) {
                if(document.getDocumentTypeDescription().equals("Signature Capture")) {
                    Log.d("SIGNATURE", "signature found");
                    hasSignatureCapture = true;
                    signatureCaptureType = document;
                }
            }
        }
    }

    /**
     * Changes the host only for the running process, since the URL is not written to preferences
     * here; reset or a fresh start reads the stored value again. A blank value becomes
     * PROD_HOST_URL before the adapter is rebuilt.
     */
    public void setHostUrl(String hostUrl) {
        this.mHostUrl = hostUrl;
        Log.d("TRACKING-HOST", "setHostUrl() - TenFourApplication.java");
        Log.d("TRACKING-HOST", "hostUrl: " + mHostUrl);
        setupHostUrl();
        initRestAdapter();
    }

    public TenFourApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * Reloads the stored host and writes the result back, so a blank entry is saved as
     * PROD_HOST_URL, then rebuilds the adapter.
     */
    public void reset() {

        Log.d("TRACKING-HOST", "setupHostUrl() - reset() TenFourApplication.java");
        setupHostUrlFromBackground();
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("host_url", mHostUrl).apply();

        setupHostUrl();
        initRestAdapter();
        Log.d("TRACKING-HOST", "initRestAdapter() - via reset()");
    }

    /**
     * Builds the adapter on first use from the stored host; after that, only setHostUrl or reset
     * change the host it uses.
     */
    public RestAdapter getAdapter() {
        if (mRestAdapter == null) {
            setupHostUrlFromBackground();
            initRestAdapter();
        }
        return mRestAdapter;
    }

    private void initRestAdapter() {
        Log.d("TRACKING-HOST", "initRestAdapter() :" + mHostUrl);
        Gson gson = new GsonBuilder().setDateFormat(DATE_TIME_FORMAT).create();
        // Logs at BASIC level and sends requests through Client so its redirect handling applies;
        // ShipmentService is reset after every rebuild.
        mRestAdapter = new RestAdapter.Builder().setClient(new Client())
                .setLogLevel(RestAdapter.LogLevel.BASIC).setEndpoint(mHostUrl)
                .setConverter(new GsonConverter(gson)).build();
        ShipmentService.getInstance().resetShipmentService();
    }

    /**
     * Inner rather than static so execute can call setHostUrl on the enclosing application.
     */
    public class Client extends UrlConnectionClient {

        @Override
        protected HttpURLConnection openConnection(Request request) throws IOException {
            HttpURLConnection connection = super.openConnection(request);
            // With automatic redirects off, a 302 reaches execute, where the credential decision
            // is made.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Connection", "close");
            connection.setReadTimeout(60 * 1000); // 60 seconds
            return connection;
        }

        @Override
        public Response execute(Request request) throws IOException {
            Log.d("TRACKING", "execute url: " + request.getUrl());
            Response response = super.execute(request);

            Log.d(getClass().getName(), "" + response.getStatus());
            // Redirects are followed by hand; credentials go on only to the same origin or its https
            // form, where a redirected Basic-auth request also switches the host
            if (response.getStatus() == 302) {

                String newLocation = null;

                // Keeps the last header named exactly "Location", matched case-sensitively, and
                // skips null entries or names.
                for (Header header : response.getHeaders()) {
                    if (header == null)
                        continue;
                    if (header.getName() == null)
                        continue;
                    if (header.getName().equals("Location"))
                        newLocation = header.getValue();
                }

                if (newLocation != null) {

                    URL source = new URL(request.getUrl());
                    URL url = new URL(source, newLocation);
                    boolean forwardCredentials = isSameOrigin(source, url)
                            || ("https".equalsIgnoreCase(url.getProtocol()) && source.getHost().equalsIgnoreCase(url.getHost()));
                    List<Header> headers = request.getHeaders();

                    if (forwardCredentials) {
                        if (request.getHeaders().size() > 0 && request.getHeaders().get(0).getValue().contains("Basic")) {
                            String baseUrl = url.getProtocol() + "://" + url.getAuthority();
                            Log.d("TRACKING-HOST", "setBaseUrl() via execute TenFourApplication.java: " + baseUrl);
                            Log.d("TRACKING-HOST", "Base url saved: ");
                            setHostUrl(baseUrl);
                        }
                    } else {
                        // A new list drops every header named Authorization, in any letter case,
                        // and keeps the rest in order; the original request's headers are not
                        // changed.
                        headers = new ArrayList<Header>();
                        for (Header header : request.getHeaders()) {
                            if (header != null && header.getName() != null
                                    && header.getName().equalsIgnoreCase("Authorization"))
                                continue;
                            headers.add(header);
                        }
                    }

                    // Re-sends with the same method and body through this method again, so a
                    // further 302 is handled the same way.
                    return execute(new Request(request.getMethod(), url.toString(), headers, request.getBody()));
                }
            }

            // Any other status, or a 302 without Location, is returned unchanged.
            return response;
        }

        private boolean isSameOrigin(URL a, URL b) {
            int portA = a.getPort() == -1 ? a.getDefaultPort() : a.getPort();
            int portB = b.getPort() == -1 ? b.getDefaultPort() : b.getPort();
            return a.getProtocol().equalsIgnoreCase(b.getProtocol())
                    && a.getHost().equalsIgnoreCase(b.getHost())
                    && portA == portB;
        }
    }

    public static TenFourApplication getInstance() {
        return sInstance;
    }

    /**
     * Reads the persisted host; a missing, empty or whitespace-only entry becomes PROD_HOST_URL in
     * the field only, not in storage.
     */
    private void setupHostUrlFromBackground() {

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        mHostUrl = sharedPreferences.getString("host_url", "");

        if(mHostUrl == null || mHostUrl.trim().isEmpty()) {
            Log.d("TRACKING", "HostUrl = null or empty... ");
            mHostUrl = PROD_HOST_URL;
            Log.d("TRACKING", "HostUrl: " + mHostUrl);
        }
    }

    /**
     * Same fallback as setupHostUrlFromBackground, applied to whatever mHostUrl already holds,
     * without reading preferences.
     */
    private void setupHostUrl() {
        if(mHostUrl == null || mHostUrl.trim().isEmpty()) {
            Log.d("TRACKING", "HostUrl = null or empty... ");
            mHostUrl = PROD_HOST_URL;
            Log.d("TRACKING", "HostUrl: " + mHostUrl);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
        // afterwards.
        MultiDex.install(this);
    }

}
