/*
 * Screen for the operator picked on home, read from MainActivity.selected_op_*. One button opens
 * VoucherSaleFragment, and a form sends a mobile top-up. The top-up click checks the mobile length
 * against the operator's row in db.getOperatorNew() and checks for an empty amount. It then
 * disables the button and runs Topup, whose reply opens a print activity with the receipt data.
 * onResume enables the button again and runs RecentTopups, which refills the topups list that the
 * RecyclerView adapter shares.
 */
package info.brasanor.slidingmenu;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.adapter.WalletStatementAdapter;
import info.brasanor.slidingmenu.model.Topup_Modal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import printer.UsbPrinterActivity;

/**
 * For the operator chosen on home (MainActivity.selected_op_*): sell its vouchers, or top-up a
 * mobile and print the receipt; lists the user's recent top-ups.
 */
public class SelectedMNOChooseScreenFragment extends Fragment {
    DatabaseHandler db;
    EditText topup_mobile, topup_amount;
    Button btn_topup;
    ArrayList<Topup_Modal> topups = new ArrayList<Topup_Modal>();
    WalletStatementAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_selected_mno_choose_screen, container, false);
        db = new DatabaseHandler(getActivity());
        MainActivity.txt_heading.setText(MainActivity.selected_op_name);
        ((TextView) rootView.findViewById(R.id.op_name)).setText(MainActivity.selected_op_name);
        try {
            // A failure to start loading the operator icon is only logged; the rest of the screen
            // is still built.
            Picasso.with(getActivity()).load(MainActivity.selected_op_url).into((ImageView) rootView.findViewById(R.id.op_icon));
        } catch (Exception e) {
            e.printStackTrace();
        }

        rootView.findViewById(R.id.voucher_sale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaced without a back stack, so Back from the sale screen goes home through
                // MainActivity.onBackPressed.
                getFragmentManager().beginTransaction().replace(R.id.frame_container, new VoucherSaleFragment()).commit();
            }
        });

        topup_mobile = (EditText) rootView.findViewById(R.id.topup_mobile);
        topup_amount = (EditText) rootView.findViewById(R.id.topup_amount);
        btn_topup = (Button) rootView.findViewById(R.id.btn_topup);
        btn_topup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = topup_mobile.getText().toString();
                List<String> op = db.getOperatorNew().get(MainActivity.selected_op_position);
                // Columns 11 and 12 of the operator row are the shortest and longest mobile
                // length, both inclusive. With 9 and 10, a 9- or 10-digit number passes, and an 8-
                // or 11-digit one is refused with both limits in the message.
                if (mobile.length() < Integer.parseInt(op.get(11)) || mobile.length() > Integer.parseInt(op.get(12))) {
                    Toast.makeText(getActivity(), getString(R.string.msg_mobile_length, op.get(11), op.get(12)), Toast.LENGTH_SHORT).show();
                } else if (topup_amount.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.msg_enter_amount), Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled so a second tap cannot send the same top-up twice; onFail or the
                    // next onResume enables it again.
                    btn_topup.setEnabled(false);
                    new Topup(mobile, topup_amount.getText().toString()).execute();
                }
            }
        });

        RecyclerView recent = (RecyclerView) rootView.findViewById(R.id.recent_topups);
        recent.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new WalletStatementAdapter(getActivity(), topups);
        recent.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the print activity resumes this fragment, so after each top-up the
        // button is usable again and the list is refreshed.
        btn_topup.setEnabled(true);
        new RecentTopups().execute();
    }

    class Topup extends ServerTask {
        Topup(String mobile, String amount) {
            super(getActivity(), db, "Submitting...", DatabaseHandler.TOPUP, credentials(db));
            // The constructor extends the credentials map, so the request carries username, pass,
            // operator_id, mobile and amount.
            map.put("operator_id", MainActivity.selected_op_id);
            map.put("mobile", mobile);
            map.put("amount", amount);
        }

        @Override
        boolean gone() {
            // A detached fragment has no activity to start the print screen from, so the reply is
            // dropped.
            return getActivity() == null;
        }

        @Override
        void onReply(JSONObject json) throws Exception {
            // DATA may be missing; then the transaction id and the operator status are sent as
            // empty strings.
            JSONObject data = json.optJSONObject("DATA");
            String txn_id = data == null ? "" : data.optString("txn_id");
            // The print activity is picked as VoucherSaleFragment picks it
            Intent i;
            // Same order as the reprint screen: printer mode "2" wins, then an alps T1 device,
            // then USB.
            if (db.getPrinterMode().equals("2")) {
                i = new Intent(getActivity(), BluetoothPrintActivity.class);
            } else if (MainActivity.getDeviceName().contains("alps T1")) {
                i = new Intent(getActivity(), AlpsT1Printer.class);
            } else {
                i = new Intent(getActivity(), UsbPrinterActivity.class);
            }
            i.putExtra("from", "topup");
            i.putExtra("topup_amount", map.get("amount"));
            i.putExtra("topup_mobile_number", map.get("mobile"));
            // The server gives one transaction id for both receipt references
            i.putExtra("tls_id", txn_id);
            i.putExtra("ls_id", txn_id);
            // The print activity opens whether or not RESPONSE is "true"; rstatus and the message
            // tell it which result to print.
            i.putExtra("rstatus", json.getString("RESPONSE").equals("true"));
            i.putExtra("recharge_status_res", json.getString("RESPONSE_MSG"));
            i.putExtra("mno_resp", data == null ? "" : data.optString("status"));
            startActivity(i);
            topup_mobile.setText("");
            topup_amount.setText("");
        }

        @Override
        void onFail(String res, Exception e) {
            // Any failure, including a reply that onReply cannot read, enables the button again
            // before the default no-reply toast.
            btn_topup.setEnabled(true);
            super.onFail(res, e);
        }
    }

    class RecentTopups extends ServerTask {
        RecentTopups() {
            // A null title skips the progress bar, so this refresh runs silently on every resume.
            super(getActivity(), db, null, DatabaseHandler.RECENT_TOPUP, credentials(db));
        }

        @Override
        void onReply(JSONObject json) throws Exception {
            if (json.getString("RESPONSE").equals("true")) {
                JSONArray rows = json.getJSONArray("DATA");
                // The list is cleared only after a true RESPONSE, so a failed refresh keeps the
                // previous rows. The adapter holds this same list, so notifyDataSetChanged is
                // enough.
                topups.clear();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    topups.add(new Topup_Modal(row.getString("created"), row.getString("mobile"), row.getString("amount"), row.getString("status")));
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        void onFail(String res, Exception e) {
            // A failed refresh is only logged, with no toast.
            e.printStackTrace();
        }
    }
}
