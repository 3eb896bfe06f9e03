/*
 * Shows a shipment options dialog whose layout and pause button depend on the isTracking extra,
 * and reports the user's choice back to the caller as a custom result code before finishing.
 * Opening the screen and pressing exit each post an analytics event through ShipmentService.
 */
package com.bridetro.convoy.android.phone.scenes.shipment_details;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bridetro.convoy.android.phone.BaseActivity;
import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.service.ShipmentService;

public class OptionsActivity extends BaseActivity {

    /**
     * Custom result codes read by the launching activity; they are returned through setResult in
     * place of RESULT_OK.
     */
    final int PAUSE_TRACKING = 75;
    final int COMPLETE_SHIPMENT = 76;
    final int EXIT_SHIPMENT = 78;
    final int RESUME_TRACKING = 79;

    Button buttonPauseTracking;
    Button buttonCompleteShipment;
    Button buttonExitShipment;

    RelativeLayout optionsDialog;

    boolean isTracking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // True selects the tracking layout and makes the pause button return PAUSE_TRACKING; false
        // uses the paused layout and returns RESUME_TRACKING.
        isTracking = getIntent().getExtras().getBoolean("isTracking");

        if(isTracking) {
            setContentView(R.layout.activity_options);
        } else {
            setContentView(R.layout.activity_options_paused);
        }

        initButtons();
        ShipmentService.getInstance().postEventToFirebase(this, "ShipmentOptionsSelected");
    }

    private void initButtons() {
        optionsDialog = findViewById(R.id.options_dialog);
        optionsDialog.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevent the click event to go through to the underlying layout and close the dialog
            }
        });

        buttonPauseTracking = findViewById(R.id.button_pause_tracking);
        buttonPauseTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isTracking) {
                    setResult(PAUSE_TRACKING);
                } else {
                    setResult(RESUME_TRACKING);
                }
                finish();
            }
        });

        buttonCompleteShipment = findViewById(R.id.button_complete_shipment);
        buttonCompleteShipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(COMPLETE_SHIPMENT);
                finish();
            }
        });

        buttonExitShipment = findViewById(R.id.button_exit_shipment);
        buttonExitShipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(EXIT_SHIPMENT);
                // Exit is the only choice that also posts an event; the result code is set before
                // finish so the caller receives EXIT_SHIPMENT.
                ShipmentService.getInstance().postEventToFirebase(getApplicationContext(), "EndShipmentPressed");
                finish();
            }
        });
    }

    /**
     * Closes without setting a result code, so the caller gets the default cancelled result.
     */
    public void actionBack(View view) {
        finish();
    }
}
