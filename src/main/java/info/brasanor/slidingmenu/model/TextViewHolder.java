/*
 * Holds the label and icon views of one operator row, found once by id, so NumberedAdapter can
 * bind them and attach listeners without repeated lookups.
 */
package info.brasanor.slidingmenu.model;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import easycom.et.evd.R;

public class TextViewHolder extends RecyclerView.ViewHolder{
	public TextView textView;
	public ImageView imageicon;

	public TextViewHolder(View itemView) {
		super(itemView);
		textView = (TextView)itemView.findViewById(R.id.textview);
		imageicon = (ImageView)itemView.findViewById(R.id.opImage);

	}
}
