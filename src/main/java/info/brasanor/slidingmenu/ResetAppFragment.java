/*
 * Runs a user-confirmed factory reset. A button opens a non-cancelable dialog, and Yes only
 * proceeds when there is a connection. If used PIN serials are pending, the fragment first posts
 * them to the server in an AsyncTask and clears data only after the server confirms; otherwise it
 * clears at once. Clearing wipes three SharedPreferences files, calls ResetApp on the
 * DatabaseHandler, and replaces the host activity with the sign-in screen. The DatabaseHandler
 * built in onCreateView is shared by the dialog, the task and clearAppData, so onCreateView must
 * run before any of them.
 */
package info.brasanor.slidingmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.model.ConnectionBuilder;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetAppFragment extends Fragment {
    /**
     * Set in onCreateView; the dialog callbacks and the upload task read it, including its
     * progressbar.
     */
    DatabaseHandler db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reset_app, container, false);

        db = new DatabaseHandler(getActivity());
        Button btnreset = (Button) rootView.findViewById(R.id.btnreset);

        // factory reset
        btnreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FactoryResetApp();
            }
        });

        return rootView;
    }

    /**
     * Only asks for confirmation. Nothing is cleared unless Yes is pressed, and with no connection
     * Yes just shows a toast and leaves all data in place.
     */
    public void FactoryResetApp() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // set title
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getString(R.string.lbl_factory_reset_title));
        // set dialog message
        alertDialogBuilder
                .setMessage(getString(R.string.lbl_factory_reset))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (db.isConnectingToInternet(getActivity())){
                            // A non-empty serial string means used PINs still have to be reported:
                            // that string goes to UplodpinsSync as params[0] and the wipe waits
                            // for the server reply. An empty string wipes right away.
                            if (!db.getUsedPinSerial().equals("")) {
                                new UplodpinsSync().execute(db.getUsedPinSerial());
                            }else {
                                clearAppData();
                            }
                        }
                        else {
                            Toast.makeText(getActivity(), "To reset you have to must connect to Internet.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
    /**
     * Calls getActivity() several times, so the fragment must still be attached. Starting sign-in
     * and then calling finish() removes this host activity from the back stack, so Back does not
     * return to the wiped screen.
     */
    public void clearAppData() {

        SharedPreferences pref = getActivity().getSharedPreferences("POS_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
        editor = getActivity().getSharedPreferences("CHECK_LOGIN_PREF", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        editor = getActivity().getSharedPreferences("etopupsr", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        // Local database reset runs after the three preference files are cleared, on the UI thread
        // in both callers (the dialog click and onPostExecute).
        db.ResetApp();
        Intent intent = new Intent(getActivity(), ActivitySignin.class);
        startActivity(intent);
        getActivity().finish();
    }
    /**
     * Reports used PIN serials to the server off the UI thread and completes the reset only on a
     * positive reply. The response text travels from doInBackground to onPostExecute through the
     * respo field, since the returned value is always null.
     */
    class UplodpinsSync extends AsyncTask<String, Void, String> {
        String respo;
        boolean status;
        String msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before the request, so the shared progress dialog
            // stays visible for the whole network call.
            db.progressbar.setTitle("Loading...");
            db.progressbar.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // poskey comes from user info entry 9, string carries the serial text given to
            // execute(), and type is the fixed value ID.
            HashMap param = new HashMap();
            param.put("poskey", db.getUserInfo().get(9));
            param.put("string", params[0]);
            param.put("type", "ID");

            // If methodPost yields null, onPostExecute reports Technical Server Error and nothing
            // is cleared.
            respo = new ConnectionBuilder().methodPost(DatabaseHandler.UPDATE_PINS_STATUS, param);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissed first so the progress dialog closes on every path, success or error.
                db.progressbar.dismiss();
                if (respo != null) {
                    try {
                        JSONArray jsonarray = new JSONArray(respo);
                        // Only the first element of the reply array is read; an empty array throws
                        // JSONException and ends in the Technical Server Error toast.
                        JSONObject json_data = jsonarray.getJSONObject(0);
                        if (json_data.getBoolean("RESPONSE")) {
                            //Delete all entries which is in this list
                            List<String> usedPinIds = db.getUsedPinSerialList();

                            if(usedPinIds.size()>0){
                                for (int i=0;i<usedPinIds.size();i++){
                                    // Each id from getUsedPinSerialList is deleted one at a time
                                    // before the wipe; with an empty list no delete runs and the
                                    // wipe still follows.
                                    db.deleteSoldPin(usedPinIds.get(i));
                                }
                            }
                            clearAppData();

                        } else {
                            // A false RESPONSE keeps all local data, so the user can start the
                            // reset again.
                            Toast.makeText(getActivity(), "Something went wrong please contact to admin", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Technical Server Error", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Technical Server Error", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(db.progressbar.getContext(), "Reset failed, please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
