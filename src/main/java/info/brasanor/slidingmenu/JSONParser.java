package info.brasanor.slidingmenu;

import android.os.AsyncTask;

import info.brasanor.slidingmenu.model.ConnectionBuilder;

import java.util.HashMap;

/**
 * execute("get" or "post", url): the reply body, read off the UI thread.
 */
public class JSONParser extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        ConnectionBuilder builder = new ConnectionBuilder();
        if (params[0].equalsIgnoreCase("post")) {
            return builder.methodPost(params[1], new HashMap<String, String>());
        }
        return builder.methodGet(params[1]);
    }
}
