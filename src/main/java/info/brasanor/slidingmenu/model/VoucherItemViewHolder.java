/*
 * Caches the views of one denomination row for VoucherItemAdapter, found once by id in the
 * constructor. The fields are package-private, so only classes in this package bind them.
 */
package info.brasanor.slidingmenu.model;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import easycom.et.evd.R;

public class VoucherItemViewHolder extends RecyclerView.ViewHolder{

    TextView op_name;

    TextView tvPrice;
    TextView tvstock_qty;
    ImageView denomi_icon;
    TextView edTextQuantity;
    Button btnPlus;
    Button btnMinus;


    ImageView ivProduct;
    LinearLayout llMainRow;

    public VoucherItemViewHolder(View itemView) {
        super(itemView);
        op_name = (TextView)itemView.findViewById(R.id.op_name);
        tvstock_qty = (TextView)itemView.findViewById(R.id.stock_qty);
        tvPrice = (TextView)itemView.findViewById(R.id.price);
        btnPlus = (Button) itemView.findViewById(R.id.ib_addnew);
        denomi_icon = (ImageView)itemView.findViewById(R.id.denomi_icon);
        // Typed as a TextView, the type that updateQuantity and updateQuantityFromet take; the
        // adapter opens an input dialog when it is tapped.
        edTextQuantity = (TextView) itemView.findViewById(R.id.editTextQuantity);
        btnMinus = (Button) itemView.findViewById(R.id.ib_remove);
    }
}
