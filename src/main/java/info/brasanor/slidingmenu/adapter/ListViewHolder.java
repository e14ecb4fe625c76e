/*
 * Plain holder for one ListAdapter row's widgets, filled in getView and stored as the row view's
 * tag.
 */
package info.brasanor.slidingmenu.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListViewHolder {
    TextView op_name;
    TextView tvPrice, tvstock_qty;
    Button btnPlus;
    ImageView ivProduct,denomi_icon;
    Button btnMinus;
    TextView edTextQuantity;
    LinearLayout llMainRow;
}
