/*
 * Sells vouchers for the operator chosen in MainActivity. It loads that operator's denominations
 * from the local database into products and shows them in a RecyclerView through
 * VoucherItemAdapter. On submit, carted items are copied into the static productOrders, and each
 * denomination's cart quantity is checked against stock. If every check passes, a print activity
 * is started, chosen by printer mode and device name, and given the totals shown in the static
 * total_qty_txt and net_amount_txt. Three separate counters (adult, child, other) multiply fixed
 * unit prices into a grand total. State is shared through MainActivity statics: currentScreen,
 * selected_op_id, selected_op_url and toolbar. onResume reads currentScreen to learn that a print
 * run finished, then reloads the list and resets the totals.
 */
package info.brasanor.slidingmenu;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.adapter.ListAdapter;
import info.brasanor.slidingmenu.model.MarginDecoration;
import info.brasanor.slidingmenu.model.OperatorDenomiData;
import info.brasanor.slidingmenu.model.VoucherItemAdapter;

import java.util.ArrayList;
import java.util.List;

import printer.UsbPrinterActivity;

public class VoucherSaleFragment extends Fragment  {
    DatabaseHandler db;
    private GridView grid_op;
    private VoucherItemAdapter voucherItemAdapter;
    private ListAdapter listAdapter;
    ImageView icon;
    int adult_count;

    /**
     * These are static, so they always point at the views from the latest onCreateView; submit
     * passes their text on as netAmount and netQty.
     */
    public static TextView total_qty_txt, net_amount_txt;
    int grand_total;

    /**
     * These are unit prices for the three counters. A group's amount is count times price, so 3
     * adults give 600, 2 children give 200 and 1 other gives 50.
     */
    int adult_price = 200;
    int child_price = 100;
    int other_price = 50;

    ArrayList<OperatorDenomiData> products = new ArrayList<>();

    /**
     * placeOrder rebuilds this list on every submit. Because it is static, it outlives this
     * fragment instance.
     */
    public static ArrayList<OperatorDenomiData> productOrders = new ArrayList<OperatorDenomiData>();

    TextView adult_totalamount;
    TextView child_totalamount;
    TextView other_totalamount;
    TextView grand_total_txt;
    Button adultincbtn;
    Button adultdecbtn;
    Button childincbtn;
    Button childdecbtn;
    int child_count;
    Button otherdecbtn;
    Button otherincbtn;
    int other_count;
    private RecyclerView listView;
    Button btnPlaceOrder;
    String op_id = "";
    Button submit_ticketsale;

    public VoucherSaleFragment() {

        // onResume compares currentScreen with "printing". Setting it here means a freshly built
        // fragment does not reload on its first resume.
        MainActivity.currentScreen = "VoucherSaleFragment";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_voucher_sale, container, false);
        db = new DatabaseHandler(getActivity());
        MainActivity.toolbar.setVisibility(View.VISIBLE);


        total_qty_txt = (TextView) rootView.findViewById(R.id.total_qty);
        net_amount_txt = (TextView) rootView.findViewById(R.id.net_amount);


        grid_op = (GridView) rootView.findViewById(R.id.grid_op);

        submit_ticketsale = (Button) rootView.findViewById(R.id.submit_ticketsale);
        submit_ticketsale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown before the synchronous checks. Every branch below dismisses
                // it before leaving.
                db.progressbar.setTitle("Submitting...");
                db.progressbar.show();

                placeOrder();

                // Counts carted denominations; an empty cart gets the "No pin select" alert.
                if (productOrders.size() > 0 ) {

                    // The loop walks every adapter product, not only carted ones, and passes
                    // CartQuantity as a string, so uncarted items are checked with "0". The first
                    // denomination that fails shows the remaining pin count for its price and
                    // stops the submit.
                    for (int i = 0; i < voucherItemAdapter.products.size(); i++) {
                        if (!db.VALIDATE_STOCK_OPERATOR(MainActivity.selected_op_id, voucherItemAdapter.products.get(i).Price, voucherItemAdapter.products.get(i).CartQuantity + "")) {

                            pinAlertmessage(voucherItemAdapter.products.get(i).Price, db.getPinsQty(MainActivity.selected_op_id, voucherItemAdapter.products.get(i).Price));
                            db.progressbar.dismiss();
                            return;
                        }
                    }
                    db.progressbar.dismiss();
                    if(db.getPrinterMode().equals("2")) { // bluetooth printing is enabled
                        Intent i = new Intent(getActivity(), BluetoothPrintActivity.class);
                        i.putExtra("netAmount", net_amount_txt.getText().toString());
                        i.putExtra("netQty", total_qty_txt.getText().toString());
                        i.putExtra("from", "voucher");
                        startActivity(i);
                        // Submit stays disabled while the print activity runs; onResume turns it
                        // back on.
                        submit_ticketsale.setEnabled(false);

                    }else{
                        Intent i;
                        // On a device name containing "alps T1" the AlpsT1Printer activity is
                        // used; any other device gets the USB printer activity.
                        if(MainActivity.getDeviceName().contains("alps T1")){
                            i = new Intent(getActivity(), AlpsT1Printer.class);
                        }else{
                            i = new Intent(getActivity(), UsbPrinterActivity.class);
                        }

                        i.putExtra("netAmount", net_amount_txt.getText().toString());
                        i.putExtra("netQty", total_qty_txt.getText().toString());

                        i.putExtra("from", "voucher");
                        startActivity(i);
                        submit_ticketsale.setEnabled(false);

                    }



                } else {
                    db.progressbar.dismiss();
                    pinAlertmessage("Sorry ! No pin select", "");
                }

            }
        });


        // Products are loaded only when an operator id is set; otherwise the grid stays empty.
        // getProduct runs before the adapter is built, so the adapter receives a list that is
        // already filled.
        op_id = MainActivity.selected_op_id;

        if (!op_id.equals("")) {
            getProduct();
        }

        icon = (ImageView) rootView.findViewById(R.id.icon);

        // Image load errors are caught and logged, leaving the icon blank instead of failing the
        // screen.
        try {
            Picasso.with(getActivity()).load(MainActivity.selected_op_url).into(icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView = (RecyclerView) rootView.findViewById(R.id.customListView);

        listView.addItemDecoration(new MarginDecoration(getActivity()));
        listView.setHasFixedSize(true);

        // position % 3 is always 0, 1 or 2, and each of those cases returns all 6 spans, so every
        // item fills a whole row.
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 6);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (position % 3) {
                    case 0:
                        return 6;
                    case 1:
                        return 6;
                    case 2:
                        return 6;
                    default:
                        return position % 3;
                }
            }
        });

        listView.setLayoutManager(glm);

        voucherItemAdapter = new VoucherItemAdapter(getActivity(), products);
        listView.setAdapter(voucherItemAdapter);

        adult_totalamount = (TextView) rootView.findViewById(R.id.adult_total_amount);
        child_totalamount = (TextView) rootView.findViewById(R.id.child_total_amount);
        other_totalamount = (TextView) rootView.findViewById(R.id.other_total_amount);
        grand_total_txt = (TextView) rootView.findViewById(R.id.grand_total);

        adultincbtn = (Button) rootView.findViewById(R.id.adultIncbtn);
        adultdecbtn = (Button) rootView.findViewById(R.id.adultdecbtn);
        final TextView adultCountText = (TextView) rootView.findViewById(R.id.adultcounttext);

        // The starting count comes from the layout text. Text that is not an integer would throw
        // NumberFormatException here.
        adult_count = Integer.parseInt(adultCountText.getText().toString());
        adultdecbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count only goes down while it is above zero; at zero a toast shows and nothing
                // changes.
                if (adult_count > 0) {

                    adult_count = adult_count - 1;
                    String adult_amt = String.valueOf(adult_price * adult_count);
                    String count = String.valueOf(adult_count);
                    adultCountText.setText(count);
                    adult_totalamount.setText(adult_amt);

                    // The grand total is summed again from the three amount TextViews' text, not
                    // from the counts, so each must hold integer text. With 2 adults (400), 1
                    // child (100) and 0 other (0), the total is 500.
                    int grand_total = Integer.parseInt(adult_totalamount.getText().toString()) + Integer.parseInt(child_totalamount.getText().toString()) + Integer.parseInt(other_totalamount.getText().toString());
                    grand_total_txt.setText(String.valueOf(grand_total));
                } else {
                    Toast.makeText(getActivity(), "Value can't be less than 0", Toast.LENGTH_SHORT).show();
                }
            }
        });


        adultincbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // There is no upper limit; each click adds one and recomputes the adult amount
                    // and the grand total.
                    adult_count = adult_count + 1;
                    String adult_amt = String.valueOf(adult_price * adult_count);
                    String count = String.valueOf(adult_count);
                    adultCountText.setText(count);
                    adult_totalamount.setText(adult_amt);

                    int grand_total = Integer.parseInt(adult_totalamount.getText().toString()) + Integer.parseInt(child_totalamount.getText().toString()) + Integer.parseInt(other_totalamount.getText().toString());
                    grand_total_txt.setText(String.valueOf(grand_total));

            }
        });




        childincbtn = (Button) rootView.findViewById(R.id.childincbtn);
        childdecbtn = (Button) rootView.findViewById(R.id.childdecbtn);
        final TextView childcounttxt = (TextView) rootView.findViewById(R.id.childcounttxt);

        // This works like the adult counter, priced at child_price per unit.
        child_count = Integer.parseInt(childcounttxt.getText().toString());

        childdecbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (child_count > 0) {
                    child_count = child_count - 1;
                    String count = String.valueOf(child_count);
                    String child_amt = String.valueOf(child_count * child_price);
                    childcounttxt.setText(count);



                    child_totalamount.setText(child_amt);

                    // Sums the three amount TextViews after the child amount has been updated, so
                    // the change is included.
                    int grand_total = Integer.parseInt(adult_totalamount.getText().toString()) + Integer.parseInt(child_totalamount.getText().toString()) + Integer.parseInt(other_totalamount.getText().toString());
                    grand_total_txt.setText(String.valueOf(grand_total));
                } else {
                    Toast.makeText(getActivity(), "Value can't be less than 0", Toast.LENGTH_SHORT).show();
                }
            }
        });

        childincbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("src", "Increasing value...");
                child_count = child_count + 1;
                String count = String.valueOf(child_count);
                String child_amt = String.valueOf(child_count * child_price);

                child_totalamount.setText(child_amt);
                childcounttxt.setText(count);

                int grand_total = Integer.parseInt(adult_totalamount.getText().toString()) + Integer.parseInt(child_totalamount.getText().toString()) + Integer.parseInt(other_totalamount.getText().toString());
                grand_total_txt.setText(String.valueOf(grand_total));
            }
        });




        otherdecbtn = (Button) rootView.findViewById(R.id.otherdecbtn);
        otherincbtn = (Button) rootView.findViewById(R.id.otherincbtn);
        final TextView other_counttxt = (TextView) rootView.findViewById(R.id.othertxtcount);

        // This works like the adult counter, priced at other_price per unit.
        other_count = Integer.parseInt(other_counttxt.getText().toString());
        otherdecbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (other_count > 0) {
                    other_count = other_count - 1;
                    String count = String.valueOf(other_count);
                    String other_amoutn = String.valueOf(other_count * other_price);

                    other_counttxt.setText(count);
                    other_totalamount.setText(other_amoutn);

                    int grand_total = Integer.parseInt(adult_totalamount.getText().toString()) + Integer.parseInt(child_totalamount.getText().toString()) + Integer.parseInt(other_totalamount.getText().toString());
                    grand_total_txt.setText(String.valueOf(grand_total));
                } else {
                    Toast.makeText(getActivity(), "Value can't be less than 0", Toast.LENGTH_SHORT).show();
                }
            }
        });

        otherincbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("src", "Increasing value...");
                other_count = other_count + 1;

                String count = String.valueOf(other_count);
                String other_amount = String.valueOf(other_count * other_price);

                other_counttxt.setText(count);
                other_totalamount.setText(other_amount);

                // Recomputes the grand total from all three amount texts after updating the other
                // amount.
                int grand_total = Integer.parseInt(adult_totalamount.getText().toString()) + Integer.parseInt(child_totalamount.getText().toString()) + Integer.parseInt(other_totalamount.getText().toString());
                grand_total_txt.setText(String.valueOf(grand_total));
            }
        });


        return rootView;
    }

    /**
     * Clears productOrders, then adds a new OperatorDenomiData for each adapter item whose
     * CartQuantity is above 0. Each copy gets the item's name, price, image URL and quantity;
     * adapter items are left as they are. For example, items with quantities 0, 2 and 1 give two
     * orders.
     */
    private void placeOrder() {
        productOrders.clear();

        for (int i = 0; i < voucherItemAdapter.products.size(); i++) {
            if (voucherItemAdapter.products.get(i).CartQuantity > 0) {
                OperatorDenomiData item = new OperatorDenomiData(voucherItemAdapter.products.get(i).OpName,voucherItemAdapter.products.get(i).Price, voucherItemAdapter.products.get(i).Imageurl);
                item.CartQuantity = voucherItemAdapter.products.get(i).CartQuantity;
                productOrders.add(item);
            }
        }
    }
    /**
     * Appends one product per database row for op_id, taking row entries 2, 3 and 4 as the
     * constructor's three arguments. The query runs again on every loop check and every access.
     * The list is not cleared here, so onResume clears it before calling. A row that throws
     * NumberFormatException is logged and skipped.
     */
    public void getProduct() {
        for (int i = 0; i < db.getOperatorDenominatio(op_id).size(); i++) {

            try {
                products.add(new OperatorDenomiData(db.getOperatorDenominatio(op_id).get(i).get(2),db.getOperatorDenominatio(op_id).get(i).get(3), db.getOperatorDenominatio(op_id).get(i).get(4)));
            } catch (NumberFormatException e) {
                System.err.println("NumberFormatException: " + e.getMessage());
            }
        }

    }
    /**
     * Scales by 10^places, rounds with Math.round and scales back. For example, round(1.2345, 2)
     * takes 123.45 to 123 and returns 1.23. Negative places throw IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * With pinsLeft empty, price is shown as the whole message. Otherwise price is the denomination
     * and pinsLeft the count left. Both buttons only close the dialog.
     */
    public void pinAlertmessage(String price, String pinsLeft) {
        // The dialog is not cancelable, so only its two buttons close it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set title
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Pin's not Available");

        if (pinsLeft.equals("")) {
            alertDialogBuilder
                    .setMessage(price);
        } else {
            alertDialogBuilder
                    .setMessage("The Selected qty is not available , you only have " + pinsLeft + " voucher of SRD " + price + " left.");
        }
        alertDialogBuilder
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }


    /**
     * Always re-enables submit. After a print run, marked by MainActivity.currentScreen being "printing", it
     * reloads the denominations and resets the totals.
     */
    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the return from a print activity that left the
        // button disabled.
        submit_ticketsale.setEnabled(true);
        if (MainActivity.currentScreen.equals("printing")) {
            // Old denominations are dropped before reloading, because getProduct only appends.
            products.clear();
            getProduct();

            // A decoration is added only when none is present, so margins do not stack across
            // resumes.
            if (listView.getItemDecorationCount() == 0) listView.addItemDecoration(new MarginDecoration(getActivity()));
            listView.setHasFixedSize(true);

            GridLayoutManager glm = new GridLayoutManager(getActivity(), 6);
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (position % 3) {
                        case 0:
                            return 6;
                        case 1:
                            return 6;
                        case 2:
                            return 6;
                        default:
                            return position % 3;
                    }
                }
            });

            listView.setLayoutManager(glm);

                // A new adapter is built over the reloaded products list, so the grid shows fresh
                // cart state.
                voucherItemAdapter = new VoucherItemAdapter(getActivity(), products);
                listView.setAdapter(voucherItemAdapter);

            // Setting currentScreen back means later resumes skip this reload until another print
            // run sets "printing".
            MainActivity.currentScreen = "VoucherSaleFragment";

            // Quantity and amount reset to "0" and "0.0"; these are the texts the next submit
            // passes to the printer.
            total_qty_txt.setText("0");
            net_amount_txt.setText("0.0");
        }
    }

}
