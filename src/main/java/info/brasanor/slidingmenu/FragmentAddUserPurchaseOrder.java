/*
 * Purchase-order form: the operator spinner lists local operators by name, and each selection
 * refills the denomination spinner from that operator's denominations. Submit checks that a
 * denomination is chosen and the quantity is not zero. A PurchaseOrder task then sends the
 * operator id, price and quantity, with the map from credentials(db), to PURCHASE_ORDER; the reply
 * or failure text is shown in txt_result.
 */
package info.brasanor.slidingmenu;

import android.app.Fragment;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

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
        // Sets MainActivity's shared heading text for this screen.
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
                // Index 1 of an operator row is operator_id; the denomination list is kept so that
                // submit can map the spinner position back to its row.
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
                // "0*" matches an empty field and any run of zeros, so "", "0" and "000" are
                // refused while "10" passes; position -1 means the denomination spinner is empty
                // or nothing is chosen.
                if (sp_denomination.getSelectedItemPosition() < 0 || quantity.matches("0*")) {
                    Toast.makeText(getActivity(), "Please select a denomination and enter the quantity", Toast.LENGTH_SHORT).show();
                } else {
                    // Sends the denomination's price (index 3), not its id.
                    new PurchaseOrder(operators.get(sp_operator.getSelectedItemPosition()).get(1),
                            denominations.get(sp_denomination.getSelectedItemPosition()).get(3), quantity).execute();
                }
            }
        });
        return view;
    }

    /**
     * Index 2 is the name column in both operator and denomination rows, so one helper serves both
     * spinners.
     */
    ArrayAdapter<String> names(List<List<String>> rows) {
        List<String> names = new ArrayList<String>();
        for (List<String> row : rows) {
            names.add(row.get(2));
        }
        return new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names);
    }

    class PurchaseOrder extends ServerTask {
        PurchaseOrder(String operator_id, String price, String quantity) {
            super(getActivity(), db, "Submitting...", DatabaseHandler.PURCHASE_ORDER, credentials(db));
            map.put("operator_id", operator_id);
            map.put("price", price);
            map.put("quantity", quantity);
        }

        @Override
        void onReply(JSONObject json) throws Exception {
            // Shown whatever RESPONSE says; the quantity is cleared in both cases.
            txt_result.setText(json.getString("RESPONSE_MSG"));
            ed_quantity.setText("");
        }

        @Override
        void onFail(String res, Exception e) {
            // Failure text goes to the same result view as replies.
            txt_result.setText(res);
        }
    }
}
