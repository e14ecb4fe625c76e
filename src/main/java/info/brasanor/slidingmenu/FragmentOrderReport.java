/*
 * Fetches a report from the server each time the view is created and shows one text row per DATA
 * entry, or the nodata label when there are none. onCreateView sets up db and the views, then
 * starts GetReport, which posts the user's credentials to url() and turns each DATA object into a
 * row with row(). FragmentStockView overrides only title(), url() and row(), so both screens share
 * the loading, the error text and the empty-list rule.
 */
package info.brasanor.slidingmenu;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import easycom.et.evd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's purchase orders from the server (ORDER_REPORT); FragmentStockView lists the
 * server stock the same way.
 */
public class FragmentOrderReport extends Fragment {
    DatabaseHandler db;
    ListView report_list;
    TextView nodata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_list, container, false);
        // db must exist before GetReport is built, because its constructor passes credentials(db)
        // and ServerTask shows db's progress bar.
        db = new DatabaseHandler(getActivity());
        MainActivity.txt_heading.setText(getString(title()));
        report_list = (ListView) view.findViewById(R.id.report_list);
        nodata = (TextView) view.findViewById(R.id.nodata);
        new GetReport().execute();
        return view;
    }

    int title() {
        return R.string.lbl_order_report;
    }

    String url() {
        return DatabaseHandler.ORDER_REPORT;
    }

    /**
     * Example: order_id 17, operator OP, price 10, quantity 3, amount 30 and status done give "#17
     * <created>", "OP  10 x 3 = 30" and "done" on three lines. A missing key throws, and the task
     * ends in onFail.
     */
    String row(JSONObject o) throws JSONException {
        return "#" + o.getString("order_id") + "  " + o.getString("created") + "\n" + o.getString("operator") + "  "
                + o.getString("price") + " x " + o.getString("quantity") + " = " + o.getString("amount") + "\n" + o.getString("status");
    }

    class GetReport extends ServerTask {
        List<String> rows = new ArrayList<String>();

        GetReport() {
            // url() is a virtual call, so a subclass's endpoint is used here.
            super(getActivity(), db, "Loading...", url(), credentials(db));
        }

        @Override
        void onReply(JSONObject json) throws Exception {
            if (json.getBoolean("RESPONSE")) {
                JSONArray data = json.getJSONArray("DATA");
                for (int i = 0; i < data.length(); i++) {
                    rows.add(row(data.getJSONObject(i)));
                }
            } else {
                nodata.setText(json.getString("RESPONSE_MSG"));
            }
        }

        /**
         * Runs when there is no reply or onReply throws. Rows added before a bad entry stay in
         * rows, and onPostExecute still lists them.
         */
        @Override
        void onFail(String res, Exception e) {
            nodata.setText(R.string.msg_no_reply);
        }

        @Override
        protected void onPostExecute(String res) {
            // super runs first: it dismisses the progress bar and calls onReply or onFail, which
            // fill rows or set the nodata text used below.
            super.onPostExecute(res);
            report_list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
            nodata.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
