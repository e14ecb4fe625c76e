/*
 * Fund-request form: amount, bank and reference must be filled while remark is optional, then a
 * FundRequest task posts all four, with the map from credentials(db), to FUND_REQUEST. The
 * server's message is always shown as a long toast, and the form is cleared only when RESPONSE is
 * "true".
 */
package info.brasanor.slidingmenu;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import easycom.et.evd.R;

import org.json.JSONObject;

/**
 * Sends a fund request (amount, bank, reference, remark) to the server and shows its answer.
 */
public class FragmentFundRequest extends Fragment {
    DatabaseHandler db;
    EditText amount, bank, reference, remark;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fund_request, container, false);
        db = new DatabaseHandler(getActivity());
        // Sets MainActivity's shared heading for this screen.
        MainActivity.txt_heading.setText(getString(R.string.title_fund_request));
        amount = (EditText) rootView.findViewById(R.id.amount);
        bank = (EditText) rootView.findViewById(R.id.bank);
        reference = (EditText) rootView.findViewById(R.id.reference);
        remark = (EditText) rootView.findViewById(R.id.remark);

        rootView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the amount is sent as typed, without parsing.
                if (amount.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.msg_enter_amount), Toast.LENGTH_SHORT).show();
                } else if (bank.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.msg_enter_bank), Toast.LENGTH_SHORT).show();
                } else if (reference.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.msg_enter_reference), Toast.LENGTH_SHORT).show();
                } else {
                    new FundRequest().execute();
                }
            }
        });
        return rootView;
    }

    class FundRequest extends ServerTask {
        FundRequest() {
            super(getActivity(), db, "Submitting...", DatabaseHandler.FUND_REQUEST, credentials(db));
            // Values are read when the task is built, so edits made after submit are not sent.
            map.put("amount", amount.getText().toString());
            map.put("bank", bank.getText().toString());
            map.put("reference", reference.getText().toString());
            map.put("remark", remark.getText().toString());
        }

        @Override
        boolean gone() {
            return getActivity() == null;
        }

        @Override
        void onReply(JSONObject json) throws Exception {
            Toast.makeText(getActivity(), json.getString("RESPONSE_MSG"), Toast.LENGTH_LONG).show();
            // On failure the fields keep their values for another try.
            if (json.getString("RESPONSE").equals("true")) {
                amount.setText("");
                bank.setText("");
                reference.setText("");
                remark.setText("");
            }
        }
    }
}
