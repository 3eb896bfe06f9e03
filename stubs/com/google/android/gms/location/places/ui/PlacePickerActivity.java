// Stand-in for Google Play services Places: the picker screen. The user types a place's name,
// address and phone and taps OK; an empty field means the place has no such value.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Unlike the Places picker, which picks from a map, this screen has three text fields; OK returns
 * their text as extras, a blank field as null.
 */
public class PlacePickerActivity extends Activity {
    static final String NAME = "name";
    static final String ADDRESS = "address";
    static final String PHONE = "phone";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = addField(layout, "Name");
        final EditText address = addField(layout, "Address");
        final EditText phone = addField(layout, "Phone");
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(NAME, text(name)).putExtra(ADDRESS, text(address))
                        .putExtra(PHONE, text(phone)));
                finish();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private EditText addField(LinearLayout layout, String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        layout.addView(field);
        return field;
    }

    private static String text(EditText field) {
        String text = field.getText().toString();
        return text.isEmpty() ? null : text;
    }
}
