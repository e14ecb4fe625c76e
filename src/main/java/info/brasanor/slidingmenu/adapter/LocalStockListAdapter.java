/*
 * Lists locally stored pin records, each row showing operator name, price, status and quantity,
 * with the status red when it reads "used" and green otherwise. Row views are reused, and their
 * text views are kept in a ViewHolder stored as the view's tag.
 */
package info.brasanor.slidingmenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.DatabaseHandler;
import info.brasanor.slidingmenu.model.PinsStockData;

import java.util.ArrayList;

public class LocalStockListAdapter extends BaseAdapter {
    private Context context;
    public ArrayList<PinsStockData> listProducts;
    DatabaseHandler db;

    public LocalStockListAdapter(Context context, ArrayList<PinsStockData> listProducts) {
        this.context = context;
        db = new DatabaseHandler(context);
        this.listProducts = listProducts;
    }

    @Override
    public int getCount() {
        return listProducts.size();
    }

    @Override
    public PinsStockData getItem(int position) {
        return listProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // four text views are looked up once and stored in the tag; otherwise the holder from that
        // earlier inflation is read back.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.local_stock_item, parent, false);
            holder = new ViewHolder();
            holder.op_name = (TextView) convertView.findViewById(R.id.op_name);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.price);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.stock_qty = (TextView) convertView.findViewById(R.id.stock_qty);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PinsStockData line = getItem(position);
        holder.op_name.setText(line.OpName);
        holder.tvPrice.setText(line.Price);
        holder.status.setText(line.Status);
        holder.stock_qty.setText(line.quantity);
        //If pins used shows red color other wise green color
        if (line.Status.equals("used")) {
            holder.status.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.status.setTextColor(context.getResources().getColor(R.color.green));
        }
        return convertView;
    }

    public class ViewHolder {
        TextView op_name;
        TextView tvPrice, status, stock_qty;
    }
}
