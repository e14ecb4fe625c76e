/*
 * Shows the stored user's profile in editable fields and sends edits to the server. onCreateView
 * fills the fields from the local user record, and the update button checks that name, mobile and
 * email are not empty before running UpdateProfile with those values. UpdateProfile shows the
 * progress dialog that belongs to DatabaseHandler, posts a form map through ConnectionBuilder in
 * the background, then reads the JSON reply on the UI thread. A status of "1" writes the returned
 * User fields back to the local database; any other status shows the server's error text. Cancel
 * starts MainActivity without saving anything.
 */
package info.brasanor.slidingmenu;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.model.ConnectionBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragment extends Fragment {
    Button btn_update;
    EditText user_name, user_mobile, user_email, user_address;
    EditText txt_username;
    TextView txt_cancel;
    public static List<String> user_type_list = new ArrayList<String>();
    DatabaseHandler db;
    HashMap<String, String> userdata = new HashMap<>();
    HashMap<String, String> citydata = new HashMap<>();
    List<String> statelist = new ArrayList<String>();
    List<String> citylist = new ArrayList<String>();
    /**
     * Filled from the four edit fields on each update click, before validation runs.
     */
    String name = "", mobile = "", email = "", address = "";

    public UserProfileFragment() {

    }

    /**
     * Its only effect is to set MainActivity.currentScreen to the given page; the value is not kept on this
     * fragment.
     */
    @SuppressLint("ValidFragment")
    public UserProfileFragment(String page) {
        MainActivity.currentScreen = page;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        // UpdateProfile later uses this handler's progressbar, so onCreateView must run before the
        // task starts.
        db = new DatabaseHandler(getActivity());
        user_name = (EditText) rootView.findViewById(R.id.txt_name);
        user_mobile = (EditText) rootView.findViewById(R.id.txt_mobile);
        user_email = (EditText) rootView.findViewById(R.id.txt_email);
        user_address = (EditText) rootView.findViewById(R.id.txt_address);
        txt_username = (EditText) rootView.findViewById(R.id.txt_username);
        // Each field calls getUserInfo() again and takes one index: 2 fills the username box, 6
        // name, 5 email, 10 mobile and 14 address. The list must have at least 15 entries, or get
        // throws.
        txt_username.setText(db.getUserInfo().get(2));
        user_name.setText(db.getUserInfo().get(6));
        user_email.setText(db.getUserInfo().get(5));
        user_mobile.setText(db.getUserInfo().get(10));
        user_address.setText(db.getUserInfo().get(14));


        btn_update = (Button) rootView.findViewById(R.id.btn_update);
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = user_name.getText().toString();
                mobile = user_mobile.getText().toString();
                email = user_email.getText().toString();
                address = user_address.getText().toString();

                // The checks run in order and stop at the first empty field, so only one toast
                // shows. Address is never checked. For example, name "A" with an empty mobile
                // gives "Please fill mobile" and sends no request.
                if (name.equals("")) {

                    Toast.makeText(getActivity(), "Please fill name", Toast.LENGTH_LONG).show();

                } else if (mobile.equals("")) {

                    Toast.makeText(getActivity(), "Please fill mobile", Toast.LENGTH_LONG).show();

                } else if (email.equals("")) {

                    Toast.makeText(getActivity(), "Please fill email", Toast.LENGTH_LONG).show();

                } else {
                    // doInBackground reads these by position. 0 is index 1 of the user record,
                    // sent as request_to, then name, mobile, email and address.
                    new UpdateProfile().execute(db.getUserInfo().get(1), name, mobile, email, address);

                }

            }


        });

        txt_cancel = (TextView) rootView.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new MainActivity is started over this screen; edits in the fields are dropped.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });

        return rootView;
    }


    /**
     * The class is not static, so it reaches the fragment's db for the dialog and the local
     * update.
     */
    public class UpdateProfile extends AsyncTask<String, Void, Void> {
        String res_status, res_msg, response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // request.
            db.progressbar.setTitle("Submitting...");
            db.progressbar.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            // This map, keyed by the five form names, is the body given to methodPost.
            HashMap<String, String> userdata = new HashMap<String, String>() {{
                put("request_to", params[0]);
                put("name", params[1]);
                put("mobile", params[2]);
                put("email", params[3]);
                put("address", params[4]);
            }};
            HashMap<String, HashMap<String, String>> map = new HashMap<>();
            map.put("User", userdata);
            try {
                JSONArray valueSet = new JSONArray();
                JSONObject userSet = new JSONObject();
                JSONObject json = new JSONObject();
                json.put("request_to", params[0]);
                json.put("name", params[1]);
                json.put("mobile", params[2]);
                json.put("email", params[3]);
                json.put("address", params[4]);
                valueSet.put(json);
                userSet.put("User", json);
                // response stays null if a JSONException is thrown before this line, and the
                // post-execute step then only closes the dialog.
                response = new ConnectionBuilder().methodPost(DatabaseHandler.UPDATE_PROFILE, userdata);
                System.out.print(response);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed first, so it closes whatever the reply holds, including a
            // null response.
            db.progressbar.dismiss();
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A missing key makes getString throw; the catch below only logs it, so no
                    // toast appears.
                    res_status = jsonObject.getString("status");

                    if (res_status.equals("1")) {

                        Toast.makeText(getActivity(), jsonObject.getString("success"), Toast.LENGTH_SHORT).show();
                        JSONObject userData_Object = jsonObject.getJSONObject("data").getJSONObject("User");
                        // The local record is keyed by index 1 of the user record and takes the
                        // server's echoed values. The order passed is name, email, mobile,
                        // address. The edit fields are not refreshed from this reply.
                        db.userProfileUpdate(db.getUserInfo().get(1), userData_Object.getString("name"), userData_Object.getString("email") , userData_Object.getString("mobile") , userData_Object.getString("address"));

                    } else {
                        // A failed reply must hold an "error" object with its own "error" string,
                        // which becomes the toast text.
                        JSONObject error_Object = jsonObject.getJSONObject("error");
                        Toast.makeText(getActivity(), error_Object.getString("error"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
