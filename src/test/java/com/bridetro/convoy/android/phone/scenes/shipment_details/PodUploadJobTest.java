package com.bridetro.convoy.android.phone.scenes.shipment_details;

import com.bridetro.convoy.android.phone.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.scenes.stop_details.StopDetailsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PodUploadJobTest {

    @Rule
    public final Backend driver = new Backend();

    /**
     * Requires exactly one document in the log, so any extra or repeated upload in a test fails
     * it; it also checks one byte of the stored upload and that the stop's count reads 1.
     */
    private void assertUploaded(int stopSequence, int documentType, String fileName) {
        JsonArray documents = driver.server.log("TF1001").getAsJsonArray("Documents");
        assertEquals(1, documents.size());
        JsonObject document = documents.get(0).getAsJsonObject();
        assertEquals(stopSequence, document.get("StopSequence").getAsInt());
        assertEquals(documentType, document.get("DocumentType").getAsInt());
        assertEquals(fileName, document.get("FileName").getAsString());
        assertEquals((byte) 0xD8, driver.server.file(document.get("DocumentID").getAsString())[1]);
        assertEquals(1, driver.stop(stopSequence).get("ShipmentStopDocumentCount").getAsInt());
    }

    @Test
    public void takeAPhotoAndUploadItAsProofOfDelivery() {
        Phone phone = driver.onDetails();
        phone.tap("stop_options_button#2");
        phone.tap("button_stop_document");
        phone.tap("Take a Photo");
        // The prompt is declined here; the later size check in assertUploaded shows this attempt
        // uploaded nothing.
        phone.answer(false);
        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);

        phone.tap("stop_options_button#2");
        phone.tap("button_stop_document");
        phone.tap("Take a Photo");
        phone.answer(true);
        phone.tap("Proof of Delivery");

        assertUploaded(2, 2, "stop2_proofofdelivery.jpg");
        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);
        String screen = phone.describe();
        // Only the text between these two names is searched, so a Documents line under another
        // stop cannot satisfy the check.
        assertTrue(screen.substring(screen.indexOf("Hill Country Market"), screen.indexOf("Trinity Grocers")).contains("  Documents\n"));
    }

    @Test
    public void pickAPictureFromTheGalleryOnStopDetails() {
        Phone phone = driver.onDetails();
        phone.tap("stop_options_button#3");
        phone.tap("button_stop_details");
        // On stop 3's details screen the options button has no #index suffix.
        phone.tap("stop_options_button");
        phone.tap("button_stop_document");
        phone.tap("Choose from Gallery");
        phone.answer(true);
        phone.tap("Bill of Lading");

        // Stop 3 with document type 1, unlike the type 2 used for Proof of Delivery above.
        assertUploaded(3, 1, "stop3_billoflading.jpg");
        assertTrue(phone.activity() instanceof StopDetailsActivity);
        assertTrue(phone.describe().contains("  Documents\n"));
    }

    @Test
    public void galleryPictureThatCannotBeSavedUploadsNothing() throws IOException {
        Phone phone = driver.onDetails();
        phone.tap("stop_options_button#2");
        phone.tap("button_stop_document");
        phone.tap("Take a Photo");
        phone.answer(true);
        phone.tap("Proof of Delivery");
        // A file where the gallery copies go: the copy cannot be written.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "StopPhotos").createNewFile());

        phone.tap("stop_options_button#2");
        phone.tap("button_stop_document");
        phone.tap("Choose from Gallery");
        phone.answer(true);

        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);
        // Still the single Proof of Delivery document: the gallery pick added nothing to the log.
        assertUploaded(2, 2, "stop2_proofofdelivery.jpg");
    }
}
