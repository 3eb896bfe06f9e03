/*
 * Shows the details of one place passed in through intent extras: name, address, phone, price
 * level, rating, website and attributions. Where an extra is missing, it shows "---" or hides the
 * view. Tapping the website label opens the URL in whatever app handles it, the directions button
 * hands the address to the maps app's navigation, and the close button finishes the activity. All
 * the work happens once in onCreate, and nothing is kept in fields.
 */
package com.bridetro.convoy.android.phone.scenes.map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bridetro.convoy.android.phone.R;
import com.bridetro.convoy.android.phone.svg.IcClose;

public class GooglePlaceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_place);

        String title = getIntent().getStringExtra("title");
        final String address = getIntent().getStringExtra("address");
        String phoneNumber = getIntent().getStringExtra("phone");
        // The -1 defaults mark a missing price level or rating. Both are checked below, so a
        // default never appears as a number: price level -1 falls through to "Unknown", and rating
        // -1 shows "---".
        int priceLevel = getIntent().getIntExtra("priceLevel", -1);
        float rating = getIntent().getFloatExtra("rating", -1);
        final String website = getIntent().getStringExtra("website");
        String attributions = getIntent().getStringExtra("attributions");

        ((TextView) findViewById(R.id.nameLabel)).setText(title == null ? "---" : title);
        ((TextView) findViewById(R.id.addressLabel)).setText(address == null ? "---" : address);


        TextView phoneLabel = (TextView) findViewById(R.id.phoneLabel);
        // A missing phone shows "---" and has its click listener cleared. A present number is
        // shown as plain text, and this method attaches no listener to it.
        if (phoneNumber == null) {
            phoneLabel.setTextColor(getResources().getColor(R.color.ten_four_brand_paragraph));
            phoneLabel.setText("---");
            phoneLabel.setOnClickListener(null);
        } else {
            phoneLabel.setTextColor(getResources().getColor(R.color.ten_four_brand_paragraph));
            phoneLabel.setText(phoneNumber);
        }


        ((TextView) findViewById(R.id.priceLabel)).setText(
                priceLevel == 0 ? "Free" :
                        priceLevel == 1 ? "Cheap" :
                                priceLevel == 2 ? "Medium" :
                                        priceLevel == 3 ? "High" :
                                                priceLevel == 4 ? "Expensive" :
                                                        "Unknown"
        );

        TextView ratingLabel = (TextView) findViewById(R.id.ratingLabel);
        // A place's rating runs from 1 to 5; anything lower, such as the -1 default, shows "---".
        if (rating >= 1) {
            ratingLabel.setTextColor(getResources().getColor(R.color.ten_four_brand_browish_orange));
            ratingLabel.setText(Float.toString(rating));
        } else {
            ratingLabel.setTextColor(getResources().getColor(R.color.ten_four_brand_paragraph));
            ratingLabel.setText("---");
        }

        TextView websiteLabel = (TextView) findViewById(R.id.websiteLabel);
        // Only a present website is coloured turquoise and made clickable. The click builds an
        // ACTION_VIEW intent from the raw string, so any app registered for that URI handles it.
        if (website == null) {
            websiteLabel.setTextColor(getResources().getColor(R.color.ten_four_brand_paragraph));
            websiteLabel.setText("---");
            websiteLabel.setOnClickListener(null);
        } else {
            websiteLabel.setTextColor(getResources().getColor(R.color.ten_four_brand_button_turquoise));
            websiteLabel.setText(website);
            websiteLabel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(website));
                    startActivity(intent);
                }
            });
        }

        ((LinearLayout) findViewById(R.id.attributionsContainer)).setVisibility(
                attributions == null ? View.GONE : View.VISIBLE
        );
        ((TextView) findViewById(R.id.attributionsLabel)).setText(attributions == null ? "---" : attributions);


        Button directionsButton = (Button) findViewById(R.id.directionsButton);
        // With a null address this method attaches no click listener to the button.
        if (address != null) {
            // Each run of one or more spaces becomes a single '+', so "12  Main St" becomes
            // "12+Main+St" in the google.navigation query.
            final String directionsAddress = address.replaceAll("( )+", "+");
            directionsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + directionsAddress);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Setting the package means only the Google Maps app receives the navigation
                    // intent.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                }
            });
        }

        ImageButton closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        // The close icon is drawn 20dp wide, converted to pixels, and tinted with the white colour
        // resource.
        closeBtn.setImageDrawable(
                IcClose.getTintedDrawable(dp2px(20), getResources().getColor(R.color.ten_four_brand_white))
        );
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Multiplies by the display density and adds 0.5 before the int cast truncates, which rounds
     * to the nearest pixel: 20dp at density 2.625 gives 52.5 + 0.5 = 53px.
     */
    private int dp2px(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
