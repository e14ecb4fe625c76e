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
 * Moves an amount of the user's balance to another username through the server; shows its answer.
 */
public class FundTransferFragment extends Fragment {
    DatabaseHandler db;
    EditText to_username, amount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fund_transfer, container, false);
        db = new DatabaseHandler(getActivity());
        MainActivity.txt_heading.setText(getString(R.string.title_fund_transfer));
        to_username = (EditText) rootView.findViewById(R.id.to_username);
        amount = (EditText) rootView.findViewById(R.id.amount);

        rootView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (to_username.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.msg_enter_username), Toast.LENGTH_SHORT).show();
                } else if (amount.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.msg_enter_amount), Toast.LENGTH_SHORT).show();
                } else {
                    new FundTransfer().execute(to_username.getText().toString(), amount.getText().toString());
                }
            }
        });
        return rootView;
    }

    class FundTransfer extends AsyncTask<String, Void, String> {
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
            map.put("to_username", args[0]);
            map.put("amount", args[1]);
            return new ConnectionBuilder().methodPost(DatabaseHandler.FUND_TRANSFER, map);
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
                    to_username.setText("");
                    amount.setText("");
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.msg_no_reply), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
