/*
 * Collects name, mobile, email and a password typed twice, checks them on the UI thread, then
 * posts them in a background task to the registration endpoint. The task shows DatabaseHandler's
 * progress dialog and keeps the server reply in a field, because doInBackground returns null; it
 * then parses the reply on the UI thread. A status of "1" opens a non-cancelable dialog whose OK
 * closes this screen, and other statuses show the server's error text as a toast. Two checkboxes
 * switch each password field between masked and plain text.
 */
package info.brasanor.slidingmenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.model.ConnectionBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    DatabaseHandler db;
    EditText password, confirm_password, signin_username, user_email, user_mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        db = new DatabaseHandler(this);

        signin_username = (EditText) findViewById(R.id.signin_username);
        user_mobile = (EditText) findViewById(R.id.user_mobile);
        password = (EditText) findViewById(R.id.password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        user_email = (EditText) findViewById(R.id.user_email);

        ((CheckBox) findViewById(R.id.visible)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Unchecked masks the field and checked shows it; in both cases the cursor is then
                // placed at the end of the text, so typing continues where it left off.
                if (!isChecked) {
                    // hide password
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    password.setSelection(password.getText().toString().length());
                } else {
                    // show password
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    password.setSelection(password.getText().toString().length());
                }
            }
        });

        ((CheckBox) findViewById(R.id.visible2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Same toggle as above, applied to the confirmation field.
                if (!isChecked) {
                    // hide password
                    confirm_password.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    confirm_password.setSelection(confirm_password.getText().toString().length());
                } else {
                    // show password
                    confirm_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirm_password.setSelection(confirm_password.getText().toString().length());


                }
            }
        });

        ((Button) findViewById(R.id.btn_proceed)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checks run in order and only the first failure is reported; for example, an
                // empty name and an empty email show only Enter Name. Confirmation is compared
                // only after the password is known to be non-empty, so an empty confirmation
                // against a filled password fails as a mismatch.
                if (signin_username.getText().toString().equals("")) {
                    Toast.makeText(RegisterActivity.this, "Enter Name", Toast.LENGTH_SHORT).show();
                } else if (user_mobile.getText().toString().equals("")) {
                    Toast.makeText(RegisterActivity.this, "Enter Mobile", Toast.LENGTH_SHORT).show();
                } else if (user_email.getText().toString().equals("")) {
                    Toast.makeText(RegisterActivity.this, "Enter Email", Toast.LENGTH_SHORT).show();
                } else if (password.getText().toString().equals("")) {
                    Toast.makeText(RegisterActivity.this, "Enter Password", Toast.LENGTH_SHORT).show();
                } else if (!password.getText().toString().equals(confirm_password.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "Password Does not matched !", Toast.LENGTH_SHORT).show();
                } else {
                    // Argument order is name, mobile, email, password, which doInBackground reads
                    // as indexes 0 to 3.
                    new RegistrationUser().execute(signin_username.getText().toString(), user_mobile.getText().toString(), user_email.getText().toString(), password.getText().toString());
                }

            }
        });

    }

    /**
     * Takes a View so it matches the signature Android uses for layout onClick handlers; it just
     * closes this activity.
     */
    public void backtoLogin(View view) {
        finish();
    }

    /**
     * Shares its name with the dialog class; inside, AlertDialog used as a type still means
     * android.app.AlertDialog. Not cancelable, so the user must press OK, which finishes the
     * activity.
     */
    public void AlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("User Register Successfully");
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    class RegistrationUser extends AsyncTask<String, Void, String> {
        /**
         * Form fields sent to the server; parent_id is always "0" and plan_id is always empty for
         * this registration.
         */
        HashMap<String, String> map = new HashMap<>();
        String reply, respo, status;

        protected void onPreExecute() {
            db.progressbar.setTitle("Submitting...");
            db.progressbar.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            map.put("parent_id", "0");
            map.put("plan_id", "");
            map.put("name", args[0]);
            map.put("mobile", args[1]);
            map.put("email", args[2]);
            map.put("user_password", args[3]);

            ConnectionBuilder builder = new ConnectionBuilder();
            // Blocking post on the worker thread; the raw reply is also printed to standard
            // output.
            reply = builder.methodPost(db.USER_REGISTRATION, map);
            System.out.println(reply);
            return null;
        }

        protected void onPostExecute(String result) {
            // Dismissed before parsing so the dialog goes away whatever the outcome; a null reply
            // then shows nothing further.
            db.progressbar.dismiss();
            try {
                if (reply != null) {
                    JSONObject obj = new JSONObject(reply);
                    status = obj.getString("status");
                    // Status "1" means success. On any other status, the message is read from the
                    // "error" string inside a nested "error" object; a reply in another form shows
                    // a server error.
                    if (status.equals("1")) {
                        AlertDialog(obj.getString("success"));
                    } else {
                        obj = obj.getJSONObject("error");
                        Toast.makeText(RegisterActivity.this, obj.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(RegisterActivity.this, "Technical Server Error", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }
}
