/*
 * Binds a RecyclerView of wallet statement entries, each row showing the entry's created value,
 * mobile number, amount and status, with the status coloured by its text. getItemViewType reports
 * every position as TYPE_LIST, so each row is created and bound through the list branch; the
 * header type is only recorded by the holder.
 */
package info.brasanor.slidingmenu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.model.Topup_Modal;

import java.util.ArrayList;

public class WalletStatementAdapter extends RecyclerView.Adapter<WalletStatementAdapter.MyViewHolder> {
    private static final int TYPE_LIST = 1;
    private static final int TYPE_HEAD = 0;
    private Context context;
    private ArrayList<Topup_Modal> storeModels;

    public WalletStatementAdapter(
            Context contex,
            ArrayList<Topup_Modal> storeModels) {
        this.context = contex;
        this.storeModels = storeModels;
    }

    @Override
    public WalletStatementAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // Only TYPE_LIST gets a layout, and it is the only type getItemViewType returns.
        if (viewType == TYPE_LIST) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recent_topup_items, parent, false);
            return new MyViewHolder(v,viewType);
        }
        return null;
    }
    @Override
    public void onBindViewHolder(WalletStatementAdapter.MyViewHolder holder, int position) {

        // The holder records its type when built, so binding checks that instead of asking for the
        // position's type again.
        if (holder.view_type == TYPE_LIST) {


            // Values are read at getAdapterPosition, the holder's current place in the adapter;
            // the created field fills the view named sno.
            holder.res_sno.setText(storeModels.get(holder.getAdapterPosition()).creted);
            holder.res_mobile.setText(storeModels.get(holder.getAdapterPosition()).mobile);
            holder.res_amount.setText(storeModels.get(holder.getAdapterPosition()).amount);
            holder.res_status.setText(storeModels.get(holder.getAdapterPosition()).status);

            // Exact, case-sensitive match: "Fail" is red, "Success" is green, and anything else,
            // such as "success" or "Pending", is orange.
            if (storeModels.get(holder.getAdapterPosition()).status.equals("Fail")) {
                holder.res_status.setTextColor(context.getResources().getColor(R.color.red));
            } else if (storeModels.get(holder.getAdapterPosition()).status.equals("Success")) {
                holder.res_status.setTextColor(context.getResources().getColor(R.color.green));
            }else{
                holder.res_status.setTextColor(context.getResources().getColor(R.color.Orange));
            }
        }
        else
        {
            // Header holders have no views to fill, so nothing is bound for them.
            switch (holder.view_type) {
                case TYPE_HEAD:

                    break;
                default:

                    break;
            }


        }
    }

    @Override
    public int getItemCount() {
        return storeModels.size();
    }
    @Override
    public int getItemViewType(int position) {
        return TYPE_LIST;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView res_sno, res_mobile,res_amount,res_status;
        int view_type;

        /**
         * Only a TYPE_LIST holder looks up its four text views; a TYPE_HEAD holder leaves them
         * null and just records its type.
         */
        public MyViewHolder(View itemView,int viewType) {
            super(itemView);
            if(viewType==TYPE_LIST) {
                this.view_type=TYPE_LIST;
                res_sno = (TextView) itemView.findViewById(R.id.sno);
                res_mobile = (TextView) itemView.findViewById(R.id.mobile_numb);
                res_amount = (TextView) itemView.findViewById(R.id.amount);
                res_status = (TextView) itemView.findViewById(R.id.status);
            }
            else if(viewType==TYPE_HEAD)
            {
                this.view_type=TYPE_HEAD;

            }


        }
    }
}
