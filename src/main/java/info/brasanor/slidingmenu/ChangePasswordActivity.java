package info.brasanor.slidingmenu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
                if (oldp.equals("")) {
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.msg_enter_old_password), Toast.LENGTH_SHORT).show();
                } else if (newp.equals("")) {
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.msg_enter_new_password), Toast.LENGTH_SHORT).show();
                } else if (newp.contains(" ")) {
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.msg_space_not_allowed), Toast.LENGTH_SHORT).show();
                } else if (!newp.equals(confirm_password.getText().toString())) {
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.msg_password_mismatch), Toast.LENGTH_SHORT).show();
                } else {
                    new ChangePassword().execute(oldp, newp);
                }
            }
        });
    }

    class ChangePassword extends AsyncTask<String, Void, String> {
        String new_pass;

        @Override
        protected void onPreExecute() {
            db.progressbar.setTitle("Submitting...");
            db.progressbar.show();
        }

        @Override
        protected String doInBackground(String... args) {
            new_pass = args[1];
            HashMap<String, String> map = new HashMap<>();
            map.put("username", db.getUserInfo().get(2));
            map.put("pass", args[0]);
            map.put("new_pass", args[1]);
            return new ConnectionBuilder().methodPost(DatabaseHandler.CHANGE_PASSWORD, map);
        }

        @Override
        protected void onPostExecute(String res) {
            db.progressbar.dismiss();
            try {
                JSONObject json = new JSONArray(res).getJSONObject(0);
                Toast.makeText(ChangePasswordActivity.this, json.getString("RESPONSE_MSG"), Toast.LENGTH_SHORT).show();
                if (json.getString("RESPONSE").equals("true")) {
                    SharedPreferences.Editor editor = getSharedPreferences("POS_PREF", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("is_cp", false);
                    editor.apply();
                    db.setUserPassword(new_pass);
                    Intent i = new Intent(ChangePasswordActivity.this, MainActivity.class);
                    i.putExtra("Tag", "home");
                    startActivity(i);
                    finish();
                }
            } catch (Exception e) {
                Toast.makeText(ChangePasswordActivity.this, getString(R.string.msg_no_reply), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
