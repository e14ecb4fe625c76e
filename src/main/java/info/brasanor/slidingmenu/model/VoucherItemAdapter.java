/*
 * Lists the denominations of the operator in MainActivity.selected_op_id as a cart. Each row shows
 * a name, price, icon and stock count, with plus and minus buttons and a quantity that can be
 * typed in a dialog. The count and amount live on each OperatorDenomiData (CartQuantity,
 * CartAmount), so they outlast rebinding. After every change the whole list is summed into
 * VoucherSaleFragment's static total views. The row's new count is then checked against stock
 * through DatabaseHandler, and a failed check only shows a toast.
 */
package info.brasanor.slidingmenu.model;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.DatabaseHandler;
import info.brasanor.slidingmenu.MainActivity;
import info.brasanor.slidingmenu.VoucherSaleFragment;

import java.math.BigDecimal;
import java.util.ArrayList;

public class VoucherItemAdapter  extends RecyclerView.Adapter<VoucherItemViewHolder> {
    /**
     * Public and changed in place, so the cart counts written here can be read by any code that
     * holds this list.
     */
    public ArrayList<OperatorDenomiData> products;
    private Context context;
    DatabaseHandler db;

    public VoucherItemAdapter(Context context, ArrayList<OperatorDenomiData> products) {
        this.products = products;
        this.context=context;


        db = new DatabaseHandler(context);
    }
    public VoucherItemAdapter()
    {}

    @Override
    public VoucherItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.op_denomi_item, parent, false);
        return new VoucherItemViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final VoucherItemViewHolder listViewHolder, final int position) {

        listViewHolder.op_name.setText(products.get(position).OpName);


        listViewHolder.tvPrice.setVisibility(View.VISIBLE);
        // The price label is element 12 of db.getUserInfo(), a space, then the raw Price string;
        // the user info is fetched again on every bind.
        listViewHolder.tvPrice.setText(db.getUserInfo().get(12) + " " + products.get(position).Price);


        // If the image fails to load, the launcher icon is shown in its place.
        Picasso.with(context).load(products.get(position).Imageurl).
                error(R.mipmap.ic_launcher).into(listViewHolder.denomi_icon);

        listViewHolder.btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one captured at bind time, and Price is passed as a string for
                // the stock check.
                updateQuantity(position, listViewHolder.edTextQuantity, 1,
                        products.get(position).Price + "");
            }
        });

        listViewHolder.btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateQuantity(position, listViewHolder.edTextQuantity, -1,
                        products.get(position).Price + "");
            }
        });



        // Stock is queried on every bind, for the selected operator and this row's price.
        listViewHolder.tvstock_qty.setText("Stock: " + db.getPinsQty(MainActivity.selected_op_id,products.get(position).Price));
        listViewHolder.edTextQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
// Setting Dialog Title
                builder.setTitle("Enter Pins Quantity");


                final EditText input = new EditText(context);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Digits only, at most three, so 0 to 999. Pressing OK with empty input sets zero.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                builder.setView(input);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                                // The typed text goes into the row's quantity view first, because
                                // updateQuantityFromet reads the number from that view, not from
                                // the dialog.
                                listViewHolder.edTextQuantity.setText(input.getText().toString());
                                updateQuantityFromet(position, listViewHolder.edTextQuantity, 1,
                                        products.get(position).Price + "");


                            }
                        });

                // Setting Negative "Cancel" Button
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();

            }
        });

    }
    @Override
    public int getItemCount() {
        return products==null?0:products.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so RecyclerView only recycles a
        // holder into a row at the same position.
        return position;
    }

    /**
     * Any positive change adds exactly one and anything else takes one away, but never below zero.
     * CartAmount is then recomputed and the whole list is totalled. Example: Price "10" at count 1
     * plus one tap gives CartQuantity 2 and CartAmount 20.0; with another row at Price "5" and
     * count 3, the totals become 5 and 35.
     */
    private void updateQuantity(int position , TextView textViewquantity , int change , String op_amount)
    {
        int totalQty=0;
        BigDecimal totalAmount=BigDecimal.ZERO;
        try{
            if(change>0){
                products.get(position).CartQuantity+=1;

                // CartAmount is float arithmetic on the parsed Price; a non-numeric Price throws
                // and ends in the catch below.
                products.get(position).CartAmount=      (products.get(position).CartQuantity * Float.parseFloat(products.get(position).Price)) ;

            }
            else if(products.get(position).CartQuantity<=0){

            }
            else{
                // Reached only for a negative change with a count of at least one, so the count
                // stays zero or above.
                products.get(position).CartQuantity-=1;
                products.get(position).CartAmount=      (products.get(position).CartQuantity * Float.parseFloat(products.get(position).Price));

            }
            // Totals are rebuilt from every row rather than adjusted, so they match the list
            // whatever changed.
            for (int i = 0; i < products.size(); i++) {
                int pQnty = products.get(i).CartQuantity;
                // Each row adds Price times its count in BigDecimal, so a row at zero adds
                // nothing.
                BigDecimal pAmount = new BigDecimal(products.get(i).Price).multiply(BigDecimal.valueOf(pQnty));
                totalQty+=pQnty;
                totalAmount=totalAmount.add(pAmount);
            }

            // These are static views of VoucherSaleFragment; if they are null, the exception is
            // caught below and shown as "Something went wrong".
            VoucherSaleFragment.total_qty_txt.setText(totalQty+"");
            // doubleValue prints whole totals with a trailing .0, so 35 shows as 35.0.
            VoucherSaleFragment.net_amount_txt.setText(totalAmount.doubleValue()+"");

            textViewquantity.setText(products.get(position).CartQuantity+"");




            // The stock check runs after the cart is changed; on failure only the toast appears
            // and the new count is kept.
            if(db.VALIDATE_STOCK_OPERATOR(MainActivity.selected_op_id, op_amount,products.get(position).CartQuantity+""))
            {
            }
            else{
                Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();

            }
        }catch(Exception ex)
        {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT)
                    .show();
            ex.printStackTrace();
        }
    }

    /**
     * Sets one row's count to the typed number instead of stepping it, then runs the same totals
     * and stock check as updateQuantity. Example: typing 5 at Price "20" gives CartQuantity 5 and
     * CartAmount 100.0.
     */
    private void updateQuantityFromet(int position , TextView textViewquantity , int change , String op_amount)
    {
        int totalQty=0;
        BigDecimal totalAmount=BigDecimal.ZERO;
        try{

            // Cleared first so the result equals the typed number; an empty entry leaves it at zero.
            products.get(position).CartQuantity=0;

            // The dialog allows at most three digits, so the count is 0 to 999; text that fails to
            // parse is caught below.
            if (!textViewquantity.getText().toString().isEmpty()) products.get(position).CartQuantity+=Integer.parseInt(textViewquantity.getText().toString())  ;

            products.get(position).CartAmount=      (products.get(position).CartQuantity * Float.parseFloat(products.get(position).Price)) ;

            for (int i = 0; i < products.size(); i++) {
                int pQnty = products.get(i).CartQuantity;
                BigDecimal pAmount = new BigDecimal(products.get(i).Price).multiply(BigDecimal.valueOf(pQnty));
                totalQty+=pQnty;
                totalAmount=totalAmount.add(pAmount);
            }

            VoucherSaleFragment.total_qty_txt.setText(totalQty+"");
            VoucherSaleFragment.net_amount_txt.setText(totalAmount.doubleValue()+"");

            // Writing the parsed number back tidies the view, so typing 007 shows 7.
            textViewquantity.setText(products.get(position).CartQuantity+"");


            if(db.VALIDATE_STOCK_OPERATOR(MainActivity.selected_op_id, op_amount,products.get(position).CartQuantity+""))
            {

            }
            else{


                Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
            }
        }catch(Exception ex)
        {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT)
                    .show();
            ex.printStackTrace();
        }
    }



}
