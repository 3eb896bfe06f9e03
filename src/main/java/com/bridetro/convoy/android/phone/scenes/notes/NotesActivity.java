/*
 * Lists the notes of one shipment stop, received as a serializable view model in the "item" extra,
 * and lets the user add a note or get directions to the stop. Adding a note starts AddNoteActivity
 * for a result, and onActivityResult wraps the returned text in a create request sent through
 * ShipmentService. The CreateStopNoteEvent handler then refetches the whole shipment. When the
 * ShipmentReceivedEvent arrives, the activity picks the stop at the same list position and
 * restarts itself with it, so the note list is never updated in place.
 */
package com.bridetro.convoy.android.phone.scenes.notes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bridetro.convoy.android.phone.BaseActivity;
import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.entities.CreateStopNote;
import com.bridetro.convoy.android.phone.entities.StopNote;
import com.bridetro.convoy.android.phone.model.ShipmentStopNote;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsViewModel;
import com.bridetro.convoy.android.phone.service.ShipmentService;
import com.bridetro.convoy.android.phone.service.event.CreateStopNoteEvent;
import com.bridetro.convoy.android.phone.service.event.ShipmentReceivedEvent;
import com.bridetro.convoy.android.phone.util.TextUtils;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationViewModel;
import com.bridetro.convoy.android.phone.viewmodel.ShipmentDetailLocationViewPropTypes;

import java.util.ArrayList;

public class NotesActivity extends BaseActivity {
    FloatingActionButton floatingActionButton;
    ScrollView scrollView;
    TextView address;
    TextView stopNameLabel;
    TextView stopTypeLabel;
    LinearLayout notesLayout;
    /**
     * Copied from item in initViews and read only by showNotes.
     */
    private ArrayList<ShipmentStopNote> shipmentStopNotes;

    /**
     * The stop being shown. Its listPosition is used both to number a new note and to find the
     * same stop again after a reload.
     */
    ShipmentDetailLocationViewModel item;

    Drawable plus;
    Resources res;

    /**
     * Tag sent with the create request, while the shipment fetch uses TAG.
     */
    private final String CREATE_STOP_NOTE = "_create_stop_note";
    TextUtils textUtils = new TextUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notes);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("NOTES");

        // getExtras() is dereferenced directly, so the activity must be started with an "item"
        // extra, as the reload in onEvent does.
        item = (ShipmentDetailLocationViewModel) getIntent().getExtras().getSerializable("item");
        try {
            // If the plus drawable cannot be loaded, a built-in platform drawable is used instead
            // and the exception is reported to Crashlytics.
            plus = ContextCompat.getDrawable(this, R.drawable.ic_plus);
        } catch (Exception e) {
            plus = ContextCompat.getDrawable(this, android.R.drawable.arrow_down_float);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        res = getResources();
        // initViews must run after item is set, because it reads the stop's location and notes
        // from it.
        initViews();
        ShipmentService.getInstance().postEventToFirebase(this, "NotesViewed");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted, and a cancelled result does nothing. The first StopNote
        // argument is listPosition + 1, so the stop at position 0 is sent as 1.
        if (resultCode == RESULT_OK) {
            StopNote note = new StopNote(
                    item.listPosition + 1,
                    data.getStringExtra("text")
            );
            CreateStopNote createStopNote = new CreateStopNote(note);

            createStopNote(createStopNote);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Hide the add button while the list is being touched or scrolled
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // ACTION_CANCEL falls through into ACTION_UP, so both show the button again.
                    // Returning false leaves the event to the ScrollView, so scrolling still
                    // works.
                    case MotionEvent.ACTION_CANCEL:
                       floatingActionButton.setVisibility(view.VISIBLE);
                    case MotionEvent.ACTION_UP:
                        floatingActionButton.setVisibility(view.VISIBLE);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        floatingActionButton.setVisibility(view.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_SCROLL:
                        floatingActionButton.setVisibility(view.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        floatingActionButton.setVisibility(view.INVISIBLE);
                        break;
                }
                return false;
            }
        });

        notesLayout = (LinearLayout) findViewById(R.id.notes_list_layout);
        stopTypeLabel = ((TextView) findViewById(R.id.stopTypeLabel));
        stopTypeLabel.setText(item.location.stopType);
        address = ((TextView) findViewById(R.id.address));
        address.setText(item.location.fullAddress);
        stopNameLabel = ((TextView) findViewById(R.id.stopName));
        stopNameLabel.setText(item.location.stopName);
        shipmentStopNotes = item.shipmentStopNotes;
        showNotes();

    }

    private void showNotes() {
        // Each note with non-null text gets a two-row item appended in list order, and notes with
        // null text are skipped entirely.
        for (ShipmentStopNote sn : shipmentStopNotes) {
            if (sn.getText() != null) {
                LayoutInflater vi = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v = vi.inflate(R.layout.list_item_two_rows, null, false);
                v.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                notesLayout.addView(v);

                TextView name = (TextView) v.findViewById(R.id.name),
                        descriptionText = (TextView) v.findViewById(R.id.description_text);

                // The top row shows the creation time formatted by TextUtils, or collapses to GONE
                // when the note has no date.
                if (sn.getCreatedDate() != null) {
                    name.setVisibility(View.VISIBLE);
                    name.setText(textUtils.parseDateTime(sn.getCreatedDate()));
                } else {
                    name.setVisibility(View.GONE);
                    name.setText("");
                }
                if (sn.getText() != null) {
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionText.setText(sn.getText());
                } else {
                    descriptionText.setVisibility(View.GONE);
                    descriptionText.setText("");
                }
                // Clearing the listener leaves the note rows non-interactive.
                v.setOnClickListener(null);
            }
        }
    }

    /**
     * Logs the analytics event before sending the request. The outcome arrives later as a
     * CreateStopNoteEvent.
     */
    private void createStopNote(CreateStopNote createStopNote) {
        ShipmentService.getInstance().postEventToFirebase(this, "NoteAdded");
        ShipmentService.getInstance().createStopNote(CREATE_STOP_NOTE, createStopNote);
    }

    private void loadShipmentFromServer() {
        // The fetch is tagged with TAG, and its response comes back as the ShipmentReceivedEvent
        // handled below.
        showProgressDialog("Loading shipment...");
        ShipmentService.getInstance().getShipment(TAG);
    }

    private void openGoogleMapsFor(ShipmentDetailLocationViewPropTypes loc) {
        ShipmentService.getInstance().postEventToFirebase(this, "RoutingViaGoogleMaps");
        // geo:0,0 with a q parameter asks the maps app to search for the URI-encoded address
        // rather than go to coordinates.
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(loc.goToAddress));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");

        // Without the Maps app installed, startActivity throws ActivityNotFoundException, and a
        // toast is shown instead of crashing.
        try {
            startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.getApplicationContext(), "Directions not available", Toast.LENGTH_LONG).show();
        }
    }

    public void actionDirections(View v) {
        openGoogleMapsFor(item.location);
    }

    public void actionAddNote(View v) {

        Intent addNote = new Intent(getApplicationContext(), AddNoteActivity.class);
        // onActivityResult does not check the request code 1 passed here.
        startActivityForResult(addNote, 1);

    }

    /**
     * The created note is not added to the list locally. The whole shipment is refetched, so the
     * list shows what the server holds.
     */
    public void onEvent(CreateStopNoteEvent event) {
        showProgressDialog("Creating note...");
        loadShipmentFromServer();
    }

    public void onEvent(ShipmentReceivedEvent event) {
        try {
            ShipmentDetailsViewModel shipmentDetailsViewModel = new ShipmentDetailsViewModel(
                    event.getResponseObject().getShipment()
            );
            // listPosition selects the same stop in the fresh location list. Any exception here,
            // including an out-of-range index, is caught below, and the screen just closes.
            item = shipmentDetailsViewModel.locations.get(item.listPosition);

            // Starting a new instance with the fresh item and finishing this one redraws the notes
            // from scratch instead of changing the current views.
            Intent notePage = new Intent(getApplicationContext(), NotesActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("item", item);
            notePage.putExtras(b);

            startActivity(notePage);
            finish();
        } catch (Exception e) {
            finish();
            return;
        }
        dismissProgressDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
