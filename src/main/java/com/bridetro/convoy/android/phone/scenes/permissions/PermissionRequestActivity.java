/*
 * Walks the user through granting fine and background location, then external storage, and, where
 * the app is not already exempt, battery-optimization exemption, showing one screen per step.
 * initUI picks the starting step from what is already granted. Each step's button fires a request,
 * and the result callbacks either swap to the next layout or show a denial dialog that keeps the
 * current step in place. The batteryPermissionSet flag, settled in initUI, decides whether step
 * labels read "of 2" or "of 3" and whether storage leads to step three or straight to the all-set
 * screen.
 */
package com.bridetro.convoy.android.phone.scenes.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bridetro.convoy.android.phone.R;

public class PermissionRequestActivity extends Activity {
    /**
     * Request codes shared by the permission requests and the settings-screen launch; the two
     * result callbacks route on them.
     */
    private static final int REQUEST_LOCATION_SERVICE = 1;
    private static final int REQUEST_STORAGE_PERMISSION = 2;
    private static final int REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 3;

    /**
     * Rebound in each show method, because setContentView replaces the whole view tree and the old
     * button goes with it.
     */
    Button buttonFinish;

    boolean permissionsSet = false;
    /**
     * Starts true and becomes false only when initUI finds, on API 23 or later, that the app is
     * still under battery optimization; false adds step three to the flow.
     */
    boolean batteryPermissionSet = true;
    /**
     * Chooses between the two all-set layouts in showStepAllSet.
     */
    boolean hasUrlCredentials = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_one);
        // A missing extra defaults to false, which later selects the SMS variant of the all-set
        // layout.
        hasUrlCredentials = getIntent().getExtras().getBoolean("hasUrlCredentials",false);
        // The step-one layout set above shows first, then initUI may replace it with a later step
        // or finish at once.
        initUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also closes the activities below this one in the task that share its
        // affinity, so backing out leaves the app rather than returning to the caller.
        finishAffinity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, so fine location alone decides the location step
        // and read storage alone decides the storage step.
        switch (requestCode) {
            case REQUEST_LOCATION_SERVICE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showStepTwo();
                    permissionsSet = true;
                } else {
                    // Permission Denied
                    showFinishDialog();
                }
            }
            break;
            case REQUEST_STORAGE_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionsSet=true;
                    // The battery step remains only when initUI found the app not exempt; for
                    // example, flag false leads to "Step 3 of 3", and true goes to the all-set
                    // screen.
                    if(!batteryPermissionSet){
                        showStepThree();
                    } else {
                        showStepAllSet();
                    }
                } else {
                    // Permission Denied
                    showFinishDialog();
                }
                break;
            }
            case REQUEST_IGNORE_BATTERY_OPTIMIZATIONS: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showStepAllSet();
                    batteryPermissionSet=true;
                } else {
                    // Permission Denied
                    showFinishDialog();
                }
                break;
            }
            default:
            break;
        }
    }

    private void requestLocationService() {
        ActivityCompat.requestPermissions(this,
                new String []{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                },
                REQUEST_LOCATION_SERVICE);
    }

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String []{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                },
                REQUEST_STORAGE_PERMISSION);
    }

    private void requestIgnoreBatteryOptimizations() {
        // Below API 23 the button does nothing, since the exemption does not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // If the app is already exempt, the flow ends with RESULT_OK and no all-set screen;
            // otherwise the system dialog opens and its outcome arrives in onActivityResult.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivityForResult(intent,REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void showFinishDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Dialog);
        builder.setMessage("You must set the required permissions for the app to function properly")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Only dismisses the dialog; the current step and its button stay, so the
                        // user can try the request again.
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showStepOne() {
        setContentView(R.layout.activity_step_one);

        try {
            // A failure to load or set the image is recorded to Crashlytics, and the step still
            // shows its label and button.
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_step_one);
            ImageView imageView = findViewById(R.id.imageView);
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        TextView textViewSteps = findViewById(R.id.textView4);
        // For example, with the battery step pending the label reads "Step 1 of 3", otherwise
        // "Step 1 of 2".
        if(batteryPermissionSet) {
            textViewSteps.setText("Step 1 of 2");
        } else {
            textViewSteps.setText("Step 1 of 3");
        }

        buttonFinish = findViewById(R.id.buttonFinish);

        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocationService();
            }
        });
    }

    private void showStepTwo() {
        setContentView(R.layout.activity_step_two);

        try {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_step_two);
            ImageView imageView = findViewById(R.id.imageView);
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        TextView textViewSteps = findViewById(R.id.textView4);
        if(batteryPermissionSet) {
            textViewSteps.setText("Step 2 of 2");
        } else {
            textViewSteps.setText("Step 2 of 3");
        }

        buttonFinish = findViewById(R.id.buttonFinish);

        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();
            }
        });
    }

    private void showStepThree() {
        setContentView(R.layout.activity_step_three);

        try {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_step_three);
            ImageView imageView = findViewById(R.id.imageView);
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        TextView textViewSteps = findViewById(R.id.textView4);
        textViewSteps.setText("Step 3 of 3");

        buttonFinish = findViewById(R.id.buttonFinish);

        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestIgnoreBatteryOptimizations();
            }
        });
    }

    private void showStepAllSet() {
        // Both layouts must provide imageView and buttonFinish, since the lookups below do not
        // vary by layout.
        if(hasUrlCredentials) {
            setContentView(R.layout.activity_step_all_set);
        } else {
            setContentView(R.layout.activity_step_all_set_sms);
        }

        try {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_step_four);
            ImageView imageView = findViewById(R.id.imageView);
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        buttonFinish = findViewById(R.id.buttonFinish);

        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK tells the caller that every step is done.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void initUI() {
        // Reset before the check so each run starts by assuming the battery step is not needed.
        batteryPermissionSet = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    == PackageManager.PERMISSION_DENIED) {
                String packageName = getPackageName();
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    batteryPermissionSet = false;
                }
            }
        }

        // Picks the first missing step in order: location, then storage, then battery. For
        // example, location granted but storage denied opens step two, labelled by the flag set
        // above.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            showStepOne();
        } else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            showStepTwo();
        } else {
            permissionsSet = true;
            // Everything is already granted and no battery step is needed, so the activity
            // finishes without showing any screen.
            if (batteryPermissionSet) {
                setResult(RESULT_OK);
                finish();
            } else {
                showStepThree();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, whatever its request code, shows the denial dialog and leaves the
        // current step on screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
                    batteryPermissionSet=true;
                    showStepAllSet();
                    break;
            }
        } else {
            // Permission Denied
            showFinishDialog();
        }
    }
}
