/*
 * Runs the sale-completion screen for vouchers and top-ups. It shows a preview of the cart or the
 * top-up result. After the user finishes a slide gesture, it prints each voucher through a bound
 * printer service, sends the vouchers by SMS through a server request, or shows them as QR codes.
 * The printer service is reached over a binder interface, and its status broadcasts reach a
 * receiver that forwards them as message codes to a handler; print jobs run on a thread pool and
 * call the bound service directly. Pins come from DatabaseHandler, using the static cart in
 * VoucherSaleFragment and the operator chosen in MainActivity's static fields. Pins that are
 * printed, sent or shown are marked with pinstatusUpdate, and updatePinStatus then reports the
 * used serials to the server.
 */
package info.brasanor.slidingmenu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.romychab.slidetounlock.ISlideListener;
import com.github.romychab.slidetounlock.SlideLayout;
import com.github.romychab.slidetounlock.renderers.ScaleRenderer;
import com.github.romychab.slidetounlock.sliders.HorizontalSlider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.iposprinter.iposprinterservice.IPosPrinterCallback;
import com.iposprinter.iposprinterservice.IPosPrinterService;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.model.ConnectionBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HandlerUtils;
import utils.LocalManageUtil;
import utils.MCrypt;
import utils.MemInfo;
import utils.ThreadPoolManager;

/**
 * Implements ISlideListener so that the slide gesture wired in setupSlider1 ends in onSlideDone,
 * which reads the radio buttons and picks the delivery path for the whole cart or top-up.
 */
public class AlpsT1Printer extends AppCompatActivity implements ISlideListener {
    ImageView close_btn;
    RelativeLayout printingView, printingDoneView;
    ProgressBar pb;
    TextView status_text, preview_copy_print, mnoMsg, displayMsg;
    LinearLayout voucher_container, optxnid_layout;
    LinearLayout qr_code_container, buttonContentPrint;
    LinearLayout voucher_preview;
    LinearLayout topup_preview;
    LinearLayout qr_preview;
    Button qr_preview_cancel;
    ImageView topup_status_icon, topup_preview_cancel, topup_statuc_cancel, topup_preview_icon;
    EditText mobile_number;
    RadioButton sms_voucht_checkbox, print_voucht_checkbox, view_qr;
    Button topup_print;
    RelativeLayout preview_layout;
    DatabaseHandler db;
    TextView optxnid;
    TextView preview_reference;
    String topup_amount = "";
    /**
     * Filled from intent extras in onCreate for a top-up. tls_id keeps its empty default for
     * voucher sales, and priontVoucher tests for that empty value before it adds the
     * transaction-id lines.
     */
    String topup_mobile_number = "", tls_id = "", ls_id = "", recharge_status_res = "";
    /**
     * Captured once in onCreate, so every voucher printed from this screen instance carries the
     * same date and time, including copies printed later from preview_copy_print.
     */
    String formattedDate;
    String formattedTime;
    TextView topup_preview_amount, topup_preview_mobile;
    ProgressDialog dialog;
    Button confirm_voucher;
    /**
     * Ends up holding column 1 of the last row from getPinsList, or stays empty when that list is
     * empty.
     */
    String pinSerialNumber = "";
    String netAmount = "";
    String netQty = "";
    /**
     * Static, so the last built text outlives this activity and is shared by every instance.
     * priontVoucher overwrites it for each voucher it builds.
     */
    public static String printContent;
    public static String printCopyContent;

    private static final int MAX_LEFT_DISTANCE = 255;
    /**
     * Created in onCreate before any path that encrypts. priontVoucher uses it for the per-voucher
     * tag and addcredit uses it for the pin-id list.
     */
    MCrypt mCrypt;
    String encrytData = "";


    private LinearLayout print_text;
    private TextView textPrintVersion;
    private LinearLayout print_pic;
    /**
     * Text print buttons
     */
    Button printtext;

    private TextView text_index;
    private TextView pic_index;


    private static final String TAG = "AlpsT1Printer";

    /**
     * Last value read from the service. It starts at 0, which equals PRINTER_NORMAL, and
     * getPrinterStatus returns this stored value unchanged when the remote call throws
     * RemoteException.
     */
    private int printerStatus = 0;

    private ProgressDialog progressDialog;

    /**
     * Rewritten for each voucher just before printVoucherdata is called. Because they are handed
     * over as final arguments, a job already queued keeps its own copies when the next voucher
     * overwrites these fields.
     */
    String retailerLines = "", voucherLines = "", footerLines = "";

    SlideLayout slideLayout;


    /**
     * Null until onServiceConnected runs and set back to null on disconnect. Every call on it made
     * while it is null throws NullPointerException, which callers catch as an ordinary Exception.
     */
    private IPosPrinterService mIPosPrinterService;
    /**
     * Passed to every service call. Both of its methods are empty, so per-job results are neither
     * read nor waited for.
     */
    private IPosPrinterCallback callback = null;


    /**
     * These action strings must equal the ones the printer service broadcasts. onReceive matches
     * them exactly, and the filter built in onCreate decides which of them are delivered.
     */
    private final String PRINTER_NORMAL_ACTION = "com.iposprinter.iposprinterservice.NORMAL_ACTION";
    private final String PRINTER_PAPERLESS_ACTION = "com.iposprinter.iposprinterservice.PAPERLESS_ACTION";
    private final String PRINTER_PAPEREXISTS_ACTION = "com.iposprinter.iposprinterservice.PAPEREXISTS_ACTION";
    private final String PRINTER_THP_HIGHTEMP_ACTION = "com.iposprinter.iposprinterservice.THP_HIGHTEMP_ACTION";
    private final String PRINTER_THP_NORMALTEMP_ACTION = "com.iposprinter.iposprinterservice.THP_NORMALTEMP_ACTION";
    private final String PRINTER_MOTOR_HIGHTEMP_ACTION = "com.iposprinter.iposprinterservice.MOTOR_HIGHTEMP_ACTION";
    private final String PRINTER_BUSY_ACTION = "com.iposprinter.iposprinterservice.BUSY_ACTION";
    private final String PRINTER_CURRENT_TASK_PRINT_COMPLETE_ACTION = "com.iposprinter.iposprinterservice.CURRENT_TASK_PRINT_COMPLETE_ACTION";

    /**
     * Each broadcast action maps to one of these codes in onReceive. Actions that do not match any
     * branch are sent as MSG_TEST, which iHandlerIntent ignores.
     */
    private final int MSG_TEST = 1;
    private final int MSG_IS_NORMAL = 2;
    private final int MSG_IS_BUSY = 3;
    private final int MSG_PAPER_LESS = 4;
    private final int MSG_PAPER_EXISTS = 5;
    private final int MSG_THP_HIGH_TEMP = 6;
    private final int MSG_THP_TEMP_NORMAL = 7;
    private final int MSG_MOTOR_HIGH_TEMP = 8;
    private final int MSG_MOTOR_HIGH_TEMP_INIT_PRINTER = 9;
    private final int MSG_CURRENT_TASK_PRINT_COMPLETE = 10;
    private final int DEFAULT_LOOP_PRINT = 0;

    /**
     * Compared with the result of getPrinterStatus before any print path starts. Any other value
     * leads to printAlert.
     */
    final int PRINTER_NORMAL = 0;

    /**
     * Reset to DEFAULT_LOOP_PRINT when paper runs out or the motor overheats.
     */
    private int loopPrintFlag = DEFAULT_LOOP_PRINT;
    private byte loopContent = 0x00;
    private int printDriverTestCount = 0;
    /**
     * Runs on the handler for every status code. Only four codes have an effect: a normal-state
     * code refreshes printerStatus, paper-out clears the loop flag, motor overheating clears the
     * flag and schedules a printer re-init, and that scheduled code runs printerInit.
     */
    private HandlerUtils.IHandlerIntent iHandlerIntent = new HandlerUtils.IHandlerIntent() {
        @Override
        public void handlerIntent(Message msg) {
            switch (msg.what) {
                case MSG_TEST:
                    break;
                case MSG_IS_NORMAL:
                    // A status broadcast can arrive before the binding has completed, so the
                    // status is refreshed only once the service reference exists.
                    if (mIPosPrinterService != null) getPrinterStatus();
                    break;
                case MSG_IS_BUSY:
                    break;
                case MSG_PAPER_LESS:
                    loopPrintFlag = DEFAULT_LOOP_PRINT;
                    break;
                case MSG_PAPER_EXISTS:
                    break;
                case MSG_THP_HIGH_TEMP:

                    break;
                case MSG_MOTOR_HIGH_TEMP:
                    loopPrintFlag = DEFAULT_LOOP_PRINT;
                    // re-init the printer after three minutes of motor cool-down
                    handler.sendEmptyMessageDelayed(MSG_MOTOR_HIGH_TEMP_INIT_PRINTER, 180 * 1000);
                    break;
                case MSG_MOTOR_HIGH_TEMP_INIT_PRINTER:
                    // Queued on the thread pool, so the handler thread never blocks on the binder
                    // call.
                    printerInit();
                    break;
                case MSG_CURRENT_TASK_PRINT_COMPLETE:

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created in onCreate before the receiver is registered, because onReceive dereferences it for
     * every action.
     */
    private HandlerUtils.MyHandler handler;

    /**
     * connect printer service
     */
    private ServiceConnection connectService = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIPosPrinterService = IPosPrinterService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIPosPrinterService = null;
        }
    };

    /**
     * IPosPrinterStatusListener
     */
    private BroadcastReceiver IPosPrinterStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // An intent with no action cannot match any constant, so it is logged and dropped
            // instead of failing on equals.
            if (action == null) {
                Log.d(TAG, "IPosPrinterStatusListener onReceive action = null");
                return;
            }
            Log.d(TAG, "IPosPrinterStatusListener action = " + action);
            if (action.equals(PRINTER_NORMAL_ACTION)) {

                // A delay of 0 still queues the message, so the reaction runs later on the handler
                // rather than inside onReceive.
                handler.sendEmptyMessageDelayed(MSG_IS_NORMAL, 0);
            } else if (action.equals(PRINTER_PAPERLESS_ACTION)) {

                handler.sendEmptyMessageDelayed(MSG_PAPER_LESS, 0);
            } else if (action.equals(PRINTER_BUSY_ACTION)) {

                handler.sendEmptyMessageDelayed(MSG_IS_BUSY, 0);
            } else if (action.equals(PRINTER_PAPEREXISTS_ACTION)) {

                handler.sendEmptyMessageDelayed(MSG_PAPER_EXISTS, 0);
            } else if (action.equals(PRINTER_THP_HIGHTEMP_ACTION)) {

                handler.sendEmptyMessageDelayed(MSG_THP_HIGH_TEMP, 0);
            } else if (action.equals(PRINTER_THP_NORMALTEMP_ACTION)) {

                handler.sendEmptyMessageDelayed(MSG_THP_TEMP_NORMAL, 0);
            } else if (action.equals(PRINTER_MOTOR_HIGHTEMP_ACTION)) {

                handler.sendEmptyMessageDelayed(MSG_MOTOR_HIGH_TEMP, 0);
            } else if (action.equals(PRINTER_CURRENT_TASK_PRINT_COMPLETE_ACTION)) {

                handler.sendEmptyMessageDelayed(MSG_CURRENT_TASK_PRINT_COMPLETE, 0);
            } else {
                handler.sendEmptyMessageDelayed(MSG_TEST, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide every id that initView and the rest of onCreate look up; a
        // missing id yields null and fails on its first use.
        setContentView(R.layout.usbprint_text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LocalManageUtil.onConfigurationChanged(getApplicationContext());
        slideLayout = (SlideLayout) findViewById(R.id.slide2);
        mCrypt = new MCrypt();
        // initView must run before the top-up branch below, which hides topup_print, a view looked
        // up only in initView.
        initView();
        // The handler is built before the service binding and the receiver registration, because
        // both can lead to code that posts to it.
        handler = new HandlerUtils.MyHandler(iHandlerIntent);
        // Bind print service
        callback = new IPosPrinterCallback.Stub() {
            @Override
            public void onRunResult(boolean isSuccess) throws RemoteException {
            }

            @Override
            public void onReturnString(String result) throws RemoteException {

            }
        };

        // Targets the service by package and action. BIND_AUTO_CREATE starts the service if it is
        // not running, and connectService is paired with unbindService in onDestroy.
        Intent intent = new Intent();
        intent.setPackage("com.iposprinter.iposprinterservice");
        intent.setAction("com.iposprinter.iposprinterservice.IPosPrintService");
        bindService(intent, connectService, Context.BIND_AUTO_CREATE);
        /**
         * Register printer status broadcast
         */
        IntentFilter printerStateFilter = new IntentFilter();
        printerStateFilter.addAction(PRINTER_NORMAL_ACTION);
        printerStateFilter.addAction(PRINTER_PAPERLESS_ACTION);
        printerStateFilter.addAction(PRINTER_PAPEREXISTS_ACTION);
        printerStateFilter.addAction(PRINTER_THP_HIGHTEMP_ACTION);
        printerStateFilter.addAction(PRINTER_THP_NORMALTEMP_ACTION);
        printerStateFilter.addAction(PRINTER_MOTOR_HIGHTEMP_ACTION);
        printerStateFilter.addAction(PRINTER_BUSY_ACTION);
        registerReceiver(IPosPrinterStatusListener, printerStateFilter);
        setupSlider1();
        // The database is opened before the early return below, so an instance that stops there
        // still has db for its printing work.
        db = new DatabaseHandler(this);
        if (this instanceof LastOrderRePrintScreenFragment) return; // it keeps only the printer part


        // get current date time with Calendar()
        Calendar cal = Calendar.getInstance();
        System.out.println("Current time =&gt; " + cal.getTime());
        // The patterns give a slash-separated year, month and day and a 24-hour time with seconds.
        // These strings become the date_time line at the top of each voucher.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat TimeFormat = new SimpleDateFormat("HH:mm:ss");
        formattedDate = dateFormat.format(cal.getTime());
        formattedTime = TimeFormat.format(cal.getTime());


        voucher_container = (LinearLayout) findViewById(R.id.voucher_container);
        voucher_preview = (LinearLayout) findViewById(R.id.voucher_preview);
        preview_layout = (RelativeLayout) findViewById(R.id.preview_layout);
        qr_preview = (LinearLayout) findViewById(R.id.qr_preview);

        mobile_number = (EditText) findViewById(R.id.mobile_number);

        status_text = (TextView) findViewById(R.id.status);
        displayMsg = (TextView) findViewById(R.id.displayMsg);
        qr_code_container = (LinearLayout) findViewById(R.id.qr_code_container);
        mnoMsg = (TextView) findViewById(R.id.mnoMsg);
        preview_copy_print = (TextView) findViewById(R.id.preview_print);
        sms_voucht_checkbox = (RadioButton) findViewById(R.id.sms_voucht_checkbox);
        topup_preview = (LinearLayout) findViewById(R.id.topup_preview);
        optxnid_layout = (LinearLayout) findViewById(R.id.optxnid_layout);
        optxnid = (TextView) findViewById(R.id.optxnid);
        topup_preview_mobile = (TextView) findViewById(R.id.topup_preview_mobile);
        topup_preview_amount = (TextView) findViewById(R.id.topup_preview_amount);
        topup_status_icon = (ImageView) findViewById(R.id.topup_status_icon);
        topup_preview_icon = (ImageView) findViewById(R.id.topup_preview_icon);

        topup_preview_cancel = (ImageView) findViewById(R.id.topup_preview_cancel);
        qr_preview_cancel = (Button) findViewById(R.id.qr_preview_cancel);
        preview_reference = (TextView) findViewById(R.id.preview_reference);
        print_voucht_checkbox = (RadioButton) findViewById(R.id.print_voucht_checkbox);
        view_qr = (RadioButton) findViewById(R.id.view_qr);

        print_voucht_checkbox.setSelected(true);
        // Prints the whole cart or top-up again after 200 ms on the main thread. It uses the same
        // priontVoucher path, which clears and refills the reprint table for voucher sales.
        preview_copy_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                priontVoucher();
                            }
                        }, 200);

            }
        });
        if (getIntent() != null) {
            // The "from" extra must be present: getStringExtra returns null when it is missing,
            // and equals on null throws, ending onCreate.
            if (getIntent().getStringExtra("from").equals("topup")) {
                preview_layout.setVisibility(View.GONE);
                voucher_preview.setVisibility(View.GONE);
                topup_amount = getIntent().getStringExtra("topup_amount");
                topup_mobile_number = getIntent().getStringExtra("topup_mobile_number");
                tls_id = getIntent().getStringExtra("tls_id");
                ls_id = getIntent().getStringExtra("ls_id");
                recharge_status_res = getIntent().getStringExtra("recharge_status_res");
                topup_print.setVisibility(View.GONE);
                topup_preview.setVisibility(View.VISIBLE);
                topup_preview_mobile.setText(topup_mobile_number);
                topup_preview_amount.setText(topup_amount);
                Bundle extras = getIntent().getExtras();
                // getBoolean returns false when "rstatus" is absent, so a missing flag shows the
                // failure icon and text.
                if (extras.getBoolean("rstatus")) {

                    // A successful top-up also shows the operator transaction row; the failure
                    // branch hides that row but still shows the reference and both messages.
                    status_text.setText(getString(R.string.lbl_print_topup_success));

                    displayMsg.setText("DistMsg:- " + recharge_status_res);

                    mnoMsg.setText("MnoMsg:- " + getIntent().getStringExtra("mno_resp"));

                    preview_reference.setText(tls_id);
                    topup_preview_icon.setImageDrawable(getResources().getDrawable(R.drawable.success_right));
                    optxnid.setText(ls_id);
                    optxnid_layout.setVisibility(View.VISIBLE);
                } else {
                    topup_preview_icon.setImageDrawable(getResources().getDrawable(R.drawable.cross_wrong));
                    status_text.setText(getString(R.string.lbl_print_topup_fail));
                    preview_reference.setText(tls_id);
                    displayMsg.setText("DistMsg:- " + recharge_status_res);
                    optxnid_layout.setVisibility(View.GONE);
                    mnoMsg.setText("MnoMsg:- " + getIntent().getStringExtra("mno_resp"));
                }

                // A top-up prints on its own 500 ms after the screen opens. If the service binding
                // has not completed by then, the queued job throws on the null service and
                // printFailed shows a toast.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                priontVoucher();
                            }
                        }, 500);

            } else {
                // A voucher sale first shows preview_layout; voucher_preview stays hidden until
                // confirm_voucher is tapped.
                preview_layout.setVisibility(View.VISIBLE);
                voucher_preview.setVisibility(View.GONE);
                netAmount = getIntent().getStringExtra("netAmount");
                netQty = getIntent().getStringExtra("netQty");
                topup_print.setVisibility(View.GONE);
            }
        }

        topup_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View page) {
                priontVoucher();
            }
        });

        // Builds one preview row per cart entry from the static VoucherSaleFragment.productOrders
        // list. The user-info field at index 12 is placed before each price.
        for (int in = 0; in < VoucherSaleFragment.productOrders.size(); in++) {
            LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflate.inflate(R.layout.row_voucher_item, null);
            TextView price_text = (TextView) view.findViewById(R.id.item);
            TextView qty_text = (TextView) view.findViewById(R.id.item_quantity);
            price_text.setText(db.getUserInfo().get(12) + "" + VoucherSaleFragment.productOrders.get(in).Price);
            qty_text.setText("" + VoucherSaleFragment.productOrders.get(in).CartQuantity);
            voucher_container.addView(view);
        }

        confirm_voucher = (Button) findViewById(R.id.confirm_voucher);
        // Switches from the cart preview to voucher_preview. For a voucher sale, the totals are
        // copied from VoucherSaleFragment's static TextViews, so that fragment's views must still
        // exist.
        confirm_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (getIntent() != null) {
                    if (getIntent().getStringExtra("from").equals("topup")) {
                        preview_layout.setVisibility(View.GONE);
                        voucher_preview.setVisibility(View.GONE);
                        topup_amount = getIntent().getStringExtra("topup_amount");
                        topup_mobile_number = getIntent().getStringExtra("topup_mobile_number");
                        TextView total_qty_txt = (TextView) findViewById(R.id.total_preview_qty);
                        total_qty_txt.setText(topup_mobile_number);
                        TextView net_amount_txt = (TextView) findViewById(R.id.net_preview_amount);
                        net_amount_txt.setText(topup_amount);
                        topup_print.setVisibility(View.GONE);
                    } else {
                        preview_layout.setVisibility(View.GONE);
                        voucher_preview.setVisibility(View.VISIBLE);
                        topup_print.setVisibility(View.GONE);
                        netAmount = getIntent().getStringExtra("netAmount");
                        netQty = getIntent().getStringExtra("netQty");
                        TextView total_qty_txt = (TextView) findViewById(R.id.total_preview_qty);
                        total_qty_txt.setText(VoucherSaleFragment.total_qty_txt.getText().toString());
                        TextView net_amount_txt = (TextView) findViewById(R.id.net_preview_amount);
                        net_amount_txt.setText(VoucherSaleFragment.net_amount_txt.getText().toString());
                    }
                }
            }
        });

        // Only the last row survives the loop, so pinSerialNumber holds that row's column 1.
        List<List<String>> pins_list = new ArrayList<List<String>>();
        pins_list = db.getPinsList();
        for (int j = 0; j < pins_list.size(); j++) {
            pinSerialNumber = pins_list.get(j).get(1);
        }

        TextView back_login_textbtn = (TextView) findViewById(R.id.back_login_textbtn);
        back_login_textbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the static marker in MainActivity before closing, as the other cancel
                // buttons here also do.
                MainActivity.currentScreen = "printing";
                finish();
            }
        });

        buttonContentPrint = (LinearLayout) findViewById(R.id.print_content);
        buttonContentPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                // Opens the reprint screen only when the reprint table has rows. priontVoucher
                // empties that table and refills it with each voucher batch it prints.
                if (db.getReprintPinsList().size() > 0) {
                    Intent i = new Intent(getApplicationContext(),
                            LastOrderRePrintScreenFragment.class);
                    startActivity(i);
                } else {
                    Toast.makeText(AlpsT1Printer.this, "Sorry ! Not Data to Reprint", Toast.LENGTH_SHORT).show();
                }

            }
        });

        topup_statuc_cancel = (ImageView) findViewById(R.id.topup_statuc_cancel);
        topup_statuc_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.currentScreen = "printing";
                finish();
            }
        });

        topup_preview_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MainActivity.currentScreen = "printing";
                finish();
            }
        });


        qr_preview_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MainActivity.currentScreen = "printing";
                finish();
            }
        });

        // This close button finishes without setting MainActivity.currentScreen, unlike the other
        // cancel buttons.
        close_btn = (ImageView) findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * initView
     */
    private void initView() {
        print_text = (LinearLayout) findViewById(R.id.print_text);
        print_pic = (LinearLayout) findViewById(R.id.print_code_and_pic);
        text_index = (TextView) findViewById(R.id.index_text);
        pic_index = (TextView) findViewById(R.id.index_pic);
        printingView = (RelativeLayout) findViewById(R.id.printingView);
        printingDoneView = (RelativeLayout) findViewById(R.id.printingDoneView);
        pb = (ProgressBar) findViewById(R.id.pb);

        topup_print = (Button) findViewById(R.id.topup_print);
    }

    /**
     * Scales the slide handle and slides it horizontally. Registering this activity as the
     * listener is what routes a completed slide to onSlideDone.
     */
    private void setupSlider1() {
        slideLayout.setRenderer(new ScaleRenderer());
        slideLayout.setSlider(new HorizontalSlider());
        slideLayout.addSlideListener(this);
    }

    /**
     * getPrinterStatus
     */
    public int getPrinterStatus() {
        try {
            printerStatus = mIPosPrinterService.getPrinterStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return printerStatus;
    }

    /**
     * Queues printInit on the thread pool, with callback, so a re-init requested by the
     * motor-temperature message does not block the handler thread.
     */
    public void printerInit() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    mIPosPrinterService.printerInit(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unregisters the receiver, unbinds the service and drops pending messages. Dropping messages
     * also cancels a delayed MSG_MOTOR_HIGH_TEMP_INIT_PRINTER, so printerInit cannot run after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "activity onDestroy");
        super.onDestroy();
        unregisterReceiver(IPosPrinterStatusListener);
        unbindService(connectService);
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Builds the printed lines and hands each voucher to printVoucherdata. A top-up prints one
     * slip from the intent extras. A voucher sale prints one slip per pin returned for each cart
     * entry, marks each pin used, records it for reprinting, and finally starts updatePinStatus
     * with the used serials. Printing is queued and asynchronous, so this method returns before
     * any slip is printed.
     */
    public void priontVoucher() {
        if (getIntent().getStringExtra("from").equals("topup")) {
            topup_amount = getIntent().getStringExtra("topup_amount");
            topup_mobile_number = getIntent().getStringExtra("topup_mobile_number");
            try {
                // The progress animation starts before the content is built, so it runs alongside
                // the queued print job rather than after it.
                startPrinting();
                printContent = "";
                String data = "";
                printContent = "";
                String date_time = formattedDate + "             " + formattedTime + "\n";

                String dis = "\nRetailer Name: " + db.getUserInfo().get(6) + "\nPhone: " + db.getUserInfo().get(10) + "\n";
                data = dis + "-----------------------------------\n";
                retailerLines = "\nRetailer : " + db.getUserInfo().get(6);
                String price_Info = "";
                // The price line is the uppercased user-info field at index 12, then the amount.
                // For a field of "abc" and amount 50, this gives "ABC 50".
                price_Info = (db.getUserInfo().get(12).toUpperCase() + " " + topup_amount);

                data = data + "E-TOPUP\n         **** " + db.getUserInfo().get(12) + " " + topup_amount + " ****\n";
                data = data + "\n      Mobile No. " + topup_mobile_number + "\n";

                data = data + "------------------------------\n";
                voucherLines = "----------------\n" + topup_mobile_number + "\n----------------";
                data = data + "" + recharge_status_res + "\n";
                data = data + "------------------------------";

                // Transaction ids are printed only when the intent supplied a non-empty tls_id.
                // The footer line always includes tls_id, trimmed.
                if (!(tls_id.equals(""))) {
                    data = data + "OPTxID: " + tls_id + "\n";
                    data = data + "DTxID: " + ls_id + "\n";
                }
                data = data + "DevID: " + db.deviceId() + "\n";
                data = data + "------------------------------";

                footerLines = "" + recharge_status_res + "\n------------------------------\nDTxID: " + tls_id.trim() + "\nDevID: " + db.deviceId() + "\n------------------------------";
                printContent = data;
                try {
                    // Encrypts "T|" plus the mobile number and stores it as hex in encrytData
                    // before the job is queued.
                    encrytData = MCrypt.bytesToHex(mCrypt.encrypt("T" + "|" + topup_mobile_number));
                    printVoucherdata(printContent, topup_mobile_number, date_time, retailerLines, voucherLines, footerLines, "" + price_Info);
                    // The two-second pause is handed to the same thread pool right after the print
                    // job.
                    pause(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("MainActivity", "Exe ", e);
            }
        } else {
            try {
                // An empty cart shows a toast and prints nothing; the catch below logs any
                // exception raised while a batch is being built.
                if (VoucherSaleFragment.productOrders.size() > 0) {
                    startPrinting();
                    // The reprint table is emptied before the batch, so after printing it holds
                    // exactly this batch's pins.
                    db.deletReprintTable();
                    for (int in = 0; in < VoucherSaleFragment.productOrders.size(); in++) {

                        List<List<String>> pins_list = new ArrayList<List<String>>();
                        // Asks for the pins of one cart entry by operator id, price and quantity.
                        // The quantity is passed as a string, and each returned row is one
                        // voucher.
                        pins_list = db.getPinNumber(MainActivity.selected_op_id, VoucherSaleFragment.productOrders.get(in).Price, "" + VoucherSaleFragment.productOrders.get(in).CartQuantity);
                        for (int i = 0; i < pins_list.size(); i++) {
                            printContent = "";
                            String date_time = formattedDate + "          " + formattedTime + "\n";
                            String dis = "\nRetailer : " + db.getUserInfo().get(6) + "\nPhone: " + db.getUserInfo().get(10) + "\n";
                            String data = dis + "------------------------------\n";
                            data = data + "             Voucher Pincode \n";
                            // Row columns as this code prints them: 0 is the pin, 1 is the serial
                            // shown as S/N, 2 is the batch, 3 is encrypted into the tag, 4 is
                            // shown as validity days and expiry, and 5 is shown as the recharge
                            // string.
                            retailerLines = "\nRetailer : " + db.getUserInfo().get(6) + "\nS/N: " + pins_list.get(i).get(1) + "";

                            data = data + "\n             " + pins_list.get(i).get(5) + "\n";
                            data = data + "\n         **** " + db.getUserInfo().get(12).toUpperCase() + " " + VoucherSaleFragment.productOrders.get(in).Price + " ****\n";
                            data = data + "\n             VALID " + pins_list.get(i).get(4) + " Days\n";
                            String price_info = "";
                            data = data + "------------------------------";
                            price_info = db.getUserInfo().get(12).toUpperCase() + " " + VoucherSaleFragment.productOrders.get(in).Price + "\n";
                            String pin = pins_list.get(i).get(0);
                            // The pin is split into groups of 4, 4 and 6 characters:
                            // "12345678901234" becomes "1234 5678 901234". A pin shorter than 14
                            // characters throws here, outside the inner try, which ends the whole
                            // batch in the outer catch. Characters after the fourteenth are
                            // dropped.
                            String pin1 = pin.substring(0, 4);
                            String pin2 = pin.substring(4, 8);
                            String pin3 = pin.substring(8, 14);
                            voucherLines = "----------------\n" + pin1 + " " + pin2 + " " + pin3 + "\n----------------";

                            data = data + "BATCH: " + pins_list.get(i).get(2) + "\n";
                            data = data + "S/N: " + pins_list.get(i).get(1) + "\n";
                            data = data + "DevID: " + db.deviceId() + "\n";
                            data = data + "-----------------------\n";

                            data = data + "" + MainActivity.selected_op_instruction;
                            data = data + "\n";
                            printContent = data;
                            // Keeps a static copy of the last voucher's text alongside
                            // printContent.
                            printCopyContent = printContent;
                            footerLines = "To Recharge:" + pins_list.get(i).get(5) + "\n" + MainActivity.selected_op_instruction + "\n" + "Expiry Date : " + pins_list.get(i).get(4) + "\n";
                            try {
                                // The order of steps is: queue the print job, mark the pin used,
                                // save the reprint row, then queue a one-second pause. The pin is
                                // marked as soon as its job is queued, without waiting for the
                                // printer's result.
                                encrytData = MCrypt.bytesToHex(mCrypt.encrypt("V" + "|" + pins_list.get(i).get(3)));
                                printVoucherdata(printContent, pins_list.get(i).get(5), date_time, retailerLines, voucherLines, footerLines, "" + price_info);
                                db.pinstatusUpdate(pins_list.get(i).get(0));
                                db.setRePrintPins(pins_list.get(i).get(0), pins_list.get(i).get(1), pins_list.get(i).get(2), MainActivity.selected_op_instruction, pins_list.get(i).get(4), pins_list.get(i).get(5),
                                        date_time, MainActivity.selected_op_voucher_url, VoucherSaleFragment.productOrders.get(in).Price);
                                pause(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Log.d("Used pins: ", db.getUsedPinSerial());
                    preview_copy_print.setVisibility(View.VISIBLE);
                    // Server sync starts only when the database reports at least one used serial;
                    // the same string is read again for the request.
                    if (!(db.getUsedPinSerial().equals(""))) {
                        new updatePinStatus().execute(db.getUsedPinSerial());
                    }
                } else {
                    Toast.makeText(AlpsT1Printer.this, "Sorry no voucher to print", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e("MainActivity", "Exe ", e);
            }
        }
    }

    /** Gives the printer time between jobs: the wait is queued after them, off the UI thread. */
    void pause(final long millis) {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared between the worker thread in startPrinting and the runnables it posts. Each runnable
     * reads the field when it runs, so it may show a later value than the one current when it was
     * posted.
     */
    private int progressStatus = 0;

    /**
     * Shows a progress bar filling for about two seconds (100 steps of 20 ms) and swaps to
     * printingDoneView after 3 seconds on a fixed timer, not when the printer reports completion.
     */
    public void startPrinting() {
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        printingDoneView.setVisibility(View.VISIBLE);
                        printingView.setVisibility(View.GONE);
                    }
                }, 3000);
        progressStatus = 0;
        // A plain thread drives the counter so that the sleeps never block the UI.
        new Thread(new Runnable() {
            public void run() {
                while (progressStatus < 100) {
                    progressStatus += 1;
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Each step is posted through handler, which was created in onCreate, instead
                    // of touching pb from this worker thread.
                    handler.post(new Runnable() {
                        public void run() {
                            pb.setProgress(progressStatus);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onSlideDone(SlideLayout slideLayout, boolean isDone) {
        if (print_voucht_checkbox.isChecked() && sms_voucht_checkbox.isChecked()) {
            if (mobile_number.getText().toString().equals("")) {
                slideLayout.reset();
                Toast.makeText(AlpsT1Printer.this, "Please Enter Mobile Number", Toast.LENGTH_SHORT).show();
            } else if ((mobile_number.getText().toString().length() < Integer.parseInt(db.getOperatorNew().get(MainActivity.selected_op_position).get(11))) || (mobile_number.getText().toString().length() > Integer.parseInt(db.getOperatorNew().get(MainActivity.selected_op_position).get(12)))) {
                Toast.makeText(getApplicationContext(), "Mobile Length Between " + db.getOperatorNew().get(MainActivity.selected_op_position).get(11) + " To " + db.getOperatorNew().get(MainActivity.selected_op_position).get(12), Toast.LENGTH_SHORT).show();
                slideLayout.reset();
            } else {
                try {
                    // The printer state is checked before the server is asked to send SMS, so a
                    // failed status check stops the sale before any request is made.
                    if (getPrinterStatus() == PRINTER_NORMAL) {
                        addcredit("1");
                    } else {
                        printAlert();
                    }
                } catch (NoClassDefFoundError | UnsatisfiedLinkError | Exception e) {
                    printAlert();
                    e.printStackTrace();
                }
            }
        } else if (sms_voucht_checkbox.isChecked()) {
            if (mobile_number.getText().toString().equals("")) {
                slideLayout.reset();
                Toast.makeText(getApplicationContext(), "Enter Mobile Number", Toast.LENGTH_SHORT).show();
            } else if ((mobile_number.getText().toString().length() < Integer.parseInt(db.getOperatorNew().get(MainActivity.selected_op_position).get(11))) || (mobile_number.getText().toString().length() > Integer.parseInt(db.getOperatorNew().get(MainActivity.selected_op_position).get(12)))) {
                Toast.makeText(getApplicationContext(), "Mobile Length Between " + db.getOperatorNew().get(MainActivity.selected_op_position).get(11) + " To " + db.getOperatorNew().get(MainActivity.selected_op_position).get(12), Toast.LENGTH_SHORT).show();
                slideLayout.reset();
            } else {
                // Only the SMS-only path checks connectivity before calling addcredit; the other
                // server paths report a failed request through a null reply in SendDataSMSMode.
                if (!DatabaseHandler.isConnectingToInternet(getApplicationContext())) {
                    slideLayout.reset();
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    addcredit("1");
                }
            }
        } else if (print_voucht_checkbox.isChecked()) {
            // A print-only sale with a number entered still goes through addcredit with mode "0".
            // Printing then happens in SendDataSMSMode after the server replies.
            if (!mobile_number.getText().toString().equals("")) {
                if ((mobile_number.getText().toString().length() < Integer.parseInt(db.getOperatorNew().get(MainActivity.selected_op_position).get(11))) || (mobile_number.getText().toString().length() > Integer.parseInt(db.getOperatorNew().get(MainActivity.selected_op_position).get(12)))) {
                    Toast.makeText(getApplicationContext(), "Mobile Length Between " + db.getOperatorNew().get(MainActivity.selected_op_position).get(11) + " To " + db.getOperatorNew().get(MainActivity.selected_op_position).get(12), Toast.LENGTH_SHORT).show();
                    slideLayout.reset();
                } else {
                    try {
                        if (getPrinterStatus() == PRINTER_NORMAL) {
                            addcredit("0");
                        } else {
                            printAlert();
                        }
                    } catch (NoClassDefFoundError | UnsatisfiedLinkError | Exception e) {
                        printAlert();
                        e.printStackTrace();
                    }
                }
            } else {

                // A print-only sale with no number prints straight away, after the same preview
                // switch that confirm_voucher performs.
                try {
                    if (getPrinterStatus() == PRINTER_NORMAL) {
                        if (getIntent() != null) {
                            if (getIntent().getStringExtra("from").equals("topup")) {
                                preview_layout.setVisibility(View.GONE);
                                voucher_preview.setVisibility(View.GONE);
                                topup_amount = getIntent().getStringExtra("topup_amount");
                                topup_mobile_number = getIntent().getStringExtra("topup_mobile_number");
                                TextView total_qty_txt = (TextView) findViewById(R.id.total_preview_qty);
                                total_qty_txt.setText(topup_mobile_number);
                                TextView net_amount_txt = (TextView) findViewById(R.id.net_preview_amount);
                                net_amount_txt.setText(topup_amount);
                                topup_print.setVisibility(View.GONE);
                                priontVoucher();
                            } else {
                                preview_layout.setVisibility(View.GONE);
                                voucher_preview.setVisibility(View.VISIBLE);
                                topup_print.setVisibility(View.GONE);
                                netAmount = getIntent().getStringExtra("netAmount");
                                netQty = getIntent().getStringExtra("netQty");
                                TextView total_qty_txt = (TextView) findViewById(R.id.total_preview_qty);
                                total_qty_txt.setText(VoucherSaleFragment.total_qty_txt.getText().toString());

                                TextView net_amount_txt = (TextView) findViewById(R.id.net_preview_amount);
                                net_amount_txt.setText(VoucherSaleFragment.net_amount_txt.getText().toString());
                                priontVoucher();
                            }
                        }
                    } else {
                        printAlert();
                    }

                } catch (NoClassDefFoundError | UnsatisfiedLinkError | Exception e) {
                    printAlert();
                    e.printStackTrace();
                }

            }
        } else if (view_qr.isChecked()) {
            // A QR sale with a number goes through the server like print-only; without a number,
            // the QR codes are built locally below.
            if (!mobile_number.getText().toString().equals("")) {
                if ((mobile_number.getText().toString().length() < Integer.parseInt(db.getOperatorNew().get(MainActivity.selected_op_position).get(11))) || (mobile_number.getText().toString().length() > Integer.parseInt(db.getOperatorNew().get(MainActivity.selected_op_position).get(12)))) {
                    Toast.makeText(getApplicationContext(), "Mobile Length Between " + db.getOperatorNew().get(MainActivity.selected_op_position).get(11) + " To " + db.getOperatorNew().get(MainActivity.selected_op_position).get(12), Toast.LENGTH_SHORT).show();
                    slideLayout.reset();
                } else {
                    addcredit("0");
                }
            } else {
                // Each pin is marked used before its QR view is added, so the pins shown on screen
                // count as sold in the database.
                if (VoucherSaleFragment.productOrders.size() > 0) {
                    for (int in = 0; in < VoucherSaleFragment.productOrders.size(); in++) {
                        List<List<String>> pins_list = new ArrayList<List<String>>();
                        pins_list = db.getPinNumber(MainActivity.selected_op_id, VoucherSaleFragment.productOrders.get(in).Price, "" + VoucherSaleFragment.productOrders.get(in).CartQuantity);
                        for (int i = 0; i < pins_list.size(); i++) {
                            db.pinstatusUpdate(pins_list.get(i).get(0));
                            LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View view = inflate.inflate(R.layout.qr_code_items, null);
                            ImageView qr_img = (ImageView) view.findViewById(R.id.qr_code_img);
                            TextView qr_code_with_ussd = (TextView) view.findViewById(R.id.qr_code_with_ussd);
                            qr_code_with_ussd.setText(pins_list.get(i).get(5));
                            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                            try {
                                // Encodes column 5 of the row into a 100 by 100 QR matrix. A
                                // WriterException leaves that row's image empty but still adds the
                                // row's text.
                                BitMatrix bitMatrix = multiFormatWriter.encode(pins_list.get(i).get(5), BarcodeFormat.QR_CODE, 100, 100);
                                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                                if (bitmap != null) {
                                    qr_img.setImageBitmap(bitmap);
                                } else {
                                    Log.e("Print Photo error", "the file isn't exists");
                                }
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                            qr_code_container.addView(view);
                        }
                    }
                    preview_layout.setVisibility(View.GONE);
                    voucher_preview.setVisibility(View.GONE);
                    topup_print.setVisibility(View.GONE);
                    // The QR preview replaces the other panels, and qr_preview_cancel is its way
                    // out.
                    qr_preview.setVisibility(View.VISIBLE);

                    if (!(db.getUsedPinSerial().equals(""))) {
                        new updatePinStatus().execute(db.getUsedPinSerial());
                    }
                }
            }
        } else {
            slideLayout.reset();
            Toast.makeText(getApplicationContext(), "Please Select min one options", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Runs on the thread pool so that file, network and binder work stay off the UI thread. The
     * slip is printed in this order: date line, voucher image, retailer lines, price line, voucher
     * lines, then footer. printerPerformPrint ends the job.
     */
    public void printVoucherdata(final String content, final String number, final String dateTime, final String retailer, final String voucher, final String footer, final String price_info) {

        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Prefers the operator image stored at a local path. decodeFile returns null
                    // when the file is missing or cannot be decoded, and only then is the image
                    // fetched from the selected operator's voucher URL.
                    String path = db.getOperatorLocalUrl(MainActivity.selected_op_id).get(0);
                    Bitmap voucher_image = BitmapFactory.decodeFile(path);
                    if (voucher_image == null) {
                        URL url = new URL(MainActivity.selected_op_voucher_url);
                        InputStream in = url.openConnection().getInputStream();
                        voucher_image = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                    mIPosPrinterService.PrintSpecFormatText(dateTime, "ST", 24, 1, callback);
                    mIPosPrinterService.printBlankLines(1, 16, callback);
                    mIPosPrinterService.printBitmap(1, 32, voucher_image, callback);
                    mIPosPrinterService.printBlankLines(1, 16, callback);
                    MemInfo.bitmapRecycle(voucher_image);

                    mIPosPrinterService.PrintSpecFormatText(retailer, "ST", 24, 1, callback);
                    mIPosPrinterService.printBlankLines(1, 16, callback);

                    // The price and voucher lines are passed 48 where the other text is passed 24.
                    mIPosPrinterService.PrintSpecFormatText(price_info, "ST", 48, 1, callback);
                    mIPosPrinterService.printBlankLines(0, 16, callback);

                    mIPosPrinterService.PrintSpecFormatText(voucher, "ST", 48, 1, callback);
                    mIPosPrinterService.printBlankLines(0, 16, callback);
                    mIPosPrinterService.PrintSpecFormatText(footer, "ST", 24, 0, callback);
                    mIPosPrinterService.printBlankLines(1, 16, callback);
                    mIPosPrinterService.printerPerformPrint(100, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    printFailed();
                }
            }
        });
    }

    /** Tells the user that a voucher did not print; a sold one stays in the last order for a reprint. */
    void printFailed() {
        // The toast must be shown on the UI thread, and printVoucherdata calls this from a pool
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Printing failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Collects the pin ids of every cart entry, encrypts them, and sends an SMS request through
     * SendDataSMSMode. getMode is placed in the message as the last field.
     */
    public void addcredit(String getMode) {
        String getPinIds = "";
        // An empty number opens alert, whose OK button finishes the activity.
        if (mobile_number.getText().toString().equals("")) {
            alert("Please Enter Mobile Number");
        } else {
            if (VoucherSaleFragment.productOrders.size() > 0) {
                for (int in = 0; in < VoucherSaleFragment.productOrders.size(); in++) {
                    List<String> pins_list = new ArrayList<String>();
                    pins_list = db.getPinId(MainActivity.selected_op_id, VoucherSaleFragment.productOrders.get(in).Price, "" + VoucherSaleFragment.productOrders.get(in).CartQuantity);
                    for (int j = 0; j < pins_list.size(); j++) {
                        getPinIds = getPinIds + "" + pins_list.get(j) + "|";
                    }
                }
            }

            // With no pin ids for the cart there is nothing to send, and the alert closes the
            // screen.
            if (getPinIds.equals("")) {
                alert("Sorry no voucher to send");
                return;
            }
            // Removes the trailing separator: ids 7 and 9 build "7|9|", which becomes "7|9".
            getPinIds = getPinIds.substring(0, getPinIds.length() - 1);
            try {
                // The encrypted list is sent as hex. Decrypting it again here only feeds the debug
                // log.
                String encryptedPinIds = MCrypt.bytesToHex(mCrypt.encrypt(getPinIds));
                byte[] ress = mCrypt.decrypt(encryptedPinIds);
                Log.d("DATA:-", new String(ress));
                // The message is space-separated: a config value, SMS, the number, the encrypted
                // ids, a 16-character random string and the mode.
                String send_data = DatabaseHandler.REQUEST_THREE + "&ace_msg=" + db.getConfigData().get(0).get(13) + " SMS " + mobile_number.getText().toString() + " " + encryptedPinIds + " " + randomAlphaNumeric(16) + " " + getMode + "&username=" + db.getUserInfo().get(2) + "&mode=GPRS";
                // Every space becomes %20, so "a b" is sent as "a%20b". Other characters are not
                // encoded.
                send_data = send_data.replace(" ", "%20");
                // The log line masks a password parameter: "&password=abc&x" is logged as
                // "&password=***&x".
                Log.e("Send Data Url", send_data.replaceAll("&password=[^&]*", "&password=***"));
                // The second argument is the password, which the task sends in the request body
                // rather than in the URL.
                new SendDataSMSMode().execute(send_data, db.getUserInfo().get(11));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows msg with one OK button that records the screen in MainActivity.currentScreen and
     * finishes the activity, so every alert ends this screen.
     */
    public void alert(String msg) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MainActivity.currentScreen = "printing";
                finish();
                dialog.cancel();
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    private static final String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Draws count characters uniformly from the 36 letters and digits. A count of 16 gives a
     * 16-character string and 0 gives an empty string; count must not be negative for the loop to
     * end.
     */
    public static String randomAlphaNumeric(int count) {
        StringBuilder builder = new StringBuilder();
        while (count-- != 0) {
            int character = (int) (Math.random() * ALPHA_NUMERIC_STRING.length());
            builder.append(ALPHA_NUMERIC_STRING.charAt(character));
        }
        return builder.toString();
    }

    /**
     * Sends the SMS request and, once the reply arrives, carries on with the same delivery choice
     * that onSlideDone started.
     */
    public class SendDataSMSMode extends AsyncTask<String, Void, Void> {
        String data;

        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the progress dialog held by DatabaseHandler; onPostExecute dismisses it on
            // every path.
            db.progressbar.setTitle("Submitting");
            db.progressbar.show();

        }

        protected Void doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();

            // params[0] is the full URL built by addcredit, query included.
            HttpPost httpPost = new HttpPost(params[0]);

            BasicResponseHandler responseHandler = new BasicResponseHandler();

            //Making a request to url and getting response
            try {
                // The password goes in a form-encoded UTF-8 body as a single field.
                httpPost.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair("password", params[1])), "UTF-8"));
                // BasicResponseHandler returns the body for a status below 300 and throws
                // HttpResponseException otherwise. That exception is a ClientProtocolException, so
                // data stays null.
                data = httpClient.execute(httpPost, responseHandler);
                Log.d("RESPONCE...", data);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            db.progressbar.dismiss();
            // No reply resets the slider so the user can try again; nothing has been marked or
            // printed at this point.
            if (data == null) {
                slideLayout.reset();
                Toast.makeText(getApplicationContext(), R.string.msg_no_reply, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // The radio buttons are read again now, in the same order as in onSlideDone. The
                // print branches call priontVoucher without parsing the reply.
                if (sms_voucht_checkbox.isChecked() && print_voucht_checkbox.isChecked()) {
                    if (getIntent() != null) {
                        if (getIntent().getStringExtra("from").equals("topup")) {
                            preview_layout.setVisibility(View.GONE);
                            voucher_preview.setVisibility(View.GONE);
                            topup_amount = getIntent().getStringExtra("topup_amount");
                            topup_mobile_number = getIntent().getStringExtra("topup_mobile_number");
                            TextView total_qty_txt = (TextView) findViewById(R.id.total_preview_qty);
                            total_qty_txt.setText(topup_mobile_number);
                            TextView net_amount_txt = (TextView) findViewById(R.id.net_preview_amount);
                            net_amount_txt.setText(topup_amount);
                            topup_print.setVisibility(View.GONE);
                            priontVoucher();
                        } else {
                            preview_layout.setVisibility(View.GONE);
                            voucher_preview.setVisibility(View.VISIBLE);
                            topup_print.setVisibility(View.GONE);
                            netAmount = getIntent().getStringExtra("netAmount");
                            netQty = getIntent().getStringExtra("netQty");

                            TextView total_qty_txt = (TextView) findViewById(R.id.total_preview_qty);
                            total_qty_txt.setText(VoucherSaleFragment.total_qty_txt.getText().toString());

                            TextView net_amount_txt = (TextView) findViewById(R.id.net_preview_amount);
                            net_amount_txt.setText(VoucherSaleFragment.net_amount_txt.getText().toString());
                            priontVoucher();
                        }
                    }
                } else if (sms_voucht_checkbox.isChecked()) {
                    // Only the SMS-only branch reads the reply. It expects a JSON array whose
                    // first object has RESPONSE and RESPONSE_MSG keys.
                    JSONArray jsonArray = new JSONArray(data);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String responce = jsonObject.getString("RESPONSE");
                    // RESPONSE is compared without regard to case, so "TRUE" also counts as
                    // success.
                    if (responce.equalsIgnoreCase("true")) {
                        mobile_number.setText("");
                        if (VoucherSaleFragment.productOrders.size() > 0) {
                            for (int in = 0; in < VoucherSaleFragment.productOrders.size(); in++) {
                                List<List<String>> pins_list = new ArrayList<List<String>>();
                                pins_list = db.getPinNumber(MainActivity.selected_op_id, VoucherSaleFragment.productOrders.get(in).Price, "" + VoucherSaleFragment.productOrders.get(in).CartQuantity);
                                for (int i = 0; i < pins_list.size(); i++) {
                                    // Pins sent by SMS are marked used only after the server
                                    // confirms, unlike the print path, which marks them as it
                                    // queues each job.
                                    db.pinstatusUpdate(pins_list.get(i).get(0));
                                }
                            }
                        }

                        if (!(db.getUsedPinSerial().equals(""))) {
                            new updatePinStatus().execute(db.getUsedPinSerial());
                        }

                        // The done view is shown directly, without the progress animation, since
                        // nothing is printed.
                        printingDoneView.setVisibility(View.VISIBLE);
                        printingView.setVisibility(View.GONE);
                        preview_layout.setVisibility(View.GONE);
                        voucher_preview.setVisibility(View.VISIBLE);
                        topup_print.setVisibility(View.GONE);
                        netAmount = getIntent().getStringExtra("netAmount");
                        netQty = getIntent().getStringExtra("netQty");
                        TextView total_qty_txt = (TextView) findViewById(R.id.total_preview_qty);
                        total_qty_txt.setText(VoucherSaleFragment.total_qty_txt.getText().toString());
                        TextView net_amount_txt = (TextView) findViewById(R.id.net_preview_amount);
                        net_amount_txt.setText(VoucherSaleFragment.net_amount_txt.getText().toString());
                    } else {
                        // A refusal is shown through alert, which closes the screen when
                        // dismissed.
                        alert(jsonObject.getString("RESPONSE_MSG"));
                    }
                } else if (print_voucht_checkbox.isChecked()) {
                    if (getIntent() != null) {
                        if (getIntent().getStringExtra("from").equals("topup")) {
                            preview_layout.setVisibility(View.GONE);
                            voucher_preview.setVisibility(View.GONE);
                            topup_amount = getIntent().getStringExtra("topup_amount");
                            topup_mobile_number = getIntent().getStringExtra("topup_mobile_number");
                            TextView total_qty_txt = (TextView) findViewById(R.id.total_preview_qty);
                            total_qty_txt.setText(topup_mobile_number);
                            TextView net_amount_txt = (TextView) findViewById(R.id.net_preview_amount);
                            net_amount_txt.setText(topup_amount);
                            topup_print.setVisibility(View.GONE);
                            priontVoucher();
                        } else {
                            preview_layout.setVisibility(View.GONE);
                            voucher_preview.setVisibility(View.VISIBLE);
                            topup_print.setVisibility(View.GONE);
                            netAmount = getIntent().getStringExtra("netAmount");
                            netQty = getIntent().getStringExtra("netQty");
                            TextView total_qty_txt = (TextView) findViewById(R.id.total_preview_qty);
                            total_qty_txt.setText(VoucherSaleFragment.total_qty_txt.getText().toString());
                            TextView net_amount_txt = (TextView) findViewById(R.id.net_preview_amount);
                            net_amount_txt.setText(VoucherSaleFragment.net_amount_txt.getText().toString());
                            priontVoucher();
                        }
                    }
                } else if (view_qr.isChecked()) {
                    if (VoucherSaleFragment.productOrders.size() > 0) {
                        for (int in = 0; in < VoucherSaleFragment.productOrders.size(); in++) {
                            List<List<String>> pins_list = new ArrayList<List<String>>();
                            pins_list = db.getPinNumber(MainActivity.selected_op_id, VoucherSaleFragment.productOrders.get(in).Price, "" + VoucherSaleFragment.productOrders.get(in).CartQuantity);
                            for (int i = 0; i < pins_list.size(); i++) {
                                db.pinstatusUpdate(pins_list.get(i).get(0));
                                LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View view = inflate.inflate(R.layout.qr_code_items, null);
                                ImageView qr_img = (ImageView) view.findViewById(R.id.qr_code_img);
                                TextView qr_code_with_ussd = (TextView) view.findViewById(R.id.qr_code_with_ussd);
                                qr_code_with_ussd.setText(pins_list.get(i).get(5));
                                MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                                try {
                                    BitMatrix bitMatrix = multiFormatWriter.encode(pins_list.get(i).get(5), BarcodeFormat.QR_CODE, 100, 100);
                                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                                    Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                                    if (bitmap != null) {
                                        qr_img.setImageBitmap(bitmap);
                                    } else {
                                        Log.e("Print Photo error", "the file isn't exists");
                                    }
                                } catch (WriterException e) {
                                    e.printStackTrace();
                                }
                                qr_code_container.addView(view);
                            }
                        }
                        preview_layout.setVisibility(View.GONE);
                        voucher_preview.setVisibility(View.GONE);
                        topup_print.setVisibility(View.GONE);
                        qr_preview.setVisibility(View.VISIBLE);

                        if (!(db.getUsedPinSerial().equals(""))) {
                            new updatePinStatus().execute(db.getUsedPinSerial());
                        }
                    }
                } else {
                    alert("You Nothing Select");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows the printer-unavailable dialog, which cannot be dismissed without a button. For a
     * top-up, yes only closes the dialog so the user can retry. For a voucher sale, yes leaves the
     * screen. No always just closes the dialog.
     */
    public void printAlert() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("USB Print Alert");

        alertDialog.setMessage("Your Printer is not connected please try again !!");
        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (getIntent() != null) {
                    if (getIntent().getStringExtra("from").equals("topup")) {
                        dialog.cancel();
                    } else {
                        MainActivity.currentScreen = "printing";
                        finish();
                    }
                }
            }
        });
        alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            MainActivity.currentScreen = "printing";
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A non-cancelable dialog whose only button runs clearAppData.
     */
    public void FactoryResetApp() {

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.security_msg));

        alertDialog.setMessage(getString(R.string.security_title));
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clearAppData();
                dialog.cancel();
            }
        });
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Clears three preference files with apply, which writes asynchronously. It then resets the
     * database, opens the sign-in screen and finishes this activity.
     */
    public void clearAppData() {
        SharedPreferences.Editor editor = getSharedPreferences("POS_PREF", MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();

        SharedPreferences.Editor editor_login = getSharedPreferences("CHECK_LOGIN_PREF", MODE_PRIVATE).edit();
        editor_login.clear();
        editor_login.apply();

        SharedPreferences.Editor editor_topup = getSharedPreferences("etopupsr", MODE_PRIVATE).edit();
        editor_topup.clear();
        editor_topup.apply();

        db.ResetApp();
        startActivity(new Intent(getApplicationContext(), ActivitySignin.class));
        finish();
    }

    /**
     * Reports the used pin serials to the server and, when the server confirms, deletes those pins
     * from the local database. Until then the used pins stay stored.
     */
    class updatePinStatus extends AsyncTask<String, Void, String> {
        String respo;
        boolean status;
        String msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> params = new HashMap<String, String>();
            // The request carries the user-info field at index 9, the serial string passed to
            // execute, and the type "ID".
            params.put("poskey", db.getUserInfo().get(9));
            params.put("string", strings[0]);
            params.put("type", "ID");


            //Calling method
            ConnectionBuilder httpClass = new ConnectionBuilder();

            // respo stays null when methodPost returns null; onPostExecute shows a server-error
            // toast in that case.
            respo = httpClass.methodPost(DatabaseHandler.UPDATE_PINS_STATUS, params);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (respo != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(this.respo);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // org.json's getBoolean accepts a boolean or the strings "true" and
                        // "false", so either form of the reply works.
                        if (jsonObject.getBoolean("RESPONSE")) {
                            List<String> used_pins = new ArrayList<String>();
                            used_pins = db.getUsedPinSerialList();
                            if (used_pins.size() > 0) {
                                for (int i = 0; i < used_pins.size(); i++) {
                                    // The used list is read again here rather than reusing the
                                    // serial string that was sent.
                                    db.deleteSoldPin(used_pins.get(i));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Technical Server Error", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
