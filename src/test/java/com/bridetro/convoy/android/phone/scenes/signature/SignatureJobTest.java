/*
 * Covers capturing a signature for a stop and uploading it, reached either from a stop's options
 * on the details screen or from the stop details screen. sign drags one stroke across the pad.
 * uploaded reads the first document the server logged for the driver. After a save the tests check
 * the upload's stop sequence, document type, file name and stored bytes.
 */
package com.bridetro.convoy.android.phone.scenes.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.Backend;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SignatureJobTest {

    /**
     * The message the screen must show above the pad.
     */
    private static final String SIGNATURE_TEXT = "I received the goods above in good order.";

    @Rule
    public final Backend driver = new Backend();

    /** A stroke across the pad. */
    private static void sign(Phone phone) {
        // One drag between two points inside the signature layout is enough to count as a
        // signature.
        phone.swipe("signature_layout", 40, 200, 220, 260);
    }

    private JsonObject uploaded() {
        // Throws if nothing was uploaded, since Documents then has no first entry.
        return driver.server.log("TF1001").getAsJsonArray("Documents").get(0).getAsJsonObject();
    }

    @Test
    public void signClearSignAgainAndUpload() {
        Phone phone = driver.onDetails();
        phone.tap("stop_options_button#2");
        phone.tap("button_stop_document");
        phone.tap("Signature Capture");
        assertTrue(phone.describe().contains("custom_signature_message: " + SIGNATURE_TEXT));

        sign(phone);
        // The Clear button appears only once the pad holds a stroke.
        assertTrue(phone.describe().contains("buttonClear: Clear"));
        phone.tap("buttonClear");
        assertFalse(phone.describe().contains("buttonClear"));
        // Saving an empty pad must leave the signature screen open.
        phone.tap("button_save");
        assertTrue(phone.activity() instanceof SignatureActivity);

        sign(phone);
        phone.tap("button_save");
        JsonObject document = uploaded();
        // The sequence is the second stop's, the stop whose options were tapped.
        assertEquals(2, document.get("StopSequence").getAsInt());
        assertEquals(3, document.get("DocumentType").getAsInt());
        // The file name is built from the stop sequence, here stop2 for sequence 2.
        assertEquals("stop2_signature.jpg", document.get("FileName").getAsString());
        // The stored file is looked up by the DocumentID in the upload log and its second byte is
        // checked.
        assertEquals((byte) 0xD8, driver.server.file(document.get("DocumentID").getAsString())[1]);
    }

    @Test
    public void signingFromStopDetailsShowsTheShipmentsTextAndUploads() {
        Phone phone = driver.onDetails();
        // Opens the third stop's details; that screen has one options button, so no suffix is
        // needed.
        phone.tap("stop_options_button#3");
        phone.tap("button_stop_details");
        phone.tap("stop_options_button");
        phone.tap("button_stop_document");
        phone.tap("Signature Capture");
        assertEquals(SIGNATURE_TEXT, ((TextView) phone.activity().findViewById(R.id.custom_signature_message)).getText().toString());

        sign(phone);
        phone.tap("button_save");
        // The upload must carry sequence 3 and the matching file name stop3_signature.jpg.
        assertEquals(3, uploaded().get("StopSequence").getAsInt());
        assertEquals("stop3_signature.jpg", uploaded().get("FileName").getAsString());
    }
}
