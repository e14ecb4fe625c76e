/*
 * Backs the voucher-sale list, one row per denomination of the selected operator, with price,
 * local pin stock and a cart quantity changed by plus and minus buttons or typed into a dialog.
 * Each change writes quantity and amount into the row's OperatorDenomiData, rebuilds the total
 * quantity and amount over all rows into VoucherSaleFragment's static text views, then asks the
 * database whether that many pins are in stock and shows the answer as a toast.
 */
package info.brasanor.slidingmenu.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.DatabaseHandler;
import info.brasanor.slidingmenu.MainActivity;
import info.brasanor.slidingmenu.VoucherSaleFragment;
import info.brasanor.slidingmenu.model.OperatorDenomiData;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Cart quantities are written straight into these objects, and the list passed to the
     * constructor is kept as is, so the caller's list sees the changes.
     */
    public ArrayList<OperatorDenomiData> listProducts;
    /**
     * Used for the price prefix, the stock count and the stock check.
     */
    DatabaseHandler db;

    public ListAdapter(Context context, ArrayList<OperatorDenomiData> listProducts) {
        this.context = context;
       db=new DatabaseHandler(context);
       this.listProducts = listProducts;
    }

    @Override
    public int getCount() {
        return listProducts.size();
    }

    @Override
    public OperatorDenomiData getItem(int position) {
        return listProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row view is inflated on every call and convertView is not reused, so each row
        // gets new widgets and new listeners.
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = mInflater.inflate(R.layout.op_denomi_item, parent, false);
        ListViewHolder listViewHolder = new ListViewHolder();
        listViewHolder.op_name = (TextView) convertView.findViewById(R.id.op_name);
        listViewHolder.tvstock_qty=(TextView) convertView.findViewById(R.id.stock_qty);
        listViewHolder.tvPrice = (TextView) convertView.findViewById(R.id.price);
        listViewHolder.btnPlus = (Button) convertView.findViewById(R.id.ib_addnew);
        listViewHolder.denomi_icon=(ImageView) convertView.findViewById(R.id.denomi_icon);
        listViewHolder.edTextQuantity = (TextView) convertView.findViewById(R.id.editTextQuantity);
        listViewHolder.btnMinus = (Button) convertView.findViewById(R.id.ib_remove);
        convertView.setTag(listViewHolder);
        final OperatorDenomiData product = getItem(position);
        listViewHolder.op_name.setText(product.OpName);
        listViewHolder.tvPrice.setVisibility(View.VISIBLE);
        // The price label is element 12 of the database's user info list, a space, then the raw
        // price string.
        listViewHolder.tvPrice.setText(db.getUserInfo().get(12) + " " + product.Price);
        Picasso.with(context).load(product.Imageurl).error(R.mipmap.ic_launcher).into(listViewHolder.denomi_icon);
        // Each listener captures this row's position, holder and product, so a click acts on the
        // row it was built for.
        listViewHolder.btnPlus.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View v) {
               updateQuantity(position, listViewHolder.edTextQuantity, 1,product.Price+"");

           }
        });

        // Button '-' listener

        listViewHolder.btnMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               updateQuantity(position, listViewHolder.edTextQuantity, -1,product.Price+"");
           }
        });


        // Stock is the database's pin count for the selected operator at this price, read only
        // when the row is built.
        listViewHolder.tvstock_qty.setText("Stock: "+db.getPinsQty(MainActivity.selected_op_id, product.Price));

        listViewHolder.edTextQuantity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Enter Pins Quantity");
                final EditText input = new EditText(context);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setView(input);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The typed text goes into the quantity view first because
                                // updateQuantityFromet parses the quantity back out of that view.
                                listViewHolder.edTextQuantity.setText(input.getText().toString());
                                updateQuantityFromet(position, listViewHolder.edTextQuantity, 1,product.Price+"");

                            }
                        });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        });
        return convertView;
    }

    /**
     * A positive change adds one; otherwise one is taken off only while the quantity is above
     * zero, so it never goes negative, though a minus click at zero still refreshes totals and
     * runs the check. CartAmount is quantity times the price parsed as a float: 3 × "25" gives
     * 75.0.
     */
    private void updateQuantity(final int position, final TextView textView, final int change,String pins_val) {
        OperatorDenomiData denomiData = getItem(position);
        BigDecimal tot = BigDecimal.ZERO;
        if(change > 0) {
            denomiData.CartQuantity++;
            denomiData.CartAmount = denomiData.CartQuantity*Float.parseFloat(denomiData.Price);
       }
        else if(denomiData.CartQuantity > 0) {
            denomiData.CartQuantity--;
            denomiData.CartAmount = denomiData.CartQuantity*Float.parseFloat(denomiData.Price);

        }
        // Totals are rebuilt from every item with BigDecimal built from the price string, so every
        // Price must be numeric. Rows 25×3 and 50×1 give quantity 4 and amount 125, shown as
        // "125.0" through doubleValue.
        int totalqty= 0;
        for (int i = 0; i < listProducts.size(); i++) {
            OperatorDenomiData item = getItem(i);
            int qty = item.CartQuantity;
            BigDecimal itemTotal = new BigDecimal(item.Price).multiply(BigDecimal.valueOf(item.CartQuantity));
            totalqty = totalqty + qty;
            tot =tot.add(itemTotal);
        }

        // These static views must already be set up by VoucherSaleFragment before any button is
        // clicked.
        VoucherSaleFragment.total_qty_txt.setText(""+totalqty);
        VoucherSaleFragment.net_amount_txt.setText(""+tot.doubleValue());
        // The stock check gets the new total quantity as a string, not the step, along with the
        // operator id and this price string; true shows "Available", false "Not Available".
        textView.setText(""+denomiData.CartQuantity);
        //Use above quantity for validating stocks
        //If available get available otherwise insufficient
        if(db.VALIDATE_STOCK_OPERATOR(MainActivity.selected_op_id,pins_val,denomiData.CartQuantity+"")){Toast.makeText(context, "Available", Toast.LENGTH_SHORT).show();}
        else{
            Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
        }


    }
    /**
     * Replaces the quantity with the typed number instead of adding to it, so entering "7" over 2
     * leaves 7; totals and the stock check then run as in updateQuantity.
     */
    private void updateQuantityFromet(final int position, final TextView textView, final int change,String pins_val) {
        OperatorDenomiData denomiData = getItem(position);
        BigDecimal tot = BigDecimal.ZERO;

        // An empty entry counts as zero.
        int qty = textView.getText().toString().isEmpty() ? 0 : Integer.parseInt(textView.getText().toString());

            // Non-empty text goes through Integer.parseInt, which throws on text that is not an
            // int.
            denomiData.CartQuantity = qty;
            denomiData.CartAmount = denomiData.CartQuantity * Float.parseFloat(denomiData.Price);




        int totalqty= 0;
        for (int i = 0; i < listProducts.size(); i++) {
            OperatorDenomiData item = getItem(i);
            int itemQty = item.CartQuantity;
            BigDecimal itemTotal = new BigDecimal(item.Price).multiply(BigDecimal.valueOf(item.CartQuantity));
            totalqty = totalqty + itemQty;
            tot =tot.add(itemTotal);
        }

        VoucherSaleFragment.total_qty_txt.setText(""+totalqty);
        VoucherSaleFragment.net_amount_txt.setText(""+tot.doubleValue());
        // Writes the parsed value back, so an empty entry shows as 0.
        textView.setText(""+denomiData.CartQuantity);
        //Use above quantity for validating stocks
        //If available get available otherwise insufficient
        if(db.VALIDATE_STOCK_OPERATOR(MainActivity.selected_op_id,pins_val,denomiData.CartQuantity+"")){Toast.makeText(context, "Available", Toast.LENGTH_SHORT).show();}
        else{
            Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
        }


    }


}
