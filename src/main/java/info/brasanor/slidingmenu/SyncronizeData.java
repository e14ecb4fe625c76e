/*
 * Downloads the user and the local tables during sign-in and stores them with db.saveRows. call()
 * does each request and shows any refusal or error itself, so callers only see a JSON object or
 * null. sync() adds the stored username to a url and saves DATA into one table. sycnUserDetail
 * saves the users and customer rows. setData and sycnUserVmn then read the username and password
 * through db.getUserInfo.
 */
package info.brasanor.slidingmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import info.brasanor.slidingmenu.model.ConnectionBuilder;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills the local tables from the server at sign-in. ActivitySignin runs the calls from its task's
 * doInBackground; what they show or open runs on the UI thread.
 */
public class SyncronizeData {
    private Activity activity;
    private DatabaseHandler db;

    public SyncronizeData(Activity activity, String from) {
        this.activity = activity;
        db = new DatabaseHandler(activity);
    }

    /**
     * Posts the password in the body. The reply's first object when RESPONSE is true; otherwise shows
     * the reason and returns null.
     */
    private JSONObject call(String url, String password) {
        // reply stays null if methodPost throws, which selects the connection message below. A
        // reply that arrives but cannot be parsed gives the server error message.
        String reply = null;
        try {
            HashMap<String, String> body = new HashMap<>();
            body.put("pass", password);
            reply = new ConnectionBuilder().methodPost(url, body);
            JSONObject obj = new JSONArray(reply).getJSONObject(0);
            if (obj.getBoolean("RESPONSE")) {
                return obj;
            }
            final String msg = obj.getString("RESPONSE_MSG");
            // Called off the UI thread, so dialogs and toasts are posted to it with runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
                }
            });
        } catch (Exception e) {
            final String msg = reply == null ? "Check Internet Connection..." : "Technical Server Error";
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return null;
    }

    private boolean sync(String table, String url) throws Exception {
        List<String> user = db.getUserInfo();
        // The username goes URL-encoded in the query and the stored password in the body, e.g. "a
        // b" becomes "?username=a+b".
        JSONObject obj = call(url + "?username=" + URLEncoder.encode(user.get(2), "UTF-8"), user.get(11));
        if (obj == null) {
            return false;
        }
        db.saveRows(table, obj.getJSONArray("DATA"));
        return true;
    }

    /** Login call: stores the user (with the typed password) and the customer. */
    public boolean sycnUserDetail(String url, String password) {
        try {
            JSONObject obj = call(url, password);
            if (obj == null) {
                return false;
            }
            JSONObject data = obj.getJSONObject("DATA");
            // The typed password is put into the User object as "password" before saving, and the
            // user is saved before the customer.
            db.saveRows("users", new JSONArray().put(data.getJSONObject("User").put("password", password)));
            db.saveRows("customer", new JSONArray().put(data.getJSONObject("Customer")));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Syncs config, operators, denominations and pins; at "Login" then opens the next screen. */
    public boolean setData(String type) {
        try {
            // && stops at the first table that fails, so later tables are not synced while earlier
            // ones stay saved.
            if (!(sync("config", DatabaseHandler.SYNC_CONFIG) && sync("operators", DatabaseHandler.SYNC_OPERATORS)
                    && sync("denominations", DatabaseHandler.SYNC_DENOMINATIONS) && sync("pins", DatabaseHandler.SYNC_PINS))) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (type.equals("Login")) {
            // Index 13 of the user info decides the next screen: "1" opens ChangePasswordActivity,
            // and any other value opens MainActivity. The same choice is kept in POS_PREF as
            // is_cp.
            boolean is_cp = db.getUserInfo().get(13).equals("1");
            // is_login is stored only after every table has synced.
            activity.getSharedPreferences("CHECK_LOGIN_PREF", Context.MODE_PRIVATE).edit().putBoolean("is_login", true).apply();
            activity.getSharedPreferences("POS_PREF", Context.MODE_PRIVATE).edit().putBoolean("is_cp", is_cp).apply();
            final Intent i = new Intent(activity, is_cp ? ChangePasswordActivity.class : MainActivity.class);
            i.putExtra("Tag", "home");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // finish removes the sign-in activity, so Back from the next screen does not
                    // return to it.
                    activity.startActivity(i);
                    activity.finish();
                }
            });
        }
        return true;
    }

    public void sycnUserVmn(String url) {
        try {
            // The result is ignored; a refusal is still shown by call(), and other failures are
            // only logged.
            sync("vmn", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
