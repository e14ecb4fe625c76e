package info.brasanor.slidingmenu;

import easycom.et.evd.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's unsold pins on the server (STOCK_VIEW), by operator and price.
 */
public class FragmentStockView extends FragmentOrderReport {

    @Override
    int title() {
        return R.string.lbl_server_stock;
    }

    @Override
    String url() {
        return DatabaseHandler.STOCK_VIEW;
    }

    @Override
    String row(JSONObject o) throws JSONException {
        return o.getString("operator") + "  " + o.getString("price") + "\nQty: " + o.getString("quantity");
    }
}
