/*
 * Shows a list of operators, one row each, as an icon loaded with Picasso and a name label.
 * Tapping either the label or the icon copies that row's fields into static fields of
 * MainActivity, then swaps SelectedMNOChooseScreenFragment into R.id.frame_container. Each row is
 * a list of strings read by fixed index. Other code reads this shared selection; for example,
 * VoucherItemAdapter looks up stock by MainActivity.selected_op_id.
 */
package info.brasanor.slidingmenu.model;

import android.app.FragmentManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.DatabaseHandler;
import info.brasanor.slidingmenu.MainActivity;
import info.brasanor.slidingmenu.SelectedMNOChooseScreenFragment;

import java.util.List;

public class NumberedAdapter extends RecyclerView.Adapter<TextViewHolder>{

    /**
     * Each inner list is one operator: index 2 is the shown name and 7 the image source, while 1,
     * 3, 6 and 9 are copied into MainActivity on tap.
     */
    private List<List<String>> labels;
    DatabaseHandler db;
    FragmentManager fragmentManager;


    public NumberedAdapter(Context context, List<List<String>> labels, FragmentManager fragManager) {
        this.labels = labels;
        this.fragmentManager=fragManager;
        db = new DatabaseHandler(context);
    }

    /**
     * Leaves labels and fragmentManager null; getItemCount then reports zero, so no row is ever
     * bound.
     */
    public NumberedAdapter() {
        //empty constructor
    }


    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ticket_item, parent, false);
        return new TextViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final TextViewHolder holder, final int position) {

        // Binding reads indexes 7 and 2, so a row with fewer than eight entries throws here.
        Picasso.with(holder.textView.getContext()).load(labels.get(position).get(7)).into(holder.imageicon);
        holder.textView.setText(labels.get(position).get(2));
        // The label listener and the icon listener below run the same steps, so any change to one
        // has to be made in the other too.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                SelectedMNOChooseScreenFragment selectedmnochoosescreenfragment = new SelectedMNOChooseScreenFragment();
                // Index 9 is read last, so a row with fewer than ten entries throws on tap after
                // the earlier MainActivity fields have already been overwritten.
                MainActivity.selected_op_id = labels.get(position).get(1);
                MainActivity.selected_op_code = labels.get(position).get(3);
                MainActivity.selected_op_position = position;
                MainActivity.selected_op_name=labels.get(position).get(2);
                MainActivity.selected_op_url=labels.get(position).get(7);
                MainActivity.selected_op_instruction=labels.get(position).get(6);
                MainActivity.selected_op_voucher_url=labels.get(position).get(9);

                // replace removes whatever fragment is in frame_container, and commit schedules
                // the transaction rather than running it at once.
                fragmentManager.beginTransaction().replace(R.id.frame_container, selectedmnochoosescreenfragment).commit();

            }  });

        holder.imageicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                SelectedMNOChooseScreenFragment selectedmnochoosescreenfragment = new SelectedMNOChooseScreenFragment();

                MainActivity.selected_op_id = labels.get(position).get(1);
                MainActivity.selected_op_code = labels.get(position).get(3);
                MainActivity.selected_op_position = position;
                MainActivity.selected_op_name=labels.get(position).get(2);
                MainActivity.selected_op_url=labels.get(position).get(7);
                MainActivity.selected_op_instruction=labels.get(position).get(6);
                MainActivity.selected_op_voucher_url=labels.get(position).get(9);

                fragmentManager.beginTransaction().replace(R.id.frame_container, selectedmnochoosescreenfragment).commit();


            }});
    }
    @Override
    public int getItemCount() {
        // Null-safe, so an adapter made with the empty constructor simply shows nothing.
        return labels == null ? 0 : labels.size();
    }
}
