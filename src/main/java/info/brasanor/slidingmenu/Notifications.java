/*
 * Shows the signed-in user's notifications. On start, if the device is online, a background task
 * posts the user's credentials and offset "0" to the notifications endpoint, stores each returned
 * row through DatabaseHandler, and then reloads notifications_list from the database. myAdaptor
 * renders that shared list, so every path that changes the list (load, clear, dialog close)
 * installs a fresh adapter afterwards. Tapping a row passes its record_id to db.editNotification
 * and shows its message, and closing the dialog rereads the list so any change to the stored row
 * is shown. The same DatabaseHandler also supplies the progress dialog the task shows and
 * dismisses.
 */
package info.brasanor.slidingmenu;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.model.ConnectionBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists notifications fetched from the server. Each row is a list of strings in the order
 * record_id, title, message, url, status (as read back from the database), so index 2 is the
 * message and index 3 the image URL.
 */
public class Notifications extends AppCompatActivity {
    /**
     * Shared by the adapter, the click handlers and the task; it is replaced wholesale by
     * db.getNotification() rather than edited, except when the clear handler empties it.
     */
    List<List<String>> notifications_list = new ArrayList<>();
    DatabaseHandler db;
    TextView nodata;

    ListView notifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        db = new DatabaseHandler(this);


        notifications = (ListView) findViewById(R.id.notifications);
        nodata=(TextView)findViewById(R.id.nodata);
        // With no connection nothing is fetched and the list stays empty; nodata keeps whatever
        // visibility the layout gives it, since only the clear handler and the task change it.
        if (db.isConnectingToInternet(getApplicationContext())) {
            new GetNotifications().execute("0");
        } else {
            Toast.makeText(this, "Please Check Internet Connections", Toast.LENGTH_SHORT).show();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorAccent)));

        // Custom action bar view, inflated with no parent, holding the heading text and a clear
        // control.
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.row_action_bar_notification, null);
        TextView clear = (TextView) mActionBarView.findViewById(R.id.clear);
        TextView action_title = (TextView) mActionBarView.findViewById(R.id.txt_heading);

        action_title.setText(getResources().getString(R.string.app_name));

        getSupportActionBar().setCustomView(mActionBarView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // The clear control starts hidden, so the listener below runs only if the control is made
        // visible again.
        clear.setVisibility(View.GONE);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the stored rows and empties the in-memory list before resetting the
                // adapter; the size check that follows therefore always finds 0 here, so nodata is
                // shown and the list hidden.
                db.deleteAllNotifications();
                notifications_list.clear();
                notifications.setAdapter(new myAdaptor());
                if (notifications_list.size() < 1) {
                    nodata.setVisibility(View.VISIBLE);
                    notifications.setVisibility(View.GONE);
                }else
                {  notifications.setVisibility(View.VISIBLE);
                    nodata.setVisibility(View.GONE);

                }
            }
        });

        notifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Position i indexes notifications_list directly, so the list must match what the
                // adapter was given; index 0 is the record_id passed to the database and index 2
                // the message shown.
                db.editNotification(notifications_list.get(i).get(0));

                AlertDialog.Builder builder = new AlertDialog.Builder(Notifications.this);
                // Not cancelable, so the dialog closes only through OK, which is where the list is
                // reloaded.
                builder.setCancelable(false);
                builder.setMessage(notifications_list.get(i).get(2));
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Rereads from the database and sets a new adapter so the list reflects
                        // whatever editNotification changed.
                        notifications_list = db.getNotification();
                        notifications.setAdapter(new myAdaptor());
                        dialog.cancel();
                    }
                });

                // Showing Alert Message
                builder.create().show();


            }
        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // The up arrow enabled in onCreate just closes this activity.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts credentials and an offset (the first execute argument) to the server. doInBackground
     * returns null, so the raw reply is kept in respo for onPostExecute to parse on the UI thread.
     */
    class GetNotifications extends AsyncTask<String, Void, String> {
        String respo;
        boolean status;
        String msg;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress dialog held by DatabaseHandler; onPostExecute dismisses it first,
            // before any parsing can fail.
            db.progressbar.setTitle("Loading...");
            db.progressbar.show();


        }

        @Override
        protected String doInBackground(String... strings) {

            HashMap map = new HashMap<>();

            // Username and password come from fixed positions 2 and 11 of the stored user info
            // list.
            map.put("username", db.getUserInfo().get(2));
            map.put("pass", db.getUserInfo().get(11));
            map.put("offset", strings[0]);
            // Blocking network call on the worker thread; if ConnectionBuilder returns null,
            // onPostExecute reports a server error.
            respo = new ConnectionBuilder().methodPost(db.URL_GET_NOTIFICATIONS, map);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            db.progressbar.dismiss();


            try {

                if (respo != null) {
                    {
                        try {
                            // Expected shape: a JSON array whose first object carries a boolean
                            // RESPONSE and, when true, a DATA array of notification objects. A
                            // false RESPONSE leaves the views unchanged, and a missing key throws
                            // JSONException and shows the error toast.
                            JSONArray arr = new JSONArray(respo);
                            JSONObject obj_r = arr.getJSONObject(0);
                            if (obj_r.getBoolean("RESPONSE")) {
                                JSONArray j_arr = obj_r.getJSONArray("DATA");

                                for (int i = 0; i < j_arr.length(); i++) {
                                    JSONObject obj = j_arr.getJSONObject(i);

                                    // Server rows carry created at index 4, but only the copy
                                    // written to the database reaches the screen, because the list
                                    // is reloaded right after the loop.
                                    List<String> data = new ArrayList<>();

                                    data.add(obj.getString("record_id"));
                                    data.add(obj.getString("title"));
                                    data.add(obj.getString("message"));
                                    data.add(obj.getString("url"));
                                    data.add(obj.getString("created"));
                                    notifications_list.add(data);
                                    db.addNotification(data);
                                }
                                // Replaces the rows just appended with what the database returns,
                                // so index 4 becomes the stored status the adapter compares with
                                // "unread".
                                notifications_list = db.getNotification();

                                // An empty result hides the list without setting a new adapter, so
                                // any earlier adapter stays attached but is not visible.
                                if (notifications_list.size() < 1) {
                                    nodata.setVisibility(View.VISIBLE);
                                    notifications.setVisibility(View.GONE);

                                } else {
                                    notifications.setVisibility(View.VISIBLE);
                                    nodata.setVisibility(View.GONE);

                                    notifications.setAdapter(new myAdaptor());
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Technical Server Error",Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    Toast.makeText(getApplicationContext(),"Technical Server Error",Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Reads the activity's notifications_list field on each call instead of keeping its own copy;
     * callers set a fresh adapter to make the ListView redraw after the list changes.
     */
    public class myAdaptor extends BaseAdapter {

        @Override
        public int getCount() {
            return notifications_list.size();
        }

        @Override
        public Object getItem(int i) {
            return notifications_list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just the position, so ids do not stay stable across reloads.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            // View holder pattern: a newly inflated row caches its child views in its tag, and a
            // recycled row reuses them. Because of this, every field below must be set on each
            // call to overwrite values from the row's previous item.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.row_notifications, null);
                vh = new ViewHolder(view);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            vh.message.setText(notifications_list.get(i).get(2));
            // Turns web URLs and phone numbers in the message into links; the movement method
            // makes those links respond to taps inside the row.
            Linkify.addLinks(vh.message, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            vh.message.setMovementMethod(LinkMovementMethod.getInstance());
            vh.title.setText(notifications_list.get(i).get(1));


           // Example: a url of "" hides the image, while any other value, such as an http address,
           // makes the image visible and loads it through Picasso.
           if(notifications_list.get(i).get(3).equals("")){
               vh.notificationimg.setVisibility(View.GONE);
           }else{
               // a recycled row may have had its image hidden
               vh.notificationimg.setVisibility(View.VISIBLE);
               Picasso.with(getApplicationContext()).load(notifications_list.get(i).get(3)).into(vh.notificationimg);
            }


            // Example: "unread" or "UNREAD" shows New, and any other status sets empty text so a
            // recycled row does not keep an old label.
            if (notifications_list.get(i).get(4).equalsIgnoreCase("unread")) {
                vh.status.setText("New");
            } else {
                vh.status.setText("");
            }


            return view;
        }

        /**
         * Holds the four child views, looked up once for each inflated row.
         */
        public class ViewHolder {
            TextView message, status, title;
            ImageView notificationimg;

            public ViewHolder(View view) {
                message = (TextView) view.findViewById(R.id.message);
                status = (TextView) view.findViewById(R.id.status);
                title = (TextView) view.findViewById(R.id.title);
                notificationimg = (ImageView) view.findViewById(R.id.notificationimg);

            }
        }
    }
}
