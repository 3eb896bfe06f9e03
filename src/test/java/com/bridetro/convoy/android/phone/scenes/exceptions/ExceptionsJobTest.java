package com.bridetro.convoy.android.phone.scenes.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.Backend;
import com.bridetro.convoy.android.phone.scenes.stop_details.StopDetailsActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ExceptionsJobTest {

    @Rule
    public final Backend driver = new Backend();

    @Test
    public void addExceptionWithPhotoToAnOrder() {
        Phone phone = driver.onDetails();
        phone.tap("stop_options_button#3");
        phone.tap("button_stop_details");
        phone.tap("button_exception");
        phone.tap("add_photo_button");
        phone.answer(true);
        phone.type("exception_type_spinner", "Shortage");
        phone.type("exception_note", "One case short");
        phone.tap("save_button");

        JsonObject exception = driver.order(3, 0).getAsJsonObject("OrderException");
        assertEquals("One case short", exception.get("Description").getAsString());
        assertEquals(2, exception.get("OrderExceptionType").getAsInt());
        String documentId = exception.getAsJsonArray("ExceptionFiles").get(0).getAsJsonObject().get("DocumentID").getAsString();
        assertEquals((byte) 0xD8, driver.server.file(documentId)[1]);
        assertTrue(phone.activity() instanceof StopDetailsActivity);
        assertTrue(phone.describe().contains("  Exception\n"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the picture for real
    public void aFileThatIsNoPictureLeavesNoCachedImage() throws IOException {
        driver.reseed(seed -> seed.getAsJsonObject("Files").addProperty("EXF-1001", "bm8gcGljdHVyZQ=="));
        Phone phone = driver.onDetails();
        phone.tap("stop_options_button#2");
        phone.tap("button_stop_details");
        phone.tap("button_exception");
        assertTrue(phone.activity() instanceof ExceptionsActivity);
        assertFalse(new File(phone.app.getCacheDir(), "ORD-1001_crushed_cases.jpg").exists());
    }

    @Test
    public void deleteTheFileThenTheException() {
        Phone phone = driver.onDetails();
        phone.tap("stop_options_button#2");
        phone.tap("button_stop_details");
        phone.tap("button_exception");
        phone.tap("Delete crushed_cases.jpg");

        assertNull(driver.server.file("EXF-1001"));
        assertEquals(0, driver.order(2, 0).getAsJsonObject("OrderException").getAsJsonArray("ExceptionFiles").size());
        assertTrue(phone.activity() instanceof ExceptionsActivity);
        assertFalse(phone.describe().contains("crushed_cases.jpg"));

        phone.tap("delete_exception_button");
        assertFalse(driver.order(2, 0).has("OrderException"));
        assertTrue(phone.activity() instanceof StopDetailsActivity);
        assertFalse(phone.describe().contains("  Exception\n"));
    }
}
