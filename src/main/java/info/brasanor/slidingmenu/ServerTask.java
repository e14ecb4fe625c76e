package info.brasanor.slidingmenu;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.model.ConnectionBuilder;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A screen's server call: shows db.progressbar with the title (none when null), posts the map to the url and
 * hands the first object of the JSON array reply to onReply; a reply that fails there goes to onFail, by
 * default the no-reply toast.
 */
abstract class ServerTask extends AsyncTask<Void, Void, String> {
    private Context context;
    private DatabaseHandler db;
    private String title, url;
    HashMap<String, String> map;

    ServerTask(Context context, DatabaseHandler db, String title, String url, HashMap<String, String> map) {
        this.context = context;
        this.db = db;
        this.title = title;
        this.url = url;
        this.map = map;
    }

    /** A map with the signed-in user's username and password. */
    static HashMap<String, String> credentials(DatabaseHandler db) {
        List<String> user = db.getUserInfo();
        HashMap<String, String> map = new HashMap<>();
        map.put("username", user.get(2));
        map.put("pass", user.get(11));
        return map;
    }

    abstract void onReply(JSONObject json) throws Exception;

    void onFail(String res, Exception e) {
        Toast.makeText(context, R.string.msg_no_reply, Toast.LENGTH_SHORT).show();
    }

    /** True when the screen has gone (a fragment out of its activity): the reply is then dropped. */
    boolean gone() {
        return false;
    }

    @Override
    protected void onPreExecute() {
        if (title != null) {
            db.progressbar.setTitle(title);
            db.progressbar.show();
        }
    }

    @Override
    protected String doInBackground(Void... v) {
        return new ConnectionBuilder().methodPost(url, map);
    }

    @Override
    protected void onPostExecute(String res) {
        if (title != null) {
            db.progressbar.dismiss();
        }
        if (gone()) {
            return;
        }
        try {
            onReply(new JSONArray(res).getJSONObject(0));
        } catch (Exception e) {
            onFail(res, e);
        }
    }
}
