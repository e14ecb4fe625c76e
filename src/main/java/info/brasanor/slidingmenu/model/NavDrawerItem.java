/*
 * One drawer row's title and icon resource. The counter methods return fixed values, so no row
 * ever shows a count.
 */
package info.brasanor.slidingmenu.model;

public class NavDrawerItem {
    private String title;
    private int icon;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    /** No row shows a counter. */
    public String getCount() {
        return "0";
    }

    public boolean getCounterVisibility() {
        return false;
    }
}
