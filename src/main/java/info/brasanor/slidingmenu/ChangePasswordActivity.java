/*
 * Lets the signed-in user change their password: the form is checked locally, then a
 * ChangePassword task sends the username, old password and new password to CHANGE_PASSWORD. On a
 * "true" reply the is_cp flag in POS_PREF is cleared, the local users row gets the new password
 * and MainActivity opens on home. Any other reply only shows the server's message.
 */
package info.brasanor.slidingmenu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import easycom.et.evd.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Changes the signed-in user's password on the server (first sign-in or by choice), then opens home.
 */
public class ChangePasswordActivity extends AppCompatActivity {
    DatabaseHandler db;
    EditText old_password, new_password, confirm_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        db = new DatabaseHandler(this);

        old_password = (EditText) findViewById(R.id.old_password);
        new_password = (EditText) findViewById(R.id.new_password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);

        ((Button) findViewById(R.id.btn_change_password)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldp = old_password.getText().toString();
                String newp = new_password.getText().toString();
                // Checks run in this order and stop at the first failure, with one toast each;
                // only the new password is checked for spaces, and the old one is not compared
                // with the stored password here.
                if (oldp.equals("")) {
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.msg_enter_old_password), Toast.LENGTH_SHORT).show();
                } else if (newp.equals("")) {
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.msg_enter_new_password), Toast.LENGTH_SHORT).show();
                } else if (newp.contains(" ")) {
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.msg_space_not_allowed), Toast.LENGTH_SHORT).show();
                } else if (!newp.equals(confirm_password.getText().toString())) {
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.msg_password_mismatch), Toast.LENGTH_SHORT).show();
                } else {
                    // The task gets the values read at click time, so edits made while it runs do
                    // not change the request.
                    new ChangePassword(oldp, newp).execute();
                }
            }
        });
    }

    class ChangePassword extends ServerTask {
        ChangePassword(String pass, String new_pass) {
            super(ChangePasswordActivity.this, db, "Submitting...", DatabaseHandler.CHANGE_PASSWORD, new HashMap<String, String>());
            // Element 2 of the users row is username (0 is the local id, 1 is user_id).
            map.put("username", db.getUserInfo().get(2));
            map.put("pass", pass);
            map.put("new_pass", new_pass);
        }

        @Override
        void onReply(JSONObject json) throws Exception {
            // The message is shown for success and failure alike.
            Toast.makeText(ChangePasswordActivity.this, json.getString("RESPONSE_MSG"), Toast.LENGTH_SHORT).show();
            if (json.getString("RESPONSE").equals("true")) {
                SharedPreferences.Editor editor = getSharedPreferences("POS_PREF", Context.MODE_PRIVATE).edit();
                editor.putBoolean("is_cp", false);
                editor.apply();
                // The local copy is updated only after the server accepts, and it is read back
                // from the map so it is the value that was sent.
                db.setUserPassword(map.get("new_pass"));
                Intent i = new Intent(ChangePasswordActivity.this, MainActivity.class);
                i.putExtra("Tag", "home");
                startActivity(i);
                finish();
            }
        }
    }
}
