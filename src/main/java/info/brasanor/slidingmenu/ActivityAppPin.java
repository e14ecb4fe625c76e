/*
 * Pin gate for a returning user: the typed pin is compared with the app pin that DatabaseHandler
 * keeps in its settings table, and a match opens MainActivity's home screen.
 */
package info.brasanor.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import easycom.et.evd.R;

/**
 * Unlocks a returning user's session with the app pin stored by DatabaseHandler.
 */
public class ActivityAppPin extends AppCompatActivity {
    DatabaseHandler db;
    EditText app_pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_pin);
        db = new DatabaseHandler(this);
        app_pin = (EditText) findViewById(R.id.app_pin);

        ((Button) findViewById(R.id.btn_proceed)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exact string comparison with element 0 of getAppPin(); the enabled flag in
                // element 1 is not checked here.
                if (app_pin.getText().toString().equals(db.getAppPin()[0])) {
                    Intent i = new Intent(ActivityAppPin.this, MainActivity.class);
                    i.putExtra("Tag", "home");
                    startActivity(i);
                    // Finishing removes the pin screen from the back stack, so pressing back from
                    // home does not return to it.
                    finish();
                } else {
                    app_pin.setText("");
                    Toast.makeText(ActivityAppPin.this, getString(R.string.msg_wrong_pin), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
