/*
 * Shows one stop of the active shipment and lets the driver act on it. The screen is built from a
 * serialized ShipmentDetailLocationViewModel passed in the "item" extra: the stop's labels, its
 * dates, its contact, and one row per order, each with an expandable detail panel. From here the
 * driver can edit arrival and departure times, open navigation, manage accessorials and
 * exceptions, and attach a gallery image, a camera photo or a signature as a stop document. Edits
 * and uploads go through ShipmentService, and the onEvent handlers reload the shipment. When the
 * shipment arrives, the handler reopens this screen with the refreshed stop at stopIndex and
 * finishes the current one. Child screens are started for a result, and onActivityResult
 * dispatches on the request code; the image flow carries its state across those calls in
 * mCurrentPhotoPath and podStopSequence.
 */
package com.bridetro.convoy.android.phone.scenes.stop_details;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.bridetro.convoy.android.phone.BaseActivity;
import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.TenFourApplication;
import com.bridetro.convoy.android.phone.entities.StopDateArrived;
import com.bridetro.convoy.android.phone.entities.StopDateDeparted;
import com.bridetro.convoy.android.phone.entities.UpdateStopArrived;
import com.bridetro.convoy.android.phone.entities.UpdateStopDeparted;
import com.bridetro.convoy.android.phone.model.DocumentType;
import com.bridetro.convoy.android.phone.model.FreightOrderAccessorial;
import com.bridetro.convoy.android.phone.model.OrderException;
import com.bridetro.convoy.android.phone.scenes.accessorials.AccessorialsActivity;
import com.bridetro.convoy.android.phone.scenes.document_type_selection.DocumentTypeSelectionActivity;
import com.bridetro.convoy.android.phone.scenes.exceptions.ExceptionsActivity;
import com.bridetro.convoy.android.phone.scenes.notes.NotesActivity;
import com.bridetro.convoy.android.phone.scenes.shared_models.ActiveShipment;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsViewModel;
import com.bridetro.convoy.android.phone.scenes.signature.SignatureActivity;
import com.bridetro.convoy.android.phone.scenes.stop_options.StopOptionsActivity;
import com.bridetro.convoy.android.phone.service.ShipmentService;
import com.bridetro.convoy.android.phone.service.event.AddOrderExceptionFileEvent;
import com.bridetro.convoy.android.phone.service.event.PodUploadedEvent;
import com.bridetro.convoy.android.phone.service.event.ShipmentReceivedEvent;
import com.bridetro.convoy.android.phone.service.event.UpdateStopTimeEvent;
import com.bridetro.convoy.android.phone.util.ImageUtil;
import com.bridetro.convoy.android.phone.viewmodel.AccessorialsViewModel;
import com.bridetro.convoy.android.phone.viewmodel.ExceptionViewModel;
import com.bridetro.convoy.android.phone.viewmodel.SelectedAccessorial;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailInfoProps;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailInfoViewPropTypes;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationDetailViewModel;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationTypeInfo;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationViewModel;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationViewPropTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class StopDetailsActivity extends BaseActivity {
    /**
     * Tag passed with both stop-time update requests, so ShipmentService can label the calls made
     * from this screen.
     */
    private final String UPDATE_STOP_TIMES_TAG = "_update_stop_times";
    public static final int REQUEST_SHIPMENT_STATUS_CHANGE = 2;
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    public final static int REQUEST_IMAGE_GALLERY = 4;
    public static final int REQUEST_POD_DOCUMENT_TYPE = 3;
    public static final int REQUEST_SHIPMENT_OPTIONS = 5;
    public static final int REQUEST_SIGNATURE_CAPTURE = 6;
    public static final int REQUEST_STOP_OPTIONS = 7;
    /**
     * ACCESSORIALS_LAUNCH_CODE and EXCEPTION_TYPE are request codes for the two child screens.
     * RESULT_RELAUNCH is a result code that the exceptions screen may return; onActivityResult
     * answers it by reopening that screen with the view model it sent back.
     */
    public static final int ACCESSORIALS_LAUNCH_CODE = 87;
    public static final int EXCEPTION_TYPE = 88;
    public static final int RESULT_RELAUNCH = 89;

    /**
     * Result codes returned by StopOptionsActivity under REQUEST_STOP_OPTIONS. Only STOP_DOCUMENT
     * (start the image upload) and STOP_NOTES (open notes) cause any action; the other two are
     * accepted and ignored.
     */
    final int STOP_DETAILS = 60;
    final int STOP_NOTES = 61;
    final int STOP_DOCUMENT = 62;
    final int DELIVERED_QTY = 63;

    /**
     * Pixel bounds for uploads. Gallery picks are scaled to fit both bounds before saving; the
     * final upload step passes only the width to ImageUtil.scalePhotoFromPath.
     */
    private final static int IMAGE_UPLOAD_MAX_H = 1024;
    private final static int IMAGE_UPLOAD_MAX_W = 1024;

    private static final int REQUEST_PLAY_SERVICES_RESOLUTION = 999;

    /**
     * Request code for the storage permission prompt raised in uploadPod.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, but uploadPod checks only the write
     * permission to decide whether to ask.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    ScrollView scrollView;

    /**
     * The stop being shown. initDataModels sets it from the intent and the reload handlers replace
     * it before relaunching. Every init method reads it, so it must be set before initViews runs.
     */
    ShipmentDetailLocationViewModel item;

    TextView stopNameLabel;
    TextView stopTypeLabel;
    TextView stopStatusLabel;
    TextView address;
    TextView timeScheduled;
    TextView stopActualArrivalDate;
    TextView stopDepartureDate;
    TextView contactName;
    TextView contactPhone;

    /**
     * Stop sequence as text, set by actionUploadPod. It becomes the "stop" prefix of the uploaded
     * file name and is parsed back to an int for the upload call.
     */
    String podStopSequence;
    /**
     * Position of this stop in the shipment's locations list, copied from item.listPosition. It
     * picks the same stop out of a freshly loaded shipment.
     */
    int stopIndex;
    /**
     * Screen density in dpi, read in onCreate. showOrders shrinks order row text to 14sp when it
     * is below 300.
     */
    int dpi;

    RelativeLayout directionsLayout;
    RelativeLayout layoutAccessorialIcon;
    RelativeLayout layoutDeliveredQtyIcon;
    RelativeLayout layoutDocumentsIcon;
    RelativeLayout layoutExceptionsIcon;
    RelativeLayout layoutNotesIcon;
    RelativeLayout layoutDeparted;
    RelativeLayout layoutType;

    Drawable accessorialIcon;
    Drawable accessorialIconGrey;
    Drawable exceptionIcon;
    Drawable exceptionIconGrey;

    /**
     * Chevrons for order rows: plus (down) marks a collapsed panel and minus (up) an expanded one.
     * initAssets loads them, and the row toggle swaps them.
     */
    Drawable plus;
    Drawable minus;

    Button stopOptionsButton;
    Button btnEditDepartureTime;
    /**
     * Absolute path of the image about to be uploaded. createImageFile sets it for the camera,
     * createImageFromPath for gallery picks, and the signature result for signatures. renamedFile
     * moves it, and the document-type result handler uploads from it.
     */
    private String mCurrentPhotoPath;

    LinearLayout ordersLayout;

    /**
     * Step of the date-time dialog: false while the date picker is shown, true once the time
     * picker has replaced it.
     */
    boolean isTimeShowing = false;
    /**
     * Prompt shown on the signature screen. It comes from the intent, or from the active shipment
     * when the extra is absent.
     */
    String signatureCaptureText = "";
    /**
     * Set only when the application holds a non-empty list of accessorial types. It selects the
     * order row layout and decides whether accessorial buttons are added.
     */
    boolean accessorialsAvailable = false;
    /**
     * Starts true; when false, the image picker offers only the gallery and the camera.
     */
    boolean showSignature = true;
    /**
     * Scaled bitmap of the latest gallery pick, written to disk as a JPEG by createImageFromPath.
     */
    Bitmap gallerySelection;

    /**
     * Builds the whole screen once. The density is read first because showOrders, reached through
     * initViews, uses it. The toolbar, data models and views are then set up in that order, since
     * every view reads item and accessorialsAvailable. Only the ParseException declared by
     * initViews is caught and reported; any other exception from setup propagates. The viewed
     * event is posted whether or not setup succeeded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_details);

        dpi = getResources().getDisplayMetrics().densityDpi;

        try {
            initToolbar();
            initDataModels();
            initViews();
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        ShipmentService.getInstance().postEventToFirebase(this, "StopDetailsViewed");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The toolbar's up arrow closes this screen and returns to whatever started it; every other
     * menu item falls through to the base behaviour.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The extras bundle must be present and hold an "item" of the view model type, or the cast and
     * field reads fail. The relaunch intents built after a reload carry only "item", so on those
     * runs the signature prompt falls back to the active shipment's text.
     */
    private void initDataModels() {
        Bundle extras = getIntent().getExtras();
        item = (ShipmentDetailLocationViewModel) extras.getSerializable("item");
        signatureCaptureText = extras.getString("signature_capture_text", ActiveShipment.getInstance().shipmentDetail.getSignatureCaptureText());
        stopIndex = item.listPosition;

        // All three checks must pass, so a missing accessorials object, a missing type list or an
        // empty list each leave accessorialsAvailable false.
        if (TenFourApplication.getInstance().getAccessorials() != null &&
                TenFourApplication.getInstance().getAccessorials().getAccessorialTypes() != null &&
                !TenFourApplication.getInstance().getAccessorials().getAccessorialTypes().isEmpty()) {

            accessorialsAvailable = true;
            Log.d(TAG, "accessorialsAvailable = true");
        }
    }

    /**
     * Shows the up arrow, which onOptionsItemSelected turns into finish().
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("DETAILS");
    }

    /**
     * Order matters. initAssets must run before initOrders, because showOrders draws with the
     * loaded chevrons and icons. initIcons must also run before initOrders, because showOrders
     * makes the stop-level accessorial and exception indicators visible.
     */
    private void initViews() throws ParseException {
        initAssets();
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        initIcons();
        initLabels();
        initStopDates();
        initContact();
        initButtons();
        initOrders();
    }

    /**
     * If any drawable fails to load, only the chevrons fall back to the platform's arrow
     * drawables. Icons assigned before the failure keep their values, and later ones stay null.
     */
    private void initAssets() {
        try {
            minus = ContextCompat.getDrawable(this, R.drawable.ic_chevron_up_blue);
            plus = ContextCompat.getDrawable(this, R.drawable.ic_chevron_down_blue);
            exceptionIcon = ContextCompat.getDrawable(this, R.drawable.ic_barcode_scan);
            exceptionIconGrey = ContextCompat.getDrawable(this, R.drawable.ic_clipboard_alert_grey);
            accessorialIcon = ContextCompat.getDrawable(this, R.drawable.ic_dolly);

        } catch (Exception e) {
            minus = ContextCompat.getDrawable(this, android.R.drawable.arrow_up_float);
            plus = ContextCompat.getDrawable(this, android.R.drawable.arrow_down_float);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Order rows are built only when the stop has details. Otherwise the container keeps the
     * visibility set in the layout.
     */
    private void initOrders() {
        ordersLayout = (LinearLayout) findViewById(R.id.orders_layout);

        if (item.details.size() > 0) {
            ordersLayout.setVisibility(View.VISIBLE);
            showOrders();
        }
    }

    private void initButtons() {
        stopOptionsButton = (Button) findViewById(R.id.stop_options_button);

        stopOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StopDetailsActivity.this.actionStopOptions();
            }
        });
    }

    /**
     * Copies the stop type, delivery status, full address and stop name from item straight into
     * their labels, with no formatting.
     */
    private void initLabels() {
        stopTypeLabel = (TextView) findViewById(R.id.stopTypeLabel);
        stopTypeLabel.setText(item.location.stopType);
        stopStatusLabel = (TextView) findViewById(R.id.text_view_stop_status);
        stopStatusLabel.setText(item.deliveryStatusDescription);
        address = (TextView) findViewById(R.id.address);
        address.setText(item.location.fullAddress);

        stopNameLabel = (TextView) findViewById(R.id.stopName);
        stopNameLabel.setText(item.location.stopName);
    }

    /**
     * A null scheduled time leaves those views as the layout defines them, an empty one hides
     * them, and any other value is shown. For the arrival date, the placeholder "--/--/--:--"
     * means no arrival: the departure row stays hidden, and an empty arrival string is replaced by
     * that placeholder. A real arrival value reveals the departure row and its edit button, and
     * fills in the departure date when there is one.
     */
    private void initStopDates() {
        timeScheduled = (TextView) findViewById(R.id.time_scheduled);
        layoutType = (RelativeLayout) findViewById(R.id.layout_type);

        layoutDeparted = (RelativeLayout) findViewById(R.id.layout_departed);
        btnEditDepartureTime = (Button) findViewById(R.id.edit_departed_time);

        stopDepartureDate = (TextView) findViewById(R.id.stop_departure_date);

        if (item.location.dateTime != null) {
            if (!item.location.dateTime.equals("")) {
                timeScheduled.setVisibility(View.VISIBLE);
                timeScheduled.setText(item.location.dateTime);
                layoutType.setVisibility(View.VISIBLE);
            } else {
                layoutType.setVisibility(View.GONE);
                timeScheduled.setVisibility(View.GONE);
                timeScheduled.setText("");
                layoutType.setVisibility(View.GONE);
            }
        }

        // The arrival label is looked up only inside this check, so when the arrival date is null
        // the field stays unassigned.
        if (item.location.stopActualArrivalDate != null) {

            stopActualArrivalDate = (TextView) findViewById(R.id.stop_actual_arrival_date);
            String arrivalDate = item.location.stopActualArrivalDate;
            if (!arrivalDate.equals("")) {
                stopActualArrivalDate.setText(arrivalDate);

                if (!arrivalDate.equals("--/--/--:--")) {
                    layoutDeparted.setVisibility(View.VISIBLE);
                    btnEditDepartureTime.setVisibility(View.VISIBLE);

                    if (item.location.stopDepartureDate != null) {
                        String departureDate = item.location.stopDepartureDate;
                        stopDepartureDate.setText(departureDate);
                    }
                }
            } else {
                stopActualArrivalDate.setText("--/--/--:--");
            }
        }

    }

    /**
     * With no contact, both name and phone are hidden. With a contact but no phone number, only
     * the phone is hidden. A present number is displayed through getFormattedPhoneNumber, while
     * actionCallNumber dials the raw stored string.
     */
    private void initContact() {
        contactName = (TextView) findViewById(R.id.contact_name);
        contactPhone = (TextView) findViewById(R.id.contact_phone);

        if (item.location.stopContact == null) {
            contactName.setVisibility(View.GONE);
            contactPhone.setVisibility(View.GONE);
        } else {
            contactName.setText(item.location.stopContact);
            if (item.location.stopContactPhoneNumber == null) {
                contactPhone.setVisibility(View.GONE);
            } else {
                final String phone = item.location.stopContactPhoneNumber;
                contactPhone.setText(getFormattedPhoneNumber(phone));
            }
        }
    }

    /**
     * The accessorial and exception indicators start hidden; showOrders reveals them as soon as
     * any order has one. The documents indicator depends on the stop's document count being above
     * zero, and the notes indicator on the notes list being non-empty.
     */
    private void initIcons() {
        directionsLayout = (RelativeLayout) findViewById(R.id.layout_directions);
        directionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StopDetailsActivity.this.openGoogleMapsFor(StopDetailsActivity.this.item.location);
            }
        });
        layoutAccessorialIcon = (RelativeLayout) findViewById(R.id.layout_accessorial_icon);
        layoutAccessorialIcon.setVisibility(View.GONE);

        layoutDeliveredQtyIcon = (RelativeLayout) findViewById(R.id.layout_delivered_qty_icon);
        layoutDeliveredQtyIcon.setVisibility(View.GONE);

        layoutDocumentsIcon = (RelativeLayout) findViewById(R.id.layout_documents_icon);
        layoutDocumentsIcon.setVisibility(View.GONE);
        if (item.shipmentStopDocumentCount > 0) {
            layoutDocumentsIcon.setVisibility(View.VISIBLE);
        } else {
            layoutDocumentsIcon.setVisibility(View.GONE);
        }

        layoutExceptionsIcon = (RelativeLayout) findViewById(R.id.layout_exception_icon);
        layoutExceptionsIcon.setVisibility(View.GONE);

        layoutNotesIcon = (RelativeLayout) findViewById(R.id.layout_notes_icon);
        if (item.shipmentStopNotes.size() > 0) {
            layoutNotesIcon.setVisibility(View.VISIBLE);
        } else {
            layoutNotesIcon.setVisibility(View.GONE);
        }
    }

    /**
     * When ShipmentService detects the other navigation app, the user chooses from a two-entry
     * list. Otherwise Google Maps opens directly. A "geo:0,0?q=" URI with the encoded address asks
     * the maps app to search for that address instead of opening fixed coordinates.
     */
    private void openGoogleMapsFor(final ShipmentDetailLocationViewPropTypes location) {
        ShipmentService.getInstance().postEventToFirebase(this, "StopPageDirectionsSelected");

        if (ShipmentService.getInstance().verifyIsCoPilotInstalled(getApplicationContext())) {

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(StopDetailsActivity.this);
            View mView = getLayoutInflater().inflate(R.layout.dialog_message_with_list, null);
            mBuilder.setView(mView);
            final AlertDialog dialog = mBuilder.create();

            TextView dialogTitle = (TextView) mView.findViewById(R.id.title);
            TextView dialogMessage = (TextView) mView.findViewById(R.id.message);
            dialogTitle.setText("Select an app for navigation and directions.");
            dialogMessage.setText("Note: Google Maps does not provide truck-specific routes.");

            final List<String> apps = new ArrayList<>();
            apps.add("CoPilot");
            apps.add("Google Maps");
            final ArrayAdapter<String> arrayAdapter =
                    new ArrayAdapter<>(getApplicationContext(), R.layout.list_item_single_item_dark_text, apps);

            ListView dialogOptionsList = (ListView) mView.findViewById(R.id.listView);
            dialogOptionsList.setAdapter(arrayAdapter);

            dialogOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // The case numbers follow the order of the apps list above. Entry 0 opens
                    // location.coPilotAddress as a URI. Entry 1 runs a Google Maps address search
                    // restricted to that app's package. Either choice reports failure with a toast
                    // when no app can handle the intent, and both close the dialog.
                    switch (i) {
                        case 0: // CoPilot
                            ShipmentService.getInstance().postEventToFirebase(StopDetailsActivity.this.getApplicationContext(), "RoutingViaCoPilot");
                            Intent geoIntent_CoPilot = new Intent(Intent.ACTION_VIEW);
                            geoIntent_CoPilot.setData(Uri.parse(location.coPilotAddress));
                            try {
                                StopDetailsActivity.this.startActivity(geoIntent_CoPilot);
                            } catch (ActivityNotFoundException ex) {
                                ShipmentService.getInstance().postEventToFirebase(StopDetailsActivity.this.getApplicationContext(), "RoutingViaCoPilotFailure");
                                Toast.makeText(StopDetailsActivity.this.getApplicationContext(), "Directions not available", Toast.LENGTH_LONG).show();
                            }
                            dialog.dismiss();
                            break;

                        case 1:
                            ShipmentService.getInstance().postEventToFirebase(StopDetailsActivity.this.getApplicationContext(), "RoutingViaGoogleMaps");
                            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(location.goToAddress));
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            try {
                                StopDetailsActivity.this.startActivity(mapIntent);
                            } catch (ActivityNotFoundException e) {
                                ShipmentService.getInstance().postEventToFirebase(StopDetailsActivity.this.getApplicationContext(), "RoutingViaGoogleMapsFailure");
                                Toast.makeText(StopDetailsActivity.this.getApplicationContext(), "Directions not available", Toast.LENGTH_LONG).show();
                            }

                            dialog.dismiss();

                            break;
                    }
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });

            // The dialog is skipped while the activity is finishing, because showing a window over
            // a departing activity can throw.
            if (!this.isFinishing()) {
                dialog.show();
            }
        } else {

            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(location.goToAddress));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            this.startActivity(mapIntent);
        }
    }

    /**
     * Opens the tel: URI with ACTION_VIEW, which hands the number to a dialer instead of placing
     * the call. The raw stored number is used, not the formatted text shown on screen.
     */
    public void actionCallNumber(View view) {
        ShipmentService.getInstance().postEventToFirebase(this, "PhoneNumberSelected");
        String uri = "tel:" + this.item.location.stopContactPhoneNumber;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        this.startActivity(intent);

    }

    /**
     * Both entry points share showDialog: true edits the departure time and false edits the
     * arrival time.
     */
    public void actionUpdateDepartureTime(View view) {
        showDialog(true);
    }

    public void actionUpdateStartTime(View view) {
        showDialog(false);
    }

    /**
     * A two-step picker driven by a single Set button. The first press swaps the date picker for
     * the time picker. The second press combines both: DatePicker months are zero-based like
     * GregorianCalendar's, and the hour is 0-23. A time later than now is rejected with a toast,
     * leaving the dialog open at the time step. Otherwise the time is formatted as local time
     * without a zone, for example 14:05 as "...T14:05:00", and passed to the matching update
     * method.
     */
    public void showDialog(boolean isDepartureTime) {
        // A new dialog starts at the date step, even if the last one was closed at the time step.
        isTimeShowing = false;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = View.inflate(this, R.layout.date_time_picker, null);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        View btnSet = dialogView.findViewById(R.id.date_time_set);
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker DP = (DatePicker) dialogView.findViewById(R.id.date_picker);
                TimePicker TP = (TimePicker) dialogView.findViewById(R.id.time_picker);

                if (!isTimeShowing) {
                    DP.setVisibility(View.INVISIBLE);
                    TP.setVisibility(View.VISIBLE);
                    isTimeShowing = true;
                } else {
                    final Calendar calendar = new GregorianCalendar(DP.getYear(), DP.getMonth(), DP.getDayOfMonth(), TP.getCurrentHour(), TP.getCurrentMinute());
                    Calendar cal = Calendar.getInstance();
                    long dateInMilliSeconds = cal.getTimeInMillis();

                    if (calendar.getTimeInMillis() > dateInMilliSeconds) {
                        Toast.makeText(getApplicationContext(), "Date can not be in the future", Toast.LENGTH_LONG).show();
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                        String dateTime = sdf.format(calendar.getTime());

                        if (isDepartureTime) {
                            updateStopDepartureTime(dateTime);
                        } else {
                            updateStopArrivalTime(dateTime);
                        }

                        alertDialog.dismiss();
                        isTimeShowing = false;
                    }
                }

            }
        });


        alertDialog.setView(dialogView);
        if (!this.isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Builds one row per detail whose title contains "ORDER"; other details produce nothing. Each
     * row gets an accessorial button when accessorials are available, an exception button, and a
     * Pick or Drop label. For each typed info group that has entries, a hidden panel is added
     * right after the row, holding label/value lines and Add/Edit buttons. Tapping the row toggles
     * a panel and swaps the chevron. Rows with no such group keep no click listener, so they never
     * expand.
     */
    private void showOrders() {
        for (final ShipmentDetailLocationDetailViewModel detail : item.details) {
            // A fresh list for each order. Both accessorial view models built for this order share
            // it.
            final ArrayList<SelectedAccessorial> selectedAccessorials = new ArrayList<>();
            if (detail.title != null && detail.title.contains("ORDER")) {

                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View outerView;
                boolean hasAccessorial = false;
                if (accessorialsAvailable) {
                    // The accessorial row layout carries the accessorial button. When
                    // accessorialsAvailable is false, the simpler layout is used and no
                    // accessorial button exists.
                    outerView = inflater.inflate(R.layout.list_item_accessorial_view, null, false);
                    final ImageView button_accessorial = (ImageView) outerView.findViewById(R.id.button_accessorial);
                    button_accessorial.setVisibility(View.VISIBLE);

                    // Existing accessorials are copied into SelectedAccessorial entries, each with
                    // false as the last argument. The button background then shows whether the
                    // order already has any: blue when it does, grey when it doesn't.
                    if (!detail.accessorials.isEmpty()) {
                        hasAccessorial = true;
                        int acc_size = detail.accessorials.size();
                        for (int i = 0; i < acc_size; i++) {
                            FreightOrderAccessorial acc = detail.accessorials.get(i);
                            selectedAccessorials.add(
                                    new SelectedAccessorial(
                                            acc.getAccessorialType(),
                                            acc.getAccessorialName(),
                                            acc.getAccessorialDescription(),
                                            acc.getAccessorialNote(),
                                            acc.getFreightOrderAccessorialGUID(),
                                            false
                                    )
                            );
                        }
                        button_accessorial.setImageDrawable(accessorialIcon);
                        button_accessorial.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ten_four_blue));

                        // Once any order has an accessorial, the stop-level indicator is shown;
                        // nothing here hides it again.
                        layoutAccessorialIcon.setVisibility(View.VISIBLE);

                    } else {
                        button_accessorial.setImageDrawable(accessorialIcon);
                        button_accessorial.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ten_four_brand_cool_grey));
                    }
                    // The view model carries the order id and its current accessorials. The
                    // accessorials screen's OK result leads to getShipmentAfterEdit.
                    final AccessorialsViewModel accessorialsViewModel = new AccessorialsViewModel(detail.freightOrderId, selectedAccessorials);

                    button_accessorial.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            launchAccessorialsActivity(accessorialsViewModel);
                        }
                    });
                } else {
                    outerView = inflater.inflate(R.layout.list_item_simple_view, null, false);
                }
                outerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ordersLayout.addView(outerView);

                final View bottomLineView = outerView.findViewById(R.id.bottomLine);
                final TextView descriptionText = (TextView) outerView.findViewById(R.id.description_text);

                // On screens below 300 dpi, the description is shrunk to 14sp.
                if (this.dpi < 300) {
                    descriptionText.setTextSize(14);
                }

                ImageView buttonLabel = (ImageView) outerView.findViewById(R.id.button_expand);
                buttonLabel.setVisibility(View.VISIBLE);
                buttonLabel.setImageDrawable(plus);

                if (detail.detail != null) {
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionText.setText(detail.detail);
                } else {
                    descriptionText.setVisibility(View.GONE);
                    descriptionText.setText("");
                }

                // Order number and id are set now; the note, type and files are added below only
                // when the order has an exception. The same instance backs both the row's
                // exception icon and the panel's exception button.
                final ExceptionViewModel exceptionViewModel = new ExceptionViewModel();
                exceptionViewModel.setOrderNumber(detail.detail);
                exceptionViewModel.setFreightOrderId(detail.freightOrderId);

                // Clears any click listener. A listener is attached only when a detail panel is
                // built below.
                outerView.setOnClickListener(null);

                final ImageView button_exception = (ImageView) outerView.findViewById(R.id.button_exception);

                button_exception.setVisibility(View.VISIBLE);
                TextView stopType = (TextView) outerView.findViewById(R.id.text_view_stop_type);
                if (this.dpi < 300) {
                    stopType.setTextSize(14);
                }

                // An unknown pickup flag hides the label with INVISIBLE, which keeps its space in
                // the row.
                if (!detail.pickupUnknown) {
                    if (detail.pickup) {
                        Log.d("SCREEN_LOG", "pick");
                        stopType.setText("Pick");
                    } else {
                        Log.d("SCREEN_LOG", "drop");
                        stopType.setText("Drop");
                    }
                    stopType.setVisibility(View.VISIBLE);
                } else {
                    stopType.setVisibility(View.INVISIBLE);
                }

                // The exception type is always copied, but the note only when a description
                // exists, so a missing description leaves the note at whatever ExceptionViewModel
                // starts with.
                if (detail.orderException != null) {

                    if (detail.orderException.getDescription() != null) {
                        exceptionViewModel.setNote(detail.orderException.getDescription());
                    }
                    exceptionViewModel.setExceptionType(detail.orderException.getOrderExceptionType());

                    final OrderException orderException = detail.orderException;
                    // Exception files are attached off the UI thread. Any failure is only printed,
                    // so the view model then has no files and nothing is shown to the user.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                exceptionViewModel.setExceptionFiles(getApplicationContext(), orderException.getExceptionFiles());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    thread.start();

                }
                // The icon is the same in both branches; only the background differs. An order
                // with an exception also reveals the stop-level exception indicator.
                if (detail.hasException) {
                    button_exception.setImageDrawable(exceptionIcon);
                    button_exception.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.col_trimble_blue_light));
                    layoutExceptionsIcon.setVisibility(View.VISIBLE);
                } else {
                    button_exception.setImageDrawable(exceptionIcon);
                    button_exception.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ten_four_brand_cool_grey));

                }

                button_exception.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchExceptionsActivity(exceptionViewModel);
                    }
                });

                // Only a typed info payload builds panels; any other detail type leaves the row
                // without one.
                if (detail.type instanceof ShipmentDetailLocationTypeInfo) {
                    ShipmentDetailLocationTypeInfo stypes = (ShipmentDetailLocationTypeInfo) detail.type;

                    for (ShipmentDetailInfoViewPropTypes sitp : stypes.props) {

                        // Groups without info entries add no panel.
                        if (sitp.infoObjects.size() > 0) {
                            final LinearLayout ll = new LinearLayout(getApplicationContext());
                            ll.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_details_gray));
                            ll.setOrientation(LinearLayout.VERTICAL);
                            ll.setPadding(0, dp2px(13), 0, 0);
                            ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                            for (ShipmentDetailInfoProps s : sitp.infoObjects) {

                                // Each "Product" entry is preceded by a divider whose side and
                                // bottom margins are raw pixels, not dp values.
                                if (s.name.equals("Product")) {
                                    View divider = new View(getApplicationContext());
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(1));
                                    params.leftMargin = 40;
                                    params.rightMargin = 40;
                                    params.bottomMargin = 10;
                                    divider.setBackgroundResource(R.color.warm_gray);
                                    divider.setLayoutParams(params);
                                    ll.addView(divider);
                                }

                                // Each entry is one horizontal line: a grey label carrying weight
                                // 0.7 and a dark value carrying weight 0.3.
                                LinearLayout infoRow = new LinearLayout(getApplicationContext());
                                infoRow.setOrientation(LinearLayout.HORIZONTAL);
                                int dp = dp2px(13);
                                infoRow.setPadding(dp, 0, dp, dp);
                                infoRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                                TextView label = new TextView(getApplicationContext());
                                label.setTextSize(14);
                                label.setTextColor(getApplicationContext().getResources().getColor(R.color.warm_gray));
                                LinearLayout.LayoutParams paramsLabel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                paramsLabel.weight = 0.7f;
                                label.setLayoutParams(paramsLabel);
                                label.setText(s.name);
                                infoRow.addView(label);

                                TextView value = new TextView(getApplicationContext());
                                LinearLayout.LayoutParams paramsValue = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                paramsValue.weight = 0.3f;
                                value.setTextSize(14);
                                value.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_85));
                                value.setLayoutParams(paramsValue);
                                value.setText(s.value);
                                infoRow.addView(value);

                                ll.addView(infoRow);

                            }

                            // The button is always created but added to the container only when
                            // accessorialsAvailable is true.
                            Button button_accessorials = new Button(getApplicationContext());

                            if (accessorialsAvailable) {

                                // Inside the shared container, the accessorial button sits at the
                                // left and the exception button at the right. Both are dp2px(34)
                                // tall.
                                RelativeLayout.LayoutParams paramsAccessorials = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dp2px(34));
                                paramsAccessorials.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                paramsAccessorials.leftMargin = 30;

                                button_accessorials.setTransformationMethod(null);
                                // The button text reflects whether the order already had
                                // accessorials when the screen was built.
                                if (hasAccessorial) {
                                    button_accessorials.setText("Edit Accessorial");
                                } else {
                                    button_accessorials.setText("Add Accessorial");
                                }
                                button_accessorials.setBackgroundColor(Color.parseColor("#00bcd4"));
                                button_accessorials.setTextColor(Color.parseColor("#FFFFFF"));
                                button_accessorials.setLayoutParams(paramsAccessorials);
                                int minHeight = dp2px(20);
                                button_accessorials.setMinHeight(minHeight);
                                int paddingHorizontal = dp2px(4);
                                int paddingVertical = dp2px(0);
                                button_accessorials.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                                // A separate view model instance, but it holds the same
                                // selectedAccessorials list as the row icon's.
                                final AccessorialsViewModel accessorialsViewModel = new AccessorialsViewModel(detail.freightOrderId, selectedAccessorials);
                                button_accessorials.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        launchAccessorialsActivity(accessorialsViewModel);
                                    }
                                });
                            }

                            RelativeLayout.LayoutParams paramsException = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dp2px(34));
                            paramsException.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            paramsException.rightMargin = 30;
                            final Button button_exceptions = new Button(getApplicationContext());
                            button_exceptions.setTransformationMethod(null);
                            // "Edit" versus "Add" follows the order's hasException flag.
                            if (detail.hasException) {
                                button_exceptions.setText("Edit Exception");
                            } else {
                                button_exceptions.setText("Add Exception");
                            }
                            button_exceptions.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.col_trimble_blue_mid, null));
                            button_exceptions.setTextColor(Color.parseColor("#FFFFFF"));
                            button_exceptions.setLayoutParams(paramsException);
                            int minHeight = dp2px(20);
                            button_exceptions.setMinHeight(minHeight);
                            int paddingHorizontal = dp2px(24);
                            int paddingVertical = dp2px(0);
                            button_exceptions.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

                            button_exceptions.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    launchExceptionsActivity(exceptionViewModel);
                                }
                            });

                            // Left margin 0 and 8dp on the other three sides, around the button
                            // container.
                            RelativeLayout.LayoutParams paramsContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            int dp8 = dp2px(8);
                            paramsContainer.setMargins(dp2px(0), dp8, dp8, dp8);
                            RelativeLayout container = new RelativeLayout(getApplicationContext());
                            container.setLayoutParams(paramsContainer);
                            if (accessorialsAvailable) {
                                container.addView(button_accessorials);
                            }
                            container.addView(button_exceptions);

                            ll.addView(container);

                            View divider = new View(getApplicationContext());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(1));
                            divider.setBackgroundResource(R.color.warm_gray);
                            divider.setLayoutParams(params);

                            ll.addView(divider);

                            // Panels start collapsed. Each is added to ordersLayout right after
                            // its row, so it opens directly beneath it.
                            ll.setVisibility(View.GONE);

                            ordersLayout.addView(ll);

                            // Expanding shows the panel, switches to the up chevron and hides the
                            // row's bottom line; INVISIBLE keeps the line's space, so the row
                            // height stays the same. Collapsing reverses all three.
                            outerView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (ll.getVisibility() == View.GONE) {
                                        ll.setVisibility(View.VISIBLE);
                                        buttonLabel.setImageDrawable(minus);
                                        bottomLineView.setVisibility(View.INVISIBLE);
                                    } else {
                                        buttonLabel.setImageDrawable(plus);
                                        ll.setVisibility(View.GONE);
                                        bottomLineView.setVisibility(View.VISIBLE);
                                    }

                                }
                            });
                        }
                    }
                }
            }
        }

    }

    /**
     * The extras tell the options screen not to offer details or delivered quantity. Its result
     * code comes back under REQUEST_STOP_OPTIONS.
     */
    public void actionStopOptions() {
        Intent i = new Intent(this, StopOptionsActivity.class);
        i.putExtra("showDetails", false);
        i.putExtra("hasDeliveredQty", false);
        this.startActivityForResult(i, REQUEST_STOP_OPTIONS);
    }

    /**
     * Started for a result so that onActivityResult can rebuild this screen after an OK.
     */
    private void launchAccessorialsActivity(AccessorialsViewModel accessorialsViewModel) {
        Intent i = new Intent(this, AccessorialsActivity.class);
        i.putExtra("AccessorialsViewModel", accessorialsViewModel);
        startActivityForResult(i, ACCESSORIALS_LAUNCH_CODE);
    }

    /**
     * Also reused when the exceptions screen returns RESULT_RELAUNCH, reopening it with the view
     * model it returned.
     */
    private void launchExceptionsActivity(ExceptionViewModel viewModel) {
        Intent i = new Intent(this, ExceptionsActivity.class);
        i.putExtra("viewModel", viewModel);
        startActivityForResult(i, EXCEPTION_TYPE);
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel. At density 2.625, 13dp gives 13 ×
     * 2.625 + 0.5 = 34.625, which truncates to 34.
     */
    private int dp2px(int dp) {
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;

        return (int) (dp * scale + 0.5f);
    }

    /**
     * Appends the device's current UTC offset, for example "...T14:05:00" becomes
     * "...T14:05:00-05:00", and sends it keyed by the stop sequence. The label is updated at once
     * with the local string without the offset, and the departure edit button is revealed. The
     * progress dialog stays up until onEvent(UpdateStopTimeEvent) dismisses it and reloads.
     */
    private void updateStopArrivalTime(String _date) {
        String date = _date + getCurrentTimezoneOffset();

        StopDateArrived stopDateArrived = new StopDateArrived(item.location.stopSequence, date);
        UpdateStopArrived updateStopArrived = new UpdateStopArrived(stopDateArrived);
        ShipmentService.getInstance().postEventToFirebase(this, "ArrivalTimeEdited");
        ShipmentService.getInstance().updateStopArrived(UPDATE_STOP_TIMES_TAG, updateStopArrived);
        stopActualArrivalDate.setText(_date);
        btnEditDepartureTime.setVisibility(View.VISIBLE);
        this.showProgressDialog("Updating Time...");
    }

    /**
     * Same flow as the arrival update, but with the departure request, the departure label and the
     * departure analytics event.
     */
    private void updateStopDepartureTime(String _date) {
        String date = _date + getCurrentTimezoneOffset();

        StopDateDeparted stopDateDeparted = new StopDateDeparted(item.location.stopSequence, date);
        UpdateStopDeparted updateStopDeparted = new UpdateStopDeparted(stopDateDeparted);
        ShipmentService.getInstance().postEventToFirebase(this, "DepartureTimeEdited");
        ShipmentService.getInstance().updateStopDeparted(UPDATE_STOP_TIMES_TAG, updateStopDeparted);
        stopDepartureDate.setText(_date);
        this.showProgressDialog("Updating Time...");
    }

    /**
     * Offset of the default zone at this moment, so daylight saving is included. For -18000000 ms,
     * the hours are abs(-5) = 5 and the minutes abs(-300 % 60) = 0, giving "-05:00". For -12600000
     * ms, the hours are abs(-3) = 3 and the minutes abs(-210 % 60) = 30, giving "-03:30". Because
     * the sign test is strictly greater than zero, a zero offset yields "-00:00".
     */
    public static String getCurrentTimezoneOffset() {

        TimeZone tz = TimeZone.getDefault();
        Calendar mCalendar = new GregorianCalendar(tz);
        long mGMTOffset = tz.getOffset(mCalendar.getTimeInMillis());
        String sign = mGMTOffset > 0 ? "+" : "-";
        String s = String.format("%02d:%02d", Math.abs(mGMTOffset / 3600000), Math.abs(mGMTOffset / 60000 % 60));
        return sign + s;
    }

    /**
     * Shows a progress dialog and asks ShipmentService for the shipment; the reply is handled by
     * onEvent(ShipmentReceivedEvent).
     */
    private void loadShipmentFromServer() {
        this.showProgressDialog("Loading shipment...");
        ShipmentService.getInstance().getShipment(this.TAG);
    }

    /**
     * A confirmed stop time update clears the progress dialog and reloads the shipment. The screen
     * is then rebuilt from the server's copy instead of the optimistic label text.
     */
    public void onEvent(UpdateStopTimeEvent event) {
        this.dismissProgressDialog();
        this.loadShipmentFromServer();
    }

    /**
     * A newly added exception file triggers a reload, which leads to the relaunch in
     * onEvent(ShipmentReceivedEvent).
     */
    public void onEvent(AddOrderExceptionFileEvent event) {
        this.loadShipmentFromServer();
    }

    /**
     * After an upload, the "Uploading Image..." dialog is cleared and the shipment reloaded, so
     * the documents indicator can reflect the new file.
     */
    public void onEvent(PodUploadedEvent event) {
        Log.d("EVENT", "PodUploadedEvent StopDetailsActivity ");
        this.dismissProgressDialog();
        this.loadShipmentFromServer();
    }

    /**
     * Rebuilds the view model from the received shipment and takes the location at stopIndex. It
     * then starts a fresh copy of this screen with only "item" in its extras and finishes the
     * current one. Any failure, including an index that no longer exists, simply closes the
     * screen.
     */
    public void onEvent(ShipmentReceivedEvent shipmentReceivedEvent) {
        Log.d(this.TAG, "ShipmentReceivedEvent");
        try {
            ShipmentDetailsViewModel shipmentDetailsViewModel = new ShipmentDetailsViewModel(shipmentReceivedEvent.getResponseObject().getShipment());
            item = shipmentDetailsViewModel.locations.get(stopIndex);

            Intent intent = new Intent(this.getApplicationContext(), StopDetailsActivity.class);

            Bundle b = new Bundle();
            b.putSerializable("item", StopDetailsActivity.this.item);

            intent.putExtras(b);

            startActivity(intent);
            finish();

        } catch (Exception ex) {
            finish();
            return;
        }

        this.dismissProgressDialog();
    }

    /**
     * Same relaunch as the received-shipment handler, but built from ActiveShipment's cached
     * detail without a network call. Only an OK result from the accessorials screen uses it.
     */
    public void getShipmentAfterEdit() {
        Log.d(this.TAG, "ShipmentReceivedEvent");
        try {
            ShipmentDetailsViewModel shipmentDetailsViewModel = new ShipmentDetailsViewModel(ActiveShipment.getInstance().shipmentDetail);
            item = shipmentDetailsViewModel.locations.get(stopIndex);

            Intent intent = new Intent(this.getApplicationContext(), StopDetailsActivity.class);

            Bundle b = new Bundle();
            b.putSerializable("item", StopDetailsActivity.this.item);

            intent.putExtras(b);

            startActivity(intent);
            finish();

        } catch (Exception ex) {
            finish();
            return;
        }
    }

    /**
     * The stop-options handler passes item.listPosition + 1, so list position 0 is stored as "1"
     * and later names the file with "stop1".
     */
    public void actionUploadPod(int stopSequence) {
        this.podStopSequence = Integer.toString(stopSequence);
        this.uploadPod();
    }

    /**
     * On Android 6.0 and later without the write permission, this only requests both storage
     * permissions and returns without showing the picker. Otherwise the picker opens immediately.
     */
    public void uploadPod() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else {
            this.showImagePicker();
        }
    }

    /**
     * List positions map to actions in the order the entries are added: 0 opens the gallery, 1 the
     * camera, and 2 signature capture when offered. Each choice closes the dialog after starting
     * its screen.
     */
    public void showImagePicker() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(StopDetailsActivity.this);
        View mView = this.getLayoutInflater().inflate(R.layout.dialog_message_with_list, null);
        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        TextView dialogTitle = (TextView) mView.findViewById(R.id.title);
        TextView dialogMessage = (TextView) mView.findViewById(R.id.message);
        dialogMessage.setVisibility(View.GONE);
        dialogTitle.setText("Add Image to Stop");

        if (showSignature) {
            final List<String> apps = new ArrayList<>();
            apps.add("Choose from Gallery");
            apps.add("Take a Photo");
            apps.add("Signature Capture");

            final ArrayAdapter<String> arrayAdapter =
                    new ArrayAdapter<>(getApplicationContext(), R.layout.list_item_single_item_dark_text, apps);

            ListView dialogOptionsList = (ListView) mView.findViewById(R.id.listView);
            dialogOptionsList.setAdapter(arrayAdapter);

            dialogOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    switch (i) {
                        case 0: // Gallery
                            showGalleryUi();
                            dialog.dismiss();
                            break;

                        case 1: // Take Photo
                            StopDetailsActivity.this.showPodUploadUi();
                            dialog.dismiss();
                            break;

                        case 2: // Signature Capture
                            StopDetailsActivity.this.showSignatureScene();
                            dialog.dismiss();
                            break;
                    }
                }
            });
        } else {
            final List<String> apps = new ArrayList<>();
            apps.add("Choose from Gallery");
            apps.add("Take a Photo");

            final ArrayAdapter<String> arrayAdapter =
                    new ArrayAdapter<>(getApplicationContext(), R.layout.list_item_single_item_dark_text, apps);

            ListView dialogOptionsList = (ListView) mView.findViewById(R.id.listView);
            dialogOptionsList.setAdapter(arrayAdapter);

            dialogOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    switch (i) {
                        case 0: // Gallery
                            showGalleryUi();
                            dialog.dismiss();
                            break;

                        case 1: // Take Photo
                            StopDetailsActivity.this.showPodUploadUi();
                            dialog.dismiss();
                            break;
                    }
                }
            });
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        dialog.show();
    }

    /**
     * The picked image's URI comes back under REQUEST_IMAGE_GALLERY and goes to
     * handleGallerySelection.
     */
    public void showGalleryUi() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, StopDetailsActivity.REQUEST_IMAGE_GALLERY);
    }

    /**
     * The document-type screen opens only when the picked image was saved.
     */
    private void handleGallerySelection(Uri data) {

        // The path is cleared first, so a failed save leaves it null and the check below stops the
        // flow instead of uploading an older file.
        this.mCurrentPhotoPath = null;
        try {
            createImageFromPath(data);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (this.mCurrentPhotoPath == null)
            return;

        Intent intent = new Intent(StopDetailsActivity.this, DocumentTypeSelectionActivity.class);
        startActivityForResult(intent, StopDetailsActivity.REQUEST_POD_DOCUMENT_TYPE);
    }

    /**
     * The result comes back under REQUEST_SIGNATURE_CAPTURE with the saved file's path in
     * "current_photo_path".
     */
    public void showSignatureScene() {
        Intent intent = new Intent(this, SignatureActivity.class);
        intent.putExtra("signatureCaptureText", signatureCaptureText);
        this.startActivityForResult(intent, REQUEST_SIGNATURE_CAPTURE);
    }

    /**
     * Runs only when some app can handle image capture and the target file could be created; in
     * every other case nothing is started. The camera writes its full image to that file, and an
     * OK result moves on to choosing the document type.
     */
    public void showPodUploadUi() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.e(TAG, "Error while trying to create file to save image into.", ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            if (photoFile != null) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Decodes at half size (inSampleSize 2) in RGB_565, which uses 2 bytes per pixel instead of 4.
     * For example, a 4000×3000 image is decoded as 2000×1500 before ImageUtil fits it to the 1024
     * bounds. The result is saved as a JPEG at quality 40 in Pictures/StopPhotos.
     * mCurrentPhotoPath is set only after compress returns without throwing. A stream that fails
     * to decode leaves the path untouched, and other errors are reported and shown as a toast.
     */
    private void createImageFromPath(Uri selectedImage) throws IOException {
        try (InputStream imageStream = getContentResolver().openInputStream(selectedImage)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bm = BitmapFactory.decodeStream(imageStream, null, options);
            if (bm != null) {
                ImageUtil imageUtil = new ImageUtil();
                gallerySelection = imageUtil.getScaledBitmap(bm, IMAGE_UPLOAD_MAX_W, IMAGE_UPLOAD_MAX_H);

                File newdir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/StopPhotos/");
                // mkdir creates only the last folder, and its result is ignored; an existing
                // folder is fine.
                newdir.mkdir();

                // Names are timestamped to the second, so two saves within the same second share a
                // file name.
                String appFile = "STOP_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
                String file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/StopPhotos/").getPath() + "/" + appFile;

                try (FileOutputStream fos = new FileOutputStream(file)) {
                    gallerySelection.compress(Bitmap.CompressFormat.JPEG, 40, fos);

                    this.mCurrentPhotoPath = file;
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Toast.makeText(getApplicationContext(), "Unable to process image.\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * createTempFile adds a unique suffix, giving a name like "JPEG_<timestamp>_<digits>.jpg" in
     * the public Pictures folder. Its path becomes mCurrentPhotoPath for the upload step.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        this.mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Moves the current image into the public Pictures folder under fileName. For example, with
     * podStopSequence "3" and a document type named "Bill of Lading", the name is
     * "stop3_billoflading.jpg". The path is updated only when the source file exists. The target
     * File is returned even if the rename itself failed, and callers here ignore the return value.
     */
    private File renamedFile(String fileName) {
        if (this.mCurrentPhotoPath == null)
            return null;
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (storageDir.exists()) {
            File file1 = new File(this.mCurrentPhotoPath);
            File file2 = new File(storageDir, fileName);
            if (file1.exists()) {
                file1.renameTo(file2);
                mCurrentPhotoPath = file2.getAbsolutePath();
            }
            return file2;
        }

        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Request code 45 belongs to the notes screen opened from the stop options. Any result from it
     * reloads the shipment, and because 45 has no case below, the switch also logs it as not
     * understood.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 45) {
            this.loadShipmentFromServer();
        }

        switch (requestCode) {
            case ACCESSORIALS_LAUNCH_CODE:
                // The accessorials screen's OK result rebuilds the screen from the cached
                // shipment, without a network call.
                if (resultCode == RESULT_OK) {
                    dismissProgressDialog();
                    getShipmentAfterEdit();
                }
                break;

            case EXCEPTION_TYPE:
                if (resultCode == RESULT_OK) {
                    dismissProgressDialog();
                    loadShipmentFromServer();
                } else if (resultCode == RESULT_RELAUNCH) {
                    ExceptionViewModel viewModel = (ExceptionViewModel) data.getSerializableExtra("viewModel");
                    launchExceptionsActivity(viewModel);
                }

                break;

            case REQUEST_IMAGE_CAPTURE:
                // A cancelled capture stops here; only an OK result asks for the document type.
                if (resultCode == RESULT_OK) {
                    Intent docType = new Intent(this, DocumentTypeSelectionActivity.class);
                    startActivityForResult(docType, REQUEST_POD_DOCUMENT_TYPE);
                }
                break;

            case REQUEST_STOP_OPTIONS:
                Intent intent1;
                switch (resultCode) {
                    case DELIVERED_QTY:
                        break;
                    case STOP_DOCUMENT:
                        // Stop sequence numbers here are one more than the list position.
                        this.actionUploadPod(item.listPosition + 1);
                        break;
                    case STOP_DETAILS:
                        break;
                    case STOP_NOTES:
                        intent1 = new Intent(this, NotesActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("item", item);
                        intent1.putExtras(b);
                        // The notes screen gets the same serialized stop and is started with
                        // request code 45, which the check at the top of this method handles.
                        startActivityForResult(intent1, 45);
                        break;
                    default:
                        break;
                }
                break;

            case REQUEST_IMAGE_GALLERY:
                if (resultCode == RESULT_OK) {
                    ShipmentService.getInstance().postEventToFirebase(this, "DocumentAddedViaLibrary");
                    // OK results from the gallery carry the picked image's URI in data.
                    handleGallerySelection(data.getData());
                }
                break;

            case REQUEST_POD_DOCUMENT_TYPE:
                if (resultCode == RESULT_OK) {
                    // The chosen document type names the file and supplies the type id for the
                    // upload. The same steps serve both camera photos and gallery picks.
                    DocumentType docType = data.getParcelableExtra(DocumentTypeSelectionActivity.DOCUMENT_TYPE);

                    //Upload Image
                    this.showProgressDialog("Uploading Image...");

                    String PODSeq = "stop" + this.podStopSequence;
                    // Non-alphanumeric characters are removed from the lower-cased type name, so
                    // the name is safe to use in a file name.
                    this.renamedFile(PODSeq + "_" + docType.getDocumentTypeName().toLowerCase().replaceAll("[^A-Za-z0-9]", "") + ".jpg");

                    // Falls back to stop 1 when podStopSequence cannot be parsed, for example when
                    // it was never set.
                    int pod = 1;
                    try {
                        pod = Integer.parseInt(this.podStopSequence);
                    } catch (NumberFormatException ne) {
                        FirebaseCrashlytics.getInstance().recordException(ne);
                    }

                    ImageUtil imageUtil = new ImageUtil();
                    // The photo is scaled to the upload width and then uploaded from the path;
                    // completion arrives as PodUploadedEvent.
                    imageUtil.scalePhotoFromPath(this.mCurrentPhotoPath, IMAGE_UPLOAD_MAX_W);
                    ShipmentService.getInstance().postEventToFirebase(this, "DocumentAddedViaCamera");
                    ShipmentService.getInstance().uploadPod(this.TAG, this.mCurrentPhotoPath, docType.getDocumentTypeId(), pod);
                }
                break;

            case REQUEST_SIGNATURE_CAPTURE:
                if (resultCode == RESULT_OK) { // SIGNATURE CAPTURED

                    // Signatures skip the document type screen and always use the application's
                    // configured signature type.
                    DocumentType docType = TenFourApplication.getInstance().signatureCaptureType;

                    this.showProgressDialog("Uploading Image...");
                    // The path comes from SignatureActivity's result, and it replaces
                    // mCurrentPhotoPath before the rename call below.
                    this.mCurrentPhotoPath = data.getStringExtra("current_photo_path");
                    String PODSeq = "stop" + this.podStopSequence;
                    this.renamedFile(PODSeq + "_" + docType.getDocumentTypeName().toLowerCase().replaceAll("[^A-Za-z0-9]", "") + ".jpg");
                    int pod = 1;
                    try {
                        pod = Integer.parseInt(this.podStopSequence);
                    } catch (NumberFormatException ne) {
                        FirebaseCrashlytics.getInstance().recordException(ne);
                    }
                    ImageUtil imageUtil = new ImageUtil();
                    imageUtil.scalePhotoFromPath(this.mCurrentPhotoPath, IMAGE_UPLOAD_MAX_W);
                    ShipmentService.getInstance().postEventToFirebase(this, "DocumentAddedViaSignature");
                    ShipmentService.getInstance().uploadPod(this.TAG, this.mCurrentPhotoPath, docType.getDocumentTypeId(), pod);
                }
                break;

            default:
                Log.d(TAG, "onActivityResult not understood.");
                break;
        }
    }

    /**
     * Parsing with a null default region only succeeds for numbers in international form with a
     * leading "+". For example, "+14155550123" formats nationally as "(415) 555-0123", while a
     * number without "+" fails to parse and is returned unchanged.
     */
    public String getFormattedPhoneNumber(String phoneNumber) {
        String defaultPhoneNumber = phoneNumber;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        try {
            Phonenumber.PhoneNumber p = phoneUtil.parse(phoneNumber, null);

            defaultPhoneNumber = phoneUtil.format(p, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (NumberParseException e) {
        }

        return defaultPhoneNumber;
    }
}
