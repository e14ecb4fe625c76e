/*
 * Sends a balance transfer to the server from two typed fields and reports the server's message.
 * The submit listener checks only that both fields are filled, then runs FundTransfer.
 * FundTransfer adds the recipient and amount to the user's credentials, posts them and shows the
 * reply as a toast.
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
                // Only emptiness is checked here; the amount's format and the recipient are left
                // to the server.
                if (to_username.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.msg_enter_username), Toast.LENGTH_SHORT).show();
                } else if (amount.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.msg_enter_amount), Toast.LENGTH_SHORT).show();
                } else {
                    new FundTransfer().execute();
                }
            }
        });
        return rootView;
    }

    class FundTransfer extends ServerTask {
        FundTransfer() {
            // The fields are read in the constructor, at click time, so edits made while the task
            // runs are not sent.
            super(getActivity(), db, "Submitting...", DatabaseHandler.FUND_TRANSFER, credentials(db));
            map.put("to_username", to_username.getText().toString());
            map.put("amount", amount.getText().toString());
        }

        @Override
        boolean gone() {
            return getActivity() == null;
        }

        @Override
        void onReply(JSONObject json) throws Exception {
            Toast.makeText(getActivity(), json.getString("RESPONSE_MSG"), Toast.LENGTH_LONG).show();
            // The message is shown whatever the result. The fields are cleared only when RESPONSE
            // is "true", so a refused transfer can be corrected and sent again.
            if (json.getString("RESPONSE").equals("true")) {
                to_username.setText("");
                amount.setText("");
            }
        }
    }
}
