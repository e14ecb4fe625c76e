package info.brasanor.slidingmenu;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.model.ConnectionBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Orders pins of one operator's denomination from the server (PURCHASE_ORDER) and shows its answer.
 */
public class FragmentAddUserPurchaseOrder extends Fragment {
    DatabaseHandler db;
    Spinner sp_operator, sp_denomination;
    EditText ed_quantity;
    TextView txt_result;
    List<List<String>> operators, denominations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_purchase_order, container, false);
        db = new DatabaseHandler(getActivity());
        MainActivity.txt_heading.setText(getString(R.string.lbl_add_order));
        sp_operator = (Spinner) view.findViewById(R.id.sp_operator);
        sp_denomination = (Spinner) view.findViewById(R.id.sp_denomination);
        ed_quantity = (EditText) view.findViewById(R.id.ed_quantity);
        txt_result = (TextView) view.findViewById(R.id.txt_result);
        operators = db.getOperatorNew();
        sp_operator.setAdapter(names(operators));
        sp_operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                denominations = db.getOperatorDenominatio(operators.get(position).get(1));
                sp_denomination.setAdapter(names(denominations));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String quantity = ed_quantity.getText().toString();
                if (sp_denomination.getSelectedItemPosition() < 0 || quantity.matches("0*")) {
                    Toast.makeText(getActivity(), "Please select a denomination and enter the quantity", Toast.LENGTH_SHORT).show();
                } else {
                    new PurchaseOrder().execute(operators.get(sp_operator.getSelectedItemPosition()).get(1),
                            denominations.get(sp_denomination.getSelectedItemPosition()).get(3), quantity);
                }
            }
        });
        return view;
    }

    ArrayAdapter<String> names(List<List<String>> rows) {
        List<String> names = new ArrayList<String>();
        for (List<String> row : rows) {
            names.add(row.get(2));
        }
        return new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names);
    }

    class PurchaseOrder extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            db.progressbar.setTitle("Submitting...");
            db.progressbar.show();
        }

        @Override
        protected String doInBackground(String... values) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", (String) db.getUserInfo().get(2));
            params.put("pass", (String) db.getUserInfo().get(11));
            params.put("operator_id", values[0]);
            params.put("price", values[1]);
            params.put("quantity", values[2]);
            return new ConnectionBuilder().methodPost(DatabaseHandler.PURCHASE_ORDER, params);
        }

        @Override
        protected void onPostExecute(String res) {
            db.progressbar.dismiss();
            try {
                txt_result.setText(new JSONArray(res).getJSONObject(0).getString("RESPONSE_MSG"));
                ed_quantity.setText("");
            } catch (Exception e) {
                txt_result.setText(res);
            }
        }
    }
}
