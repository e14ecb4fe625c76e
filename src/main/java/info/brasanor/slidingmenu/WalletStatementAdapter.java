/*
 * Binds each statement row, a list of nine strings in the column order built by WalletStatement's
 * tasks, into a row_wallet_statement view. Inflated rows are reused through ViewHolder. The
 * CONSIDER value picks an out or in arrow drawn on a red or green circle. The balances, type,
 * amount, narration and date are copied as text.
 */
package info.brasanor.slidingmenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import easycom.et.evd.R;

import java.util.ArrayList;

public class WalletStatementAdapter extends BaseAdapter {
    
    private Activity activity;
    /**
     * Only the reference is stored, so the adapter shows whatever the caller's list holds at the
     * time of each bind.
     */
    private ArrayList<ArrayList<String>> _walletstatement;
    private static LayoutInflater inflater = null;
    View row;
    DatabaseHandler db;
    ProgressDialog pd;
    GradientDrawable gradientdrawable;
    private int lastPosition = -1;

    
    public WalletStatementAdapter(Activity a, ArrayList<ArrayList<String>> walletstatement) {
        activity = a;
        _walletstatement = walletstatement;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        db = new DatabaseHandler(activity);
    }

    public int getCount() {
        return _walletstatement.size();
    }

    /**
     * Returns the position rather than the row data.
     */
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        row = convertView;
        final ViewHolder holder;
        if (row == null) {    
        LayoutInflater inflater = activity.getLayoutInflater();
        // Passing parent with false applies the parent's layout params without attaching the row,
        // which the ListView does itself.
        row = inflater.inflate(R.layout.row_wallet_statement, parent, false);
        
        holder = new ViewHolder(row);
        row.setTag(holder);
        Log.d("my", "new row is inflated for listview current position");
        } 
        else 
        {
             holder = (ViewHolder) row.getTag();
             Log.d("my", "row is taken from the holder");
        }
        
        
        // Indexes 2 to 8 must exist, so every row needs all nine columns or get throws.
        ArrayList<String> mydata = _walletstatement.get(position);
        // A new drawable is made per bind so that rows do not share one color. setSize gives the
        // circle a 70 by 70 pixel intrinsic size.
        gradientdrawable=new GradientDrawable();
        gradientdrawable.setShape(GradientDrawable.OVAL);
        gradientdrawable.setSize(70, 70);

        holder.open.setText(mydata.get(5));
        holder.close.setText(mydata.get(6));
        holder.maintype.setText(mydata.get(2));
        holder.txt_amount.setText(mydata.get(4));
        holder.message.setText(mydata.get(7));
        holder.date.setText(mydata.get(8));
         // matches is a whole-string regex on the lowercased value, so "DR" and "Dr" match but
         // "debit" does not. When neither branch runs, this bind sets no image and the circle has
         // no color.
         if(mydata.get(3).toLowerCase().matches("dr")){
            // Color.rgb(187,49,49) is the red used for debits and Color.rgb(0,98,0) the green used
            // for credits.
            gradientdrawable.setColor(Color.rgb(187,49,49));
        	holder.consider.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_arrow_out_24dp));
        }else if(mydata.get(3).toLowerCase().matches("cr")){
            gradientdrawable.setColor(Color.rgb(0,98,0));
        	holder.consider.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_arrow_in_24dp));
        }
         holder.consider.setBackground(gradientdrawable);



        
       return row;
    }
    

    /**
     * Holds the row's child views, found once at inflation, so that rebinding a recycled row skips
     * findViewById.
     */
    public class ViewHolder
    {
        TextView maintype;
        TextView open,close,txt_amount,message,date;
        ImageView consider;

        public ViewHolder(View v) {
            maintype = (TextView) v.findViewById(R.id.maintype);
            open = (TextView) v.findViewById(R.id.open);
            close = (TextView) v.findViewById(R.id.close);
            txt_amount = (TextView) v.findViewById(R.id.txt_amount);
            message = (TextView) v.findViewById(R.id.message);
            consider = (ImageView) v.findViewById(R.id.consider);
            date = (TextView) v.findViewById(R.id.date);

        }
    }

    /**
     * Shows msg as a short toast at the top center, 1 pixel down, with the color_blue background.
     */
    public void alert(String msg){
        Toast toast = Toast.makeText(activity,msg,Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 1);
        View toastView = toast.getView();
        toastView.setBackgroundColor(activity.getResources().getColor(R.color.color_blue));
        toast.show();
    }
    
}
