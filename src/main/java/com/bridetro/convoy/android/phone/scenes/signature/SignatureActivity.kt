/*
 * Captures a signature on a SignatureView and returns it to the caller as a JPEG file path. The
 * view is created in code with this activity as its SignatureViewInterface, and
 * handleSignatureStart locks the screen orientation and shows a lock icon and a clear button.
 * Clearing empties the canvas and releases the lock. Saving scales the view's bitmap to at most
 * 1024 by 1024, writes it at JPEG quality 40 to a timestamped file under the public
 * Pictures/StopPhotos folder and ends with RESULT_OK and "current_photo_path". Failures are sent
 * to Crashlytics and shown as a snackbar or a toast.
 */
package com.bridetro.convoy.android.phone.scenes.signature

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bridetro.convoy.android.phone.R
import com.bridetro.convoy.android.phone.util.ImageUtil

import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

class SignatureActivity : AppCompatActivity(), SignatureViewInterface {
    private lateinit var signatureView: SignatureView
    var lockView = false

    /**
     * Bounds handed to ImageUtil.getScaledBitmap; that call takes height before width.
     */
    private val IMAGE_UPLOAD_MAX_W = 1024
    private val IMAGE_UPLOAD_MAX_H = 1024

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val layout = findViewById(R.id.signature_layout) as RelativeLayout
        // The null attribute set matches creation in code, and this activity is passed both as
        // context and as the start callback.
        signatureView = SignatureView(this@SignatureActivity, null, this)
        layout.addView(signatureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val saveBtnView = findViewById(R.id.button_save) as Button
        saveBtnView.setOnClickListener { createImageFromPath() }

        // Without this extra the instruction text from the layout stays.
        if (intent.hasExtra("signatureCaptureText")) {
            val aText = intent.getStringExtra("signatureCaptureText")
            val instructionText = findViewById(R.id.custom_signature_message) as TextView
            instructionText.text = aText
        }
    }

    override fun handleSignatureStart() {
        val imgView = findViewById(R.id.imageViewScreenLock) as ImageView
        imgView.visibility = View.VISIBLE

        val clearSignatureBtn = findViewById(R.id.buttonClear) as Button
        clearSignatureBtn.visibility = View.VISIBLE
        (findViewById(R.id.buttonClear) as Button).setOnClickListener {
            signatureView.ClearCanvas()
            // Sensor orientation is restored and both controls are hidden, returning the screen to
            // its state before drawing.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            lockView = false

            (findViewById(R.id.buttonClear) as Button).visibility = View.GONE
            (findViewById(R.id.imageViewScreenLock) as ImageView).visibility = View.GONE
        }

        // Lock the orientation while a signature is being drawn
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    /**
     * The caller reads the file path from the "current_photo_path" extra; finish() delivers the
     * result.
     */
    fun saveSignature(aImagePath: String) {
        val returnIntent = Intent()
        returnIntent.putExtra("current_photo_path", aImagePath)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    private fun createImageFromPath() {
        try {
            val bmFactoryOptions = BitmapFactory.Options()
            bmFactoryOptions.inSampleSize = 2
            bmFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565
            val signatureBitmap = signatureView.bitmap

            // With no bitmap nothing happens: no file, no result and no message, and the activity
            // stays open.
            if (signatureBitmap != null) {
                val imageUtil = ImageUtil()
                val processedBitmap = imageUtil.getScaledBitmap(signatureBitmap, IMAGE_UPLOAD_MAX_H, IMAGE_UPLOAD_MAX_W)
                // The boolean returned by mkdir is ignored, so an already existing folder causes
                // no error.
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/StopPhotos/").mkdir()
                val sdf = SimpleDateFormat("yyyyMMdd_HHmmss")
                // The name is STOP_ followed by eight date digits, an underscore, six time digits
                // and .jpg.
                val mImageName = "STOP_" + sdf.format(Date()) + ".jpg"
                val locFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/StopPhotos/")
                val locPosdcardPath = locFile.path + "/" + mImageName
                try {
                    // use closes the stream even when compress throws; 40 is the JPEG quality on a
                    // 0 to 100 scale.
                    FileOutputStream(locPosdcardPath).use { fOut ->
                        processedBitmap.compress(Bitmap.CompressFormat.JPEG, 40, fOut)
                    }
                    // Only reached after the write completes, so the returned path points to a
                    // finished file.
                    saveSignature(locPosdcardPath)
                } catch (ex: Exception) {
                    // A write failure leaves the activity open, so the user can press save again.
                    val text = "Signature Capture Failed"
                    Snackbar.make(signatureView, text, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()
                    FirebaseCrashlytics.getInstance().recordException(ex)
                }
            }
        } catch (ex: Exception) {
            // Catches failures from reading, scaling or the storage calls; the toast adds the
            // exception's message.
            FirebaseCrashlytics.getInstance().recordException(ex)
            Toast.makeText(applicationContext, "Unable to process image.\n" + ex.message, Toast.LENGTH_LONG)
                .show()
        }
    }
}
