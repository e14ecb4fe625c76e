/*
 * Gives every grid item the same 4dp gap on all four sides. Neighbouring items each add their own
 * margin, so the space between two items is twice the space at the grid's edge.
 */
package info.brasanor.slidingmenu.model;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even space around every item of a grid.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {
    private int margin;

    public MarginDecoration(Context context) {
        // Converts 4dp to pixels. On a screen with density 2.0 this gives 8px, and any fraction is
        // cut off by the int cast.
        margin = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(margin, margin, margin, margin);
    }
}
