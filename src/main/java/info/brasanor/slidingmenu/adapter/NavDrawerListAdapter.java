/*
 * Fills the navigation drawer from NavDrawerItem objects, showing each item's icon and title plus
 * a counter only when the item asks for one. One selected position is kept, set by setSelectedItem
 * or as a side effect of getItemId, and that row's title gets a different colour resource from the
 * rest.
 */
package info.brasanor.slidingmenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.model.NavDrawerItem;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter{
 
    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    /**
     * Starts at 0, so the first row counts as selected until another position is set.
     */
    private int mSelectedItem;
   
    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }
    public int getCount() {
        return navDrawerItems.size();
    }
 
    public Object getItem(int position) {        
        return navDrawerItems.get(position);
    }
 
    /**
     * Besides returning the position as the id, this records it as the selected item.
     */
    public long getItemId(int position) {
    	mSelectedItem=position;
        return position;
    }
    public void setSelectedItem(int selectedItem){
        mSelectedItem = selectedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows skip inflation, but their child views are still looked up on every call.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }
 
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        TextView txtCount = (TextView) convertView.findViewById(R.id.counter);
         
        imgIcon.setImageResource(navDrawerItems.get(position).getIcon());        
        txtTitle.setText(navDrawerItems.get(position).getTitle());
        
		// Both branches set a colour so a reused row does not keep the selected row's colour.
		if (position == mSelectedItem) {
			txtTitle.setTextColor(context.getResources().getColor(R.color.White));
		} else {
			txtTitle.setTextColor(txtTitle.getResources().getColor(
					android.R.color.white));
		}
        // displaying count
        // check whether it set visible or not
        if(navDrawerItems.get(position).getCounterVisibility()){
        	// The counter is hidden with GONE, so it takes no space when off.
        	txtCount.setText(navDrawerItems.get(position).getCount());
        	txtCount.setVisibility(View.VISIBLE);
        }else{
            // hide the counter view
        	txtCount.setVisibility(View.GONE);
        }
         
        return convertView;
    }
 
}
