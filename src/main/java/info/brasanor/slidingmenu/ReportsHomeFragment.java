/*
 * Reports home screen: fills profile text views from fixed positions of the stored user info and
 * hides MainActivity's version label. Tapping the name or one of four tiles replaces the contents
 * of frame_container with the profile, new purchase order, order report, server stock or local
 * stock fragment. It uses framework android.app fragments through getFragmentManager, so every
 * fragment it opens must extend android.app.Fragment, as the variable type requires.
 */
package info.brasanor.slidingmenu;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import easycom.et.evd.R;

public class ReportsHomeFragment extends Fragment {
    DatabaseHandler db;
    TextView user_mobile, user_email, user_address, user_name, txt_company;
    LinearLayout add_order, order_report, pins_server_stock, pins_local_stock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reports_home, container, false);
        db = new DatabaseHandler(getActivity());
        user_mobile = (TextView) view.findViewById(R.id.txt_mobile);
        user_email = (TextView) view.findViewById(R.id.txt_email);
        user_address = (TextView) view.findViewById(R.id.txt_address);
        user_name = (TextView) view.findViewById(R.id.txt_name);
        txt_company = (TextView) view.findViewById(R.id.txt_company);
        // The version label belongs to MainActivity and is reached through its static field.
        MainActivity.appversion.setVisibility(View.GONE);
        // Positions 5, 6, 7, 10 and 14 of getUserInfo() feed email, name, company, mobile and
        // address, and getUserInfo() is called again for each one.
        user_email.setText(db.getUserInfo().get(5));
        user_name.setText(db.getUserInfo().get(6));
        txt_company.setText(db.getUserInfo().get(7));
        user_mobile.setText(db.getUserInfo().get(10));
        user_address.setText(db.getUserInfo().get(14));
        user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new UserProfileFragment();
                FragmentManager fragmentManager = getFragmentManager();
                // None of these transactions call addToBackStack, so Back does not return to this
                // fragment through the fragment back stack; commit() schedules the replacement
                // rather than applying it at once.
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
            }
        });
        add_order = (LinearLayout) view.findViewById(R.id.add_order);
        order_report = (LinearLayout) view.findViewById(R.id.order_report);
        pins_server_stock = (LinearLayout) view.findViewById(R.id.pins_server_stock);
        pins_local_stock = (LinearLayout) view.findViewById(R.id.pins_local_stock);
        add_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new FragmentAddUserPurchaseOrder();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
            }
        });

        order_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new FragmentOrderReport();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
            }
        });

        pins_server_stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new FragmentStockView();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
            }
        });

        pins_local_stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new LocalStockView();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
            }
        });

        return view;
    }

}
