package com.bridetro.convoy.android.phone.scenes.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bridetro.convoy.android.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GooglePlaceActivityTest {

    @Test
    public void priceLevelAndRatingShownAsMapped() {
        String[] prices = {"Unknown", "Free", "Cheap", "Medium", "High", "Expensive", "Unknown"};
        for (int level = -1; level <= 5; level++) {
            assertEquals(prices[level + 1], text(open(place().putExtra("priceLevel", level)), R.id.priceLabel));
        }
        assertEquals("4.5", text(open(place().putExtra("rating", 4.5f)), R.id.ratingLabel));
        assertEquals("1.0", text(open(place().putExtra("rating", 1f)), R.id.ratingLabel));
        assertEquals("---", text(open(place()), R.id.ratingLabel));
    }

    @Test
    public void websiteOpensAndAttributionsShow() {
        Activity activity = open(place().putExtra("website", "http://joes.example").putExtra("attributions", "Listing by Joe"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.attributionsContainer).getVisibility());
        assertEquals("Listing by Joe", text(activity, R.id.attributionsLabel));

        activity.findViewById(R.id.websiteLabel).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://joes.example", site.getDataString());
    }

    private static Intent place() {
        return new Intent(RuntimeEnvironment.getApplication(), GooglePlaceActivity.class).putExtra("title", "Joe's Diner");
    }

    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(GooglePlaceActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
