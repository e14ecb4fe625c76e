/*
 * Builds a stock summary from the device's pin table alone, with no server call, and shows it in
 * the shared report list layout.
 */
package info.brasanor.slidingmenu;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.adapter.LocalStockListAdapter;
import info.brasanor.slidingmenu.model.PinsStockData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pins on this device, counted by operator, price and status (used or unused).
 */
public class LocalStockView extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_list, container, false);
        MainActivity.txt_heading.setText(getString(R.string.lbl_local_stock));
        Map<String, PinsStockData> stock = new LinkedHashMap<String, PinsStockData>();
        // pin rows: 6 operator name, 7 price, 8 status
        for (List<String> pin : new DatabaseHandler(getActivity()).getPinsList()) {
            // Example: pins OP/10/s, OP/10/s and OP/20/s give two lines with quantities "2" and
            // "1". The LinkedHashMap keeps lines in the order each group is first met.
            String key = pin.get(6) + "|" + pin.get(7) + "|" + pin.get(8);
            PinsStockData line = stock.get(key);
            if (line == null) {
                stock.put(key, new PinsStockData(pin.get(6), pin.get(7), pin.get(8), "1"));
            } else {
                // The quantity is held as a string, so each further pin parses it, adds one and
                // writes it back.
                line.quantity = "" + (Integer.parseInt(line.quantity) + 1);
            }
        }
        ((ListView) view.findViewById(R.id.report_list)).setAdapter(new LocalStockListAdapter(getActivity(), new ArrayList<PinsStockData>(stock.values())));
        // The empty label shows only when the device holds no pins at all.
        view.findViewById(R.id.nodata).setVisibility(stock.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }
}
