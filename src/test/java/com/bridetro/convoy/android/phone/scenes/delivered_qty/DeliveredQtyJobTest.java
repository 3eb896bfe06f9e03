/*
 * Robolectric tests for the delivered quantity screen opened from a stop's options. They check
 * when saving is allowed, how typed counts are cut or cleared, and which commodity counts the
 * backend records.
 */
package com.bridetro.convoy.android.phone.scenes.delivered_qty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bridetro.convoy.android.phone.Phone;
import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.Backend;
import com.bridetro.convoy.android.phone.scenes.shipment_details.ShipmentDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DeliveredQtyJobTest {

    @Rule
    public final Backend driver = new Backend();

    @Test
    public void enterACountAndSave() {
        Phone phone = driver.onDetails();
        phone.tap("stop_options_button#2");
        phone.tap("button_delivered_qty");
        // Save stays disabled until a count is typed.
        assertFalse(phone.activity().findViewById(R.id.save_button).isEnabled());

        phone.type("edit_text_delivered_qty", "11");
        assertTrue(phone.activity().findViewById(R.id.save_button).isEnabled());
        phone.tap("save_button");

        // One saved count of 11 must show up on the first commodity of order 0 at both stop 1 and
        // stop 2.
        for (int stop : new int[] {1, 2}) {
            assertEquals(11, driver.order(stop, 0).getAsJsonArray("Commodities").get(0).getAsJsonObject().get("DeliveredPieceCount").getAsInt());
        }
        assertTrue(phone.activity() instanceof ShipmentDetailsActivity);
    }

    /**
     * Reads DeliveredPieceCount of the first commodity of the given order from the backend as an
     * int.
     */
    private int delivered(int stop, int order) {
        return driver.order(stop, order).getAsJsonArray("Commodities").get(0).getAsJsonObject().get("DeliveredPieceCount").getAsInt();
    }

    @Test
    public void aClearedCountIsSentAsZeroAndALongOneAsShown() {
        Phone phone = driver.onDetails();
        phone.tap("stop_options_button#2");
        phone.tap("button_delivered_qty");

        // The field keeps only 9 of the 11 typed digits, and 123456789 fits an int, while
        // 12345678901 would exceed 2147483647.
        phone.type("edit_text_delivered_qty", "12345678901");
        assertEquals("123456789", ((TextView) phone.activity().findViewById(R.id.edit_text_delivered_qty)).getText().toString());
        // The second field is filled and then cleared with its clear button, and the cleared field
        // must be saved as 0 for order 1.
        phone.type("edit_text_delivered_qty#2", "7");
        phone.tap("button_clear_note#2");
        phone.tap("save_button");

        assertEquals(123456789, delivered(1, 0));
        assertEquals(0, delivered(1, 1));
    }
}
