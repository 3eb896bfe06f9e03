/*
 * A screen where the user types a note. The create action returns the text to the caller in the
 * "text" extra with RESULT_OK and closes, or shows a toast and stays open when the field is empty.
 */
package com.bridetro.convoy.android.phone.scenes.notes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bridetro.convoy.android.phone.R;

public class AddNoteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Takes a View so it can serve as a click handler. Only an exactly empty string is rejected,
     * so text made only of spaces is returned as a note.
     */
    public void actionCreateNote(View view) {
        String noteText = ((EditText) findViewById(R.id.editText)).getText().toString();
        if(noteText.equals("")) {
            Toast.makeText(getApplicationContext(), "Enter in some text", Toast.LENGTH_LONG).show();
        } else {
            Intent result = new Intent();
            result.putExtra("text", noteText);
            setResult(RESULT_OK, result);
            finish();
        }
    }

}
