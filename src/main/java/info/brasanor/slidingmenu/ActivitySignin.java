/*
 * Signs a user in to the app, either online through a background sync against the login URL or,
 * with no connection, by sending an encrypted SMS to a stored number and waiting for an encrypted
 * reply. onCreate first checks the stored login flag, user rows and app-pin flag and may forward
 * straight to another screen before any form is used. The proceed button validates the form, saves
 * the username preference, then starts either the Download task or the SMS listener together with
 * a 60-second countdown. A reply SMS reaches onOTPReceived, which decrypts it, splits it on "|"
 * and opens MainActivity when the first field is "Y". A different username, or an online login
 * that syncs user details but not the rest, leads to UplodpinsSync, which reports used pin serials
 * and on success wipes preferences and the database through clearData.
 */
package info.brasanor.slidingmenu;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.pm.PackageInfoCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.tapadoo.alerter.Alerter;

import easycom.et.evd.R;

import googlesmslistnerapi.SMSReceiver;

import info.brasanor.slidingmenu.model.ConnectionBuilder;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.MCrypt;
import utils.ReCaptchaDetails;
import utils.ReCaptchaVerification;
import utils.SmsBroadcastReceiver;
import utils.SmsListener;
import utils.TokenVerificationApi;
import utils.Util;

/**
 * Besides the Activity lifecycle, the class receives location updates, SMS Retriever callbacks
 * through SMSReceiver and reCAPTCHA results, so one instance owns all of these listeners and must
 * release them in onDestroy and onStop.
 */
public class ActivitySignin extends AppCompatActivity implements LocationListener, SMSReceiver.OTPReceiveListener, ReCaptchaVerification.ReCaptchaStatus {
    Button btn_proceed;
    TextView appversion;
    SyncronizeData sync;
    MCrypt mCrypt;
    DatabaseHandler db;
    LinearLayout main;
    TextView countdownTimerText, msg_message;
    RelativeLayout read_sms_alert;
    EditText signin_username, password;
    ImageView is_net_logo;
    private ProgressDialog pb;
    private SharedPreferences sharedpreferences;
    /**
     * Static, so other classes can reach it without an instance; it keeps pointing at this
     * activity's view after the activity is gone.
     */
    public static RelativeLayout loadingbar;
    private CheckBox remember;
    /**
     * Name of the preference file that holds "username" and "rem_pwd"; clearData wipes this file
     * together with POS_PREF and CHECK_LOGIN_PREF.
     */
    public static final String MyPREFERENCES = "etopupsr";
    /**
     * Request code for the SMS and phone-state request in checkAndRequestPermissions;
     * onRequestPermissionsResult has no branch of its own for it, so its result reaches the final
     * denied-permission toast.
     */
    private static final int MY_PERMISSIONS_REQUEST = 10;
    LocationManager locationManager;
    private SMSReceiver smsReceiver;
    public static final String TAG = "ActivitySignin";
    /**
     * Set true in onResume and false in onStop; it is static, so it reflects whichever instance
     * changed it last.
     */
    public static boolean isActivityVisible;
    /**
     * Static, so a timer started by one instance can still be cancelled by stopCountdown on
     * another; it is null whenever no countdown is running.
     */
    private static CountDownTimer countDownTimer;
    private Context context;
    private ReCaptchaVerification reCaptchaVerification;
    /**
     * Kept so onDestroy can unregister the same receiver object from LocalBroadcastManager.
     */
    private BroadcastReceiver networkReceiver;

    private TokenVerificationTask tokenVerificationTask;

    /**
     * Written by onLocationChanged and static, so other screens can read the last network-provider
     * fix; both stay 0.0 until a first fix arrives.
     */
    public static double latitude, longitude;
    /**
     * Set to "sms" only when an SMS reply reports success, which tells later code that the session
     * began offline.
     */
    public static String LOGIN_VIA = "";
    int counter = 1;
    /**
     * Filled in asynchronously by the Firebase instance-id listener; a login sent before that
     * callback runs carries an empty fcm_token_key.
     */
    String refreshedToken = "";

    /**
     * Builds the form, but first may redirect an already-logged-in user, then wires the listeners,
     * restores the remembered username, shows the version, asks for location permission and starts
     * location and token retrieval.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        context = this;
        //initialize Fabric with Crashlytics
        Fabric.with(this, new Crashlytics());
        btn_proceed = findViewById(R.id.btn_proceed);
        appversion = findViewById(R.id.appversion);
        msg_message = findViewById(R.id.message);
        countdownTimerText = findViewById(R.id.countdownTimerText);
        read_sms_alert = findViewById(R.id.read_sms_alert);
        read_sms_alert.setVisibility(View.GONE);
        pb = new ProgressDialog(this);
        pb.setCancelable(false);
        pb.setMessage(getString(R.string.lbl_hint_please_wait));
        remember = findViewById(R.id.remember);
        signin_username = findViewById(R.id.signin_username);
        main = findViewById(R.id.main);
        password = findViewById(R.id.password);
        is_net_logo = findViewById(R.id.is_net_logo);
        db = new DatabaseHandler(this);
        mCrypt = new MCrypt();
        sync = new SyncronizeData(ActivitySignin.this, "signin");
        loadingbar = findViewById(R.id.loadingbar);

        //Check UserLogin or not
        SharedPreferences prefs = getSharedPreferences("CHECK_LOGIN_PREF", Context.MODE_PRIVATE);
        // The default is true, so a fresh install, or one after clearData emptied this file, still
        // goes on to the stored-user checks below.
        boolean is_login = prefs.getBoolean("is_login", true);
        if (is_login) {
            // Auto-forwarding needs both the user row and the customer row; if either table is
            // empty the sign-in form stays.
            if (db.getUserInfo().size() > 0 && db.getCustomerInfo().size() > 0) {
                String[] apppin = db.getAppPin();
                // An empty flag at index 1 of the app pin keeps the user on this screen; "false"
                // skips the pin screen; any other value sends them to ActivityAppPin.
                if (!apppin[1].equals("")) {
                    // Download.doInBackground stores the pin with the flag "false" after an online
                    // login, so a user who has just signed in online lands here on the next
                    // launch.
                    if (apppin[1].equals("false")) {
                        SharedPreferences pos_prefs = getSharedPreferences("POS_PREF", Context.MODE_PRIVATE);
                        // is_cp defaults to true, so unless POS_PREF stores is_cp as false the
                        // user is sent to change the password before reaching the home screen.
                        boolean is_cp = pos_prefs.getBoolean("is_cp", true);
                        if (is_cp) {
                            startActivity(new Intent(ActivitySignin.this, ChangePasswordActivity.class));
                            finish();
                        } else {
                            Intent i = new Intent(ActivitySignin.this, MainActivity.class);
                            i.putExtra("Tag", "home");
                            startActivity(i);
                            finish();
                        }
                    } else {
                        // Any non-empty flag other than "false" means a pin has to be entered
                        // before the app can be used.
                        startActivity(new Intent(ActivitySignin.this, ActivityAppPin.class));
                        finish();
                    }
                }
            }
        }


        // The checks run in order and stop at the first failure: empty username, space in
        // username, empty password, space in password; for example "ab c" with any password only
        // shows the space warning.
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btn_proceed.getApplicationWindowToken(), 0);
                if (signin_username.getText().toString().length() < 1) {
                    alert(getString(R.string.lbl_info_enter_username));
                } else if (signin_username.getText().toString().contains(" ")) {
                    alert(getString(R.string.lbl_info_space_notallowed));
                } else if (password.getText().toString().length() < 1) {
                    alert(getString(R.string.lbl_info_enter_password));
                } else if (password.getText().toString().contains(" ")) {
                    alert(getString(R.string.lbl_info_space_notallowed));
                } else {
                    // The button text doubles as a busy indicator; each failure path and the
                    // dialogs below set it back to the submit label.
                    btn_proceed.setText(getString(R.string.lbl_hint_please_wait));
                    SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("username", signin_username.getText().toString());
                    editor.putBoolean("rem_pwd", remember.isChecked());
                    editor.remove("password");
                    // commit() writes synchronously, so the username is on disk before the network
                    // or SMS work starts; the password is always removed and never kept in this
                    // file.
                    editor.commit();

                    // Only a device that already holds a user checks for a change of user: index 2
                    // of the user info is compared case-insensitively, so "Agent1" and "agent1"
                    // count as the same user.
                    if (db.getUserInfo().size() > 0) {
                        // A different username stops the login and offers a reset instead, because
                        // the local database belongs to the user who is stored.
                        if (!signin_username.getText().toString().equalsIgnoreCase(db.getUserInfo().get(2))) {
                            login_with_diff_user_title();
                            return;
                        }
                    }
                    // The connection check picks the path: online uses the Download task, offline
                    // uses an encrypted SMS round trip.
                    if (DatabaseHandler.isConnectingToInternet(getApplicationContext())) {

                        // The SMS alert layout is reused here as a waiting panel with its message
                        // text hidden; Download.onPostExecute hides both again.
                        read_sms_alert.setVisibility(View.VISIBLE);
                        msg_message.setVisibility(View.GONE);
                        // Download starts 2000 ms after the click, so the waiting panel is on
                        // screen before the background request begins.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                new Download().execute();
                            }
                        }, 2000);
                    } else {
                        //Offline login over SMS
                        try {
                            // Offline login checks credentials against the stored account, so it
                            // is only offered after one online login has filled the user and
                            // customer tables.
                            if (db.getUserInfo().size() > 0 && db.getCustomerInfo().size() > 0) {
                                // The receiver is registered and the retriever started before the
                                // SMS goes out, so a quick reply is not lost.
                                startSMSListener();
                                msg_message.setText(getString(R.string.please_wait_while_we_are_reading_sms_for_login_access));
                                read_sms_alert.setVisibility(View.VISIBLE);
                                // Username and password joined by one space form the inner
                                // payload; it is encrypted and hex-encoded before being wrapped in
                                // the outer message.
                                String msg = signin_username.getText().toString() + " " + password.getText().toString();

                                byte[] cipher_msg = mCrypt.encrypt(msg);

                                String message = MCrypt.bytesToHex(cipher_msg);
                                // Column 13 of the first config row supplies the prefix word that
                                // begins the outer message.
                                String inbox_prefex = db.getConfigData().get(0).get(13);


                                // The outer message is "prefix LOGIN_KEYWORD innerHex random",
                                // with a random alphanumeric part added by the database helper;
                                // the whole line is encrypted and hex-encoded a second time before
                                // sending.
                                byte[] cipher_msgp = mCrypt.encrypt(inbox_prefex + " " + DatabaseHandler.LOGIN_KEYWORD + " " + message + " " + db.randomAlphaNumeric());

                                String messagep = MCrypt.bytesToHex(cipher_msgp);
                                // The message goes to column 2 of the first VMN row of type "1";
                                // with no such row nothing is sent, no timer starts, and the
                                // button keeps its busy text.
                                if (db.getVmn("1").size() > 0) {
                                    DatabaseHandler.sendSMS(db.getVmn("1").get(0).get(2), messagep, getApplicationContext());
                                    // 60000 ms gives the reply one minute; when the timer
                                    // finishes, onFinish resets the button and panel and removes
                                    // the SMS listener.
                                    startTimer(60000);
                                } else {
                                    Toast.makeText(getApplicationContext(), "No VMN Set", Toast.LENGTH_SHORT).show();
                                }


                            } else {
                                // Reached when there is no connection and no stored user or
                                // customer row, because offline login needs data from an earlier
                                // online login.
                                Toast.makeText(ActivitySignin.this, "Please First Login Online Mode", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            // Any failure while building or sending the SMS undoes the UI state
                            // set above and removes the listener so it does not stay registered.
                            ex.printStackTrace();
                            stopSMSListener();
                            btn_proceed.setText(getString(R.string.lbl_info_submit));
                            read_sms_alert.setVisibility(View.GONE);
                            Toast.makeText(ActivitySignin.this, "Offline login failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        final CheckBox visible = findViewById(R.id.visible);
        // Switching the transformation moves the cursor to the start, so each branch then puts the
        // selection back at the end of the text.
        visible.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    password.setSelection(password.getText().toString().length());
                } else {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    password.setSelection(password.getText().toString().length());
                }
            }
        });

        //get Shared Preference
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        remember = findViewById(R.id.remember);
        // The username is put back only when "rem_pwd" was stored as true; the password field is
        // always left empty because the click handler removes any stored password.
        if (sharedpreferences.contains("rem_pwd")) {
            if (sharedpreferences.getBoolean("rem_pwd", false)) {
                remember.setChecked(true);
                signin_username.setText((sharedpreferences.getString("username", "")));
            } else {
                remember.setChecked(false);
            }
        }


        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    getPackageName(), 0);
            // The long version code is cast to int; for example code 42 with name "1.2" shows "App
            // Version : 42 (1.2)".
            appversion.setText("App Version : " + (int) PackageInfoCompat.getLongVersionCode(info) + " (" + info.versionName + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        //Permission Manager GPS
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(ActivitySignin.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    101);
        }

        // Listens for a local broadcast with this action; the sender is expected to put the
        // connection state in the "isNetworkAvailable" boolean extra.
        IntentFilter filter = new IntentFilter("utils.NetworkStateChangeReceiver");
        LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A missing extra counts as disconnected because of the false default.
                boolean status = intent.getBooleanExtra("isNetworkAvailable", false);
                String networkStatus;
                if (status) {
                    networkStatus = "connected";
                } else {
                    networkStatus = "disconnected";
                }
                if (networkStatus.equals("connected")) {
                    is_net_logo.setImageDrawable(getResources().getDrawable(R.drawable.connected));

                } else {
                    is_net_logo.setImageDrawable(getResources().getDrawable(R.drawable.not_connected));
                }

                // The Snackbar is anchored on the view with id drawer_layout, so that id has to
                // exist in the activity_signin layout.
                Snackbar.make(findViewById(R.id.drawer_layout), "Network Status: " + networkStatus, Snackbar.LENGTH_LONG).show();
            }
        }, filter);

        // Called even if the location permission was just requested and not yet granted;
        // getLocation catches the SecurityException, and onRequestPermissionsResult calls it again
        // for request code 101.
        getLocation();


        // Binding the listener to this activity means it is removed when the activity stops, so a
        // late token is then not stored in refreshedToken.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(ActivitySignin.this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // Only the token is kept; the log line leaves its value out.
                        refreshedToken = instanceIdResult.getToken();
                        Log.e("newToken", "token received");
                    }
                });
    }

    //onClickForgotPassword Function
    public void forgotPassword(View view) {
        startActivity(new Intent(getApplicationContext(), ForgotPasswordActivity.class));
    }

    //onClickRegister Function
    public void userRegister(View view) {
        startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
    }

    //Alert Function
    public void alert(String msg) {
        // A single OK button only dismisses the dialog; the caller goes on, which is why the
        // validation branches return nothing further.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(ActivitySignin.this);
        builder1.setMessage(msg)
                .setPositiveButton(R.string.lbl_info_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = builder1.create();
        alert.show();
    }

    /**
     * Asks the network provider for updates every 5000 ms or 5 m of movement, delivered to
     * onLocationChanged on this activity.
     */
    void getLocation() {
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Without a location permission this call throws SecurityException, which is caught,
            // so the activity keeps running without location.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each fix into the static latitude and longitude fields, which hold the last fix for
     * as long as the process runs.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            // Any exception is swallowed, leaving the previous coordinates in place.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } catch (Exception e) {
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Only the network provider is requested, so this toast appears when that provider is switched
     * off.
     */
    @Override
    public void onProviderDisabled(String provider) {
        Toast.makeText(this, "Please Enable GPS and Internet", Toast.LENGTH_SHORT).show();
    }

    /**
     * Chains the permission requests: after the location request (101) it asks for write storage
     * (102), after 102 it asks for read storage (103), and any other code shows a toast when its
     * first result was denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location updates are retried here because the call in onCreate may have failed before
        // the permission existed.
        if (requestCode == 101) {
            //Get Location
            getLocation();

            // Both checks test the same permission, so a request is made exactly when write
            // storage is not granted.
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(ActivitySignin.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        102);
            }
        } else if (requestCode == 102) {
            // As above, both checks test read storage, and a missing grant triggers request code
            // 103, which lands in the final else branch.
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(ActivitySignin.this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        103);
            }
        } else if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // Reached for request codes 103 and MY_PERMISSIONS_REQUEST (10), and only when the
            // first permission in the result was denied.
            Toast.makeText(this, "Please Allowed Permission", Toast.LENGTH_SHORT).show();
        }
    }

    //SMS Receiver
    public void smsReceivid() {
        // Registers a static listener with SmsBroadcastReceiver; unlike onOTPReceived, it decrypts
        // the second space-separated word of the message.
        SmsBroadcastReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                try {
                    // For a reply "A B more", m[1] is "B"; a message without a space throws
                    // ArrayIndexOutOfBoundsException, which the catch below swallows.
                    String[] m = messageText.split(" ");
                    byte[] decrypted_msg = mCrypt.decrypt(m[1]);
                    String dataSplit = new String(decrypted_msg);
                    Log.d("DATA:-", dataSplit);

                    // The decrypted text is "status|message": for "Y|Welcome", data[0] is "Y" and
                    // the toast shows "Welcome".
                    String[] data = dataSplit.split("\\|");
                    // The countdown is cancelled for any parsed reply, success or failure, so its
                    // onFinish reset does not run afterwards.
                    stopCountdown();
                    if (data[0].equals("Y")) {
                        SharedPreferences prefs = getSharedPreferences("CHECK_LOGIN_PREF", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("is_login", true);
                        editor.apply();
                        ActivitySignin.LOGIN_VIA = "sms";
                        Intent i = new Intent(ActivitySignin.this, MainActivity.class);
                        i.putExtra("Tag", "home");
                        startActivity(i);
                        finish();
                        Toast.makeText(ActivitySignin.this, data[1], Toast.LENGTH_SHORT).show();
                    } else {
                        msg_message.setText(data[1]);
                        Toast.makeText(ActivitySignin.this, data[1], Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Collects whichever of phone state, send, read and receive SMS are not granted and asks for
     * them in one request; returns true only when none are missing.
     */
    private boolean checkAndRequestPermissions() {
        int sendSms = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.SEND_SMS);
        int readSms = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS);
        int receiveSms = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS);
        int readPhoneState = ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);

        }

        if (sendSms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SEND_SMS);
        }

        if (readSms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (receiveSms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }
        // Returning false tells the caller that a request is pending and its result will arrive
        // later in onRequestPermissionsResult.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                    (new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST);
            return false;
        }
        return true;
    }

    //Exit AlertPupup
    public void exitAlertpopup() {
        // Not cancelable, so the user has to pick a button while an SMS login is waiting.
        AlertDialog.Builder alert = new AlertDialog.Builder(ActivitySignin.this);
        alert.setCancelable(false);
        alert.setTitle(getString(R.string.login_activity_exit_title));
        alert.setMessage(getString(R.string.login_exit_msg));
        // The positive button only closes the dialog and the activity stays open.
        alert.setPositiveButton(getString(R.string.lbl_yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        // The negative button closes the dialog and finishes the activity.
        alert.setNegativeButton(getString(R.string.lbl_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                finish();
            }
        });
        alert.create().show();
    }

    //Alert Function when Login
    public void login_with_diff_user_title() {
        // Shown when the entered username differs from the stored one; the user either cancels or
        // resets the device data for the old user.
        AlertDialog.Builder alert = new AlertDialog.Builder(ActivitySignin.this);
        alert.setCancelable(false);
        alert.setTitle(getString(R.string.login_with_diff_user_title));
        alert.setMessage(getString(R.string.login_with_diff_user));
        alert.setPositiveButton(getString(R.string.lbl_info_cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                btn_proceed.setText(R.string.lbl_info_submit);
            }
        });
        // Reset first reports the used pin serials to the server; clearData runs only after
        // UplodpinsSync gets a positive RESPONSE, so offline or on a server refusal nothing is
        // wiped.
        alert.setNegativeButton(getString(R.string.lbl_reset), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (DatabaseHandler.isConnectingToInternet(getApplicationContext())) {
                    // The pin serials returned by the database are sent as one string parameter.
                    new UplodpinsSync().execute(db.getUsedPinSerial());
                } else {
                    Toast.makeText(ActivitySignin.this, "Please Check Internet Connection.", Toast.LENGTH_SHORT).show();
                }
                dialog.cancel();
                btn_proceed.setText(R.string.lbl_info_submit);
            }
        });
        alert.create().show();
    }

    /**
     * While the SMS panel is visible, back asks for confirmation instead of leaving, so a pending
     * SMS login is not dropped by accident.
     */
    @Override
    public void onBackPressed() {
        // This visibility test also matches the online waiting state, because the click handler
        // shows the same panel before Download runs.
        if (read_sms_alert.getVisibility() == View.VISIBLE) {
            exitAlertpopup();
        } else {
            finish();
        }
    }

    /**
     * TIMER_DURATION is in milliseconds and onTick fires once per second; the static
     * countDownTimer field holds the new timer so stopCountdown can cancel it.
     */
    private void startTimer(final int TIMER_DURATION) {
        // The old timer is replaced without being cancelled, so stopCountdown should run before a
        // new timer starts.
        countDownTimer = new CountDownTimer(TIMER_DURATION, 1000) {
            public void onTick(long millisUntilFinished) {

                // The remaining time is formatted as hours, minutes and seconds: 60000 ms gives
                // hours 0, minutes 1 - 0 = 1, seconds 60 - 60 = 0, shown as "00:01:00"; 59000 ms
                // gives "00:00:59".
                String hms = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                countdownTimerText.setText(hms);
            }

            // Time ran out with no reply, so the listener is removed and the form is reset for a
            // new attempt.
            public void onFinish() {
                countDownTimer = null;
                stopSMSListener();
                btn_proceed.setText(getString(R.string.lbl_info_submit));
                read_sms_alert.setVisibility(View.GONE);
                msg_message.setText("");
                Toast.makeText(ActivitySignin.this, getString(R.string.sms_receive_alert), Toast.LENGTH_SHORT).show();
            }
        }.start();
    }

    /**
     * Safe to call repeatedly; it does nothing once the field has been cleared.
     */
    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /** Unregisters the listener that startSMSListener registered on this activity. */
    private void stopSMSListener() {
        // The null check matters because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered, and this method is reached from onFinish,
        // onOTPReceived, the offline error path and onDestroy.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }


    /**
     * Online login: it reads the form on the UI thread, calls the login sync in the background and
     * on failure restores the UI or starts the pin upload and reset.
     */
    public class Download extends AsyncTask<Void, Void, Void> {
        /**
         * True when the post-login setData("Login") sync succeeded.
         */
        boolean chk = false;
        /**
         * True once sycnUserDetail accepted the credentials, even if later syncing fails.
         */
        boolean login_chk = false;
        String username, pass;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fields are read here on the UI thread because doInBackground must not touch
            // views.
            username = signin_username.getText().toString();
            pass = password.getText().toString();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Hides the waiting panel that the click handler showed before the 2000 ms delay.
            read_sms_alert.setVisibility(View.GONE);
            msg_message.setVisibility(View.GONE);
            // When chk is true this method changes nothing else, and the button keeps its busy
            // text.
            if (!chk) {
                // Credentials were accepted but the follow-up sync failed: the user is told to
                // contact the admin, and the used pins are uploaded, which leads to clearData when
                // the server agrees.
                if (login_chk) {
                    alert(getString(R.string.lbl_info_contact_admin));
                    new UplodpinsSync().execute(db.getUsedPinSerial());
                }
                btn_proceed.setText(getString(R.string.lbl_info_submit));
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The username is URI-encoded into the query and sent with the current Firebase token;
            // the password is passed separately to the sync method.
            if (sync.sycnUserDetail((DatabaseHandler.LOGIN_URL + "?username=" + Uri.encode(username) + "&fcm_token_key=" + refreshedToken), pass)) {
                login_chk = true;
                //Set printer mode from the user info
                if (db.getUserInfo().get(15).equals("1")) {
                    db.setPrinterMode("1");
                } else {
                    db.setPrinterMode("2");
                }
                // The data sync runs only after the user details were stored, and its result
                // decides what onPostExecute does.
                chk = sync.setData("Login");
                // The VMN list is downloaded only when the table is empty, so existing VMN rows
                // are kept.
                if (db.getVmn().size() > 0) {
                    Log.d("VMN Size", db.getVmn().size() + "");
                } else {
                    //sync User Vmns
                    sync.sycnUserVmn(DatabaseHandler.VMN);
                }
                // The "false" flag is what onCreate reads at index 1 of getAppPin, so the next
                // launch skips ActivityAppPin and goes to the change-password or home screen.
                db.setApp_pin("123456", "false");
            } else {
                chk = false;
            }
            return null;
        }
    }

    //Clear stored login data
    public void clearData() {
        //Reset Shared Preference
        signin_username.setText("");
        // Clears the form and the remember box before wiping the stored data, so nothing of the
        // old user remains on screen.
        password.setText("");
        remember.setChecked(false);
        // Clearing POS_PREF drops is_cp, which then defaults to true and sends the next auto-login
        // to ChangePasswordActivity.
        SharedPreferences pos_prefs = getSharedPreferences("POS_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefseditor = pos_prefs.edit();
        prefseditor.clear();
        prefseditor.apply();

        // Clearing CHECK_LOGIN_PREF drops is_login, which then defaults to true in onCreate; the
        // empty database is what stops the auto-forward.
        SharedPreferences prefs = getSharedPreferences("CHECK_LOGIN_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();

        // Removes the remembered username and the rem_pwd flag.
        SharedPreferences preferences = getSharedPreferences(ActivitySignin.MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = preferences.edit();
        editor1.clear();
        editor1.apply();

        //Reset DataBase
        db.ResetApp();
    }

    /**
     * Registers SMSReceiver for the Play services SMS_RETRIEVED action with this activity as OTP
     * listener, then starts the retriever; the receiver is kept in smsReceiver so stopSMSListener
     * can remove it.
     */
    private void startSMSListener() {
        try {
            // A new receiver replaces any earlier one held in the field, so stopSMSListener should
            // run before a second start.
            smsReceiver = new SMSReceiver();
            smsReceiver.setOTPListener(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            // Registration comes before startSmsRetriever, so a broadcast that arrives as soon as
            // the retriever starts is still received.
            registerReceiver(smsReceiver, intentFilter);

            SmsRetrieverClient client = SmsRetriever.getClient(this);
            // Both task listeners are empty, so a failure to start the retriever only shows up as
            // the 60-second timeout.
            Task<Void> task = client.startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // API successfully started
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Fail to start API
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses the reply the same way as smsReceivid but takes the first space-separated word, then
     * always unregisters the receiver, whether the reply succeeded, failed or could not be parsed.
     */
    @Override
    public void onOTPReceived(String messageText) {

        try {
            // For a text "TOKEN rest of message", m[0] is "TOKEN"; without a space the whole text
            // becomes m[0].
            String[] m = messageText.split(" ");
            // A token that cannot be decrypted throws, skipping the countdown cancel, so the panel
            // stays until the timer's onFinish resets it.
            byte[] decrypted_msg = mCrypt.decrypt(m[0]);
            String dataSplit = new String(decrypted_msg);
            Log.d("DATA:-", dataSplit);

            // With "N|Wrong password", data[0] is "N" and "Wrong password" goes into the panel
            // message and a toast; a reply without "|" throws on data[1] and is caught.
            String[] data = dataSplit.split("\\|");
            stopCountdown();
            // Success sets is_login so a later onCreate may auto-forward, and marks the session as
            // started by SMS.
            if (data[0].equals("Y")) {
                SharedPreferences prefs = getSharedPreferences("CHECK_LOGIN_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("is_login", true);
                editor.apply();
                ActivitySignin.LOGIN_VIA = "sms";
                Intent i = new Intent(ActivitySignin.this, MainActivity.class);
                i.putExtra("Tag", "home");
                startActivity(i);
                finish();

                Toast.makeText(ActivitySignin.this, data[1], Toast.LENGTH_SHORT).show();
            } else {
                msg_message.setText(data[1]);
                Toast.makeText(ActivitySignin.this, data[1], Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after the try block so the receiver is released even when parsing failed.
        stopSMSListener();
    }

    @Override
    public void onOTPTimeOut() {

        showToast("OTP Time out");
    }

    @Override
    public void onOTPReceivedError(String error) {

        showToast(error);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates the reCAPTCHA helper only when a network is available, otherwise it shows the
     * network alert; its result arrives in updateReCaptchaStatus.
     */
    private void initReCaptcha() {
        if (Util.isNetworkAvailable(context)) {
            reCaptchaVerification = new ReCaptchaVerification(context);
        } else {
            showNetworkErrorMessage();
        }
    }

    /**
     * Called by ReCaptchaVerification: a valid result starts server-side token checking, a network
     * error shows the network alert, and any other failure shows a toast.
     */
    @Override
    public void updateReCaptchaStatus(ReCaptchaDetails reCaptchaDetails) {
        // The task is kept in a field so onStop can cancel it.
        if (reCaptchaDetails.isValid()) {
            tokenVerificationTask = new TokenVerificationTask();
            tokenVerificationTask.execute(reCaptchaDetails.getTokenResult());
        } else {
            if (reCaptchaDetails.isNetworkError()) {
                showNetworkErrorMessage();
            } else {
                Toast.makeText(context, getString(R.string.failure_message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks a reCAPTCHA token with TokenVerificationApi on a background thread and shows the
     * result in an Alerter banner.
     */
    private class TokenVerificationTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Without a network the result is false, and the banner reports a failed verification.
            if (Util.isNetworkAvailable(context)) {

                // The device IP address from Util is sent along with the token.
                return TokenVerificationApi.verifyReCaptchaUserToken(params[0], Util.getIPAddress(true));
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            String text;
            int color;
            // The result picks the message, the title and the banner colour: green_600 for
            // success, red_600 for failure.
            if (result) {
                text = getString(R.string.token_verification_success);
                color = R.color.green_600;
            } else {
                text = getString(R.string.token_verification_failed);
                color = R.color.red_600;
            }
            try {
                // The context field holds this activity, so the cast works; any error while
                // showing the banner is caught so the task can end cleanly.
                Alerter.create((ActivitySignin) context)
                        .setTitle(result ? getString(R.string.success) : getString(R.string.error))
                        .setBackgroundColorRes(color)
                        .setText(text)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts used pin serials to the pin status endpoint; on a positive answer it deletes those
     * pins locally and calls clearData, otherwise it shows the server message or a generic error.
     */
    class UplodpinsSync extends AsyncTask<String, Void, String> {
        String msg;
        String respo;
        boolean status;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            db.progressbar.setTitle("Loading...");
            db.progressbar.show();
        }

        @Override
        protected String doInBackground(String... data) {
            // The form fields are poskey from column 9 of the user info, the serial string passed
            // to execute, and the fixed type "ID".
            HashMap<String, String> hashMap = new HashMap<>();
            // With no stored user row this get throws on the background thread.
            hashMap.put("poskey", db.getUserInfo().get(9));
            hashMap.put("string", data[0]);
            hashMap.put("type", "ID");

            ConnectionBuilder connectionBuilder = new ConnectionBuilder();
            // The response is kept in respo and the return value stays null, so onPostExecute
            // reads the field rather than its argument.
            respo = connectionBuilder.methodPost(DatabaseHandler.UPDATE_PINS_STATUS, hashMap);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                db.progressbar.dismiss();
                // A null response means the request returned no body and shows the generic server
                // error.
                if (respo != null) {
                    try {
                        // The response must be a JSON array whose first object has a boolean
                        // "RESPONSE" and, when false, a "RESPONSE_MSG"; any other shape raises
                        // JSONException and shows the generic error.
                        JSONArray jsonArray = new JSONArray(respo);
                        JSONObject obj = jsonArray.getJSONObject(0);
                        // Only a true RESPONSE leads to deleting pins and wiping data; false
                        // leaves everything stored.
                        boolean resp = obj.getBoolean("RESPONSE");
                        if (resp) {
                            // The serial list is read again here and each pin is deleted one by
                            // one before the reset.
                            List<String> pins = db.getUsedPinSerialList();
                            if (pins.size() > 0) {
                                for (int i = 0; i < pins.size(); i++) {
                                    db.deleteSoldPin(pins.get(i));
                                }
                            }
                            // Reached both from the reset dialog and from Download's partial-login
                            // case, so either path ends with preferences and database wiped.
                            clearData();
                        } else {
                            Toast.makeText(getApplicationContext(), obj.getString("RESPONSE_MSG"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Technical Server Error", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Technical Server Error", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Marks the activity visible for code that reads the static flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActivityVisible = true;
    }


    /**
     * Stops reCAPTCHA verification and cancels token checking, so no banner is shown for a stopped
     * screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isActivityVisible = false;
        if (reCaptchaVerification != null) {
            reCaptchaVerification.stopVerification();
        }
        if (tokenVerificationTask != null) {
            tokenVerificationTask.cancel(true);
        }
    }

    /**
     * Releases every listener the activity registered: the network broadcast, location updates,
     * the countdown and the SMS receiver.
     */
    @Override
    protected void onDestroy() {
        // onCreate always registers this receiver, so the field is set here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        stopCountdown();
        stopSMSListener();
        super.onDestroy();
    }

    /**
     * Shows a banner rather than a toast; the context field must already be set, which onCreate
     * does first.
     */
    private void showNetworkErrorMessage() {
        Alerter.create((ActivitySignin) context)
                .setTitle(getString(R.string.alert))
                .setBackgroundColorRes(R.color.colorPrimary)
                .setText(getString(R.string.no_network))
                .show();
    }

    /**
     * Runs the same decrypt, split and route steps as onOTPReceived, but on the fixed message text
     * below instead of a received SMS.
     */
    public void checkMessage() {
        try {
            // Only the first space-separated word of this text is passed to mCrypt.decrypt; the
            // rest is ignored.
            String messageText = "12be4b537f651f66f5713503cbc3157d79560ec090c5e215c09558bab5c4b35b .Stay at home.Thank you.";
            String[] m = messageText.split(" ");
            byte[] decrypted_msg = mCrypt.decrypt(m[0]);
            String dataSplit = new String(decrypted_msg);
            Log.d("DATA:-", dataSplit);

            String[] data = dataSplit.split("\\|");
            stopCountdown();
            if (data[0].equals("Y")) {
                SharedPreferences prefs = getSharedPreferences("CHECK_LOGIN_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("is_login", true);
                editor.apply();
                ActivitySignin.LOGIN_VIA = "sms";
                Intent i = new Intent(ActivitySignin.this, MainActivity.class);
                i.putExtra("Tag", "home");
                startActivity(i);
                finish();

                Toast.makeText(ActivitySignin.this, data[1], Toast.LENGTH_SHORT).show();
            } else {
                msg_message.setText(data[1]);
                Toast.makeText(ActivitySignin.this, data[1], Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
