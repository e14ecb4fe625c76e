/*
 * Password-reset request: once both fields are filled, a ForgotPassword task posts the username
 * and mobile to FORGOT_PASSWORD. A "true" reply shows the server's message in a dialog whose OK
 * button finishes this screen. Any other reply shows the message as a toast and leaves the form
 * for another try.
 */
package info.brasanor.slidingmenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
 * Asks the server to reset the password of a username and mobile; shows its answer.
 */
public class ForgotPasswordActivity extends AppCompatActivity {
    DatabaseHandler db;
    EditText signin_username, user_mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        db = new DatabaseHandler(this);

        signin_username = (EditText) findViewById(R.id.signin_username);
        user_mobile = (EditText) findViewById(R.id.user_mobile);

        ((Button) findViewById(R.id.btn_proceed)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked, username first; the mobile number's format is left to
                // the server.
                if (signin_username.getText().toString().equals("")) {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.msg_enter_username), Toast.LENGTH_SHORT).show();
                } else if (user_mobile.getText().toString().equals("")) {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.msg_enter_mobile), Toast.LENGTH_SHORT).show();
                } else {
                    new ForgotPassword().execute();
                }
            }
        });
    }

    /**
     * Takes a View so a layout can bind it; finishing returns to the previous screen.
     */
    public void backtoLogin(View view) {
        finish();
    }

    class ForgotPassword extends ServerTask {
        ForgotPassword() {
            // The handler is passed as the task's db; this class itself reads and writes no table.
            super(ForgotPasswordActivity.this, db, "Submitting...", DatabaseHandler.FORGOT_PASSWORD, new HashMap<String, String>());
            // Field values are taken when the task is built, before execute(), so later edits are
            // not sent.
            map.put("username", signin_username.getText().toString());
            map.put("mobile", user_mobile.getText().toString());
        }

        @Override
        void onReply(JSONObject json) throws Exception {
            // The success dialog can only be dismissed with OK (setCancelable(false)), so the
            // message stays up until the screen closes; the string compare means anything but
            // "true" counts as failure.
            if (json.getString("RESPONSE").equals("true")) {
                // OK goes back to sign-in
                new AlertDialog.Builder(ForgotPasswordActivity.this)
                        .setCancelable(false)
                        .setTitle(getString(R.string.title_forgot_password))
                        .setMessage(json.getString("RESPONSE_MSG"))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            } else {
                Toast.makeText(ForgotPasswordActivity.this, json.getString("RESPONSE_MSG"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
