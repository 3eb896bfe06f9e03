/*
 * Lets the user change the API host URL kept under "host_url" in the private "prefs"
 * SharedPreferences, then restarts the app flow. initUI fills the text field from that preference,
 * or from the application's mHostUrl when the stored value is blank. One button saves the typed
 * text, and the other clears the preference to an empty string. Both paths end in rebootApp, which
 * resets the application singleton, finishes every activity in the task and opens
 * ShipmentDetailsActivity.
 */
package com.bridetro.convoy.android.phone.scenes.api_url;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.TenFourApplication;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity;

/**
 * A screen for setting or resetting the API host URL.
 */
public class ApiUrlActivity extends AppCompatActivity {

    // UI references.
    private AutoCompleteTextView mUrlTextView;
    private View mProgressView;
    private View mSetApiFormView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.activity_set_api);
        // Set up the api form.
        mSetApiFormView = findViewById(R.id.api_url_form);
        mProgressView = findViewById(R.id.progress);
        mUrlTextView = findViewById(R.id.url);

        // Wire up buttons (onClick listeners)
        Button setApiUrlButton = findViewById(R.id.set_api_url_button);
        setApiUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSetApiUrl();
            }
        });
        Button setDefaultApiUrlButton = findViewById(R.id.set_default_url_button);
        setDefaultApiUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptResetApiUrl();
            }
        });
        // Get from Local Storage
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String hostUrl = prefs.getString("host_url", "");
        // A missing key gives the "" default, and a value of only spaces also counts as blank. In
        // both cases the field shows the application's mHostUrl instead of the stored text.
        if (hostUrl == null || hostUrl.trim().isEmpty()) {
            String defaultUrl = TenFourApplication.getInstance().mHostUrl;
            mUrlTextView.setText(defaultUrl);
        } else {
            mUrlTextView.setText(hostUrl);
        }
    }

    private void attemptSetApiUrl() {
        // The text is stored exactly as typed, without trimming. An empty field stores "", which
        // initUI later treats the same as unset.
        String url = mUrlTextView.getText().toString();
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("host_url", url);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // reads after the restart already see the new value.
        editor.apply();
        Toast.makeText(getApplicationContext(), "URL set to: " + url, Toast.LENGTH_LONG).show();
        rebootApp();
    }

    private void rebootApp() {
        Log.d("TRACKING", "TenFourApplication.getInstance().reset() via rebootApp() ApiUrlActivity.java");

        // The reset runs before the activities close and before ShipmentDetailsActivity is
        // created, so the new screen is built after the reset.
        TenFourApplication.getInstance().reset();

        // Finish all activities in this task before restarting
        finishAffinity();

        // finishAffinity only schedules this activity to finish, so it can still launch the next
        // screen here.
        startActivity(new Intent(this, ShipmentDetailsActivity.class));
    }

    private void attemptResetApiUrl() {
        String defaultUrl = "https://cloud.example";
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // An empty string is stored, not a URL, so initUI falls back to the application's
        // mHostUrl. The defaultUrl above appears only in the toast text.
        editor.putString("host_url", "");
        editor.apply();
        Toast.makeText(getApplicationContext(), "URL reset to: " + defaultUrl, Toast.LENGTH_LONG).show();
        rebootApp();
    }
}
