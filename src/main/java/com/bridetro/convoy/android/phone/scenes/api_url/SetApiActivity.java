/*
 * Shows a form for changing the API host URL saved as "host_url" in the private "prefs"
 * SharedPreferences. On creation, the form is filled from that preference, or from the
 * application's mHostUrl when the preference is missing or blank. The set button saves the field's
 * text, and the default button stores an empty string. Each button then calls rebootApp, which
 * resets the application singleton, closes all activities in the task and starts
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
public class SetApiActivity extends AppCompatActivity {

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
        // This must come first, because the findViewById lookups below only work once the layout
        // is inflated.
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
        // Both an absent key (default "") and whitespace-only text fall through to the
        // application's mHostUrl. Any other stored value is shown as saved.
        if (hostUrl == null || hostUrl.trim().isEmpty()) {
            String defaultUrl = TenFourApplication.getInstance().mHostUrl;
            mUrlTextView.setText(defaultUrl);
        } else {
            mUrlTextView.setText(hostUrl);
        }
    }

    private void attemptSetApiUrl() {
        // No trimming or format check is applied. Saving an empty field leaves "", which the next
        // initUI reads as no URL set.
        String url = mUrlTextView.getText().toString();
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("host_url", url);
        // apply changes the in-memory preferences immediately and persists them asynchronously, so
        // the restarted screens read the new value.
        editor.apply();
        Toast.makeText(getApplicationContext(), "URL set to: " + url, Toast.LENGTH_LONG).show();
        rebootApp();
    }

    private void rebootApp() {
        Log.d("TRACKING", "TenFourApplication.getInstance().reset() via rebootApp() SetApiActivity.java");
        
        // Runs before finishAffinity and the new start, so ShipmentDetailsActivity is created
        // after the application reset.
        TenFourApplication.getInstance().reset();

        // Finish all activities in this task before restarting
        finishAffinity();

        // Launching from this activity still works after finishAffinity, because the finish takes
        // effect later.
        startActivity(new Intent(this, ShipmentDetailsActivity.class));
    }

    private void attemptResetApiUrl() {
        String defaultUrl = "https://cloud.example";
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Clearing to "" rather than writing defaultUrl makes initUI show mHostUrl next time.
        // defaultUrl here only feeds the toast message.
        editor.putString("host_url", "");
        editor.apply();
        Toast.makeText(getApplicationContext(), "URL reset to: " + defaultUrl, Toast.LENGTH_LONG).show();
        rebootApp();
    }
}
