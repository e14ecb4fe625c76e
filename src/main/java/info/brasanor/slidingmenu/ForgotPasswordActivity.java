package info.brasanor.slidingmenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.model.ConnectionBuilder;

import java.util.HashMap;

import org.json.JSONArray;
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
                if (signin_username.getText().toString().equals("")) {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.msg_enter_username), Toast.LENGTH_SHORT).show();
                } else if (user_mobile.getText().toString().equals("")) {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.msg_enter_mobile), Toast.LENGTH_SHORT).show();
                } else {
                    new ForgotPassword().execute(signin_username.getText().toString(), user_mobile.getText().toString());
                }
            }
        });
    }

    public void backtoLogin(View view) {
        finish();
    }

    class ForgotPassword extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            db.progressbar.setTitle("Submitting...");
            db.progressbar.show();
        }

        @Override
        protected String doInBackground(String... args) {
            HashMap<String, String> map = new HashMap<>();
            map.put("username", args[0]);
            map.put("mobile", args[1]);
            return new ConnectionBuilder().methodPost(DatabaseHandler.FORGOT_PASSWORD, map);
        }

        @Override
        protected void onPostExecute(String res) {
            db.progressbar.dismiss();
            try {
                JSONObject json = new JSONArray(res).getJSONObject(0);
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
            } catch (Exception e) {
                Toast.makeText(ForgotPasswordActivity.this, getString(R.string.msg_no_reply), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
