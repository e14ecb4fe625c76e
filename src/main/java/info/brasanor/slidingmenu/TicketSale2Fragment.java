/*
 * Builds the home screen: a balance header, a grid of operators from db.getOperatorNew(), and
 * shortcuts to the fund request and fund transfer screens. checkBalance refreshes the header,
 * choosing an online ServerTask request or an encrypted SMS from the stored mode and connection
 * state. A successful online reply stores the new balance in the database, rewrites the header and
 * records the sync time in POS_PREF, which onCreateView reads back to show Last Sync. window_name
 * and title are static, so whichever instance built its view last owns them.
 */
package info.brasanor.slidingmenu;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.model.MarginDecoration;
import info.brasanor.slidingmenu.model.NumberedAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

import utils.MCrypt;

public class TicketSale2Fragment extends Fragment {
    DatabaseHandler db;
    LinearLayout gate_ticket_sale,fund_request,fund_transfer;
    MCrypt mCrypt;
    ImageView balance_sync;
    TextView balanceSynctext;
    /**
     * Static so they can be reached without this instance; onCreateView reassigns both each time a
     * view is built, and sycnUserBalance writes to window_name.
     */
    public static TextView title,window_name;

    //Random no Generator
    int START = 100000;
    /**
     * START and END are the bounds passed to createRandomInteger to draw the Uid query value for
     * each balance request; both are six-digit numbers.
     */
    long END = 999999;
    Random random = new Random();
    /**
     * Locale.ENGLISH keeps the digits ASCII whatever the device language; the same pattern is used
     * for the stored and the displayed sync time.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Sets the shared screen marker at construction, before any view exists.
     */
    public TicketSale2Fragment() {
        MainActivity.currentScreen = "home";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_ticket_sale2, container, false);

        db = new DatabaseHandler(getActivity());
        mCrypt = new MCrypt();
        MainActivity.appversion.setVisibility(View.VISIBLE);
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        window_name = (TextView)rootView.findViewById(R.id.window_name);
        title = (TextView) rootView.findViewById(R.id.title);
        // This local shadows the static title but is the same view, so the colour and visibility
        // set here also show through the static field.
        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setTextColor(getResources().getColor(R.color.white));
        title.setVisibility(View.VISIBLE);
        balance_sync = (ImageView)rootView.findViewById(R.id.balance_sync);
        ImageView window_back = (ImageView) rootView.findViewById(R.id.window_back);
        ImageView window_icon = (ImageView) rootView.findViewById(R.id.window_icon);
        window_icon.setBackgroundResource(R.drawable.balance_inquiry);
        window_name.setTextColor(getResources().getColor(R.color.white));
        window_name.setTypeface(window_name.getTypeface(), Typeface.BOLD);
        // An empty credit limit shows plain 0.0 with no suffix. Otherwise the limit is followed by
        // a space and user info entry 12, e.g. a limit of 250 gives 250, a space, then that entry.
        window_name.setText("" + (db.getcreditlimit().equals("") ? "0.0" : db.getcreditlimit() + " " + db.getUserInfo().get(12)));
        window_name.setTypeface(window_name.getTypeface(), Typeface.BOLD);
        gate_ticket_sale = (LinearLayout)rootView.findViewById(R.id.gate_ticket_sale);
        gate_ticket_sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        balance_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBalance();

            }
        });

        TextView firm_name = (TextView)rootView.findViewById(R.id.firm_name);

        firm_name.setText(db.getUserInfo().get(7));


        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        recyclerView.setHasFixedSize(true);
        // Six spans per row; the lookup below gives every item all six.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 6);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // For any non-negative position i % 3 is 0, 1 or 2, and each of those cases
                // returns 6, so each operator takes a full row and the default branch is not
                // reached.
                switch (i % 3) {
                    case 0: return 6;
                    case 1: return 6;
                    case 2: return 6;
                    default: return i % 3;
                }

            }
        });
        recyclerView.setLayoutManager(manager);
        // The adapter receives the activity's FragmentManager rather than this fragment's.
        recyclerView.setAdapter(new NumberedAdapter(getActivity(), db.getOperatorNew(),getActivity().getFragmentManager()));

        fund_request = (LinearLayout)rootView.findViewById(R.id.fund_request);
        fund_transfer = (LinearLayout)rootView.findViewById(R.id.fund_transfer);

        fund_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.currentScreen = "Fund Request";
                FragmentFundRequest fragment = new FragmentFundRequest();
                // currentScreen is set first to name the new screen; neither fund screen
                // replacement adds a back-stack entry.
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_container, fragment).commit();
            }
        });
        fund_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.currentScreen = "Fund Transfer";
                FundTransferFragment fragment = new FundTransferFragment();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_container, fragment).commit();
            }
        });


        balanceSynctext=(TextView)rootView.findViewById(R.id.balanceSynctext);
        // Written by sycnUserBalance after a successful reply. The empty default means no sync has
        // happened yet, so the label keeps its layout text.
        String lastSync=getActivity().getSharedPreferences("POS_PREF", Context.MODE_PRIVATE).getString("balance_sync_date", "");
        if(!lastSync.equals("")){
            balanceSynctext.setText("Last Sync "+lastSync);
        }

        return rootView;
    }
    /**
     * Mode 2 goes straight to the server. Any other mode with a connection asks first: Yes also
     * stores mode 2 so later calls skip the question, and No syncs once without changing the mode.
     * Without a connection the user is offered a balance request by SMS instead.
     */
    public void checkBalance() {
        if (    db.getMode().equals("2")){
            Toast.makeText(getActivity(), "Updating...", Toast.LENGTH_SHORT).show();
            // URL is BAL_CHK plus user info entry 2, then a Uid drawn anew on each tap.
            sycnUserBalance(db.BAL_CHK + db.getUserInfo().get(2) + "&Uid=" + db.createRandomInteger(START, END, random));
        }else{
            if (db.isConnectingToInternet(getActivity())){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setCancelable(false);
                // set title
                alertDialogBuilder.setTitle(getString(R.string.ask_for_internet_title));
                // set dialog message
                alertDialogBuilder
                        .setMessage(getString(R.string.ask_for_internet_message))
                        .setPositiveButton(R.string.lbl_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Mode is stored before the request, so it stays set even if the
                                // request fails.
                                db.setMode("2");
                                Toast.makeText(getActivity(), "Updating...", Toast.LENGTH_SHORT).show();
                                sycnUserBalance(db.BAL_CHK + db.getUserInfo().get(2) + "&Uid=" + db.createRandomInteger(START, END, random));
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(R.string.lbl_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Toast.makeText(getActivity(), "Updating...", Toast.LENGTH_SHORT).show();
                                sycnUserBalance(db.BAL_CHK + db.getUserInfo().get(2) + "&Uid=" + db.createRandomInteger(START, END, random));
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }else {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setMessage("Do you want to get balance via sms?");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The message is config row 0 column 6, a space and a random
                                // alphanumeric string; it is encrypted with MCrypt and sent as hex
                                // text.
                                String message = db.getConfigData().get(0).get(6) + " " + db.randomAlphaNumeric();
                                String encrypted = null;
                                try {
                                    encrypted = MCrypt.bytesToHex(mCrypt.encrypt(message));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The first VMN of type 1 supplies the number passed to sendSMS,
                                // from its column 2; with none configured only a toast is shown.
                                if (db.getVmn("1").size() > 0) {
                                    db.sendSMS(db.getVmn("1").get(0).get(2), encrypted, getActivity());
                                } else {
                                    Toast.makeText(getActivity(), "No VMN Set", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                builder.setNegativeButton(
                        "Cancle",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //  Action for 'NO' Button
                                dialog.dismiss();
                            }
                        });

// Creating dialog box
                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * The anonymous ServerTask subclass supplies gone() and onReply(); the db handle and
     * ServerTask.credentials(db) are passed to its constructor.
     */
    public void sycnUserBalance(String url) {
        new ServerTask(getActivity(), db, null, url, ServerTask.credentials(db)) {
            @Override
            boolean gone() {
                // True once the fragment is detached, since getActivity() then returns null.
                return getActivity() == null;
            }

            @Override
            void onReply(JSONObject json_data) throws Exception {
                // RESPONSE is compared as text, so only the string true counts; any other reply
                // leaves the balance, header and sync time unchanged.
                if (json_data.getString("RESPONSE").equals("true")) {
                    // RESPONSE_MSG carries the new balance; the header is then rebuilt with the
                    // same expression as in onCreateView.
                    db.setCreditBalance(json_data.getString("RESPONSE_MSG"));
                    window_name.setText("" + (db.getcreditlimit().equals("") ? "0.0" : db.getcreditlimit() + " " + db.getUserInfo().get(12)));
                    // One calendar instant is formatted twice, for the stored value and for the
                    // label, so both strings match.
                    calender = Calendar.getInstance();
                    SharedPreferences pref = getActivity().getSharedPreferences("POS_PREF", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("balance_sync_date", formatter.format(calender.getTime()));
                    editor.apply();
                    balanceSynctext.setText("Last Sync "+formatter.format(calender.getTime()));
                }
            }
        }.execute();
    }
    /**
     * The field initialiser gives a non-null value at construction; onReply replaces it with the
     * current time on each successful sync.
     */
    Calendar calender = Calendar.getInstance();
}
