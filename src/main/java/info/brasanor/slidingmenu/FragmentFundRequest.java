package info.brasanor.slidingmenu;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.model.ConnectionBuilder;

import java.util.HashMap;

import org.json.JSONArray;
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
        MainActivity.txt_heading.setText(getString(R.string.title_fund_request));
        amount = (EditText) rootView.findViewById(R.id.amount);
        bank = (EditText) rootView.findViewById(R.id.bank);
        reference = (EditText) rootView.findViewById(R.id.reference);
        remark = (EditText) rootView.findViewById(R.id.remark);

        rootView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amount.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.msg_enter_amount), Toast.LENGTH_SHORT).show();
                } else if (bank.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.msg_enter_bank), Toast.LENGTH_SHORT).show();
                } else if (reference.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.msg_enter_reference), Toast.LENGTH_SHORT).show();
                } else {
                    new FundRequest().execute(amount.getText().toString(), bank.getText().toString(),
                            reference.getText().toString(), remark.getText().toString());
                }
            }
        });
        return rootView;
    }

    class FundRequest extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            db.progressbar.setTitle("Submitting...");
            db.progressbar.show();
        }

        @Override
        protected String doInBackground(String... args) {
            HashMap<String, String> map = new HashMap<>();
            map.put("username", db.getUserInfo().get(2));
            map.put("pass", db.getUserInfo().get(11));
            map.put("amount", args[0]);
            map.put("bank", args[1]);
            map.put("reference", args[2]);
            map.put("remark", args[3]);
            return new ConnectionBuilder().methodPost(DatabaseHandler.FUND_REQUEST, map);
        }

        @Override
        protected void onPostExecute(String res) {
            db.progressbar.dismiss();
            if (getActivity() == null) {
                return;
            }
            try {
                JSONObject json = new JSONArray(res).getJSONObject(0);
                Toast.makeText(getActivity(), json.getString("RESPONSE_MSG"), Toast.LENGTH_LONG).show();
                if (json.getString("RESPONSE").equals("true")) {
                    amount.setText("");
                    bank.setText("");
                    reference.setText("");
                    remark.setText("");
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.msg_no_reply), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
